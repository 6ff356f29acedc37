/*
 * Connects an ExoPlayer to a playback callback. The constructor registers the instance as the
 * player's listener. From then on, state changes and playback errors arrive through the
 * Player.Listener methods and are passed to the callback. Media3 error codes are first turned into
 * PlayerErrorType values wrapped in a PlayerError. A separate stall watchdog, checkStall, polls on
 * a main-looper Handler every 500 ms against a StallCheck deadline and reports a stall-timeout
 * error once it has passed. cancelStallCheck removes whatever the handler still holds for the
 * StallCheck stored in pendingStallCheck.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.elvovia.ad.internal.PlayerError;
import com.elvovia.ad.internal.PlayerErrorType;
import com.elvovia.ad.internal.view.PlayerView;

public final class ExoPlayerEventListener implements PlaybackListener, Player.Listener {

    public final ExoPlayer player;
    public final PlayerView view;
    public final Long token;
    /**
     * Declared as CallbackBase, but every method here casts it to ExoPlayerCallbackImpl, so any
     * other CallbackBase makes those calls throw ClassCastException.
     */
    public final CallbackBase callback;
    /**
     * Bound to the main looper, so every stall re-check posted through it runs on the main thread.
     */
    public final Handler handler;

    /**
     * The StallCheck that cancelStallCheck clears from the handler; the same object serves as the
     * Handler token for posted re-checks, and cancelStallCheck resets this field to null.
     */
    public StallCheck pendingStallCheck;

    public final void cancelStallCheck() {
        if (this.pendingStallCheck != null) {
            // removeCallbacksAndMessages matches on the token object, so this drops every re-check
            // that checkStall posted with this StallCheck. Clearing the field afterwards turns a
            // second call into a no-op.
            this.handler.removeCallbacksAndMessages(this.pendingStallCheck);
            this.pendingStallCheck = null;
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Only buffering, ready and ended are forwarded; any other state, such as idle, falls
        // through the switch and is ignored.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                ((ExoPlayerCallbackImpl) this.callback).onBuffering();
                break;
            case Player.STATE_READY:
                ((ExoPlayerCallbackImpl) this.callback).onReady();
                break;
            case Player.STATE_ENDED:
                ((ExoPlayerCallbackImpl) this.callback).onEnded();
                break;
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        PlayerErrorType errorType;
        // Each listed media3 code maps one-to-one to the PlayerErrorType with the same suffix. For
        // example, ERROR_CODE_IO_BAD_HTTP_STATUS becomes EXO_PLAYER_ERROR_CODE_IO_BAD_HTTP_STATUS.
        switch (error.errorCode) {
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_AUDIO_TRACK_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_AUDIO_TRACK_WRITE_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DECODER_INIT_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DECODER_QUERY_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DECODING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES;
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DECODING_FORMAT_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DRM_CONTENT_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DRM_DEVICE_REVOKED;
                break;
            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DRM_DISALLOWED_OPERATION;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DRM_LICENSE_EXPIRED;
                break;
            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DRM_PROVISIONING_FAILED;
                break;
            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DRM_SCHEME_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DRM_SYSTEM_ERROR;
                break;
            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_DRM_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_FAILED_RUNTIME_CHECK;
                break;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_IO_BAD_HTTP_STATUS;
                break;
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED;
                break;
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_IO_FILE_NOT_FOUND;
                break;
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE;
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_IO_NO_PERMISSION;
                break;
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE;
                break;
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_IO_UNSPECIFIED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_PARSING_CONTAINER_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_PARSING_MANIFEST_MALFORMED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED;
                break;
            case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_REMOTE_ERROR;
                break;
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_BEHIND_LIVE_WINDOW;
                break;
            case PlaybackException.ERROR_CODE_TIMEOUT:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_TIMEOUT;
                break;
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                errorType = PlayerErrorType.EXO_PLAYER_ERROR_CODE_UNSPECIFIED;
                break;
            // Any code not listed above maps to a single unknown-code type, so every
            // PlaybackException still reaches the callback.
            default:
                errorType = PlayerErrorType.EXO_PLAYER_UNKNOWN_ERROR_CODE;
        }
        // The PlaybackException itself is passed as the third argument, and the second and fourth
        // are null.
        PlayerError playerError = new PlayerError(
                errorType, null, error, null);
        ((ExoPlayerCallbackImpl) this.callback).onPlayerError(playerError);
    }

    // Reports a stall timeout once the deadline has passed; otherwise re-checks after 500 ms.
    public final void checkStall(StallCheck stallCheck) {
        // Compares against uptimeMillis, the same clock postAtTime uses, and the comparison is
        // strict. With a deadline of 10000, a check at 9800 reposts for 10300, and that check,
        // being past 10000, reports. A check at exactly 10000 still reposts.
        if (SystemClock.uptimeMillis() > stallCheck.deadline) {
            // Once the error is reported nothing is reposted, so polling for this StallCheck ends
            // here.
            PlayerError playerError = new PlayerError(
                    PlayerErrorType.FIVE_EXO_PLAYER_ERROR_STALL_TIMEOUT, null, null, null);
            ((ExoPlayerCallbackImpl) this.callback).onPlayerError(playerError);
        } else {
            // Posting with stallCheck as the token lets cancelStallCheck remove this pending
            // re-check before it runs.
            this.handler.postAtTime(()-> { this.checkStall(stallCheck); }, stallCheck, SystemClock.uptimeMillis() + 500);
        }
    }

    public ExoPlayerEventListener(ExoPlayer exoPlayer, PlayerView view, Long token, CallbackBase callback) {
        this.player = exoPlayer;
        // Registration happens during construction, so the instance receives player events from
        // creation on.
        exoPlayer.addListener(this);
        this.handler = new Handler(Looper.getMainLooper());
        this.view = view;
        this.token = token;
        this.callback = callback;
        // Starts with no stall check pending, so cancelStallCheck does nothing until the field is
        // set.
        this.pendingStallCheck = null;
    }
}
