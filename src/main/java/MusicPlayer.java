/*
 * Plays looping MIDI music and one-shot AMR sounds from classpath resources through two MMAPI
 * players. Each play call closes any earlier player of the same kind before it creates a new one
 * from the resource stream. stop and resume act only on the music player, and resume restarts it
 * only when GameConfig.musicOn is set. Every method swallows exceptions, so a failure leaves
 * playback silent instead of throwing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
   private Player musicPlayer;
   private Player soundPlayer;

   public final void play(String path) {
      InputStream stream = null;
      try {
         if (this.musicPlayer != null) {
            this.musicPlayer.close();
         }
         stream = this.getClass().getResourceAsStream(path);
         this.musicPlayer = Manager.createPlayer(stream, "audio/midi");
         // A loop count of -1 repeats the track indefinitely.
         this.musicPlayer.setLoopCount(-1);
         this.musicPlayer.start();
         // The stream is closed once the player has started; if an earlier step fails, the catch
         // closes it instead.
         stream.close();
      } catch (Exception e) {
         close(stream);
      }
   }

   public final boolean isPlaying() {
      try {
         // A player that exists but is not in STARTED state, or whose state query throws, counts
         // as not playing.
         if (this.musicPlayer != null && this.musicPlayer.getState() == Player.STARTED) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   public final void release() {
      try {
         if (this.musicPlayer != null) {
            this.musicPlayer.stop();
            this.musicPlayer.deallocate();
            this.musicPlayer.close();
         }

         if (this.soundPlayer != null) {
            this.soundPlayer.stop();
            this.soundPlayer.deallocate();
            this.soundPlayer.close();
         }
      } catch (Exception e) {
      }
   }

   public final void stop() {
      try {
         // Before any play call the music player is null, and the resulting exception is ignored.
         this.musicPlayer.stop();
      } catch (Exception e) {
      }
   }

   public final void resume() {
      try {
         if (GameConfig.musicOn) {
            this.musicPlayer.start();
         }
      } catch (Exception e) {
      }
   }

   public final void playSound(String path) {
      InputStream stream = null;
      try {
         if (this.soundPlayer != null) {
            this.soundPlayer.stop();
            this.soundPlayer.deallocate();
            this.soundPlayer.close();
            this.soundPlayer = null;
         }

         stream = this.getClass().getResourceAsStream(path);
         this.soundPlayer = Manager.createPlayer(stream, "audio/amr");
         // A loop count of 1 plays the sound once.
         this.soundPlayer.setLoopCount(1);
         this.soundPlayer.start();
         stream.close();
      } catch (Exception e) {
         close(stream);
      }
   }

   /**
    * Can be called with a null stream when the resource lookup failed; the resulting exception is
    * ignored.
    */
   private static void close(InputStream stream) {
      try {
         stream.close();
      } catch (Exception e) {
      }
   }
}
