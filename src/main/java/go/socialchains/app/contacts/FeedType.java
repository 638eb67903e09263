/*
 * Integer codes for feed item kinds: -1 marks an invalid feed, and 0 through 10 name header,
 * image, video, text, shared and YouTube variants. The private constructor stops instantiation, so
 * only the constants are used.
 */
package go.socialchains.app.contacts;

public final class FeedType {

    public static final int INVALID_FEED = -1;
    public static final int TYPE_HEADER_FEED = 0;
    public static final int TYPE_IMAGE_FEED = 1;
    public static final int TYPE_VIDEO_FEED = 2;
    public static final int TYPE_TEXT_FEED = 3;
    public static final int TYPE_SHARED_TEXT_FEED = 4;
    public static final int TYPE_SHARED_IMAGE_FEED = 5;
    public static final int TYPE_SHARED_VIDEO_FEED = 6;
    public static final int TYPE_YOUTUBE_VIDEO_FEED = 7;
    public static final int TYPE_YOUTUBE_TEXT_FEED = 8;
    public static final int TYPE_SHARED_YOUTUBE_TEXT_FEED = 9;
    public static final int TYPE_SHARED_YOUTUBE_VIDEO_FEED = 10;

    private FeedType(){
        //no op
    }
}
