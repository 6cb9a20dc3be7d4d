/*
 * Runs an AudioVisualThread against the PlayingVisualizer shadow and checks what it writes to the
 * static VisualData fields as the wallpaper is shown and hidden. While a tone plays and the thread
 * is visible, VisualData.data holds the raw capture and bSilence is false. Hiding it releases one
 * visualizer and zeroes that same array. Showing it again over silence sets bSilence. Destroying
 * it ends the thread. The thread runs on its own, so each check first polls the shared statics
 * with waitFor.
 */
package fendania.vizclock.Audio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import fendania.vizclock.PlayingVisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayingVisualizer.class)
public class AudioVisualThreadTest {

    @Test
    public void visibleCapturesToneAndSilenceHiddenReleases() throws Exception {
        // Set before start so that the first capture the thread reads is already the bin-10 tone.
        PlayingVisualizer.source = PlayingVisualizer.tone(10);
        // The statics persist between tests, so they are reset here; waitFor then only sees a
        // change that this thread made.
        VisualData.data = null;
        VisualData.bSilence = true;
        // As MyRenderer starts it, and shows it when the wallpaper becomes visible.
        AudioVisualThread thread = new AudioVisualThread();
        thread.start();
        thread.onVisibilityChanged(true);
        // The thread captures on its own schedule, so poll until it has cleared the silence flag.
        waitFor(() -> !VisualData.bSilence);
        int[] data = VisualData.data;
        assertFalse(VisualData.bSilence);
        // The capture's 1024 values as they come: bin 10's real and imaginary parts at 20 and 21.
        assertEquals(1024, data.length);
        for (int i = 0; i < data.length; i++) {
            // tone(10) writes 100 at index 2*10 = 20 and -20 at index 21, and every other value is
            // 0.
            assertEquals(i == 20 ? 100 : i == 21 ? -20 : 0, data[i]);
        }

        // The count is static and may already be above zero from earlier tests, so only the
        // increase is checked.
        int released = PlayingVisualizer.releasedCount;
        thread.onVisibilityChanged(false);
        assertEquals(released + 1, PlayingVisualizer.releasedCount);
        // The same array reference taken while visible is checked, so hiding must zero it in place
        // rather than swap in a new array.
        for (int value : data) {
            assertEquals(0, value);
        }

        // Shown again with nothing playing.
        PlayingVisualizer.source = PlayingVisualizer.silence();
        // Cleared first so the wait below can only succeed once the thread sets the flag again
        // over silence.
        VisualData.bSilence = false;
        thread.onVisibilityChanged(true);
        waitFor(() -> VisualData.bSilence);
        assertTrue(VisualData.bSilence);

        // Closed: the polling ends.
        thread.onVisibilityChanged(false);
        thread.onDestroy();
        // Waits at most one second for the thread to end after onDestroy; isAlive then tells
        // whether it did.
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    /**
     * Gives up after 5 seconds without failing; the assertion that follows each call reports the
     * failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
