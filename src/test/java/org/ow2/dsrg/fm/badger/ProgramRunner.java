/*
 * Test helper shared by the checker tests. write puts component texts into temporary files, and
 * run calls a main with the given arguments while capturing standard output and the log handler's
 * messages. checkSingle chains the two for CheckSingle, and exceptions from main reach the caller.
 */
package org.ow2.dsrg.fm.badger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Runs a program's main on component texts written to temporary files and returns what it printed
 * to standard output followed by its log messages.
 */
public class ProgramRunner {

    public interface Main {
        void run(String[] args) throws Exception;
    }

    public static File write(String name, String text) throws Exception {
        // A new temporary directory per call lets callers reuse a file name without clashing.
        File dir = Files.createTempDirectory("tbp").toFile();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    public static String run(Main main, String... args) throws Exception {
        final StringBuilder log = new StringBuilder();
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                // getMessage gives the raw message text, with no log level and no parameter
                // substitution.
                log.append(r.getMessage()).append('\n');
            }
            public void flush() {
            }
            public void close() {
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Both redirections are undone in the finally block, even when main throws, so later tests
        // see the real System.out and no stale handler.
        BadgerLog.logger.addHandler(h);
        System.setOut(new PrintStream(out, true));
        try {
            main.run(args);
        } finally {
            System.setOut(old);
            BadgerLog.logger.removeHandler(h);
        }
        // All printed text comes first and all log lines after it, so the two are not interleaved
        // in time order.
        return out.toString() + log;
    }

    /** Runs CheckSingle on the given component texts. */
    public static String checkSingle(String... components) throws Exception {
        String[] files = new String[components.length];
        for (int i = 0; i < components.length; i++) {
            // Files are named c0.tbp, c1.tbp and so on, in argument order.
            files[i] = write("c" + i + ".tbp", components[i]).getPath();
        }
        return run(CheckSingle::main, files);
    }
}
