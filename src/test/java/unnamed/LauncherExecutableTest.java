/*
 * Runs main against the local update server with an empty base dir. This forces the download,
 * after which the test checks the started launcher's output file, the log file and the log
 * history.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LauncherExecutableTest {

    @Test
    public void startDownloadsTheLauncherAndRunsItWithTheArguments() throws Exception {
        File served = new File(TestSupport.serverFolder(), "launcher.jar");
        File baseDir = Files.createTempDirectory("base").toFile();
        System.setProperty("base.dir", baseDir.getPath());

        // main returns once the external JVM is started, so its output file is polled afterwards.
        LauncherExecutable.main(new String[] {"-Xmx256m", "lang=en", "ssglauncher:gameId=5&token=abc"});

        assertEquals(TestSupport.crc(served), TestSupport.crc(new File(baseDir, "launcher.jar")));
        File launched = new File(baseDir, "launched.txt");
        String text = "";
        // Polls every 100 ms, up to 200 times (about 20 seconds), until launched.txt contains the
        // "working directory" line.
        for (int i = 0; i < 200 && !text.contains("working directory"); i++) {
            Thread.sleep(100);
            text = launched.exists() ? new String(Files.readAllBytes(launched.toPath()), "UTF-8") : "";
        }
        assertTrue(text, text.contains("jvm arguments: -Xmx256m"));
        for (String argument : new String[] {"lang=en", "gameId=5", "token=abc"}) {
            assertTrue(text, text.matches("(?s).*arguments: [^\n]*" + argument + ".*"));
        }
        assertTrue(new File(baseDir, "launcher.log").exists());
        // The token passed in the link must not appear in the logged history.
        assertFalse(MiniLogger.getHistoryText().contains("token=abc"));
    }
}
