/*
 * Runs a polling thread that copies FFT data and the silence flag from an AudioAnalyzer into the
 * static VisualData fields used by the visualizations, but only while visible. onVisibilityChanged
 * creates and starts the analyzer when the view becomes visible. When it is hidden, the method
 * stops, releases and drops the analyzer and zeroes VisualData. onDestroy ends the loop and
 * releases the analyzer. Capture is skipped while PreviewPreferences.bSaveScreenshot is set.
 */
package fendania.vizclock.Audio;

import fendania.vizclock.Wallpaper.PreviewPreferences;

/**
 * This class is a thread that periodically fetches fresh
 * audio data from the AudioAnalyzer
 */
public class AudioVisualThread extends Thread {
    public static final int CAPTURE_SIZE = 1024;

    private AudioAnalyzer audioAnalyzer = null;
    private boolean visible = false;
    private int frameSamplesCollected = 0;
    /**
     * Volatile so that the loop sees the write made by onDestroy from another thread.
     */
    private volatile boolean destroyed = false;

    @Override
    public void run() {
        // Polls about every 50 ms until onDestroy; an interrupt is only logged, so the loop keeps
        // running.
        while (!destroyed) {
            if (visible && audioAnalyzer!=null && !PreviewPreferences.bSaveScreenshot) {
                try {
                    VisualData.data = audioAnalyzer.getFormattedData(AudioType.FFT_TYPE, 1);
                    VisualData.bSilence = audioAnalyzer.silence;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                frameSamplesCollected++;
                if (frameSamplesCollected ==50)
                {
                    frameSamplesCollected=0;
                }
            }
            try {
                sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void onVisibilityChanged(boolean _visible)
    {
        visible = _visible;
        if (_visible) {
            if(audioAnalyzer ==null)
            {
                // Created lazily with CAPTURE_SIZE; hiding releases and nulls it, so the next show
                // builds a new one.
                audioAnalyzer =new AudioAnalyzer(0, CAPTURE_SIZE,0);
            }
            audioAnalyzer.start();
        } else if(audioAnalyzer !=null)
        {
            audioAnalyzer.stop();
            audioAnalyzer.release();
            audioAnalyzer = null;
            VisualData.resetData();
        }
    }

    public void onDestroy()
    {
        destroyed = true;
        if(audioAnalyzer !=null)
        {
            audioAnalyzer.stop();
            audioAnalyzer.release();
            audioAnalyzer = null;
        }
    }
}
