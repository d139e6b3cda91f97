package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * A message with its replies, as MessageRepliesReader reads them from
 * {"message":{...},"replies":[...]}.
 */
public class MessageReplies {

    private static final String TAG = MessageReplies.class.getName();

    /**
     * Stays null when the answer carries no message object.
     */
    private Message message;
    private ArrayList<Reply> replies = new ArrayList<>();

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * A null list yields a new empty list that is not stored.
     */
    public ArrayList<Reply> getReplies() {
        return replies == null ? new ArrayList<>() : replies;
    }

    public void setReplies(ArrayList<Reply> replies) {
        this.replies = replies;
    }

    @Override
    public String toString() {
        return "MessageReplies {" +
                "message='" + message + '\'' +
                ", replies='" + replies + '\'' +
                '}';
    }
}
