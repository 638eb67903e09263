/*
 * Forwards group chat participant joins and leaves to the application's OnlineUserStatusListener
 * list. Each callback gets the local part and the resource of the participant's full JID as two
 * strings. Every other participant event, such as kicks, bans and role or affiliation changes,
 * only writes an empty log line under the FileCreateDeleteLog tag. In joined and left, any
 * Exception is caught and printed. As a result, a listener that throws stops the remaining
 * listeners from being called for that event, but the exception does not reach the caller.
 */
package go.socialchains.app.chat.server;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.helper.ChatUtils;

import java.util.List;

import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;

class MUCParticipantStatusListener implements ParticipantStatusListener {
    @Override
    public void joined(EntityFullJid entityFullJid) {
        try {
            List<OnlineUserStatusListener> onlineUserStatusListenerList = SocialChainApp.getInstance().getOnlineUserStatusListeners();
            // A null or empty list means nobody is notified and nothing is logged.
            if (null != onlineUserStatusListenerList && !onlineUserStatusListenerList.isEmpty()) {
                for (OnlineUserStatusListener onlineUserStatusListener : onlineUserStatusListenerList) {
                    // For an occupant JID such as room@host/alice, listeners receive room and
                    // alice. A full JID with no resource would give an empty second string.
                    onlineUserStatusListener.onMemberJoined(entityFullJid.getLocalpart().toString(), entityFullJid.getResourceOrEmpty().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void left(EntityFullJid entityFullJid) {
        try {
            List<OnlineUserStatusListener> onlineUserStatusListenerList = SocialChainApp.getInstance().getOnlineUserStatusListeners();
            if (null != onlineUserStatusListenerList && !onlineUserStatusListenerList.isEmpty()) {
                for (OnlineUserStatusListener onlineUserStatusListener : onlineUserStatusListenerList) {
                    // Uses the same split as joined, reported through onMemberLeave instead.
                    onlineUserStatusListener.onMemberLeave(entityFullJid.getLocalpart().toString(), entityFullJid.getResourceOrEmpty().toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This event and every one below it do nothing beyond an empty log entry. The actor and reason
     * arguments are ignored.
     */
    @Override
    public void kicked(EntityFullJid entityFullJid, Jid jid, String s) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void voiceGranted(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void voiceRevoked(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void banned(EntityFullJid entityFullJid, Jid jid, String s) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void membershipGranted(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void membershipRevoked(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void moderatorGranted(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void moderatorRevoked(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void ownershipGranted(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void ownershipRevoked(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void adminGranted(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void adminRevoked(EntityFullJid entityFullJid) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }

    @Override
    public void nicknameChanged(EntityFullJid entityFullJid, Resourcepart resourcepart) {
        ChatUtils.printLog("FileCreateDeleteLog", "");
    }
}
