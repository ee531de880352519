package com.lantelio.jintegra;

import com.lantelio.spi.Logger;
import com.lantelio.spi.Manager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Internal logging class, entirely static, for debug output.
 */

public final class Log
{
  private static Logger logger = (Logger)Manager.get(com.lantelio.jintegra.Log.loggerClass == null ? (com.lantelio.jintegra.Log.loggerClass = loadClass(decode(""))) : com.lantelio.jintegra.Log.loggerClass, com.lantelio.jintegra.Log.fallbackLoggerClass == null ? (com.lantelio.jintegra.Log.fallbackLoggerClass = loadClass(decode(""))) : com.lantelio.jintegra.Log.fallbackLoggerClass);
  
  /* Levels */
  static final int LEVEL_NONE = 0;
  /** Level A: unexpected errors, forced dump command, etc */
  static final int LEVEL_ERROR = 1;
  /** Level B: startup/shutdown information, etc */
  static final int LEVEL_INFO = 2;
  /** Level C: call details, etc */
  static final int LEVEL_DEBUG = 3;  

  static final String levelPrefixes[] = {
  	"",
  	decode(""),
  	decode(""),
  	decode("")
  };
  
  static final String levelNames[] = {
  	decode(""),
  	decode(""),
  	decode(""),
  	decode("")
  };        

  static SimpleDateFormat timestampFormat = new SimpleDateFormat(decode(""));
  
  static final boolean timestamped = true;
  static final boolean verbose = true;     
  
  static boolean isDebugEnabled()
  {
  	return level >= LEVEL_DEBUG;
  }

  /** Default logging level */
  static int level = LEVEL_DEBUG;
  
  static long flushInterval = 0;
  static long flushCounter = 0;
  static String logFile;
   
  /** Indicates that memory values should be shown in the log */
  static boolean showMemory = FeatureFlags.showMemory();

  static
  {
    /* Set the flush interval before a log file is named after it */
    flushInterval = FeatureFlags.getLogFlushInterval();

    /* Optional file to log to */
    String filename = FeatureFlags.getLogFile();
    
    /* Logging level from 0 (no output) to 3 (most output) */
    int logLevel = FeatureFlags.getLogLevel();
    if (logLevel != LEVEL_NONE)
    {
      if (filename != null)
      {
        logImmediately(logLevel, filename);
        
        /* In debug mode, we also log to the console */
        if (Dispatch.debug) {
          logImmediately(logLevel, System.err);
        }
      }
      else
      {
        /* Without a log file, log to the console */
        logImmediately(logLevel, System.err);
      }
    }
  }
  
  /* Sets the log level and starts logging to the given file */
  public static void logImmediately(int logLevel, String file)
  {
  	logFile = file;
  
      try
      {
      /* When flushing at intervals or timestamping log files, add a timestamp
         to the file name before its extension */
      if ((flushInterval != 0) || FeatureFlags.isLogFileTimestamped())
      {
        int dot = file.lastIndexOf('.');
        if (dot >= 0)
        {
          String extension = file.substring(dot);
          file = file.substring(0, dot) + currentTimestamp() + extension;
        }      
      } 
      
      logDebug(decode("")
               + file);
                 
      logImmediately(logLevel, new PrintStream(new FileOutputStream(file)));
      }
      catch(IOException ie)
      {
        /* Only report the problem on the console */
        System.err.println(ErrorMessages.translate(ErrorMessages.CANNOT_CREATE_LOG_FILE, ie));
      }
  }
    
  private static String currentTimestamp()
  {
    SimpleDateFormat formatter = new SimpleDateFormat(decode(""));
    
    return formatter.format(new Date());
  }
  
