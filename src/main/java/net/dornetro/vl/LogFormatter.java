/*
 * Used by Log's console and file handlers, and builds each line in a StringBuilder, appending the
 * printed stack trace, which carries its own line breaks.
 */
package net.dornetro.vl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a record as [HH:mm:ss.mmm] [LEVEL] message, followed by the stack trace when there is one.
 */
final class LogFormatter extends Formatter {

    @Override
    public final String format(LogRecord record) {
        StringBuilder builder = new StringBuilder();
        // A new SimpleDateFormat is made for each record and uses the default time zone.
        builder.append('[').append(new SimpleDateFormat("HH:mm:ss").format(new Date(record.getMillis())));
        // The milliseconds are the epoch time modulo 1000, padded to three digits, so 7 becomes
        // 007 and the stamp reads like 12:03:45.007.
        builder.append('.').append(Log.padNumber((int) (record.getMillis() % 1000))).append("] ");
        builder.append('[').append(record.getLevel().getName()).append("] ");
        builder.append(formatMessage(record)).append(Log.LINE_SEPARATOR);
        if (record.getThrown() != null) {
            StringWriter writer = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(writer));
            builder.append(writer);
        }
        return builder.toString();
    }
}
