/*
 * Single-method contract each actor implements to run its action.
 */
package com.ixrolia.reader.smartoffice.actors;

public interface Actionable {
    void act();
}
