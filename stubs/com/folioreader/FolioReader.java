package com.folioreader;

/**
 * Stand-in for the FolioReader epub reader, which no registry here serves: it shows nothing and
 * keeps the path of the last book it was asked to open.
 */
public class FolioReader {

    private static FolioReader instance;

    public String openedBook;

    public static synchronized FolioReader get() {
        if (instance == null) {
            instance = new FolioReader();
        }
        return instance;
    }

    /**
     * The real FolioReader opens the book in its reader screen.
     */
    public void openBook(String path) {
        openedBook = path;
    }
}
