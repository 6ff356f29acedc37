/*
 * Forwards each of four playback events (buffering, ready, ended and error) unchanged to the
 * Listener given at construction. It keeps no state besides that listener.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import com.elvovia.ad.internal.PlayerError;

public final class ExoPlayerCallbackImpl implements CallbackBase {

    public interface Listener {
        void onBuffering();

        void onReady();

        void onEnded();

        void onPlayerError(PlayerError playerError);
    }

    public final Listener listener;

    /**
     * There is no null check, so a null listener fails with a NullPointerException only when the
     * first event is forwarded.
     */
    public ExoPlayerCallbackImpl(Listener listener) {
        this.listener = listener;
    }

    public final void onBuffering() {
        this.listener.onBuffering();
    }

    public final void onReady() {
        this.listener.onReady();
    }

    public final void onEnded() {
        this.listener.onEnded();
    }

    public final void onPlayerError(PlayerError playerError) {
        this.listener.onPlayerError(playerError);
    }
}
