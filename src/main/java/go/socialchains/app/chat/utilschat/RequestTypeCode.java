/*
 * Groups int request code constants; all values are distinct, so a result or permission callback
 * comparing against them can tell any two apart.
 */
package go.socialchains.app.chat.utilschat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RequestTypeCode {

    /**
     * Most codes run from 2001 to 2032 with 2028 unused; the rest, 5, 100, 101, 102, 216, 234,
     * 4000, 5000 and 6000, sit outside that run. A new code that reused any existing value could
     * not be told apart in a callback that handles both. Every value fits in the lower 16 bits
     * that androidx FragmentActivity allows for request codes.
     */
    public static final int REQUEST_CODE_CAPTURE = 2004;
    public static final int IMAGE_RESULT = 2001;
    public static final int VIDEO_RESULT = 2002;
    public static final int CONTACT_RESULT = 2003;
    public static final int REQUEST_CAMERA_PERMISSIONS = 2005;
    public static final int CODE_IMAGE_PICKER = 2006;
    public static final int PICK_IMAGE = 2007;
    public static final int VIDEO_REQUEST_CODE = 100;
    public static final int REQUEST_CHOOSE_GALLERY = 101;
    public static final int REQUEST_CHOOSE_FILE = 102;
    public static final int REQUEST_CODE_DOC = 234;
    public static final int PICK_LOCATION = 4000;
    public static final int SEND_CONTACT_REQUEST = 5;
    public static final int SEND_CREATE_THREAD_REQUEST = 216;
    public static final int PICK_AUDIO = 5000;
    public static final int PICK_CAMERA = 6000;
    public static final int ADD_MEMBER = 2008;
    public static final int IMAGE_CAPTION = 2009;
    public static final int VIDEO_CAPTION = 2010;
    public static final int REQUEST_CODE_CAPTURE_IMAGE = 2011;
    public static final int REQUEST_CODE_CAPTURE_VIDEO = 2012;
    public static final int CONTACT_PERMISSION = 2013;
    public static final int CAMERA_VIDEO_PERMISSION = 2014;
    public static final int ONLY_STORAGE_PERMISSION = 2015;
    public static final int STORAGE_PERMISSION_FOR_DOC = 2016;
    public static final int UPDATE_CIRCLE_LINK = 2017;
    public static final int UPDATE_CIRCLE_TOPIC_AND_DES = 2018;
    public static final int UPDATE_CIRCLE_MEMBERS = 2019;
    public static final int UPDATE_CIRCLE_ACTION = 2020;
    public static final int ADD_MULTIPLE_ADMIN = 2021;
    public static final int SELECT_CONTACT_TO_SEND = 2022;
    public static final int CHECK_PERMISSION_FOR_DOWNLOAD_FILE = 2023;
    public static final int ADD_MULTIPLE_MODERATOR = 2024;
    public static final int ADD_CONTACT_INTO_BOOK = 2025;
    public static final int ADD_CONTACT_INTO_BOOK_FROM_BUBBLE = 2026;
    public static final int JUST_FOR_ALLOW_NO_ACTION = 2027;
    public static final int SENT_POST_LEVEL = 2029;
    public static final int REQUEST_RECORD_AUDIO = 2030;
    public static final int REQUEST_AUDIO_PERMISSION = 2031;
    public static final int CHOOSE_AUDIO_FILE = 2032;


    /**
     * Source retention means the compiler discards this annotation; it has no elements and no
     * IntDef, so annotated code gets no check of allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface entityType {

    }
}
