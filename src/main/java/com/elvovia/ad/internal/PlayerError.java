/*
 * Immutable error value carrying a PlayerErrorType, a message, the underlying Throwable and a
 * PlayerError cause, so errors can form a chain.
 */
package com.elvovia.ad.internal;

public final class PlayerError {

    public final PlayerErrorType errorType;
    public final String message;
    public final Throwable throwable;
    public final PlayerError cause;

    public PlayerError(PlayerErrorType errorType, String message, Throwable throwable, PlayerError cause) {
        this.errorType = errorType;
        this.message = message;
        this.throwable = throwable;
        this.cause = cause;
    }
}
