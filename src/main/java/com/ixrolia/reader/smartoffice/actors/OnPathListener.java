/*
 * Callback interface that receives one path string through onPath.
 */
package com.ixrolia.reader.smartoffice.actors;

public interface OnPathListener {
    void onPath(String path);
}
