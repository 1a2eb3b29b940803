/*
 * Extends the inbox message, so a row keeps every message field, and adds the staff id and the
 * row's download state. The view fields point at the views last bound to the row and hold whatever
 * was set most recently.
 */
package com.dalbenia.rkinternational.model;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * A row of the message thread: the message itself, the staff member the thread is with, and the
 * attachment views last bound to the row, which the download updates when it ends.
 */
public class ReplyModelClass extends InboxMessagesModelClass {

    /**
     * ReplyMessageActivity sets this to the staff id the screen was opened with, the same for
     * every row.
     */
    private int staffUserId;
    private ProgressBar pBar;
    private ImageView downloadImage;
    private ImageView image;
    /**
     * This is only set; no getter reads it back.
     */
    private boolean downloaded;

    public int getStaffUserId() {
        return staffUserId;
    }

    public void setStaffUserId(int staffUserId) {
        this.staffUserId = staffUserId;
    }

    public ProgressBar getpBar() {
        return pBar;
    }

    public void setpBar(ProgressBar pBar) {
        this.pBar = pBar;
    }

    public ImageView getDownloadImage() {
        return downloadImage;
    }

    public void setDownloadImage(ImageView downloadImage) {
        this.downloadImage = downloadImage;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
