/*
 * Maps the two typing states to Smack chat states: typing to composing and stopped to paused.
 */
package go.socialchains.app.chat.enums;

import org.jivesoftware.smackx.chatstates.ChatState;

public enum TypingComposing {
    isTyping(ChatState.composing), stoppedTyping(ChatState.paused);

    private ChatState state;

    TypingComposing(ChatState state) {
        this.state = state;
    }

    public ChatState getState() {
        return state;
    }
}
