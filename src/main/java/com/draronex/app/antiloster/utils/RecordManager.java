package com.draronex.app.antiloster.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;

import java.io.File;

/**
 * Records one voice message from the microphone into a file (AMR narrow band, the .amr format)
 * and shows the loudness on an ImageView through its image level while recording.
 * <p>
 * The level goes from 0 (silence, also after stopping) to 10000 (loud), so the view's image can be
 * a level-list (or a clip drawable) of volume steps.
 */
public class RecordManager {

    private static final int MAX_LEVEL = 10000;
    private static final int LEVEL_INTERVAL = 100;
    /** Amplitudes map to levels over this range of decibels (of the 16-bit amplitude). */
    private static final double MIN_DB = 30;
    private static final double MAX_DB = 90;

    private final File mFile;
    private final ImageView mVolumeIcon;
    /**
     * Main looper, because setImageLevel must run on the UI thread whichever thread starts
     * recording.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorder mRecorder;

    private final Runnable mUpdateLevel = new Runnable() {
        @Override
        public void run() {
            // Ends the loop when the recorder was released before this tick ran.
            if (mRecorder == null) {
                return;
            }
            // getMaxAmplitude gives the peak since its previous call, so each tick shows the last
            // 100 ms.
            mVolumeIcon.setImageLevel(toLevel(mRecorder.getMaxAmplitude()));
            mHandler.postDelayed(this, LEVEL_INTERVAL);
        }
    };

    /**
     * @param file       the file to write (its folder must exist)
     * @param volumeIcon shows the loudness through its image level
     */
    public RecordManager(File file, ImageView volumeIcon) {
        mFile = file;
        mVolumeIcon = volumeIcon;
    }

    /**
     * Starts recording. A failure to start is logged and nothing is recorded.
     */
    public void startRecord() {
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.e("record start failed: " + e);
            // Frees the microphone when preparing or starting failed.
            recorder.release();
            return;
        }
        mRecorder = recorder;
        mHandler.post(mUpdateLevel);
    }

    /**
     * Stops recording and releases the microphone; calling it again does nothing. A recording stopped
     * too early to hold any sound is deleted.
     */
    public void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        // Removed before release so no later tick reads a released recorder.
        mHandler.removeCallbacks(mUpdateLevel);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() right after start() has no audio to finish the file with
            mFile.delete();
        }
        mRecorder.release();
        mRecorder = null;
        mVolumeIcon.setImageLevel(0);
    }

    /**
     * The image level of an amplitude, e.g. amplitude 1000 (60 dB) gives 5000.
     */
    private static int toLevel(int amplitude) {
        // 0 (silence, or the first call) would make log10 negative infinity.
        if (amplitude <= 1) {
            return 0;
        }
        // E.g. 31 gives under 30 dB, level 0; 31623 gives 90 dB, level 10000; 32767 is capped at
        // 10000.
        double db = 20 * Math.log10(amplitude);
        double ratio = (db - MIN_DB) / (MAX_DB - MIN_DB);
        return (int) (Math.max(0, Math.min(1, ratio)) * MAX_LEVEL);
    }
}
