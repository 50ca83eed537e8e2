import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * GameMidlet running in MicroEmulator's headless phone, with the record store in memory, played through
 * its keys as a player would. The game's classes belong to the emulator's MIDlet class loader, so their
 * state is read by reflection. The frame loop runs four times faster than on the phone.
 */
final class Phone
{
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

   Canvas game;

   private Phone()
   {
   }

   /** Starts the MIDlet; options are MicroEmulator's, such as --resizableDevice W H. */
   static Phone start(String... options)
   {
      // The caller's options come first; the emulator's quiet flag and the MIDlet class name
      // always come last.
      String[] args = new String[options.length + 2];
      System.arraycopy(options, 0, args, 0, options.length);
      args[options.length] = "--quiet";
      args[options.length + 1] = "GameMidlet";
      Headless.main(args);
      Phone phone = new Phone();
      phone.attach();
      return phone;
   }

   /** Ends the MIDlet with "Salir" and starts it again in the same phone, which keeps its record stores. */
   void restart() throws Exception
   {
      awaitScene(5);
      key(RIGHT_SOFT);
      await(this::ended, "the MIDlet ended");
      // The emulator keeps its running instance in a private static field; reflection reaches it
      // to start the MIDlet again in the same phone.
      Field instance = Common.class.getDeclaredField("instance");
      instance.setAccessible(true);
      ((Common) instance.get(null)).initMIDlet(true);
      attach();
   }

   private void attach()
   {
      // Waits for the game's own canvas, not just any screen, before keeping it. Its frameTime is
      // then set to 25, the faster frame loop.
      await(() -> display() != null && display().getCurrent() != null && display().getCurrent().getClass().getName().equals("Game"), "the game shows");
      game = (Canvas) display().getCurrent();
      set(game, "frameTime", 25);
   }

   /** The MIDlet has ended: the game is no longer on the screen. */
   boolean ended()
   {
      DisplayAccess display = display();
      // No display at all also counts as ended.
      return display == null || display.getCurrent() != game;
   }

   DisplayAccess display()
   {
      return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   /** Presses and releases a key, each in a frame of its own. */
   void key(int... codes)
   {
      for (int code : codes)
      {
         // A 0 code stands for no key, so callers such as newGame can pass a choice that needs no
         // press.
         if (code == 0)
         {
            continue;
         }
         DisplayAccess display = display();
         display.keyPressed(code);
         // 40 ms is longer than a 25 ms frame, so the press and the release land in different
         // frames.
         sleep(40);
         display.keyReleased(code);
         sleep(40);
      }
   }

   /** Holds a key down for a while. */
   void hold(int code, long millis)
   {
      display().keyPressed(code);
      sleep(millis);
      display().keyReleased(code);
   }

   /** Answers the sound prompt, waits through the intro and the title, and opens the main menu. */
   Phone toMenu(boolean sound)
   {
      awaitScene(2);
      key(sound ? LEFT_SOFT : RIGHT_SOFT);
      awaitScene(4);
      key(FIRE);
      awaitScene(5);
      return this;
   }

   /** From the main menu: "Iniciar Juego", the difficulty (0 Facil, 1 Normal, 2 Dificil), the stories skipped, up to the fight of stage 1. */
   Phone newGame(int difficulty)
   {
      key(FIRE);
      awaitScene(20);
      // Normal is already chosen, so it needs no key.
      key(difficulty == 0 ? UP : difficulty == 2 ? DOWN : 0);
      key(FIRE);
      awaitScene(19);
      key(LEFT_SOFT);
      awaitScene(17);
      key(LEFT_SOFT);
      awaitFight();
      return this;
   }

   /** Waits until the player can move in the fight of the stage. */
   void awaitFight()
   {
      awaitScene(18);
      // Phase 2 with subState 0 is the only time the player takes movement keys.
      await(() -> num("StageScreen", "phase") == 2 && num(stage(), "subState") == 0, "the fight");
   }

   int scene()
   {
      return ((Number) get(game, "currentScene")).intValue();
   }

   void awaitScene(int scene)
   {
      await(() -> scene() == scene, "scene " + scene);
   }

   void await(BooleanSupplier condition, String what)
   {
      // Gives up after 60 s, checking every 10 ms.
      long end = System.currentTimeMillis() + 60000;
      while (!condition.getAsBoolean())
      {
         if (System.currentTimeMillis() > end)
         {
            throw new AssertionError("timed out waiting for " + what);
         }
         sleep(10);
      }
   }

   /** A static field of one of the game's classes. */
   Object get(String className, String name)
   {
      return get(type(className), name);
   }

   int num(String className, String name)
   {
      return ((Number) get(className, name)).intValue();
   }

   /** The MenuScreen, which runs every scene but the stage. */
   Object menu()
   {
      // Any index but 18 gives the shared MenuScreen; 5 is one of them.
      return Array.get(get(game, "scenes"), 5);
   }

   /** The StageScreen. */
   Object stage()
   {
      return Array.get(get(game, "scenes"), 18);
   }

   Object player()
   {
      return get("StageScreen", "player");
   }

   Class<?> type(String className)
   {
      try
      {
         // The class must come from the game's loader; the test's own loader would give a
         // different class of the same name.
         return Class.forName(className, true, game.getClass().getClassLoader());
      }
      catch (ClassNotFoundException e)
      {
         throw new AssertionError(e);
      }
   }

   static Object get(Object owner, String name)
   {
      try
      {
         // Static fields are read with a null owner.
         return field(owner, name).get(owner instanceof Class ? null : owner);
      }
      catch (ReflectiveOperationException e)
      {
         throw new AssertionError(e);
      }
   }

   static int num(Object owner, String name)
   {
      return ((Number) get(owner, name)).intValue();
   }

   static void set(Object owner, String name, Object value)
   {
      try
      {
         field(owner, name).set(owner instanceof Class ? null : owner, value);
      }
      catch (ReflectiveOperationException e)
      {
         throw new AssertionError(e);
      }
   }

   private static Field field(Object owner, String name) throws NoSuchFieldException
   {
      // Walks up the superclasses so that inherited fields, such as currentScene, are found too.
      for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; type = type.getSuperclass())
      {
         try
         {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
         }
         catch (NoSuchFieldException e)
         {
            // Only after the topmost class also lacks the field is the exception passed on.
            if (type.getSuperclass() == null)
            {
               throw e;
            }
         }
      }
   }

