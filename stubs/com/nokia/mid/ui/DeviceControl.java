package com.nokia.mid.ui;

/**
 * Plain stand-in for the Nokia UI API's DeviceControl (phone firmware that no registry serves):
 * the vibrator is a device, so starting it does nothing here.
 */
public final class DeviceControl
{

   public static void startVibra(int frequency, long duration)
   {
   }
}
