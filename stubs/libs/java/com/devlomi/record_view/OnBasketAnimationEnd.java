// Stand-in for the RecordView library (com.devlomi.record_view). A small replacement written for
// this project from the app's calls; it is not the published library.
package com.devlomi.record_view;

/** Called after a slide-to-cancel, once the (here instant) basket animation has ended. */
public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
