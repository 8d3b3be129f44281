// Small working replacement for com.esafirm.imagepicker (not served here), written from this app's calls.
package com.esafirm.imagepicker.features;

/**
 * What the picker hands back: ALL returns every chosen image to onActivityResult.
 */
public enum ReturnMode {
    ALL
}
