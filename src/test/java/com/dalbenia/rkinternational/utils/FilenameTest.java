/*
 * Checks that Filename takes the extension from the last path segment only, ignoring dots in the
 * host, and gives an empty string when that segment has none.
 */
package com.dalbenia.rkinternational.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilenameTest {

    @Test
    public void extensionIsTakenFromTheLastSegmentOnly() {
        assertEquals("epub", new Filename("http://127.0.0.1:8080/files/chapter3.epub", '/', '.').extension());
        assertEquals("", new Filename("http://127.0.0.1:8080/files/readme", '/', '.').extension());
    }
}
