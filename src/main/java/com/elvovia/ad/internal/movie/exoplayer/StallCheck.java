/*
 * Immutable holder for one stall deadline, fixed at construction.
 */
package com.elvovia.ad.internal.movie.exoplayer;

public final class StallCheck {

    public final long deadline;

    public StallCheck(long deadline) {
        this.deadline = deadline;
    }
}
