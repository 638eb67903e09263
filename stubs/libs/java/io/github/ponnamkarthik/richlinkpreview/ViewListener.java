// Stand-in for the RichLinkPreview library (io.github.ponnamkarthik.richlinkpreview). A small
// replacement written for this project from the app's calls; it is not the published library.
package io.github.ponnamkarthik.richlinkpreview;

/** Result of {@link RichLinkViewTwitter#setLink}, delivered on the main thread. */
public interface ViewListener {
    void onSuccess(boolean status);

    void onError(Exception e);
}
