/*
 * Loads meta data files written into the served folder and checks the values read from them. It
 * covers a missing crc, a short name, a very large file, an external entity in the DOCTYPE, and a
 * missing file with the retry dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ixnoria.launcher.shared.download.exceptions.MetaDataNotAvailableException;
import com.ixnoria.launcherexecutable.exceptions.CriticalErrorException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LauncherMetaDataTest {

    /**
     * The second argument is null, unlike LauncherExecutable, which passes itself there.
     */
    private LauncherMetaData load(String name, boolean enableRetry) throws Exception {
        LauncherMetaData metaData = new LauncherMetaData(LoggerFactoryImpl.getInstance(), new LauncherExecutable(),
                LanguageBundle.getInstance());
        metaData.loadMetaData(TestSupport.SERVER + name, null, enableRetry, true);
        return metaData;
    }

    /**
     * Files written here are served at SERVER + name.
     */
    private void serve(String name, String xml) throws Exception {
        Files.write(new File(TestSupport.serverFolder(), name).toPath(), xml.getBytes("UTF-8"));
    }

    @Test
    public void servedMetaDataAnswersTheLauncherSupportAndReportValues() throws Exception {
        File jar = new File(TestSupport.serverFolder(), "launcher.jar");
        // The query string does not change which file is served.
        LauncherMetaData metaData = load("meta.xml?ts=1", false);

        assertEquals("1", metaData.getLauncherVersion());
        assertEquals(TestSupport.SERVER + "launcher.jar", metaData.getLauncherUrl());
        assertEquals(TestSupport.SERVER + "launcher.jar", metaData.getLauncherFallbackUrl());
        // The size comes back as text, e.g. "1234" for a 1234-byte jar.
        assertEquals("" + jar.length(), metaData.getLauncherSize());
        assertEquals(TestSupport.crc(jar), metaData.getLauncherCrc());
        assertEquals(TestSupport.SERVER + "support", metaData.getSupportUrl());
        assertEquals("support@localhost", metaData.getSupportEmail());
        assertEquals(Arrays.asList(TestSupport.SERVER + "report"), metaData.getReportUrls());
    }

    @Test
    public void launcherWithoutCrcIsACriticalError() throws Exception {
        // The file loads fine without crc; only getLauncherCrc throws.
        serve("nocrc.xml", "<meta><launcher version=\"2\" url=\"u\" fallbackUrl=\"f\" size=\"3\"/></meta>");
        try {
            load("nocrc.xml", false).getLauncherCrc();
            fail("no CriticalErrorException");
        } catch (CriticalErrorException expected) {
        }
    }

    @Test
    public void shortNamedAndLargeMetaDataIsLoadedWhole() throws Exception {
        serve("m.xml", "<meta><launcher version=\"3\"/></meta>");
        // 17 << 20 is 17,825,792 characters, so the file is over 17 MiB and must be read in full
        // before the XML parses.
        char[] padding = new char[17 << 20];
        Arrays.fill(padding, 'x');
        serve("large.xml", "<meta><launcher version=\"4\"/><pad>" + new String(padding) + "</pad></meta>");

        assertEquals("3", load("m.xml", false).getLauncherVersion());
        assertEquals("4", load("large.xml", false).getLauncherVersion());
    }

    @Test
    public void externalEntityIsNotLoaded() throws Exception {
        File secret = File.createTempFile("secret", ".txt");
        Files.write(secret.toPath(), "top secret".getBytes("UTF-8"));
        // The DOCTYPE declares an entity that points at the local temp file.
        serve("entity.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE meta [<!ENTITY secret SYSTEM \"" + secret.toURI()
                + "\">]>\n<meta><launcher version=\"2\"/><note>&secret;</note></meta>");

        LauncherMetaData metaData = load("entity.xml", false);

        assertEquals("2", metaData.getLauncherVersion());
        // Parsing still succeeds and the version is read, but the file's text must not appear in
        // the document.
        assertFalse(metaData.metaData.getTextContent().contains("top secret"));
    }

    @Test
    public void closingTheRetryDialogOfMissingMetaDataGivesMetaDataNotAvailable() throws Exception {
        // Called only to start the server; missing.xml is never written.
        TestSupport.serverFolder();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<LauncherMetaData> loading = executor.submit(() -> load("missing.xml", true));

        TestSupport.close(TestSupport.awaitWindow(DownloadFailedDialog.class));

        try {
            loading.get(30, TimeUnit.SECONDS);
            fail("no MetaDataNotAvailableException");
        } catch (ExecutionException e) {
            // The executor wraps the exception thrown by load in an ExecutionException.
            assertEquals(MetaDataNotAvailableException.class, e.getCause().getClass());
        }
        executor.shutdown();
    }
}
