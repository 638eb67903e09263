// Stand-in for the RecordView library (com.devlomi.record_view). A small replacement written for
// this project from the app's calls; it is not the published library.
package com.devlomi.record_view;

/** Recording gestures reported by {@link RecordView}; the listener does the actual recording. */
public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
