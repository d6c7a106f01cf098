/*
 * Tests how the base dir is chosen and checked: which paths WorkspacePathValidator refuses, when
 * AppConfig falls back to java.io.tmpdir, and where LauncherConfig puts the data dir. Every test
 * sets or clears the global base.dir property first, so the result does not depend on which test
 * ran before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnoria.launcher.shared.exceptions.PropertyNotFoundException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BaseDirTest {

    @Test
    public void pathWithExclamationMarkIsRefusedAndAWritableDirIsKept() throws Exception {
        String writable = Files.createTempDirectory("base").toString();
        // The '!' alone makes the path invalid; the directory itself is never created.
        String invalid = writable + File.separator + "user!name";

        assertTrue(WorkspacePathValidator.containsInvalidCharacters(invalid));
        assertNull(WorkspacePathValidator.findWritableDirectory(invalid));
        assertFalse(WorkspacePathValidator.containsInvalidCharacters(writable));
        assertEquals(writable, WorkspacePathValidator.findWritableDirectory(writable));

        System.setProperty("base.dir", invalid);
        // Comparing canonical paths makes symlinks and trailing separators of the temp dir
        // irrelevant.
        assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalPath(),
                new File(new AppConfig().getBaseDir()).getCanonicalPath());
    }

    @Test
    public void missingBaseDirFallsBackToTheTempDir() throws Exception {
        // Cleared because earlier tests leave base.dir set.
        System.clearProperty("base.dir");

        assertFalse(WorkspacePathValidator.containsInvalidCharacters(null));
        assertEquals(new File(System.getProperty("java.io.tmpdir")).getCanonicalPath(),
                new File(new AppConfig().getBaseDir()).getCanonicalPath());
    }

    @Test
    public void appDirIsCreatedBelowTheBaseDirAndNeedsDataDir() throws Exception {
        File baseDir = Files.createTempDirectory("base").toFile();
        System.setProperty("base.dir", baseDir.getPath());
        LauncherConfig config = new LauncherConfig();
        config.loadConfig("launcher.properties");

        File appDir = new File(config.getAppDir());

        // The app dir is base dir + "data" and is created on demand. A fresh AppConfig without
        // launcher.properties has no data_dir, so it throws instead.
        assertEquals(new File(baseDir, "data").getPath(), appDir.getPath());
        assertTrue(appDir.isDirectory());
        try {
            new AppConfig().getAppDir();
            fail("no PropertyNotFoundException without data_dir");
        } catch (PropertyNotFoundException expected) {
        }
    }
}
