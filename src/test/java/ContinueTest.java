import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Job 7: a cleared stage is kept in the record store, and "Continuar" plays from any stage reached. */
class ContinueTest
{
   @Test
   void stagesReachedAreKeptAndContinued() throws Exception
   {
      Phone phone = Phone.start().toMenu(false).newGame(1);
      phone.playStage();
      phone.awaitFight();
      // The left soft key leaves the fight for the main menu, where restart presses "Salir".
      phone.key(Phone.LEFT_SOFT);
      phone.restart();
      phone.toMenu(false);
      phone.key(Phone.DOWN, Phone.FIRE);
      phone.awaitScene(20);
      phone.key(Phone.FIRE);
      phone.awaitScene(7);
      // Entering the second stage saved slotCount 1, so two stages are listed after the restart.
      assertArrayEquals(new String[] {"Etapa 1", "Etapa 2"}, (String[]) Phone.get(phone.menu(), "menuItems"));
      phone.key(Phone.DOWN, Phone.FIRE);
      phone.awaitFight();
      // "Etapa 2" is stageIndex 1.
      assertEquals(1, phone.num("Game", "stageIndex"));
   }
}
