package go.socialchains.app.chat.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contact states are plain ints from -1 to 2. The contactType annotation is kept only in source.
 */
public class ContactType {

    @Retention(RetentionPolicy.SOURCE)
    public @interface contactType {
    }

    /**
     * Contact not visible to another user
     */
    public static final int INVISIBLE = -1;

    /**
     * NOT know About Contact added
     */
    public static final int UNKNOWN_BUDDY = 0;

    /**
     * When contact request accepted
     */
    public static final int BUDDY = 1;

    /**
     * When contact request not accepted
     */
    public static final int NON_BUDDY = 2;



}
