/*
 * Builds an ApplicationLauncher for a launch mode: EXTERNAL gets an ExternalLauncher from the jar
 * name, base directory, arguments and minimum JVM version, while APPLET returns null.
 */
package unnamed;

import java.awt.Container;

public class LauncherFactory {

    public enum LaunchMode {

        EXTERNAL,
        APPLET
    }

    public static ApplicationLauncher create(LaunchMode mode, String jarName, String baseDir, LaunchArguments arguments, String minJvmVersion, Container container, String applicationName) {
        ApplicationLauncher launcher = null;
        switch (mode) {
            case APPLET:
                break;
            case EXTERNAL:
                launcher = new ExternalLauncher(jarName, baseDir, arguments, minJvmVersion);
                break;
        }
        return launcher;
    }

    /**
     * Passes null for the minimum JVM version, container and application name.
     */
    public static ApplicationLauncher create(LaunchMode mode, String jarName, String baseDir, LaunchArguments arguments) {
        return create(mode, jarName, baseDir, arguments, null, null, null);
    }
}
