// Stand-in for android-gif-drawable (pl.droidsonroids.gif). A small replacement written for this
// project from the app's calls; it is not the published library.
package pl.droidsonroids.gif;

/** Told each time a {@link GifDrawable} finishes one loop of its animation. */
public interface AnimationListener {
    /** @param loopNumber zero-based number of the loop that has just finished */
    void onAnimationCompleted(int loopNumber);
}
