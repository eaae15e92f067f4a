// Stand-in for RongCloud IMLib 2.x (io.rong.imlib.model.Message), which Maven Central does not
// serve.
package io.rong.imlib.model;

/**
 * Keeps only id, target, conversation type, content, sender and sent time; the library's Message
 * also carries fields such as sent status and object name.
 */
public class Message {

    private int messageId;
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private String senderUserId;
    private long sentTime;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}
