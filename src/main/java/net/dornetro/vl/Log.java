/*
 * Static logging facade over one java.util.logging logger that writes through LogFormatter to the
 * console and to rotating files in the data directory's .logs folder. The handlers are attached
 * once in the static initializer, so they are in place before the first call to any method. If the
 * file handler can't be created, logging continues to the console only.
 */
package net.dornetro.vl;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Вспомогательный класс для логирования в консоль и в файлы.
 */
public class Log {
    
    private static final Logger LOGGER = Logger.getLogger("VimeWorld");
    
    static final String LINE_SEPARATOR  = System.getProperty("line.separator");
    
    static {
        // Stops records from also reaching the root logger's default console handler, which would
        // otherwise print each message twice.
        LOGGER.setUseParentHandlers(false);
        
        ConsoleHandler consoleHandler = new ConsoleHandler();
        consoleHandler.setFormatter(new LogFormatter());
        LOGGER.addHandler(consoleHandler);
        
        try {
            File logDirectory = new File(Settings.DATA_DIR, ".logs");
            logDirectory.mkdir();
    
            // Rotates across up to 20 files of 1 MiB each, with %g replaced by a generation number
            // from 0 to 19; false means each run starts a new log instead of appending to the last
            // one.
            FileHandler handler = new FileHandler(logDirectory.getAbsolutePath()+"/launcher-%g.log", 1024 * 1024, 20, false);
            handler.setFormatter(new LogFormatter());
            LOGGER.addHandler(handler);
        } catch (IOException | SecurityException ex) {
            Logger.getLogger(Log.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void info(String message) {
        LOGGER.log(Level.INFO, message);
    }
    
    public static void warning(String message) {
        LOGGER.log(Level.WARNING, message);
    }
    
    public static void warning(Throwable t) {
        LOGGER.log(Level.WARNING, null, t);
    }
    
    public static void warning(Throwable t, String message) {
        LOGGER.log(Level.WARNING, message, t);
    }
    
    public static void severe(Throwable t) {
        LOGGER.log(Level.SEVERE, null, t);
    }
    
    public static void severe(Throwable t, String message) {
        LOGGER.log(Level.SEVERE, message, t);
    }

    // Дополняет число нулями слева до трёх символов, более длинное обрезает до трёх
    static String padNumber(int value) {
        int width = 3;
        StringBuilder builder = new StringBuilder(String.valueOf(value));
        while (builder.length() < width) {
            builder.insert(0, '0');
        }
        // Example: 7 becomes "007", and 1234 is cut to "123".
        if (builder.length() > width) {
            return builder.substring(0, width);
        }
        return builder.toString();
    }
}
