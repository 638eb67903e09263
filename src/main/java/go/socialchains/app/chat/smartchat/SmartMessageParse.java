/*
 * Recognizes and splits space-separated smart chat commands. isSmartMsg accepts text with a
 * case-insensitive /AAPOON prefix, at least five tokens, a third token equal to send ignoring case
 * and a positive integer fifth token. parseMsg then copies the first five tokens into the held
 * SmartMsgModel, and checks only the token count itself.
 */
package go.socialchains.app.chat.smartchat;

import java.util.ArrayList;
import java.util.Arrays;

public class SmartMessageParse {

    private static final String SMART_MSG_COMMAND = "send";
    private static final String SMART_MSG_PREFIX = "/AAPOON";

    private String smartMsg;
    private SmartMsgModel smartMsgModel = new SmartMsgModel();

    public SmartMessageParse(String smartMsg) {
        this.smartMsg = smartMsg;
    }

    /**
     * Any exception, such as NumberFormatException for a fifth token like abc, yields false; zero
     * and negative quantities also fail.
     */
    private static boolean funCheckSmartMsgSub(ArrayList<String> msgArrayList) {
        boolean isSmartMsgSubOk = false;
        try {
            isSmartMsgSubOk = !msgArrayList.get(4).isEmpty() && Integer.parseInt(msgArrayList.get(4)) > 0;
        } catch (Exception ignore) {
        }
        return isSmartMsgSubOk;
    }

    private static boolean funCheckSubSmartMsg(ArrayList<String> msgArrayList) {
        boolean isSmartMsg = false;
        if (msgArrayList.get(2).equalsIgnoreCase(SMART_MSG_COMMAND)) {
            isSmartMsg = funCheckSmartMsgSub(msgArrayList);
        }
        return isSmartMsg;
    }

    private static boolean funCheckSmartMsg(ArrayList<String> msgArrayList) {
        boolean isSmartMsgOk = false;
        if (msgArrayList.size() > 4) isSmartMsgOk = funCheckSubSmartMsg(msgArrayList);
        return isSmartMsgOk;
    }

    public static boolean isSmartMsg(String msg) {
        boolean isSmartMsgOk = false;
        // Only the prefix is matched, so /aapoonX also passes this step; splitting on single
        // spaces turns doubled spaces into empty tokens that shift every later position.
        if (msg.toUpperCase().startsWith(SMART_MSG_PREFIX)) {
            ArrayList<String> msgArrayList = new ArrayList<>(Arrays.asList(msg.split(" ")));
            isSmartMsgOk = funCheckSmartMsg(msgArrayList);
        }
        return isSmartMsgOk;
    }

    /**
     * For /aapoon tea send cup 3 this sets command /aapoon, msg tea, action send, type cup and
     * quantity 3. With fewer than five tokens the model keeps its defaults, and a non-numeric
     * fifth token throws NumberFormatException. Repeated calls fill and return the same model
     * instance.
     */
    public SmartMsgModel parseMsg() {
        ArrayList<String> msgArrayList = new ArrayList<>(Arrays.asList(smartMsg.split(" ")));
        if (msgArrayList.size() > 4) {
            smartMsgModel.setMsgCommand("" + msgArrayList.get(0));
            smartMsgModel.setMsg("" + msgArrayList.get(1));
            smartMsgModel.setMsgAction("" + msgArrayList.get(2));
            smartMsgModel.setMsgType("" + msgArrayList.get(3));
            smartMsgModel.setMsgQty(Integer.parseInt(msgArrayList.get(4)));
        }
        return smartMsgModel;
    }
}
