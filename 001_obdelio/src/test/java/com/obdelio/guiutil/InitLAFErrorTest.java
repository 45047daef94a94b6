/*
 * Checks that when the preferred look and feel class cannot be loaded, InitLAF.init logs one
 * SEVERE record to the logger named by its second argument, falls back to the cross-platform look
 * and feel, and writes that fallback class name back into the preferences file.
 */
package com.obdelio.guiutil;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.util.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** InitLAF.init runs once per JVM: this class has a JVM of its own. */
class InitLAFErrorTest
{
    @Test
    void aLookAndFeelThatCannotBeSetIsLoggedAndReplaced(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("prefs.properties");
        Files.writeString(file, "lookAndFeelClassName=no.such.LookAndFeel\n");

        // A handler on the same logger name passed to init collects the records in memory.
        List<LogRecord> records = new ArrayList<>();
        Logger logger = Logger.getLogger("InitLAFErrorTest");
        logger.addHandler(new Handler() {
                public void publish(LogRecord record) { records.add(record); }
                public void flush() {}
                public void close() {}
            });

        InitLAF.init(new Preferences(file.toFile()), "InitLAFErrorTest");

        // Exactly one record reaches the handler, so the failure is reported once and nothing else
        // is logged.
        assertEquals(1, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        // The message quotes the class name, then after a newline starts with the exception's
        // class.
        assertTrue(records.get(0).getMessage().startsWith(
                       "Cannot set look and feel \"no.such.LookAndFeel\":\n"
                       + "java.lang.ClassNotFoundException"));

        String fallback = UIManager.getCrossPlatformLookAndFeelClassName();
        assertEquals(fallback, UIManager.getLookAndFeel().getClass().getName());
        // A new Preferences on the same file reads the fallback, so init saved it to the file and
        // not only in memory.
        assertEquals(fallback, new Preferences(file.toFile())
                     .getString("lookAndFeelClassName", null));
    }
}
