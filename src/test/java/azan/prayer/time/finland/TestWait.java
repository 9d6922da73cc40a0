package azan.prayer.time.finland;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

/** Waits up to 10 s for what a background task posts to the main looper */
public class TestWait {

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, 10 s in all; each round idles the main looper, so what was
        // posted runs on the test thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
