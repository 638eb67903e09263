/*
 * Integer codes DELIVERY, READ and RE_RECEIPT for receipt kinds, with a source-retained IntDef so
 * lint flags other int values where the annotation is used.
 */
package go.socialchains.app.helper;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReceiptType {
    public static final int DELIVERY = 0;
    public static final int READ = 1;
    public static final int RE_RECEIPT = 2;

    @IntDef({DELIVERY, READ, RE_RECEIPT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface receiptType {
    }
}
