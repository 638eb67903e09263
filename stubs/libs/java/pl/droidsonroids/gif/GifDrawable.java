// Stand-in for android-gif-drawable (pl.droidsonroids.gif). A small replacement written for this
// project from the app's calls; it is not the published library (which decodes in native code that
// can't load on this JVM).
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A GIF shown as its first frame, decoded with BitmapFactory. The animation is only timed: start()
 * runs loops as long as the GIF's frame delays add up to, without changing the picture, and each
 * finished loop is reported to the {@link AnimationListener}s. Like the library it starts playing
 * as soon as it is made; a loop count of 0 means loop forever.
 */
public class GifDrawable extends BitmapDrawable implements Animatable {
    private static final int MIN_LOOP_MS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final int duration;
    private int loopCount;
    private int loopsDone;
    private boolean playing;
    private final Runnable loopEnd = this::onLoopEnd;

    public GifDrawable(String filePath) throws IOException {
        super(decode(filePath));
        int[] header = readHeader(filePath);
        duration = header[0];
        loopCount = header[1];
        start();
    }

    private static Bitmap decode(String filePath) throws IOException {
        if (filePath == null) {
            throw new NullPointerException("Source is null");
        }
        if (!new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        // decodeStream on a stream closed here: decodeFile's own close needs java.io opened to
        // reflection under Robolectric's native graphics.
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(filePath)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not a decodable GIF: " + filePath);
        }
        return bitmap;
    }

    /** Reads the total frame delay (ms) and the NETSCAPE loop count (0 = forever, 1 if absent). */
    private static int[] readHeader(String filePath) throws IOException {
        try (InputStream in = new FileInputStream(filePath)) {
            byte[] sig = new byte[6];
            if (in.read(sig) != 6 || sig[0] != 'G' || sig[1] != 'I' || sig[2] != 'F') {
                throw new IOException("Not a GIF: " + filePath);
            }
            skip(in, 4);
            int flags = in.read();
            skip(in, 2);
            if ((flags & 0x80) != 0) {
                skip(in, 3L << ((flags & 7) + 1));
            }
            int delay = 0;
            int loops = 1;
            int b;
            while ((b = in.read()) != -1 && b != 0x3B) {
                if (b == 0x21) {
                    int label = in.read();
                    byte[] block = readBlock(in);
                    if (label == 0xF9 && block.length >= 3) {
                        delay += ((block[1] & 0xFF) | (block[2] & 0xFF) << 8) * 10;
                    }
                    boolean netscape = label == 0xFF && new String(block, "ISO-8859-1").startsWith("NETSCAPE2.0");
                    byte[] sub;
                    while ((sub = readBlock(in)).length > 0) {
                        if (netscape && sub.length >= 3 && sub[0] == 1) {
                            int n = (sub[1] & 0xFF) | (sub[2] & 0xFF) << 8;
                            loops = n == 0 ? 0 : n + 1;
                        }
                    }
                } else if (b == 0x2C) {
                    skip(in, 8);
                    int imageFlags = in.read();
                    if ((imageFlags & 0x80) != 0) {
                        skip(in, 3L << ((imageFlags & 7) + 1));
                    }
                    in.read(); // LZW minimum code size
                    while (readBlock(in).length > 0) {
                        // image data
                    }
                } else {
                    break;
                }
            }
            return new int[] {delay, loops};
        }
    }

    private static byte[] readBlock(InputStream in) throws IOException {
        int size = in.read();
        if (size <= 0) {
            return new byte[0];
        }
        byte[] block = new byte[size];
        int off = 0;
        while (off < size) {
            int n = in.read(block, off, size - off);
            if (n < 0) {
                throw new IOException("Truncated GIF");
            }
            off += n;
        }
        return block;
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) {
                    throw new IOException("Truncated GIF");
                }
                s = 1;
            }
            n -= s;
        }
    }

    /** Loops to play: 0 is forever. */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        if (playing) {
            return;
        }
        if (loopCount != 0 && loopsDone >= loopCount) {
            return;
        }
        playing = true;
        handler.postDelayed(loopEnd, Math.max(duration, MIN_LOOP_MS));
    }

    @Override
    public void stop() {
        playing = false;
        handler.removeCallbacks(loopEnd);
    }

    /** Back to the first frame and the first loop; a stopped drawable stays stopped. */
    public void reset() {
        boolean was = playing;
        stop();
        loopsDone = 0;
        if (was) {
            start();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isRunning() {
        return playing;
    }

    private void onLoopEnd() {
        if (!playing) {
            return;
        }
        int finished = loopsDone++;
        if (loopCount != 0 && loopsDone >= loopCount) {
            playing = false;
        } else {
            handler.postDelayed(loopEnd, Math.max(duration, MIN_LOOP_MS));
        }
        for (AnimationListener listener : listeners) {
            listener.onAnimationCompleted(finished);
        }
    }
}
