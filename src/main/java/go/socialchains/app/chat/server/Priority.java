package go.socialchains.app.chat.server;

/**
 * Three integer priority levels, 0, 500 and 1000, that cannot be instantiated.
 */
public class Priority {

    public static final int LOW = 0;
    public static final int MID = LOW + 500;
    public static final int HIGH = LOW + 1000;

    private Priority() {

    }
}
