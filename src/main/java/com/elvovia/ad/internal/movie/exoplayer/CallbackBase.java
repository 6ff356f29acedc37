/*
 * Marker interface with no methods, implemented by ExoPlayerCallbackImpl.
 */
package com.elvovia.ad.internal.movie.exoplayer;

public interface CallbackBase {
}
