/*
 * Loads every sound from one packed resource into memory and plays the sounds through MMAPI
 * players. The sound and vibration switches are persisted in the GameEffect record store. All
 * state is static: the public constructor fills the tables, and two private instances act as tasks
 * that play or stop sounds on a short-lived thread. playSound and stopSound start a task only when
 * no task thread exists, and each task sleeps one second before clearing playerThread. Entries of
 * type 2 are loaded but never played.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements Runnable
{

   /**
    * This array is indexed by sound type: types 0, 1 and 3 give the player content type, while
    * type 2 has no player and is skipped everywhere.
    */
   private static final String[] mimeTypes = new String[]{"audio/midi", "audio/x-wav", "", "audio/amr"};
   private static boolean soundEnabled = true;
   private static boolean vibrationEnabled = false;
   private static ByteArrayInputStream[] soundStreams;
   private static Player[] players;
   private static byte[] soundTypes;
   private static byte[][] soundData;
   /**
    * The value is -1 until the first sound is read. It then becomes 0 when every entry begins with
    * a type byte, or 1 when no entry has one and all entries are type 2.
    */
   private static byte dataFormat = -1;
   private static int currentIndex;
   private static boolean looping;
   private static Thread playerThread;
   private static int volume;
   private static short soundCount;
   /**
    * playSound sets this just before starting the play task, and playPending reads it on that
    * task's thread.
    */
   private static int pendingIndex;
   private static boolean pendingLoop;
   private byte action;
   /**
    * These are the task instances: action 0 plays the pending sound and action 1 stops everything.
    */
   private static Runnable playTask = new SoundManager((byte) 0);
   private static Runnable stopTask = new SoundManager((byte) 1);


   public SoundManager(short count)
   {
      volume = 100;
      soundCount = count;
      soundTypes = new byte[count];
      soundStreams = new ByteArrayInputStream[count];
      soundData = new byte[count][];
      players = new Player[count];
      this.loadSounds();
      loadSettings();
   }

   private void loadSounds()
   {
      try
      {
         DataInputStream stream = SaveStore.openResource("/sound.dat");
         int[] offsets;
         int offsetCount;
         // sound.dat holds a count N, then N + 1 offsets, then the entries; entry i spans
         // offsets[i] to offsets[i + 1].
         offsets = new int[offsetCount = stream.readInt() + 1];

         int index;
         for (index = 0; index < offsetCount; ++index)
         {
            offsets[index] = stream.readInt();
         }

         for (index = 0; index < offsetCount - 1; ++index)
         {
            if (dataFormat == 1)
            {
               soundTypes[index] = 2;
               soundData[index] = new byte[offsets[index + 1] - offsets[index]];
            }
            else
            {
               soundTypes[index] = stream.readByte();
               // The entry's first byte is its type, so the sound data is one byte shorter than
               // the span.
               soundData[index] = new byte[offsets[index + 1] - offsets[index] - 1];
            }

            stream.readFully(soundData[index]);
            // The first entry decides whether the data carries a leading type byte per sound
            if (dataFormat == -1)
            {
               // A first entry of type 2 whose data starts with these two marker bytes means the
               // file has no type bytes at all. The byte just read was the entry's own first byte,
               // so it is put back in front, and later entries are read whole.
               if (soundTypes[index] == 2 && soundData[index][0] == 74 && soundData[index][1] == 58)
               {
                  byte[] prefixed;
                  (prefixed = new byte[soundData[index].length + 1])[0] = 2;
                  System.arraycopy(soundData[index], 0, prefixed, 1, soundData[index].length);
                  soundData[index] = prefixed;
                  dataFormat = 1;
               }
               else
               {
                  dataFormat = 0;
               }
            }

            // Each player reads from its own stream over the in-memory bytes, and the stream is
            // reset before every use so playback begins at the start.
            soundStreams[index] = new ByteArrayInputStream(soundData[index]);
         }

         stream.close();
      }
      catch (Exception e)
      {
         // A read failure stops loading, and the entries after it stay null.
         ;
      }
   }

   public static final synchronized void prepareSound(int index)
   {
      try
      {
         if (soundTypes[index] == 2)
         {
            return;
         }

         soundStreams[index].reset();
         players[index] = Manager.createPlayer(soundStreams[index], mimeTypes[soundTypes[index]]);
         // realize prepares the player for prefetch in playPending; an error leaves the slot as it
         // was.
         players[index].realize();
      }
      catch (Exception e)
      {
         ;
      }
   }

   public static final synchronized void playSound(int index, boolean loop)
   {
      if (soundEnabled && index >= 0)
      {
         if (soundEnabled)
         {
            if (soundTypes[index] == 2)
            {
               return;
            }

            // While a play or stop thread is alive, including its one-second sleep, the request is
            // dropped rather than queued.
            if (playerThread == null)
            {
               pendingIndex = index;
               pendingLoop = loop;
               playerThread = new Thread(playTask);
               playerThread.start();
            }
         }

      }
   }

   private static void stopAll()
   {
      try
      {
         for (int i = 0; i < soundCount; ++i)
         {
            // State 0 is CLOSED, and deallocate returns a started or prefetched player to REALIZED
            // so it can be reused. Any exception ends the loop for the remaining players.
            if (soundTypes[i] != 2 && players[i] != null && players[i].getState() != 0)
            {
               players[i].stop();
               players[i].deallocate();
            }
         }

      }
      catch (Exception e)
      {
         ;
      }
   }

   public static final void stopSound()
   {
      if (playerThread == null)
      {
         playerThread = new Thread(stopTask);
         playerThread.start();
      }

   }

   public static final void vibrate()
   {
      if (vibrationEnabled)
      {
         try
         {
            // Vibrates at level 100 for 200 ms; a device that throws here simply does not vibrate.
            DeviceControl.startVibra(100, 200L);
         }
         catch (Exception e)
         {
            ;
         }
      }

   }

   private static void loadSettings()
   {
      if (SaveStore.storeExists("GameEffect"))
      {
         // Record 1 holds the sound switch and record 2 holds vibration, matching the append order
         // below; going through the setters also writes the values back.
         byte[] soundRecord = SaveStore.readRecord("GameEffect", 1);
         byte[] vibrationRecord = SaveStore.readRecord("GameEffect", 2);
         setSoundEnabled(soundRecord[0] != 0);
         setVibrationEnabled(vibrationRecord[0] != 0);
      }
      else
      {
         SaveStore.createStore("GameEffect");
         SaveStore.appendRecord("GameEffect", new byte[]{1});
         // The defaults are sound on and vibration off, the same values the static fields start
         // with.
         SaveStore.appendRecord("GameEffect", new byte[1]);
      }
   }

   public static final boolean isSoundEnabled()
   {
      return soundEnabled;
   }

   public static final void setSoundEnabled(boolean enabled)
   {
      SaveStore.writeRecord("GameEffect", 1, new byte[]{(byte) (enabled ? 1 : 0)});
      soundEnabled = enabled;
      if (!soundEnabled)
      {
         // Turning sound off stops playback, unless a task thread is already running, in which
         // case the stop is dropped.
         stopSound();
      }

   }

   public static final void setVibrationEnabled(boolean enabled)
   {
      SaveStore.writeRecord("GameEffect", 2, new byte[]{(byte) (enabled ? 1 : 0)});
      vibrationEnabled = enabled;
   }

   private static synchronized void playPending()
   {
      stopAll();
      currentIndex = pendingIndex;
      looping = pendingLoop;
      // A player that was never built, or has been closed, is built again; otherwise the realized
      // player is reused.
      if (players[currentIndex] == null || players[currentIndex].getState() == 0)
      {
         prepareSound(currentIndex);
      }

      try
      {
         soundStreams[currentIndex].reset();
         players[currentIndex].prefetch();
         // Rewinding to time 0 is skipped for type 3 (audio/amr) entries.
         if (soundTypes[currentIndex] != 3)
         {
            players[currentIndex].setMediaTime(0L);
         }

         // State 400 is STARTED, and the loop count is only changed when the player is not
         // running; a count of -1 loops forever.
         if (players[currentIndex].getState() != 400)
         {
            players[currentIndex].setLoopCount(looping ? -1 : 1);
         }

         VolumeControl control;
         if ((control = (VolumeControl) players[currentIndex].getControl("VolumeControl")) != null)
         {
            control.setLevel(volume);
         }
      }
      catch (Exception e)
      {
         // On failure, memory is reclaimed and start is still attempted.
         System.gc();
      }

      try
      {
         players[currentIndex].start();
      }
      catch (Exception e)
      {
         System.gc();
      }
   }

   private SoundManager(byte action)
   {
      this.action = action;
   }


   /**
    * This runs on the task thread. playerThread is cleared only after the one-second pause, which
    * also spaces out consecutive play and stop requests.
    */
   public final void run()
   {
      switch (this.action)
      {
      case 0:
         playPending();
         break;
      case 1:
         stopAll();
         break;
      default:
         break;
      }

      try
      {
         Thread.sleep(1000L);
      }
      catch (Exception e)
      {
         ;
      }

      playerThread = null;
   }

}
