import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** Job 8: a lost game whose score earns a place asks for a name, which goes into its place in the kept table. */
class ScoresTest
{
   @Test
   void nameEntryWritesTheNameAndScoreIntoTheKeptTable() throws Exception
   {
      Phone phone = Phone.start().toMenu(false).newGame(1);
      phone.play(() -> phone.num("Game", "score") > 0);
      // No lives and one health point make the next hit end the game in scene 16.
      Phone.set(phone.type("Game"), "lives", 0);
      Phone.set(phone.player(), "health", 1);
      phone.awaitScene(16);
      int score = phone.num("Game", "score");
      // the table of earlier games, where this score takes the third place
      System.arraycopy(new int[] {score + 2, score + 1, score - 1, score - 2, score - 3}, 0, (int[]) phone.get("Game", "scores"), 0, 5);
      phone.key(Phone.FIRE);
      phone.awaitScene(15);
      // Down steps a letter forward, Up back, and Right and Left move between letters: A→B, then
      // the next letter A→C, then back to B→A, giving "ACAAA".
      phone.key(Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.LEFT, Phone.UP, Phone.FIRE);
      phone.awaitScene(12);
      assertEquals("ACAAA", ((String[]) phone.get("Game", "scoreTexts"))[2]);
      phone.key(Phone.RIGHT_SOFT);
      phone.restart();
      phone.toMenu(false);
      // The third menu item opens the score table, scene 12.
      phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE);
      phone.awaitScene(12);
      String[] names = (String[]) Phone.get(phone.menu(), "menuItems");
      assertEquals(5, names.length);
      assertEquals("ACAAA", names[2]);
      // Only the scores were set by the test; the texts shifted down are still the first-run
      // placeholders.
      assertEquals("-----", names[3]);
      // score - 3 fell off the end of the table.
      assertArrayEquals(new int[] {score + 2, score + 1, score, score - 1, score - 2}, (int[]) phone.get("Game", "scores"));
   }
}
