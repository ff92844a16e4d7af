/*
 * Represents one text message read from a database row, with its text, type, time stamp and
 * whether it was sent.
 */
package com.belretix.mobile.data;

import android.database.Cursor;

public class TextMessage {
    private String sText;
    private int iType;
    private long lTime;
    private boolean bSent;

    public TextMessage() {

    }

    /**
     * Reads the message, type, timeStamp and sentFlag columns; a missing column throws from
     * getColumnIndexOrThrow.
     */
    public TextMessage(Cursor cursor) {
        super();

        setText(cursor.getString(cursor.getColumnIndexOrThrow("message")));
        setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("timeStamp")));
        setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("sentFlag")));
    }

    public String getText() {
        return (sText == null) ? "" : sText;
    }

    public long getTimeStamp() {
        return lTime;
    }

    public int getType() {
        return iType;
    }

    public boolean wasSent() {
        return bSent;
    }

    /**
     * Only the value 1 marks the message as sent; 0, -1 or any other number reads as not sent.
     */
    public void setStatus(int iStatus) {
        this.bSent = iStatus == 1;
    }

    public void setText(String text) {
        this.sText = text;
    }

    public void setTimeStamp(long time) {
        this.lTime = time;
    }

    public void setType(int type) {
        this.iType = type;
    }

    /**
     * Two messages with the same text and type are equal even when their time stamps or sent flags
     * differ; hashCode uses the same two fields, treating a null text as empty.
     */
    public boolean equals(Object rhs) {
        boolean status = false;

        if (rhs instanceof TextMessage) {
            TextMessage message = (TextMessage) rhs;
            status = getText().equals(message.getText()) && getType() == message.getType();
        }

        return status;
    }

    @Override
    public int hashCode() {
        return 31 * getText().hashCode() + getType();
    }

    @Override
    public String toString() {
        return "TextMessage " +
                "Type [" + getType() + "] " +
                "Message [" + getText() + "] " +
                "Time [" + getTimeStamp() + "] " +
                "Sent [" + wasSent() + "]";
    }
}
