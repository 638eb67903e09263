/*
 * Only static constants; every folder except DIRECTORY is a relative path nested under one shared
 * top-level folder, and the private constructor prevents instances.
 */
package go.socialchains.app.helper;

/**
 * Storage directory names and file name prefixes used by the app.
 */

public class DirectoryNameHelper {

    /**
     * The only absolute path here; the other folder constants carry no leading slash.
     */
    public static final String DIRECTORY = "/storage/self/primary";
    public static final String IMAGE_DIR = "aapoon/aapoon Images";
    public static final String DIR_SEND_IMG = "aapoon/aapoon Images/Send";
    public static final String LOG_DIR = "aapoon/aapoon Log";
    public static final String VID_DIR = "aapoon/aapoon Video";
    public static final String BUZZ_PROFILE = "aapoon/Buzz Profile";
    public static final String TEMP_IMAGE_DIR = "aapoon/aapoon Images/tmp";
    public static final String AUDIO_DIR = "aapoon/aapoon Audio";
    public static final String DOC_DIR = "aapoon/aapoon Documents";
    public static final String REALM_DATABASE_DIR = "aapoon/aapoon RealmDatabase";
    public static final String FILENAME = "photo0";

    /**
     * Name prefixes per media type: audio, image, video and document.
     */
    public static final String AUD_TAG_NAME = "AUD_";
    public static final String IMAGE_TAG_NAME = "IMG_";
    public static final String VIDEO_TAG_NAME = "VID_";
    public static final String DOC_TAG_NAME = "DOC_";

    /**
     * Unlike DIR_SEND_IMG it begins with a slash, so it joins directly onto a path that has no
     * trailing slash.
     */
    public static final String SEND_DIR = "/Send";

    private DirectoryNameHelper() {
    }
}
