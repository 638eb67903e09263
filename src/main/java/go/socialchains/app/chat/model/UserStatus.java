/*
 * Holds one user's status: phone number, avatar, nick, jid, profile, and registered, active and
 * new flags. The getters for number, avatar, nick and user_profile turn null into an empty string,
 * while getJid can return null.
 */
package go.socialchains.app.chat.model;

public class UserStatus {
    private String number;
    private String avatar;
    private String nick;
    /**
     * Primitive, so the three flags read false until set and are never null.
     */
    private boolean is_registered;
    /**
     * Unlike the other String fields, jid has no null guard in its getter, so it is null until
     * setJid is called.
     */
    private String jid;
    private boolean is_active;
    private boolean is_new;
    private String user_profile;

    public String getNumber() {
        return number == null ? "" : number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick() {
        return nick == null ? "" : nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean isIs_registered() {
        return is_registered;
    }

    public void setIs_registered(boolean is_registered) {
        this.is_registered = is_registered;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public boolean isIs_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    public String getUser_profile() {
        return user_profile == null ? "" : user_profile;
    }

    public void setUser_profile(String user_profile) {
        this.user_profile = user_profile;
    }
}
