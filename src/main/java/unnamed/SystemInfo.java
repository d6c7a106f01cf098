/*
 * Collects operating system, Java runtime, memory, user and directory details, either as readable
 * text for error dialogs or as URL-encoded form parameters. Both methods read the two directories
 * from an optional configuration and fall back to "unknown" when it is null or a getter throws.
 * Each getter is guarded on its own, so one failure keeps the other value.
 */
package unnamed;

import java.net.URLEncoder;
import java.util.Locale;

public class SystemInfo {

	private final static MiniLogger logger = MiniLogger.getLogger(SystemInfo.class);

	/************************************************************************************
	 * @return a readable description of the operating system, Java runtime and
	 *         directories
	 ***********************************************************************************/
	public static String getSystemInfo(AppConfig config) {

		StringBuilder answer = new StringBuilder();

		String appDir = "unknown";
		String baseDir = "unknown";
		if (config != null) {
			try {
				appDir = config.getAppDir();
			} catch (Exception e) {
				logger.logWarn("unable to get appDir from configuration", e);
			}
			try {
				baseDir = config.getBaseDir();
			} catch (Exception e) {
				logger.logWarn("unable to get baseDir from configuration", e);
			}
		}

		answer.append("OS name: " + System.getProperty("os.name") + "\n");
		answer.append("OS version: " + System.getProperty("os.version") + "\n");
		// System.getProperty returns null for an unset property, and the concatenation then prints
		// null, for example when sun.os.patch.level is absent.
		answer.append("OS patch level: " + System.getProperty("sun.os.patch.level") + "\n");
		answer.append("OS arch: " + System.getProperty("os.arch") + "\n");
		answer.append("OS language: " + Locale.getDefault().toString() + "\n");
		answer.append("Java VM version: " + System.getProperty("java.vm.version") + "\n");
		answer.append("Java version: " + System.getProperty("java.version") + "\n");
		answer.append("Sun Arch Data Model: " + System.getProperty("sun.arch.data.model") + "\n");
		// Both memory figures are raw byte counts for the current JVM heap, not for the machine.
		answer.append("Available memory: " + Runtime.getRuntime().totalMemory() + "\n");
		answer.append("Free memory: " + Runtime.getRuntime().freeMemory() + "\n");
		answer.append("User name: " + System.getProperty("user.name") + "\n");
		answer.append("User home: " + System.getProperty("user.home") + "\n");
		answer.append("User dir: " + System.getProperty("user.dir") + "\n");
		answer.append("Base dir: " + baseDir + "\n");
		answer.append("Application dir: " + appDir + "\n");

		return answer.toString();
	}

	/************************************************************************************
	 * @return the system information as URL encoded HTTP post parameters
	 ***********************************************************************************/
	public static String buildPostData(AppConfig config) {
		StringBuilder postData = new StringBuilder();

		String appDir = "unknown";
		String baseDir = "unknown";
		if (config != null) {
			try {
				appDir = config.getAppDir();
			} catch (Exception e) {
				// Unlike getSystemInfo, these warnings do not pass the exception on.
				logger.logWarn("unable to get appDir from configuration");
			}
			try {
				baseDir = config.getBaseDir();
			} catch (Exception e) {
				logger.logWarn("unable to get baseDir from configuration");
			}
		}

		String encoding = "UTF-8";
		try {
			// Every parameter starts with &, so the result also begins with & and is meant to
			// follow other parameters. Each value is UTF-8 URL-encoded.
			postData.append("&OSName=" + URLEncoder.encode(System.getProperty("os.name"), encoding));
			postData.append("&OSLanguage="
					+ URLEncoder.encode(Locale.getDefault().toString(), encoding));
			postData.append("&JavaVersion="
					+ URLEncoder.encode(System.getProperty("java.version"), encoding));
			postData.append("&OSUserName="
					+ URLEncoder.encode(System.getProperty("user.name"), encoding));
			// The path lines are joined by a newline plus a space before encoding, so they travel
			// as one parameter.
			String pathInformation = "User home: " + System.getProperty("user.home") + "\n "
					+ "User dir: " + System.getProperty("user.dir") + "\n " + "Base dir: "
					+ baseDir + "\n " + "Application dir: " + appDir;
			postData.append("&PathInformation=" + URLEncoder.encode(pathInformation, encoding));

		} catch (Exception e) {
			logger.logError("Error preparing system information as HTTP Post Tuple! ", e);
		}
		return postData.toString();
	}
}
