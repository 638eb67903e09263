/*
 * Lists the actions offered on a chat message, each with a display label. toString returns that
 * label.
 */
package go.socialchains.app.chat.enums;

public enum MessageAction {

    FORWARD("Forward"),
    REPLY("Reply"),
    DELETE("Delete"),
    SEND("Send"),
    INFO("Info"),
    EDIT("Edit"),
    REPORT("Report");

    private String value;

    MessageAction(String str) {
        this.value = str;
    }

    /**
     * The comparison is exact and case-sensitive, so "forward" does not match FORWARD.
     */
    public boolean checkEquals(String name) {
        return this.value.equals(name);
    }

    @Override
    public String toString() {
        return this.value;
    }
}
