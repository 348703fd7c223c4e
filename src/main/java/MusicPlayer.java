/*
 * Plays one looping MIDI track at a time from bundled resources through a single static Player,
 * and only when the game's soundOn flag is set. play first releases any running track with stop,
 * then opens the stream picked by openMidi, realizes and prefetches the player, sets its volume
 * and starts it. The stopped flag records whether a track may still be running, so play knows when
 * to call stop first.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    public GameCanvas game;
    public static Player player;
    /**
     * Starts true so the first play call skips stop; play clears it before building the new
     * player.
     */
    private boolean stopped = true;

    public MusicPlayer(GameCanvas game) {
        this.game = game;
    }

    /**
     * Does nothing unless soundOn is set. Any running track is released before a new one
     * starts. The track loops forever, and the level is volume times 35.
     */
    public final void play(byte track) {
        if(game.soundOn){
        if (!stopped) {
            stop();
        }

        try {
            try {
                stopped = false;
                player = null;
                player = Manager.createPlayer(openMidi(track), "audio/midi");
                player.setLoopCount(-1);
                player.realize();
                // realize has to come before getControl, because a Player exposes its controls
                // only once it is realized.
                VolumeControl pVolume = (VolumeControl) player.getControl("VolumeControl");
                pVolume.setLevel(game.volume * 35);
                player.prefetch();
            } catch (MediaException e) {
                e.printStackTrace();
            }

            // A MediaException from any setup step is only logged and start is still tried; the
            // outer catch logs whatever start throws.
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    /**
     * Maps track 0 to 3 onto the menu, city, forest and aqua MIDI files; any other value returns
     * null.
     */
    private InputStream openMidi(int track) {
        InputStream midiStream = null;

        try {
            switch(track) {
                case 0:
                    midiStream = this.getClass().getResourceAsStream("/sound/menu.mid");
                    break;
                case 1:
                    midiStream = this.getClass().getResourceAsStream("/sound/city.mid");
                    break;
                case 2:
                    midiStream = this.getClass().getResourceAsStream("/sound/forest.mid");
                    break;
                case 3:
                    midiStream = this.getClass().getResourceAsStream("/sound/aqua.mid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return midiStream;
    }

    /**
     * Errors from player.stop are ignored so that deallocate and close still run; stopped is set
     * only when a player existed.
     */
    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {}

            player.deallocate();
            player.close();
            stopped = true;
        }

    }
}
