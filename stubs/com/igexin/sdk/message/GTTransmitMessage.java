/*
 * Stands in for Getui's GTTransmitMessage (com.igexin.sdk.message), a push service that can't be
 * had here. A pass-through message as GTIntentService hands it on.
 */
package com.igexin.sdk.message;

/**
 * A pass-through push message: its task id, message id and raw content.
 */
public class GTTransmitMessage {

    private final String taskId;
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
