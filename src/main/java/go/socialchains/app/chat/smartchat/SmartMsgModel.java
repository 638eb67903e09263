/*
 * Mutable holder for one parsed smart message; each field is read and written through its own
 * getter and setter, and toString prints them all.
 */
package go.socialchains.app.chat.smartchat;

public class SmartMsgModel {

    /**
     * String fields start as empty strings, so getters return null only after a setter has been
     * passed null.
     */
    private String msgCommand = "";
    private String msgType = "";
    private String msg = "";
    /**
     * Stays 0 until set; SmartMessageParse stores the parsed fifth token here.
     */
    private int msgQty;
    /**
     * SmartMessageParse never sets this, so it stays empty for parsed messages.
     */
    private String msgTime = "";
    private String msgAction = "";

    public SmartMsgModel() {
    }

    public String getMsgCommand() {
        return msgCommand;
    }

    public void setMsgCommand(String msgCommand) {
        this.msgCommand = msgCommand;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getMsgQty() {
        return msgQty;
    }

    public void setMsgQty(int msgQty) {
        this.msgQty = msgQty;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgAction() {
        return msgAction;
    }

    public void setMsgAction(String msgAction) {
        this.msgAction = msgAction;
    }

    /**
     * Lists every field, with string values in single quotes and the quantity unquoted.
     */
    @Override
    public String toString() {
        return "SmartMsgModel{" +
                "msgCommand='" + msgCommand + '\'' +
                ", msgType='" + msgType + '\'' +
                ", msg='" + msg + '\'' +
                ", msgQty=" + msgQty +
                ", msgTime='" + msgTime + '\'' +
                ", msgAction='" + msgAction + '\'' +
                '}';
    }
}
