package unnamed;

import com.ixnoria.launcher.shared.exceptions.PropertyNotFoundException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

    private static final MiniLogger LOG = MiniLogger.getLogger(AppConfig.class);

    protected final Properties properties = new Properties();

    private String appDir = null;
    private String baseDir = null;
    private String appName = null;
    private String configFileName = null;


    public String getBaseDir() throws PropertyNotFoundException {
        if (baseDir != null) {
            return baseDir;
        } else {
            String sBaseDirLauncher = System.getProperty("base.dir");
            // create the base directory if it is missing
            if (sBaseDirLauncher != null) {
                new File(sBaseDirLauncher).mkdirs();
            }
            baseDir = WorkspacePathValidator.findWritableDirectory(sBaseDirLauncher);
            if (baseDir == null) {
                LOG.logInfo("cannot access regular baseDir {}, will try temporary directory fallback", sBaseDirLauncher);

                File testWriteFile = null;
                try {
                    long timestamp = System.currentTimeMillis();
                    testWriteFile = File.createTempFile("DELETEME" + timestamp + ".exe", null, null);
                } catch (IOException e) {
                    LOG.logError("error closing filestream", e);
                }

                if (testWriteFile != null && testWriteFile.exists()) {
                    baseDir = testWriteFile.getParent();
                    LOG.logInfo("baseDir set to temporary directory {}", baseDir);
                    testWriteFile.delete();
                }
            }
            if (baseDir == null) {
                LOG.logError("cannot write to tempdir and working dir");
                throw new RuntimeException("cannot write to tempdir and working dir");
            }
        }
        return baseDir;
    }

    public String getAppDir() throws PropertyNotFoundException {
        if (appDir != null) {
            return appDir;
        }

        // check preconditions
        requireProperty("data_dir");

        // we want to know where we can store the applications data
        String appDataDirPath = getBaseDir() + File.separator + properties.getProperty("data_dir");

        // we need a unique directory just for this app, so we assemble a path:
        String applicationFolderPath = sanitizeName(getAppName());
        String appDirPath = appDataDirPath + File.separator + applicationFolderPath;

        // now lets create these directories:
        //
        // .../data/
        File appDataDir = new File(appDataDirPath);
        if (!appDataDir.exists()) {
            if (!appDataDir.mkdir()) {
                throw new RuntimeException("couldn't create dir: " + appDirPath);
            }
            LOG.logInfo("created appDir: {}", appDirPath);
        }

        // .../data/<AppName>
        File appDirFile = new File(appDirPath);
        if (!appDirFile.exists()) {
            if (!appDirFile.mkdir()) {
                throw new RuntimeException("couldn't create dir: " + appDirPath);
            }
            LOG.logInfo("created appDir: {}", appDirPath);
        }

        this.appDir = appDirPath;
        return appDir;

    }

    protected void requireProperty(String propertyName) throws PropertyNotFoundException {
        if (!properties.containsKey(propertyName)) {
            throw new PropertyNotFoundException("property not found: " + propertyName);
        }
    }

    private String sanitizeName(String appName) {
        String result = "";
        if (appName != null && !appName.isEmpty()) {
            char[] invalidCharacters = new char[]{'/', '\n', '\r', '\t', '\u0000', '\f', '`', '?', '*', '<', '>', '|', '\"', ':'};

            StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            for (char invalidCharacter : invalidCharacters) {
                buffer.append(invalidCharacter);
            }
            buffer.append("]");
            result = appName.replaceAll(new String(buffer), "");
            result = result.replaceAll("\\\\", "");

        }
        return result;
    }

    public String getAppName() throws PropertyNotFoundException {
        if (appName != null) {
            return appName;
        } else {
            LOG.logWarn("ApplicationName has not been set");
            return "";
        }
    }

    public void loadConfig(String configFileName) throws FileNotFoundException, IOException {
        this.configFileName = configFileName;

        LOG.logInfo("init Configuration-object");

        InputStream fis = getClass().getResourceAsStream("/" + configFileName);
        if (fis == null) {
            fis = ClassLoader.getSystemResourceAsStream(configFileName);
        }
        if (fis == null) {
            fis = getClass().getResourceAsStream("/resources/" + configFileName);
        }
        if (fis == null) {
            throw new FileNotFoundException("config file not found: " + configFileName);
        }
        try {
            properties.load(fis);
        } finally {
            fis.close();
        }
    }
}
