/*
 * Drives a real ExoPlayer under Robolectric and records each callback as a string, so tests can
 * assert the order of playback events. listen() builds the player and wraps it in an
 * ExoPlayerEventListener whose callbacks come back to this object. play() then prepares a URI and
 * steps the main looper until onEnded or onPlayerError sets done. Buffering arms a stall check
 * with a deadline stallMs ahead, and ready, ended and error each cancel the pending one.
 */
package com.elvovia.ad.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvovia.ad.internal.PlayerError;
import com.elvovia.ad.internal.movie.exoplayer.ExoPlayerCallbackImpl;
import com.elvovia.ad.internal.movie.exoplayer.ExoPlayerEventListener;
import com.elvovia.ad.internal.movie.exoplayer.StallCheck;
import com.elvovia.ad.internal.view.PlayerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class PlaybackExample implements ExoPlayerCallbackImpl.Listener {

    /**
     * Stall window in milliseconds, read from the stallMs system property or else 5000;
     * Long.parseLong throws NumberFormatException on a non-numeric value.
     */
    public final long stallMs = Long.parseLong(System.getProperty("stallMs", "5000"));
    public final List<String> events = new ArrayList<>();
    public ExoPlayerEventListener eventListener;
    public PlayerError playerError;
    public boolean done;

    @Test
    public final void example() throws InterruptedException {
        this.play(System.getProperty("uri"));
    }

    public final ExoPlayerEventListener listen() {
        Context context = RuntimeEnvironment.getApplication();
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        // Kept in a field because the callbacks below reach back through it, so listen() must run
        // before any callback fires.
        this.eventListener = new ExoPlayerEventListener(
                player, new PlayerView(context), 1L, new ExoPlayerCallbackImpl(this));
        return this.eventListener;
    }

    public final void play(String uri) throws InterruptedException {
        ExoPlayer player = this.listen().player;
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.play();
        // At most 3000 steps of 20 ms looper time each, so playback that never ends or fails stops
        // after 60 s of simulated time; done ends the loop sooner.
        for (int step = 0; step < 3000 && !this.done; step++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            // A real sleep as well, so work on other threads has time to post results before the
            // next idle.
            Thread.sleep(20);
        }
        player.release();
    }

    public final void report(String event) {
        System.out.println(event);
        this.events.add(event);
    }

    @Override
    public final void onBuffering() {
        this.report("buffering");
        // The pending check is cancelled before the field is overwritten with a new deadline; for
        // example, at uptime 10000 with stallMs 5000 the new deadline is 15000.
        this.eventListener.cancelStallCheck();
        this.eventListener.pendingStallCheck = new StallCheck(SystemClock.uptimeMillis() + this.stallMs);
        this.eventListener.checkStall(this.eventListener.pendingStallCheck);
    }

    @Override
    public final void onReady() {
        this.report("ready");
        this.eventListener.cancelStallCheck();
    }

    @Override
    public final void onEnded() {
        this.report("ended");
        this.eventListener.cancelStallCheck();
        // Stops the loop in play() at its next test of done.
        this.done = true;
    }

    @Override
    public final void onPlayerError(PlayerError playerError) {
        this.report("error " + playerError.errorType.name());
        this.eventListener.cancelStallCheck();
        this.playerError = playerError;
        this.done = true;
    }
}
