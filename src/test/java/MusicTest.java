import static org.junit.jupiter.api.Assertions.assertNull;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

/** Job 12: with sound on the title and each stage start their track through the phone's player; with it off, none. */
class MusicTest
{
   static Player[] players(Phone phone)
   {
      // A null entry means that track's player was never created.
      return (Player[]) phone.get("SoundManager", "players");
   }

   static void awaitStarted(Phone phone, int track)
   {
      // Polls until the player exists and has started.
      phone.await(() -> players(phone)[track] != null && players(phone)[track].getState() == Player.STARTED, "track " + track + " started");
   }

   @Test
   void titleAndStageTracksPlayWhileSoundIsOn()
   {
      Phone phone = Phone.start().toMenu(true);
      awaitStarted(phone, 0);
      phone.newGame(1);
      awaitStarted(phone, 1);
   }

   @Test
   void noTrackPlaysWhileSoundIsOff()
   {
      Phone phone = Phone.start().toMenu(false).newGame(1);
      // Long enough for any track request to have created its player.
      Phone.sleep(1500);
      for (Player player : players(phone))
      {
         assertNull(player);
      }
   }
}
