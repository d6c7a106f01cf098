/*
 * Holds what every launcher needs to start an application jar: the jar name, base directory,
 * parsed arguments and an optional minimum JVM version. Subclasses implement run.
 * findJavaExecutable picks the java binary, preferring the JVM running this code when its version
 * meets the minimum, and otherwise falling back to a JVM deployed under the given folder's java_vm
 * directory.
 */
package unnamed;

import com.ixnoria.launcher.shared.exceptions.CannotRunApplicationException;
import com.ixnoria.launcher.shared.exceptions.JVMNotFoundException;

import java.io.File;

/**
 * Base class for Launchers.
 */
public abstract class ApplicationLauncher {

    private static final MiniLogger LOG = MiniLogger.getLogger(ApplicationLauncher.class);

    protected final String jarName;
    protected final LaunchArguments arguments;
    protected final String baseDir;
    protected final String minJvmVersion;

    ApplicationLauncher(String jarName, String baseDir, LaunchArguments arguments, String minJvmVersion) {
        this.jarName = jarName;
        this.baseDir = baseDir;
        this.arguments = arguments;
        this.minJvmVersion = minJvmVersion;
    }

    public abstract void run() throws CannotRunApplicationException, JVMNotFoundException;

    /**
     * Compares numeric parts left to right and decides at the first part that differs; if every
     * required part is equal, the running version passes, and a running version with fewer parts
     * fails. Example: required 1.8 against running 1.8.0_292 gives parts 1,8 and 1,8,0,292, equal
     * as far as required goes, so true; required 11 against running 1.8.0 stops at 1 being less
     * than 11, so false.
     */
    protected boolean isJvmVersionSupported(String runningVersion, String requiredVersion) {
        // versions such as "1.8.0_292" or "17-ea" compare by their numbers alone
        String[] requiredVersionParts = requiredVersion.split("\\D+");
        String[] runningVersionParts = runningVersion.split("\\D+");
        for (int i = 0; i < requiredVersionParts.length; i++) {
            if (i >= runningVersionParts.length) {
                return false;
            }
            int reqPart = Integer.parseInt(requiredVersionParts[i]);
            int currentPart = Integer.parseInt(runningVersionParts[i]);
            if (reqPart > currentPart) {
                return false;
            }
            if (currentPart > reqPart) {
                return true;
            }
        }
        return true;
    }

    public String findJavaExecutable(File currentFolder) {
        String runningVersion = System.getProperty("java.version");
        String executable = null;
        if (minJvmVersion != null) {
            LOG.logInfo("needs minimum JVM version: {}", minJvmVersion);
        } else {
            LOG.logInfo("no minimum JVM version required");
        }
        if (runningVersion != null) {
            LOG.logInfo("found running JVM version: {}", runningVersion);
            if (minJvmVersion == null || isJvmVersionSupported(runningVersion, minJvmVersion)) {
                LOG.logInfo("JVM version requirements matched, use running JVM..");
                executable = findJavaInHome(System.getProperty("java.home"));
            } else {
                LOG.logWarn("minimum JVM version {} not found, currently running JVM: {}", minJvmVersion, runningVersion);
            }
        } else {
            LOG.logWarn("no running JVM found!");
        }
        // Reached when the version check failed, when java.version was absent, or when the running
        // JVM's home has no binary in bin.
        if (executable == null) {
            LOG.logWarn("try to fallback to deployed JVM..");
            executable = findJavaInHome(new File(currentFolder, "java_vm").getPath());
        }
        return executable;
    }

    /**
     * Returns bin/java if it exists, else bin/javaw.exe, else null; the home path itself is not
     * checked.
     */
    static String findJavaInHome(String home) {
        String binDir = home + File.separator + "bin" + File.separator;
        String testPath = binDir + "java";
        if (new File(testPath).exists()) {
            return testPath;
        } else {
            testPath = binDir + "javaw.exe";
            if (new File(testPath).exists()) {
                return testPath;
            } else {
                return null;
            }
        }
    }

    public LaunchArguments getArguments() {
        return arguments;
    }
}
