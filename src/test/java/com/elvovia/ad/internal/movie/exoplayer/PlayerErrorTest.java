/*
 * Checks how playback failures reach the listener as PlayerError values. One test plays a text
 * file named with an .mp4 extension and expects buffering followed by the unsupported-container
 * error, with the PlaybackException kept as the throwable. The other feeds a custom error code
 * straight to onPlayerError and expects the unknown-code type.
 */
package com.elvovia.ad.internal.movie.exoplayer;

import static org.junit.Assert.assertEquals;

import androidx.media3.common.PlaybackException;

import com.elvovia.ad.example.PlaybackExample;
import com.elvovia.ad.internal.PlayerErrorType;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class PlayerErrorTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFileThatIsNotMediaReachesTheListenerAsAnUnsupportedContainer() throws Exception {
        // The .mp4 name with text content means the expected failure comes from parsing the
        // container, not from opening the file.
        File text = this.folder.newFile("text.mp4");
        Files.writeString(text.toPath(), "not media\nonly text\n");
        PlaybackExample example = new PlaybackExample();
        example.play(text.toURI().toString());
        assertEquals(List.of("buffering", "error EXO_PLAYER_ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"), example.events);
        assertEquals(PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
                ((PlaybackException) example.playerError.throwable).errorCode);
    }

    @Test
    public void aCodeTheSwitchDoesNotNameGivesTheUnknownErrorCode() {
        PlaybackExample example = new PlaybackExample();
        // Calls onPlayerError directly without preparing the player, so no playback runs.
        example.listen().onPlayerError(
                new PlaybackException("custom", null, PlaybackException.CUSTOM_ERROR_CODE_BASE));
        assertEquals(PlayerErrorType.EXO_PLAYER_UNKNOWN_ERROR_CODE, example.playerError.errorType);
    }
}
