/*
 * Exercises the stall timer on its own with no media loaded. A check due 1000 ms ahead is armed
 * directly and the main looper is advanced by hand. The tests expect exactly one timeout error
 * after the deadline, and none at all once the check is cancelled.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.elvovia.ad.example.PlaybackExample;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class StallCheckTest {

    public final PlaybackExample example = new PlaybackExample();

    public final ExoPlayerEventListener startStallCheck() {
        ExoPlayerEventListener eventListener = this.example.listen();
        eventListener.pendingStallCheck = new StallCheck(SystemClock.uptimeMillis() + 1000);
        eventListener.checkStall(eventListener.pendingStallCheck);
        return eventListener;
    }

    @Test
    public void aCheckReportsOneTimeoutAfterItsDeadline() {
        this.startStallCheck();
        // At 900 ms the deadline is still 100 ms away, so no event may be reported yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(List.of(), this.example.events);
        // Idling 10000 ms more passes the deadline by far; the single-entry list shows the timeout
        // fires once, not repeatedly.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(List.of("error FIVE_EXO_PLAYER_ERROR_STALL_TIMEOUT"), this.example.events);
    }

    @Test
    public void aCancelledCheckReportsNothing() {
        ExoPlayerEventListener eventListener = this.startStallCheck();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        eventListener.cancelStallCheck();
        // A second cancel in a row must neither throw nor report anything.
        eventListener.cancelStallCheck();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(List.of(), this.example.events);
    }
}
