import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Array;

import org.junit.jupiter.api.Test;

/** Job 4: in stage 1 the player picks up an item, the hits take the enemies' health, and clearing it begins the next stage. */
class StageTest
{
   @Test
   void hitsTakeHealthAndClearingTheStageBeginsTheNext()
   {
      Phone phone = Phone.start().toMenu(false).newGame(1);
      // Actors 1 and 2 are stage 1's item and first enemy, as the species checks confirm.
      Object item = Array.get(Phone.get(phone.stage(), "actors"), 1);
      Object enemy = Array.get(Phone.get(phone.stage(), "actors"), 2);
      assertEquals(9, Phone.num(item, "species"));
      assertEquals(2, Phone.num(enemy, "species"));
      phone.playStage();
      assertTrue(Phone.num(enemy, "health") < 100, "the enemy was hit");
      assertTrue((Boolean) Phone.get(item, "done"), "the item was picked up");
      assertTrue(phone.num("Game", "score") > 0);
      // playStage returns once stageIndex changes, here to the second stage.
      assertEquals(1, phone.num("Game", "stageIndex"));
      phone.awaitScene(18);
      // the map gives stage 2's section lines out of column order; the sections still open from left to right
      assertArrayEquals(new int[] {288, 576, 864, 1200}, (int[]) phone.get("GameData", "sectionLines"));
   }
}
