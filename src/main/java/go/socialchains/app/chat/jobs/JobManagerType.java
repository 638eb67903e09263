/*
 * Integer ids 0 to 7 for the app's job manager kinds, grouped by an IntDef annotation.
 */
package go.socialchains.app.chat.jobs;

import androidx.annotation.IntDef;

public class JobManagerType {

    public static final int MAIN_JOB_TYPE = 0;
    public static final int MEDIA_JOB_TYPE = 1;
    public static final int ROSTER_JOB_TYPE = 2;
    public static final int LOGIN_JOB_TYPE = 3;
    public static final int MISC_JOB_MANAGER = 4;
    public static final int RECEIPT_JOB_TYPE = 5;
    public static final int MEDIA_UPLOAD_JOB_TYPE = 6;
    public static final int JOIN_ROOM_JOB_TYPE = 7;
    /**
     * Lint checks that an int annotated with managerType is one of these constants.
     */
    @IntDef({
            MAIN_JOB_TYPE,
            MEDIA_JOB_TYPE,
            ROSTER_JOB_TYPE,
            LOGIN_JOB_TYPE,
            MISC_JOB_MANAGER,
            RECEIPT_JOB_TYPE,
            MEDIA_UPLOAD_JOB_TYPE,
            JOIN_ROOM_JOB_TYPE
    })
    public @interface managerType {
    }
}
