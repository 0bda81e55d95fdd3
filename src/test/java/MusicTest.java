/*
 * With music switched on, checks that the start menu plays MIDI track 1, the game track 2 and a
 * job track 3.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class MusicTest {
    @Test
    void menusPlayTrack1TheGameTrack2AndTheJobsTrack3() {
        Phone.toStartMenu(true);
        GameCanvas canvas = Phone.canvas;
        playing(1);
        assertEquals("audio/midi", canvas.musicPlayer.getContentType());
        Phone.play();
        playing(2);
        Phone.work(0);
        playing(3);
    }

    /**
     * Both the track number and a started player are required, so a track that is chosen but not
     * yet playing does not pass.
     */
    private static void playing(int track) {
        Phone.waitFor("track " + track, () -> Phone.canvas.musicId == track
                && Phone.canvas.musicPlayer.getState() == Player.STARTED);
    }
}
