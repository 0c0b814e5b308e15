package com.allavo.cryptcoin.node;

import java.util.Date;

/**
 * Facilities for logging.
 */
public final class Log {
   /**
    * ERROR is the sign bit alone.
    */
   public static final int ERROR = Integer.MIN_VALUE;
   public static final int DEBUG = 0x00000001;
   
   // logging level bitmask
   private static int logMask = 0xC0000043;
   
   /**
    * Restrict logging to errors only; the supplied mask is ignored.
    */
   public static void setLogMask(int mask) {
      logMask = ERROR;
   }
   
   /**
    * Log a message if the level requested is active.
    */
   public static void log(int mask, String message) {
      // A message prints when any bit of its level is also set in the mask.
      if((logMask & mask) == 0) return; // don't log this message
      
      Date now = new Date();
      Thread t = Thread.currentThread();
      System.out.println(new Date(now.getTime()) + " " + t.getName() + " " + message);
   }
}
