/*
 * Integer codes for incoming, outgoing and informational chat messages, with a source-retained
 * IntDef so lint flags other int values.
 */
package go.socialchains.app.helper;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MessageDirection {

    public static final int IN = 0;
    public static final int OUT = 1;
    public static final int INFO = 2;

    @IntDef({IN, OUT, INFO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface chatMessageDirection {
    }
}
