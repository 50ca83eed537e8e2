import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Job 1: the sound prompt, the intro loading, the title and "press any key" lead to the main menu. */
class StartTest
{
   @Test
   void soundPromptLeadsThroughTheTitleToTheMainMenu() throws Exception
   {
      Phone phone = Phone.start();
      phone.awaitScene(2);
      // The right soft key declines sound, which is kept as 0.
      phone.key(Phone.RIGHT_SOFT);
      phone.awaitScene(3);
      assertEquals(0, Phone.record("GameEffect", 1)[0], "sound off is kept");
      phone.awaitScene(4);
      // Any key passes the title; Up is used here.
      phone.key(Phone.UP);
      phone.awaitScene(5);
   }
}
