import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 11: after the last stage as Agripa the ending and the credits run and Claudia is unlocked and kept. */
class FinishTest
{
   @Test
   void lastStageRunsTheCreditsAndUnlocksClaudia() throws Exception
   {
      Phone phone = Phone.start().toMenu(true);
      // a saved game that reached the last stage, played with the game's own invincibility switch
      Phone.set(phone.type("Game"), "slotCount", 5);
      Phone.set(phone.type("Game"), "invincible", true);
      phone.key(Phone.DOWN, Phone.FIRE);
      phone.awaitScene(20);
      // Up picks the first difficulty, as newGame does for 0.
      phone.key(Phone.UP, Phone.FIRE);
      phone.awaitScene(7);
      phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
      phone.awaitFight();
      assertEquals(5, phone.num("Game", "stageIndex"));
      // Phase 3 follows the last fight; its first text is the ending.
      phone.play(() -> phone.num("StageScreen", "phase") == 3);
      MusicTest.awaitStarted(phone, 5);
      assertTrue(((String[]) Phone.get(phone.stage(), "textLines"))[0].startsWith("After reading the will"));
      phone.key(Phone.FIRE);
      phone.await(() -> ((String[]) Phone.get(phone.stage(), "textLines"))[0].startsWith("Editado"), "the credits");
      phone.key(Phone.FIRE);
      phone.awaitScene(15);
      // Byte 1 of record 1 is the flag endLevel sets and saves once the credits end.
      assertEquals(1, Phone.record("GameSave", 1)[1]);
      phone.key(Phone.FIRE);
      phone.awaitScene(12);
      phone.key(Phone.RIGHT_SOFT);
      phone.restart();
      phone.toMenu(false);
      phone.key(Phone.FIRE);
      phone.awaitScene(20);
      phone.key(Phone.FIRE);
      phone.awaitScene(8);
      // Right on the character choice picks the unlocked character, species 6.
      phone.key(Phone.RIGHT, Phone.FIRE);
      phone.awaitFight();
      assertEquals(6, Phone.num(phone.player(), "species"));
   }
}
