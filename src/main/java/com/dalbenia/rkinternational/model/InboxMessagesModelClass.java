/*
 * Gson fills the fields from the keys named in the SerializedName annotations. Renaming a Java
 * field leaves parsing unchanged, but changing an annotation changes which key is read. MessageID
 * and FromId are numbers; every other value, IsReply and ReplyOrForwardedMessageID included, is
 * kept as text. The public setters let ReplyModelClass, which extends this class, be filled field
 * by field from a parsed message.
 */
package com.dalbenia.rkinternational.model;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a thread as GetInBoxMessages returns it. FilePath is empty when there is no
 * attachment, or "name,url" when there is one.
 */
public class InboxMessagesModelClass {

    @SerializedName("From")
    private String from;
    /**
     * The server's text is kept as it is; nothing here turns it into a boolean.
     */
    @SerializedName("IsReply")
    private String isReply;
    @SerializedName("Message")
    private String message;
    @SerializedName("MessageFrom")
    private String messageFrom;
    /**
     * A missing key leaves 0, as it does for fromId.
     */
    @SerializedName("MessageID")
    private int messageID;
    /**
     * This is text, unlike the int MessageID that it refers to.
     */
    @SerializedName("ReplyOrForwardedMessageID")
    private String replyOrForwardedMessageID;
    @SerializedName("Subject")
    private String subject;
    @SerializedName("To")
    private String to;
    /**
     * The date text is kept as sent; nothing here parses it.
     */
    @SerializedName("CreatedDate")
    private String createdDate;
    @SerializedName("FromId")
    private int fromId;
    @SerializedName("ReplyMessage")
    private String replyMessage;
    @SerializedName("FileName")
    private String fileName;
    /**
     * ReplyMessageActivity splits this value on commas. When there are two or more parts, it takes
     * the name and the path from them in place of FileName.
     */
    @SerializedName("FilePath")
    private String filePath;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getIsReply() {
        return isReply;
    }

    public void setIsReply(String isReply) {
        this.isReply = isReply;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public String getReplyOrForwardedMessageID() {
        return replyOrForwardedMessageID;
    }

    public void setReplyOrForwardedMessageID(String replyOrForwardedMessageID) {
        this.replyOrForwardedMessageID = replyOrForwardedMessageID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
