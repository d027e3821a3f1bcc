/*
 * Tests CheckArch end to end. The shipped example architecture must verify as safe, and malformed
 * architecture files must be rejected by ArchitectureReader with a message that names the
 * offending line. The helper writes the architecture text through ProgramRunner and copies the
 * example client and server specifications into the same directory, so component file names in the
 * text resolve beside it.
 */
package org.ow2.dsrg.fm.badger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class CheckArchTest {

    private static final String SAFE = "THE SYSTEM IS SAFE!";

    /** Writes the architecture file beside copies of the example's component files. */
    private static String arch(String text) throws Exception {
        File f = ProgramRunner.write("a.arch", text);
        for (String c : new String[] { "client.tbp", "server.tbp" }) {
            Files.copy(new File("examples", c).toPath(), new File(f.getParentFile(), c).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f.getPath();
    }

    private static void assertRefused(String message, String text) throws Exception {
        try {
            new CheckArch.ArchitectureReader(arch(text));
            // Reaching fail means the reader accepted the text; the text itself becomes the
            // failure message.
            fail(text);
        } catch (CheckArch.ArchitectureReader.ArchParseException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void explicitBindingExample() throws Exception {
        String out = ProgramRunner.run(CheckArch::main, "examples/system.arch");
        assertTrue(out, out.contains(SAFE));
    }

    @Test
    public void readerErrorsWithLineNumbers() throws Exception {
        String head = "# system\narchitecture S\ncomponent client client.tbp\ncomponent server server.tbp\n";
        assertRefused("Multiple architectures in file at 3", "architecture A\n\narchitecture B\n");
        assertRefused("Component nobody not found at 5", head + "bind client.lookup nobody.directory\n");
        assertRefused("Wrong format of required interface at 6", head + "\nbind client server.directory\n");
        assertRefused("Required interface client.nothere not found at 5", head + "bind client.nothere server.directory\n");
        // Tabs and repeated spaces between tokens must be accepted as separators, and the result
        // must still verify as safe.
        String spaced = ProgramRunner.run(CheckArch::main,
                arch("architecture\tS\ncomponent  client \t client.tbp\ncomponent server server.tbp\nbind  client.lookup\tserver.directory\n"));
        assertTrue(spaced, spaced.contains(SAFE));
    }
}
