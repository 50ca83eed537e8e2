import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;

public final class Game extends BaseGameCanvas
{

   public static int difficulty;
   public static int stageIndex;
   public static byte sectionIndex;
   public static int mode;
   public static int gameState;
   public static byte musicTrack;
   public static int score;
   public static int lives;
   public static int slotCount;
   public static int charSelect;
   public static boolean violence = true;
   public static boolean invincible;
   public static boolean singleStep;
   public static boolean playerReady;
   public static int resumeFlag;
   public static int[] scores = new int[5];
   public static String[] scoreTexts = new String[5];
   private static final String SAVE_STORE = "GameSave";


   public Game(MIDlet midlet, byte scene, short imageCount, short soundCount)
   {
      super(midlet, imageCount, soundCount);
      GameData.loadLayouts();
      GameData.loadMaps(-1, false, true);
      GameData.loadCutScenes();
      MenuScreen menuScreen = new MenuScreen(this);
      // Scene numbers 0 to 20 all reach a host: index 18 is the StageScreen, and every other index
      // shares the one MenuScreen.
      this.scenes = new GameHost[21];

      for (int i = 0; i < this.scenes.length; ++i)
      {
         this.scenes[i] = menuScreen;
      }

      this.scenes[18] = new StageScreen(this);
      this.setScene(scene);
   }

   /** Enters a scene; entering the stage with mode 2 resumes it, entering a fresh stage records it as reached. */
   public final void setScene(byte scene)
   {
      this.currentScene = scene;
      if (scene == 18)
      {
         // Mode is cleared so that only this one entry resumes. The next entry of the stage counts
         // as a fresh one.
         if (mode == 2)
         {
            gameState = 2;
            mode = 0;
         }
         else if (gameState == 0 && slotCount < stageIndex)
         {
            slotCount = stageIndex;
            saveProgress();
         }
      }

      this.scenes[scene].enterState();
   }

   /** A game begins at the given stage. */
   public final void setStage(byte stage)
   {
      stageIndex = stage;
      sectionIndex = 0;
      score = 0;
      gameState = 0;
      playerReady = false;
   }

   public static final void setTrack(byte track, boolean loop)
   {
      SoundManager.playSound(track, loop);
   }

   /** The per-frame hook of every scene. */
   public static final void endFrame()
   {
      Thread.yield();
   }

   public final void exitGame()
   {
      SoundManager.stopSound();
      this.stop();
   }

   public final void clearInput()
   {
      ((StageScreen) this.scenes[18]).clearInputState();
   }

   /** Stops the music before the pause menu; resuming the stage starts its track again. */
   public static final void resetProgress()
   {
      SoundManager.stopSound();
   }

   public final void resetScreen()
   {
      this.setScreenMode(true, 0);
   }

   /** Reads the stages reached, the extra character and the high scores, creating empty entries the first time. */
   public static final void resetGame()
   {
      if (!SaveStore.storeExists(SAVE_STORE))
      {
         SaveStore.createStore(SAVE_STORE);
         // The appends follow the order read below: record 1 is the two progress bytes (stages
         // reached, extra character) and record 2 is the score table.
         SaveStore.appendRecord(SAVE_STORE, new byte[2]);

         for (int i = 0; i < 5; ++i)
         {
            scoreTexts[i] = "-----";
         }

         SaveStore.appendRecord(SAVE_STORE, scoreRecord());
      }

      byte[] progress = SaveStore.readRecord(SAVE_STORE, 1);
      // Kept as one byte by saveProgress, so only 0 to 127 read back unchanged.
      slotCount = progress[0];
      singleStep = progress[1] != 0;

      try
      {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(SaveStore.readRecord(SAVE_STORE, 2)));

         for (int i = 0; i < 5; ++i)
         {
            scoreTexts[i] = in.readUTF();
            scores[i] = in.readInt();
         }
      }
      catch (Exception e)
      {
         ;
      }
   }

   private static void saveProgress()
   {
      SaveStore.writeRecord(SAVE_STORE, 1, new byte[]{(byte) slotCount, (byte) (singleStep ? 1 : 0)});
   }

   private static byte[] scoreRecord()
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      try
      {
         DataOutputStream out = new DataOutputStream(bytes);

         for (int i = 0; i < 5; ++i)
         {
            // Each entry is a UTF name followed by an int score, the order resetGame reads them
            // back.
            out.writeUTF(scoreTexts[i]);
            out.writeInt(scores[i]);
         }
      }
      catch (Exception e)
      {
         ;
      }

      return bytes.toByteArray();
   }

   /** Puts the name with the score into its place in the table and keeps it. */
   public final void saveName(String name)
   {
      // Moves up from the last place past every strictly lower score, shifting those entries down
      // and dropping the last. A tie stays below the older entry. Example: scores {50,40,30,20,10}
      // with score 35 give place 2 and {50,40,35,30,20}.
      int place = scores.length - 1;

      for (; place > 0 && scores[place - 1] < score; --place)
      {
         scores[place] = scores[place - 1];
         scoreTexts[place] = scoreTexts[place - 1];
      }

      scores[place] = score;
      scoreTexts[place] = name;
      SaveStore.writeRecord(SAVE_STORE, 2, scoreRecord());
   }

   /** The game is over or completed: name entry when the score earns a place, else the main menu. */
   public final void finishGame()
   {
      mode = 0;
      // A place needs strictly more than the lowest kept score; an equal score goes straight to
      // the menu.
      if (score > scores[scores.length - 1])
      {
         this.setScene((byte) 15);
      }
      else
      {
         setTrack((byte) 0, false);
         this.setScene((byte) 5);
      }
   }

   /** The credits ran to their end: the extra character is unlocked. */
   public final void endLevel()
   {
      // The flag is saved at once, together with the stages reached, in record 1.
      singleStep = true;
      saveProgress();
   }
}
