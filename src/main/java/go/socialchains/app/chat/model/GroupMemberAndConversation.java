package go.socialchains.app.chat.model;

import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.db.groupMember.RealmGroupMember;

/**
 * To get group member and conversation from 2 realm objects
 */

public class GroupMemberAndConversation {
    /**
     * Plain holder for a group member and its conversation. The fields start null until assigned.
     */
    public RealmGroupMember groupMember;
    public RealmConversation conversation;
}
