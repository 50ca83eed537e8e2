/*
 * Wraps MIDP record stores and resource loading in static helpers. Each helper opens and closes
 * the store on every call and turns any exception into a return value: false, -1, the one-byte
 * array {-1}, or null. Record IDs are those of RecordStore, where the first record added gets ID
 * 1.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore
{

   public static final boolean createStore(String name)
   {
      try
      {
         (RecordStore.openRecordStore(name, true)).closeRecordStore();
         return true;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   public static final boolean storeExists(String name)
   {
      try
      {
         (RecordStore.openRecordStore(name, false)).closeRecordStore();
         return true;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   public static final int appendRecord(String name, byte[] data)
   {
      int recordId = -1;

      try
      {
         RecordStore store;
         // Returns the new record's ID; the store must already exist, because it is opened without
         // create.
         recordId = (store = RecordStore.openRecordStore(name, false)).addRecord(data, 0, data.length);
         store.closeRecordStore();
      }
      catch (Exception e)
      {
         ;
      }

      return recordId;
   }

   public static final boolean writeRecord(String name, int recordId, byte[] data)
   {
      boolean written = false;

      try
      {
         RecordStore store;
         (store = RecordStore.openRecordStore(name, false)).setRecord(recordId, data, 0, data.length);
         store.closeRecordStore();
         written = true;
      }
      catch (Exception e)
      {
         ;
      }

      return written;
   }

   public static final byte[] readRecord(String name, int recordId)
   {
      try
      {
         RecordStore store;
         // The buffer is sized from the record itself, so the caller receives exactly the stored
         // bytes.
         byte[] data = new byte[(store = RecordStore.openRecordStore(name, false)).getRecordSize(recordId)];
         store.getRecord(recordId, data, 0);
         store.closeRecordStore();
         return data;
      }
      catch (Exception e)
      {
         // A caller reading element 0 of a failed read sees -1, which any non-zero test treats as
         // set.
         return new byte[]{-1};
      }
   }

   public static final DataInputStream openResource(String path)
   {
      try
      {
         // path.getClass() is the String class, and a path starting with / is looked up from the
         // root of the application's resources.
         return new DataInputStream(path.getClass().getResourceAsStream(path));
      }
      catch (Exception e)
      {
         return null;
      }
   }
}
