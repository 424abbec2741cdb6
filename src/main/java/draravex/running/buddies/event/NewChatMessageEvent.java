package draravex.running.buddies.event;

import draravex.running.buddies.model.ChatMessage;

/**
 * Sent when a chat message arrives, or with a null message when messages were marked read.
 */
public class NewChatMessageEvent {

    private ChatMessage message;

    public NewChatMessageEvent(ChatMessage message) {
        this.message = message;
    }

    public ChatMessage getMessage() {
        return message;
    }
}
