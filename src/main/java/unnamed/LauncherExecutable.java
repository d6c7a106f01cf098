/*
 * Runs the launcher start-up as one ordered sequence in start: read the settings, refuse a base
 * dir with invalid characters, open the log file, install the crash reporter, load the meta data,
 * download launcher.jar when its local checksum differs, then run the jar's Main-Class in an
 * external JVM. The string failed always names the current step, so the single catch can name that
 * step in both the log and the FatalErrorDialog. The same instance is passed to the meta data
 * loader and the downloader as shutdown check and download listener. Its volatile flag is set only
 * by the shutdown hook.
 */
package unnamed;

import com.ixnoria.launcher.shared.AbstractLauncherApplication;
import com.ixnoria.launcher.shared.download.exceptions.MetaDataNotAvailableException;
import com.ixnoria.launcher.shared.exceptions.CannotRunApplicationException;
import com.ixnoria.launcher.shared.exceptions.JVMNotFoundException;
import com.ixnoria.launcher.shared.exceptions.PropertyNotFoundException;
import com.ixnoria.launcherexecutable.exceptions.CriticalErrorException;

import java.io.IOException;
import java.net.URL;
import java.util.jar.JarFile;

/**
 * Starts the launcher: loads the settings and the launcher meta data, updates
 * launcher.jar in the base dir when its checksum differs and runs it in a new JVM.
 */
public class LauncherExecutable extends AbstractLauncherApplication implements DownloadListener {

    private static final MiniLogger LOG = MiniLogger.getLogger(LauncherExecutable.class);
    /**
     * Serves as both the file name of the resource in the base dir and the jar name handed to
     * LauncherFactory.
     */
    private static final String JAR_NAME = "launcher.jar";

    private final LauncherConfig config = new LauncherConfig();
    /**
     * Volatile because the shutdown hook thread writes it, while downloader and loader threads
     * read it through isShutdownTriggered.
     */
    private volatile boolean shutdownTriggered = false;
    /**
     * Stays null until the meta data is loaded, so a crash report sent earlier shows "launcher
     * version: null".
     */
    private String launcherVersion = null;

    public static void main(String[] args) {
        new LauncherExecutable().start(args);
    }

    private void start(String[] args) {
        // Registered first, so a shutdown during any later step, including a download, is seen
        // through isShutdownTriggered.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdownTriggered = true));
        LauncherMetaData metaData = null;
        String failed = "reading the settings";
        try {
            LaunchArguments arguments = new LaunchArguments(args);
            config.loadConfig("launcher.properties");

            // Checks the raw base.dir system property, not config.getBaseDir; a null property
            // counts as valid. On failure the dialog is shown and start returns without the fatal
            // error dialog.
            if (WorkspacePathValidator.containsInvalidCharacters(System.getProperty("base.dir"))) {
                WorkspacePathValidator.showUsernameProblemDialog();
                return;
            }
            String baseDir = config.getBaseDir();
            MiniLogger.initialize(baseDir, "launcher.log");

            UncaughtExceptionReporter reporter = new UncaughtExceptionReporter();
            reporter.setSettings(config);
            reporter.setApplication(this);
            // Any exception that no thread catches now goes to the reporter; the catch below does
            // not handle NumberFormatException from Long.parseLong, so such a failure also ends up
            // here.
            Thread.setDefaultUncaughtExceptionHandler(reporter);

            failed = "loading the launcher meta data";
            metaData = new LauncherMetaData(LoggerFactoryImpl.getInstance(), this, LanguageBundle.getInstance());
            // The context is set before loading, so the reporter already holds the meta data
            // object during the load.
            reporter.setContext(metaData);
            metaData.loadMetaData(config.getMetaUrl(), this, true, true);
            launcherVersion = metaData.getLauncherVersion();
            LOG.logInfo("launcher version: {}", launcherVersion);

            failed = "updating the launcher";
            // new URL can throw MalformedURLException, an IOException that the catch handles.
            // getLauncherCrc throws CriticalErrorException when the meta data has no crc.
            ResourceDescriptor resource = new ResourceDescriptor(JAR_NAME, metaData.getLauncherCrc(),
                    Long.parseLong(metaData.getLauncherSize()), null, new URL(metaData.getLauncherUrl()),
                    new URL(metaData.getLauncherFallbackUrl()), baseDir, null, null, LoggerFactoryImpl.getInstance());
            // A download happens only on a mismatch; an existing jar with the right checksum is
            // run without touching the network.
            if (resource.getLocalChecksum() != resource.getChecksum()) {
                ResourceDownloader downloader = new ResourceDownloader(resource, resource.getSize(), new ErrorReporter(),
                        this, MiniLogger.getLogger(ResourceDownloader.class), this);
                downloader.download(true);
                // False when the user closed the retry dialog, for example after repeated checksum
                // failures; start then stops quietly without the fatal dialog.
                if (!downloader.isFinished()) {
                    LOG.logWarn("launcher was not downloaded, stopping");
                    return;
                }
            }

            failed = "starting the launcher";
            // try-with-resources closes the jar before the new JVM starts.
            try (JarFile jar = new JarFile(resource.getFile())) {
                arguments.setMainClass(jar.getManifest().getMainAttributes().getValue("Main-Class"));
            }
            LauncherFactory.create(LauncherFactory.LaunchMode.EXTERNAL, JAR_NAME, baseDir, arguments).run();
        } catch (PropertyNotFoundException | MetaDataNotAvailableException | CriticalErrorException
                | CannotRunApplicationException | JVMNotFoundException | IOException e) {
            LOG.logError("error while " + failed, e);
            String infos = e.toString();
            // metaData is null when the settings step failed, so support details are added only
            // once meta data exists and it has a support URL.
            if (metaData != null && metaData.getSupportUrl() != null) {
                infos += "\n\nSupport: " + metaData.getSupportUrl() + " " + metaData.getSupportEmail();
            }
            new FatalErrorDialog("The launcher could not start: error while " + failed + ".", infos,
                    new ErrorReporter(), "Launcher error");
        }
    }

    @Override
    public boolean isShutdownTriggered() {
        return shutdownTriggered;
    }

    @Override
    public String getLauncherApplicationInfo() {
        return "executable version: " + config.version + ", launcher version: " + launcherVersion;
    }

    /**
     * Download callbacks only log; reset and update ignore their values.
     */
    @Override
    public void reset() {
    }

    @Override
    public void setProgress(int percent) {
        LOG.logInfo("download progress: {}%", percent);
    }

    @Override
    public void complete() {
        LOG.logInfo("download complete");
    }

    @Override
    public void update(int bytesPerSecond, long remainingBytes) {
    }
}
