package fendania.vizclock.Audio;

import android.media.audiofx.Visualizer;

import fendania.vizclock.L;

/**
 * This class captures what the phone is playing through the platform
 * Visualizer and formats it for the visualizations. The audio thread
 * polls it while visibility changes start and stop it, so its methods
 * are synchronized.
 */
public class AudioAnalyzer {
    private static final String TAG = "AudioAnalyzer";

    /**
     * Null when the Visualizer could not be created (e.g. no RECORD_AUDIO)
     * or after release; there is no sound then.
     */
    private Visualizer visualizer;
    private final byte[] captureBytes;

    /**
     * True when the latest data from getFormattedData is all zero.
     */
    public boolean silence = true;

    /**
     * @param audioSession audio session to capture, 0 is the output mix
     * @param captureSize  bytes per capture, a power of two
     * @param scalingMode  Visualizer scaling mode, 0 is SCALING_MODE_NORMALIZED
     */
    public AudioAnalyzer(int audioSession, int captureSize, int scalingMode) {
        captureBytes = new byte[captureSize];
        try {
            visualizer = new Visualizer(audioSession);
            visualizer.setCaptureSize(captureSize);
            visualizer.setScalingMode(scalingMode);
        } catch (RuntimeException e) {
            // The wallpaper keeps running without sound, as MyRenderer expects without permission.
            L.log(L.ERROR, TAG, "Visualizer not available", e);
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
        }
    }

    public synchronized void start() {
        if (visualizer != null) {
            visualizer.setEnabled(true);
        }
    }

    public synchronized void stop() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    public synchronized void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * Returns a new array from the latest capture, each value multiplied by scale (1 keeps them as
     * they are): for FFT_TYPE the captureSize signed values of the Visualizer's FFT as they come;
     * for PCM_TYPE the captureSize waveform samples centred on zero. All zero while the capture is
     * not running.
     */
    public synchronized int[] getFormattedData(int type, int scale) {
        boolean capturing = visualizer != null && visualizer.getEnabled();
        int[] data = new int[captureBytes.length];
        if (type == AudioType.FFT_TYPE) {
            if (capturing) {
                visualizer.getFft(captureBytes);
                for (int i = 0; i < data.length; i++) {
                    data[i] = captureBytes[i] * scale;
                }
            }
        } else if (capturing) {
            // Samples are unsigned 8 bit with 128 as zero.
            visualizer.getWaveForm(captureBytes);
            for (int i = 0; i < data.length; i++) {
                data[i] = ((captureBytes[i] & 0xFF) - 128) * scale;
            }
        }

        silence = true;
        for (int value : data) {
            if (value != 0) {
                silence = false;
                break;
            }
        }
        return data;
    }
}
