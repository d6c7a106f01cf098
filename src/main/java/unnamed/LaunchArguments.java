package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LaunchArguments {

    private static final MiniLogger LOG = MiniLogger.getLogger(LaunchArguments.class);
    final ArrayList<String> jvmArgs = new ArrayList<>();
    final HashMap<String, String> appArgs = new HashMap<>();
    private boolean hasLauncherUrl;
    private boolean hasPointerUrl;
    private String urlArguments = "";

    private static LaunchArguments instance;
    private String mainClass;

    public LaunchArguments(String[] rawArguments) {
        parseRawArguments(rawArguments);
        instance = this;
    }

    private final void parseRawArguments(String[] rawArguments) {
        LOG.logInfo("-------------- Preparing Raw Application Arguments ---------------");
        if (rawArguments != null && rawArguments.length > 0) {
            String[] argArray = rawArguments;
            int numArgs = rawArguments.length;
            for (int index = 0; index < numArgs; ++index) {
                String arg = argArray[index];
                addArgument(arg);
            }
        }
    }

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

    private void processUrlArguments(String protocol, String urlString) {
        try {
            String urlStringArgs = urlString.substring(protocol.length());
            if (!urlStringArgs.isEmpty()) {
                String[] parts = urlStringArgs.split("&");
                int partCount = parts.length;
                for (int index = 0; index < partCount; ++index) {
                    String arg = parts[index];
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
        return text.replaceAll("\\b(token|session|secret)=[^&,\\] ]*", "$1=***");
    }

    private boolean isAllowedUrlArgument(String arg) {
        return arg.startsWith("gameId=")
                ? true
                : (arg.startsWith("token=")
                ? true
                : (arg.startsWith("session=")
                ? true
                : (arg.startsWith("secret=")
                ? true
                : (arg.startsWith("ssuuid=")
                ? true
                : (arg.startsWith("partnerId=")
                ? true
                : (arg.startsWith("affiliateId=")
                ? true
                : (arg.startsWith("accountId=")
                ? true
                : (arg.startsWith("campaignId=")
                ? true
                : (arg.startsWith("lang=")
                ? true : false)))))))));
    }

    public void setMainClass(String mainClass) {
        LOG.logInfo("added mainclass to arguments {} ", mainClass);
        this.mainClass = mainClass;
    }

    public final String buildCommandLine(ArrayList<String> cmdLine) {
        StringBuilder resultLine = new StringBuilder();
        Iterator jvmArgIterator = jvmArgs.iterator();

        String key;
        while (jvmArgIterator.hasNext()) {
            key = (String) jvmArgIterator.next();
            resultLine.append(key + " ");
            if (cmdLine != null) {
                cmdLine.add(key);
            }
        }

        if (mainClass != null && !mainClass.isEmpty()) {
            resultLine.append(mainClass + " ");
            if (cmdLine != null) {
                cmdLine.add(mainClass);
            }
        }

        String arg;
        for (Iterator entryIterator = appArgs.entrySet().iterator(); entryIterator.hasNext(); resultLine.append(arg + " ")) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            key = (String) entry.getKey();
            arg = key + "=" + (String) entry.getValue();
            if (cmdLine != null) {
                cmdLine.add(arg);
            }
        }

        return resultLine.toString().trim();
    }
}
