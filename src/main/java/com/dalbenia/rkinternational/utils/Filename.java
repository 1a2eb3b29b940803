/*
 * Stores a path together with its two separator characters. extension compares the last extension
 * separator with the last path separator, so a dot inside a folder name is not taken as an
 * extension.
 */
package com.dalbenia.rkinternational.utils;

/**
 * Splits a path or URL into its parts, given the path and extension separators.
 */
public class Filename {

    private final String fullPath;
    private final char pathSeparator;
    private final char extensionSeparator;

    public Filename(String fullPath, char pathSeparator, char extensionSeparator) {
        this.fullPath = fullPath;
        this.pathSeparator = pathSeparator;
        this.extensionSeparator = extensionSeparator;
    }

    /**
     * The text after the last extension separator of the last path segment, or "" when that segment
     * has none.
     */
    public String extension() {
        int dot = fullPath.lastIndexOf(extensionSeparator);
        // With '/' and '.': "a/b.pdf" gives "pdf", "v1.2/readme" gives "", and "file.txt", which
        // has no path separator, gives "txt".
        return dot > fullPath.lastIndexOf(pathSeparator) ? fullPath.substring(dot + 1) : "";
    }
}
