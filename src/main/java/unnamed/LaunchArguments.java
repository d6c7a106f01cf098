/*
 * Parses raw launcher arguments into JVM options, a main class and key=value application
 * arguments, and turns them back into a command line. Each argument goes through addArgument,
 * which sorts it by its shape. Launcher URL strings are split into their parts, and each allowed
 * part is fed back through addArgument. buildCommandLine then emits JVM options, the main class
 * and application arguments, in that order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LaunchArguments {

    private static final MiniLogger LOG = MiniLogger.getLogger(LaunchArguments.class);
    final ArrayList<String> jvmArgs = new ArrayList<>();
    final HashMap<String, String> appArgs = new HashMap<>();
    private boolean hasLauncherUrl;
    private boolean hasPointerUrl;
    private String urlArguments = "";

    /**
     * Overwritten by each constructor call, so it holds the most recently constructed object.
     */
    private static LaunchArguments instance;
    private String mainClass;

    public LaunchArguments(String[] rawArguments) {
        parseRawArguments(rawArguments);
        instance = this;
    }

    private final void parseRawArguments(String[] rawArguments) {
        LOG.logInfo("-------------- Preparing Raw Application Arguments ---------------");
        if (rawArguments != null && rawArguments.length > 0) {
            for (String arg : rawArguments) {
                addArgument(arg);
            }
        }
    }

    /**
     * Arguments starting with - go to jvmArgs in order, and URL protocol strings are expanded.
     * Anything else must contain = and have a non-empty value to land in appArgs, where a later
     * repeat of a key replaces the earlier value. Null, empty and plain words without = are
     * dropped.
     */
    public void addArgument(String arg) {
        if (arg != null && !arg.isEmpty()) {
            if (arg.startsWith("-")) {
                LOG.logInfo("adding java argument: {}", arg);
                jvmArgs.add(arg);
            } else if (arg.startsWith("ssglauncher:") || arg.startsWith("ssglauncherptr:")) {
                LOG.logInfo("processing URL protocol arguments: {}", hideSecrets(arg));
                if (arg.startsWith("ssglauncher:")) {
                    hasLauncherUrl = true;
                    processUrlArguments("ssglauncher:", arg);
                }
                if (arg.startsWith("ssglauncherptr:")) {
                    hasPointerUrl = true;
                    processUrlArguments("ssglauncherptr:", arg);
                }
            } else {
                if (arg.contains("=")) {
                    String key = arg.substring(0, arg.indexOf("="));
                    String value = arg.substring(arg.indexOf("=") + 1, arg.length());
                    if (!value.isEmpty()) {
                        LOG.logInfo("adding argument: {}", hideSecrets(arg));
                        appArgs.put(key, value);
                    }
                }
            }
        }

    }

    /**
     * Example: ssglauncher:gameId=5&foo=1&lang=en keeps gameId=5&lang=en in urlArguments and puts
     * both into appArgs, dropping foo=1. An allowed part with an empty value, such as token=,
     * still joins urlArguments, but addArgument then skips it.
     */
    private void processUrlArguments(String protocol, String urlString) {
        try {
            String urlStringArgs = urlString.substring(protocol.length());
            if (!urlStringArgs.isEmpty()) {
                for (String arg : urlStringArgs.split("&")) {
                    if (isAllowedUrlArgument(arg)) {
                        urlArguments = urlArguments + (urlArguments.isEmpty() ? arg : "&" + arg);
                        addArgument(arg);
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LOG.logError("URL arguments where not valid to be processed: {}", hideSecrets(urlString));
        }

    }

    /** the values of token, session and secret arguments are not logged */
    static String hideSecrets(String text) {
        // The value is masked up to the next &, comma, ] or space, so token=abc&lang=en becomes
        // token=***&lang=en. The leading word boundary means a key such as mytoken= is left as is.
        return text.replaceAll("\\b(token|session|secret)=[^&,\\] ]*", "$1=***");
    }

    private boolean isAllowedUrlArgument(String arg) {
        return arg.startsWith("gameId=")
                || arg.startsWith("token=")
                || arg.startsWith("session=")
                || arg.startsWith("secret=")
                || arg.startsWith("ssuuid=")
                || arg.startsWith("partnerId=")
                || arg.startsWith("affiliateId=")
                || arg.startsWith("accountId=")
                || arg.startsWith("campaignId=")
                || arg.startsWith("lang=");
    }

    public void setMainClass(String mainClass) {
        LOG.logInfo("added mainclass to arguments {} ", mainClass);
        this.mainClass = mainClass;
    }

    /**
     * Adds the items to cmdLine when it is not null, and also returns them joined by single
     * spaces. Application arguments follow HashMap order, which is not their input order.
     */
    public final String buildCommandLine(ArrayList<String> cmdLine) {
        StringBuilder resultLine = new StringBuilder();
        for (String jvmArg : jvmArgs) {
            resultLine.append(jvmArg + " ");
            if (cmdLine != null) {
                cmdLine.add(jvmArg);
            }
        }

        if (mainClass != null && !mainClass.isEmpty()) {
            resultLine.append(mainClass + " ");
            if (cmdLine != null) {
                cmdLine.add(mainClass);
            }
        }

        for (Map.Entry<String, String> entry : appArgs.entrySet()) {
            String arg = entry.getKey() + "=" + entry.getValue();
            if (cmdLine != null) {
                cmdLine.add(arg);
            }
            resultLine.append(arg + " ");
        }

        return resultLine.toString().trim();
    }
}