   /** The bytes of a record, read through the emulator's record store. */
   static byte[] record(String store, int id) throws Exception
   {
      // False means the store must already exist; MIDP throws instead of creating it.
      RecordStore records = RecordStore.openRecordStore(store, false);
      try
      {
         return records.getRecord(id);
      }
      finally
      {
         records.closeRecordStore();
      }
   }

   /**
    * Plays the stage that is running as a player would, until the scene or the stage changes: waits through
    * labels and cut-scenes, and in a fight walks up to the enemies of the open section and strikes them,
    * breaks objects and picks up items on the way, and walks on when the section is clear.
    */
   void playStage()
   {
      int stage = num("Game", "stageIndex");
      play(() -> scene() != 18 || num("Game", "stageIndex") != stage);
   }

   /** Plays as playStage does until the condition holds. */
   void play(BooleanSupplier until)
   {
      // A stage gets 180 s before the test fails.
      long end = System.currentTimeMillis() + 180000;
      int held = 0;
      while (!until.getAsBoolean())
      {
         if (System.currentTimeMillis() > end)
         {
            throw new AssertionError("the stage was not cleared in time");
         }
         int want = 0;
         Object player = player();
         if (num("StageScreen", "phase") == 2 && num(stage(), "subState") == 0 && player != null)
         {
            want = step(player);
         }
         // Keys are sent only when the wanted key changes. FIRE is never held but tapped on every
         // loop in which it is wanted.
         if (want != held)
         {
            if (held != 0)
            {
               display().keyReleased(held);
            }
            if (want != 0 && want != FIRE)
            {
               display().keyPressed(want);
            }
            held = want == FIRE ? 0 : want;
         }
         if (want == FIRE)
         {
            key(FIRE);
         }
         sleep(25);
      }
      if (held != 0)
      {
         display().keyReleased(held);
      }
   }

   /** The key the player holds next: toward the nearest target, FIRE within reach of it. */
   private int step(Object player)
   {
      int x = num(player, "posX");
      int y = num(player, "posY");
      Object target = null;
      int best = Integer.MAX_VALUE;
      Object actors = get(stage(), "actors");
      for (int i = 0; i < Array.getLength(actors); i++)
      {
         Object actor = Array.get(actors, i);
         int species = num(actor, "species");
         // Enemies are species 0 to 8 of the open section. Unbroken objects (10, state 0) and
         // items (9) count only within 120 px.
         boolean enemy = species <= 8 && num(actor, "section") == num("Game", "sectionIndex");
         boolean obstacle = species == 10 && num(actor, "state") == 0 && Math.abs(num(actor, "posX") - x) < 120;
         boolean item = species == 9 && Math.abs(num(actor, "posX") - x) < 120;
         // Distance is measured as |dx| + |dy|.
         int distance = Math.abs(num(actor, "posX") - x) + Math.abs(num(actor, "posY") - y);
         if (actor != player && !(Boolean) get(actor, "removed") && !(Boolean) get(actor, "done") && (enemy || obstacle || item) && distance < best)
         {
            best = distance;
            target = actor;
         }
      }
      if (target == null)
      {
         // With nothing to hit, walks right until within 35 px of stageTarget, then stands.
         return num(stage(), "stageTarget") - x >= 35 ? RIGHT : 0;
      }
      int dx = num(target, "posX") - x;
      int dy = num(target, "posY") - y;
      if (num(target, "species") == 9)
      {
         // Items are taken from the same 24 px cell. Example: x 50 and an item at 70 both fall in
         // cell 2, so no move on x.
         if ((x + dx) / 24 != x / 24)
         {
            return dx > 0 ? RIGHT : LEFT;
         }
         return (y + dy) / 24 != y / 24 ? (dy > 0 ? DOWN : UP) : FIRE;
      }
      // Lines up vertically to within 6 px before closing in.
      if (Math.abs(dy) > 6)
      {
         return dy > 0 ? DOWN : UP;
      }
      // Strikes only from 4 to 50 px away on x; outside that range it walks.
      if (Math.abs(dx) > 50 || Math.abs(dx) < 4)
      {
         return dx > 0 ? RIGHT : LEFT;
      }
      // Facing 4 is taken as right and 3 as left, matching the sign of dx.
      boolean facing = num(player, "facing") == (dx > 0 ? 4 : 3);
      return facing ? FIRE : (dx > 0 ? RIGHT : LEFT);
   }

   static void sleep(long millis)
   {
      try
      {
         Thread.sleep(millis);
      }
      catch (InterruptedException e)
      {
         throw new AssertionError(e);
      }
   }
}
