/*
 * Drives the settings scene twice through the keys: first it turns sound and violence off and
 * checks the kept record, the stopped title track and a fight with no hit effects; then it turns
 * sound back on and checks the record, the restarted track and the SoundManager flag.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;

import org.junit.jupiter.api.Test;

/** Job 9: "Sonido" off stops the music and is kept, on starts the title track; "Violencia" off leaves the hit effects out. */
class SettingsTest
{
   @Test
   void soundAndViolenceSwitch() throws Exception
   {
      Phone phone = Phone.start().toMenu(true);
      MusicTest.awaitStarted(phone, 0);
      // SoundManager takes one request a second
      Phone.sleep(1100);
      phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      phone.awaitScene(9);
      // Fire toggles the first item, the sound; Down then Fire toggles the second, violence.
      phone.key(Phone.FIRE, Phone.DOWN, Phone.FIRE);
      assertEquals("Violencia Apagado", ((String[]) Phone.get(phone.menu(), "menuItems"))[1]);
      phone.key(Phone.RIGHT_SOFT);
      phone.awaitScene(5);
      // Byte 0 of record 1 in GameEffect holds the sound switch: 0 here after turning it off, 1 at
      // the end after turning it on.
      assertEquals(0, Phone.record("GameEffect", 1)[0]);
      assertFalse((Boolean) phone.get("Game", "violence"));
      phone.await(() -> MusicTest.players(phone)[0].getState() != javax.microedition.media.Player.STARTED, "the music stopped");
      // a fight without hit effects
      phone.key(Phone.UP, Phone.UP, Phone.UP);
      phone.newGame(1);
      Object actors = Phone.get(phone.stage(), "actors");
      // Plays until some actor of species 2 has lost health, so a hit has surely landed before
      // every effectId is checked to be -1.
      phone.play(() -> {
         for (int i = 0; i < Array.getLength(actors); i++)
         {
            Object actor = Array.get(actors, i);
            if (Phone.num(actor, "species") == 2 && Phone.num(actor, "health") < 100)
            {
               return true;
            }
         }
         return false;
      });
      for (int i = 0; i < Array.getLength(actors); i++)
      {
         assertEquals(-1, Phone.num(Array.get(actors, i), "effectId"));
      }
      // sound on again: the title track
      phone.key(Phone.LEFT_SOFT);
      phone.awaitScene(5);
      Phone.sleep(1100);
      phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      phone.awaitScene(9);
      phone.key(Phone.FIRE, Phone.RIGHT_SOFT);
      phone.awaitScene(5);
      assertEquals(1, Phone.record("GameEffect", 1)[0]);
      MusicTest.awaitStarted(phone, 0);
      assertTrue((Boolean) phone.get("SoundManager", "soundEnabled"));
   }
}
