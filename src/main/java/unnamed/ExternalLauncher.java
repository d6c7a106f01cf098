/*
 * Starts the application jar in a separate JVM process. It finds a java binary and builds the
 * command line java -classpath <baseDir>/<jarName>, followed by JVM options, the main class and
 * application arguments. It then starts the process with baseDir as the working directory. run
 * returns once the process has started and does not wait for it to finish.
 */
package unnamed;

import com.ixnoria.launcher.shared.exceptions.CannotRunApplicationException;
import com.ixnoria.launcher.shared.exceptions.JVMNotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ExternalLauncher extends ApplicationLauncher {

    private static final MiniLogger LOG = MiniLogger.getLogger(ExternalLauncher.class);

    ExternalLauncher(String jarName, String baseDir, LaunchArguments arguments, String minJvmVersion) {
        super(jarName, baseDir, arguments, minJvmVersion);
    }

    @Override
    public void run() throws CannotRunApplicationException, JVMNotFoundException {
        File currentFolder = new File(baseDir);
        String javaExecPath = findJavaExecutable(currentFolder);
        // Null when neither the running JVM nor the deployed java_vm folder has a usable binary.
        if (javaExecPath == null) {
            throw new JVMNotFoundException();
        } else {
            ArrayList<String> startCmdLine = new ArrayList<>();
            startCmdLine.add(javaExecPath);
            startCmdLine.add("-classpath");
            startCmdLine.add(baseDir + File.separator + this.jarName);
            getArguments().buildCommandLine(startCmdLine);
            LOG.logInfo("running application: " + LaunchArguments.hideSecrets(startCmdLine.toString()));
            try {
                ProcessBuilder processBuilder = new ProcessBuilder(startCmdLine);
                processBuilder.redirectErrorStream(true);
                processBuilder.directory(currentFolder);
                Process pr = processBuilder.start();
                // Error output is merged into this stream, so closing it means none of the child's
                // output is read by this launcher.
                pr.getInputStream().close();
                pr.getErrorStream().close();
            } catch (IOException e) {
                LOG.logWarn("error launching application", e);
                throw new CannotRunApplicationException();
            }
        }
    }
}
