/*
 * Checks how LaunchArguments sorts raw arguments and how the launcher compares Java versions. With
 * a required Java of "99", no JVM qualifies, so run throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnoria.launcher.shared.exceptions.JVMNotFoundException;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class LaunchArgumentsTest {

    @Test
    public void argumentsAreSortedAroundTheMainClass() {
        // "-Xmx256m" is a JVM argument and "lang=en" an app argument. "empty=" is dropped for its
        // empty value. From the ssglauncher: link, only gameId and token survive and evil=1 is
        // dropped.
        LaunchArguments arguments = new LaunchArguments(new String[] {"-Xmx256m", "lang=en", "empty=",
                "ssglauncher:gameId=5&token=abc&evil=1"});
        arguments.setMainClass("LauncherApp");
        ArrayList<String> cmdLine = new ArrayList<>();

        arguments.buildCommandLine(cmdLine);

        assertEquals(Arrays.asList("-Xmx256m"), arguments.jvmArgs);
        Map<String, String> expected = new HashMap<>();
        expected.put("lang", "en");
        expected.put("gameId", "5");
        expected.put("token", "abc");
        assertEquals(expected, arguments.appArgs);
        // The command line holds the JVM arguments, then the main class, then the three app
        // arguments in any order (compared as a set). That makes five entries.
        assertEquals(Arrays.asList("-Xmx256m", "LauncherApp"), cmdLine.subList(0, 2));
        assertEquals(new HashSet<>(Arrays.asList("lang=en", "gameId=5", "token=abc")), new HashSet<>(cmdLine.subList(2, 5)));
        assertEquals(5, cmdLine.size());
    }

    @Test
    public void firstDifferingVersionPartDecides() throws Exception {
        String dir = Files.createTempDirectory("base").toString();
        ApplicationLauncher launcher = LauncherFactory.create(LauncherFactory.LaunchMode.EXTERNAL, "launcher.jar", dir,
                new LaunchArguments(null), "99", null, null);

        // Versions are compared part by part until the first difference. For example, 17 > 1
        // passes, 17.0.15 vs 17.0.2 is decided by 15 > 2, and 17 < 99 fails. "17-ea" against
        // "17.0.2" is not supported.
        assertTrue(launcher.isJvmVersionSupported("17.0.15", "1.8"));
        assertTrue(launcher.isJvmVersionSupported("17.0.15", "17.0.2"));
        assertFalse(launcher.isJvmVersionSupported("17.0.15", "99"));
        assertTrue(launcher.isJvmVersionSupported("1.8.0_292", "1.8.0"));
        assertFalse(launcher.isJvmVersionSupported("17-ea", "17.0.2"));
        try {
            launcher.run();
            fail("no JVMNotFoundException for a required Java 99");
        } catch (JVMNotFoundException expected) {
        }
    }
}
