/*
 * Records mono 16 kHz AAC audio from the microphone into an .m4a file. startRecording fixes the
 * file path at once but builds and starts the recorder 700 ms later on the main thread;
 * stopRecording cancels that pending start, stops and releases the recorder, optionally deletes
 * the file, and returns the path.
 */
package go.socialchains.app.chat.utilschat;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import go.socialchains.app.helper.AppUtils;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.FileUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    private MediaRecorder recorder = new MediaRecorder();

    private String path;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void startRecording() {

        path = FileUtils.funCreateDownloadFile(4, true).getAbsolutePath() + File.separator + "AUD_" + AppUtils.getCurrentTime() + ".m4a";

        handler.postDelayed(() -> {

            try {

                if (recorder != null) {

                    recorder.release();
                }

                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioSamplingRate(16000);
                recorder.setAudioChannels(1);
                recorder.setOutputFile(path);

                recorder.prepare();

                recorder.start();

            } catch (IOException e) {

                e.printStackTrace();
            }

        }, 700);
    }

    public String stopRecording(boolean isCancel) {

        // If stop comes within 700 ms of start, this drops the scheduled setup, so no recording
        // begins at all.
        handler.removeCallbacksAndMessages(null);

        try {

            if (recorder != null) {

                // stop throws when nothing valid was recorded; the finally block still resets and
                // releases, and the outer catch swallows the error. Nulling the field makes the
                // next start skip its release call.
                try {
                    recorder.stop();
                } finally {
                    recorder.reset();
                    recorder.release();
                    recorder = null;
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        if (isCancel) {

            File file1 = new File(ChatUtils.notNullString(path, ""));

            if (file1.exists()) {

                file1.delete();
            }
        }

        // The path is returned even after the file was deleted; before any start it is the text
        // null.
        return path + "";
    }
}