  /** logs the current JIntegra level and environment to the given stream */
  public static synchronized void logImmediately(int logLevel, PrintStream console)
  {
  	if ((logLevel < LEVEL_NONE) || (logLevel > LEVEL_DEBUG))
  	  throw new RuntimeException(ErrorMessages.LOG_IMMEDIATELY_INVALID_LOG_LEVEL);
  	  
    if (console == System.err)
    {
      logDebug(decode(""));
    }
    if (console == System.out)
    {
      logDebug(decode(""));
    }
  
    level = logLevel;
    logger.suggestOutput(console);
    logger.println(LEVEL_INFO,
      decode("")
      + BuildInfo.version
      + decode("")
      + new Date()
      + decode("")
      + level
      + decode("")
      + levelNames[level] + "");
         
    logger.println(LEVEL_INFO, decode("")
                           + Dispatch.description);
                           
    try
    {
      ClassLoader cloader = Log.class.getClassLoader();
      logger.println(LEVEL_INFO, decode("")
                             + (cloader == null ? decode("") : cloader));                             
    }
    catch(Throwable t)
    {
      logger.println(LEVEL_INFO, decode(""));
    }
    
    try
    {                           
      logger.println(LEVEL_INFO, decode("")
                             + System.getProperty(decode("")));
      logger.println(LEVEL_INFO, decode("")
                             + System.getProperty(decode("")));
      logger.println(LEVEL_INFO, decode("")
                             + System.getProperty(decode("")));    
      logger.println(LEVEL_INFO, decode("")
                             + System.getProperty(decode("")));
      logger.println(LEVEL_INFO, decode("")
                             + System.getProperty(decode(""))
                             + ""
                             + System.getProperty(decode(""))
                             + ""
                             + System.getProperty(decode("")));
    }
    catch(Throwable t)
    {
      /* System properties may not be readable */
      logger.println(LEVEL_INFO, decode(""));
    }
    

  }
  
  /* level A below */    
  static void logError(String msg)
  {
  	log(LEVEL_ERROR, msg);
  }
  
  static void logDebug(String msg)
  {
  	log(LEVEL_DEBUG, msg);
  }
  
  /* Prints stack calls straight to the log */
  public static void printStackTrace()
  {
    try
    {
      throw new Exception(ErrorMessages.DELIBERATE_EXCEPTION);
    }
    catch(Exception e)
    {
      StringWriter sbuffer = new StringWriter();
      PrintWriter pwriter = new PrintWriter(sbuffer);
      e.printStackTrace(pwriter);
      pwriter.flush();
      logDebug(sbuffer.toString());
    }
  }
  
  /* Prints stack calls straight to the log */
  public static void printStackTrace(Throwable t)
  {
    StringWriter sbuffer = new StringWriter();
    PrintWriter pwriter = new PrintWriter(sbuffer);
    t.printStackTrace(pwriter);
    pwriter.flush();
    logDebug(sbuffer.toString());
  }
    
  private static synchronized void flushIfDue()
  {
    flushCounter++;                
    if (flushCounter >= flushInterval && logFile != null)
    {             
      flushCounter = Long.MIN_VALUE; // the reopening's own lines are not counted
      logImmediately(level, logFile);
      flushCounter = 0;               
    }
  }     
    
  public static void log(int logLevel, String output)
  {
    if (logger != null)
    {
      if (level >= logLevel)
      {
        /* Custom log output schedule */
        if (flushInterval != 0)
        {
          flushIfDue();
        }

        String memory = (showMemory == true ? (decode("") + Runtime.getRuntime().freeMemory() + "") : "");
        output = System.currentTimeMillis() + memory + " " + levelPrefixes[logLevel] + output;

        logger.println(logLevel, output);
      }
    }
  }
  
  /** Programmatically flush the JIntegra log */
  public static void flush()
  {
    logger.flush();
  }
 
  static Class loadClass(String classname)
  {
    try
    {
      return Class.forName(classname);
    }
    catch(ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }  
  }  
  
  private static String decode(String raw)
  {
    char[] buffer = raw.toCharArray();
    for(int i = 0, length = buffer.length, shift = 0; i < length; i++)
    {
      switch(i % 5)
      {
        case 0:
          shift = 'b';
          break;
        case 1:
          shift = '%';
          break;
        case 2:
          shift = '(';
          break;
        case 3:
          shift = 'Z';
          break;
        default:
          shift = '+';
          break; 
      }
      
      buffer[i] = (char)(((char)buffer[i]) ^ shift);
    }
    
    return new String(buffer);
  }
    
  public static int maxLevel;
  static Class loggerClass, fallbackLoggerClass;
}
