/*
 * Downloads the served launcher.jar through ResourceDownloader into fresh temp dirs. A main URL
 * answering 404 must fall back to the fallback URL and finish. A checksum that can never match
 * must end in the retry dialog and not finish once the dialog is closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ResourceDownloaderTest {

    /**
     * The main URL is built from mainName, while the fallback always points at the served
     * launcher.jar. The expected size is the served file's length, and crc is the checksum the
     * download must reach.
     */
    private ResourceDownloader downloader(String mainName, long crc, File dir) throws Exception {
        File served = new File(TestSupport.serverFolder(), "launcher.jar");
        ResourceDescriptor resource = new ResourceDescriptor("launcher.jar", crc, served.length(), null,
                new URL(TestSupport.SERVER + mainName), new URL(TestSupport.SERVER + "launcher.jar"), dir.getPath(),
                null, null, LoggerFactoryImpl.getInstance());
        // One instance serves as both the shutdown check and the download listener.
        LauncherExecutable launcher = new LauncherExecutable();
        return new ResourceDownloader(resource, served.length(), new ErrorReporter(), launcher,
                MiniLogger.getLogger(ResourceDownloader.class), launcher);
    }

    @Test
    public void mainUrlAnswering404FallsBackToTheFallbackUrl() throws Exception {
        long crc = TestSupport.crc(new File(TestSupport.serverFolder(), "launcher.jar"));
        File dir = Files.createTempDirectory("download").toFile();
        ResourceDownloader downloader = downloader("missing.jar", crc, dir);

        downloader.download(true);

        assertTrue(downloader.isFinished());
        assertEquals(crc, TestSupport.crc(new File(dir, "launcher.jar")));
    }

    @Test
    public void wrongChecksumNeverFinishesAndEndsInTheRetryDialog() throws Exception {
        long crc = TestSupport.crc(new File(TestSupport.serverFolder(), "launcher.jar"));
        // crc + 1 differs from the real checksum, so no download attempt can match.
        ResourceDownloader downloader = downloader("launcher.jar", crc + 1, Files.createTempDirectory("download").toFile());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Runs on an executor because download blocks while the retry dialog is open.
        Future<?> download = executor.submit(() -> downloader.download(true));

        TestSupport.close(TestSupport.awaitWindow(DownloadFailedDialog.class));

        download.get(30, TimeUnit.SECONDS);
        // Closing the dialog ends download without an exception, leaving it unfinished.
        assertFalse(downloader.isFinished());
        executor.shutdown();
    }
}
