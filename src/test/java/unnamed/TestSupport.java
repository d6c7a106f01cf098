package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Helpers of the tests: the stand-in server and the Swing windows. */
final class TestSupport {

    /** the port of meta_url in launcher.properties */
    static final String SERVER = "http://localhost:8765/";

    /**
     * Set once, under the class lock of serverFolder().
     */
    private static File serverFolder;

    /**
     * Starts stubs/UpdateServer.java once for all tests, serving a launcher.jar built from stubs/LauncherApp.java.
     * @return the folder it serves
     */
    static synchronized File serverFolder() throws Exception {
        if (serverFolder == null) {
            File folder = Files.createTempDirectory("server").toFile();
            // waitFor makes sure launcher.jar is built before the server reads it.
            new ProcessBuilder("bash", "stubs/build-launcher-app.sh", folder.getPath()).inheritIO().start().waitFor();
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Started as a single source file. The port must match SERVER.
            Process server = new ProcessBuilder(java, "stubs/UpdateServer.java", "8765", folder.getPath()).inheritIO().start();
            // Stops the server process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // A connection is tried every 200 ms. After 151 failures, about 30 s, the last error
            // is thrown.
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("localhost", 8765)) {
                    break;
                } catch (IOException e) {
                    if (i > 150) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
            // Set only once the server answers, so a failed start is tried again by the next call.
            serverFolder = folder;
        }
        return serverFolder;
    }

    static long crc(File file) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(Files.readAllBytes(file.toPath()));
        return crc.getValue();
    }

    /** Waits up to 30 seconds for a visible window of the given type. */
    static <T extends Window> T awaitWindow(Class<T> type) throws InterruptedException {
        // 300 tries × 100 ms = 30 s.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isVisible()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " was shown");
    }

    /** The first component of the given type below the container whose text contains the given text, or null. */
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        // Depth first, in component order. Components other than buttons and text components have
        // the text "", so an empty text matches any component of the type.
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && textOf(component).contains(text)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String textOf(Component component) {
        if (component instanceof AbstractButton) {
            return ((AbstractButton) component).getText();
        }
        return component instanceof JTextComponent ? ((JTextComponent) component).getText() : "";
    }

    /** Clicks the button with the given text on the event thread, so after the window is built. */
    static void click(Container window, String text) throws Exception {
        // A missing button throws inside the runnable. invokeAndWait passes that on as an
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> find(window, AbstractButton.class, text).doClick());
    }

    /** Closes the window as its close box does. */
    static void close(Window window) throws Exception {
        // WINDOW_CLOSING runs the window's close operation and its listeners, as a click on the
        // close box does.
        SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
    }
}
