/*
 * A Robolectric shadow of Visualizer that stands in for music playing on the phone. Each time a
 * visualizer is enabled, its captures are wired to whatever the static source holds at the moment
 * of each capture, so a test can switch from tone to silence without re-enabling. It also counts
 * enables and releases for tests to compare against.
 */
package fendania.vizclock;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Music playing on the phone: every Visualizer the app enables captures {@link #source}. A tone
 * puts all its energy in one FFT bin, 100 - 20i; silence is all zeros.
 */
@Implements(Visualizer.class)
public class PlayingVisualizer extends ShadowVisualizer {

    /**
     * Volatile because tests set it on their own thread while capture threads read it.
     */
    public static volatile VisualizerSource source = tone(10);
    public static volatile int enabledCount = 0;
    public static volatile int releasedCount = 0;

    /**
     * Bin n writes its real part at index 2n and its imaginary part at 2n+1, so tone(10) sets
     * indices 20 and 21. A bin at or above half the array length would index past its end.
     */
    public static VisualizerSource tone(final int bin) {
        return new VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                java.util.Arrays.fill(fft, (byte) 0);
                fft[2 * bin] = 100;
                fft[2 * bin + 1] = -20;
                return Visualizer.SUCCESS;
            }
        };
    }

    public static VisualizerSource silence() {
        return new VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                java.util.Arrays.fill(fft, (byte) 0);
                return Visualizer.SUCCESS;
            }
        };
    }

    @Override
    @Implementation
    protected int native_setEnabled(boolean enabled) {
        if (enabled) {
            enabledCount++;
            // The delegate reads source on each capture instead of keeping the value it had at
            // enable time.
            setSource(new VisualizerSource() {
                @Override
                public int getFft(byte[] fft) {
                    return source.getFft(fft);
                }
            });
        }
        // The parent shadow still does its own enabling and supplies the return code.
        return super.native_setEnabled(enabled);
    }

    @Override
    @Implementation
    protected void native_release() {
        // Counted before the parent releases, so every release reaches the count.
        releasedCount++;
        super.native_release();
    }
}
