/*
 * Defines numeric user role codes and two groupings of them: admin roles 0, 10 and 20, and
 * moderation roles 30 and 40.
 */
package go.socialchains.app.helper;

public class RoleType {

    /**
     * 00 is an octal literal and equals 0.
     */
    public static final int ROLE_DEFAULT_ADMIN = 00;
    public static final int ROLE_SUPER_ADMIN = 10;
    public static final int ROLE_ADMIN = 20;
    public static final int ROLE_MODERATOR = 30;
    public static final int ROLE_USER = 40;

    private RoleType() {
    }

    public static final Integer[] ModerationRole = new Integer[]{ROLE_MODERATOR, ROLE_USER};
    public static final Integer[] AdminsRole = new Integer[]{ROLE_DEFAULT_ADMIN, ROLE_SUPER_ADMIN, ROLE_ADMIN};
}
