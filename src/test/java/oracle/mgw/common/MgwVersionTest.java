/*
 * Runs MgwVersion's main in a separate JVM, on the class path the test loaded it from, and checks
 * what it prints together with its exit code for both version options and for an unknown option.
 */
package oracle.mgw.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MgwVersionTest {

    private static String[] run(String option) throws Exception {
        String classes = new File(MgwVersion.class.getProtectionDomain()
                .getCodeSource().getLocation().toURI()).getPath();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", classes, MgwVersion.class.getName(), option)
                .redirectErrorStream(true).start();
        // Standard error is merged into this stream, so the unknown-option message is read here
        // too; trim drops the trailing line break.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        return new String[] { out, String.valueOf(p.waitFor()) };
    }

    @Test
    void versionOptionsAsAUserRunsThem() throws Exception {
        assertEquals("19.0.0.0.0|0", String.join("|", run("-version")));
        assertEquals("19.0.0.0.0_20190113:2129_Production|0", String.join("|", run("-fullversion")));
        assertEquals("Unknown option: -x|1", String.join("|", run("-x")));
    }
}
