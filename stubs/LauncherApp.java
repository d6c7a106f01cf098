/*
 * Stand-in for the launcher application that the executable downloads and starts.
 * It writes how it was started (its JVM arguments, its arguments and its working directory)
 * to launched.txt in its working directory. stubs/build-launcher-app.sh builds it into launcher.jar.
 */

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LauncherApp {

    public static void main(String[] args) throws IOException {
        String workingDir = System.getProperty("user.dir");
        String text = "jvm arguments: " + String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments()) + "\n"
                + "arguments: " + String.join(" ", args) + "\n"
                + "working directory: " + workingDir + "\n";
        Files.write(Paths.get(workingDir, "launched.txt"), text.getBytes("UTF-8"));
    }
}
