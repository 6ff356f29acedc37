/*
 * Plays the bundled tone.wav resource to its end and expects exactly three events, buffering then
 * ready then ended, with no stall timeout or error between them.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import static org.junit.Assert.assertEquals;

import com.elvovia.ad.example.PlaybackExample;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class PlaybackStatesTest {

    @Test
    public void bufferingReadyAndEndedReachTheListenerInOrder() throws InterruptedException {
        PlaybackExample example = new PlaybackExample();
        example.play(PlaybackStatesTest.class.getResource("/tone.wav").toString());
        assertEquals(List.of("buffering", "ready", "ended"), example.events);
    }
}
