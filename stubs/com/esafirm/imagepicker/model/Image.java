// Small working replacement for com.esafirm.imagepicker (not served here), written from this app's calls.
package com.esafirm.imagepicker.model;

/**
 * A picked image: its display name and a readable file path.
 */
public class Image {
    private final String name;
    private final String path;

    public Image(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
