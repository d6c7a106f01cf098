/*
 * Finds whether a directory can be written to by creating a uniquely named test folder, writing a
 * known text line into a file there and reading it back. Any failure along the way yields null,
 * and the test file and folder are removed afterwards in either case. It also offers a check for
 * "!" in paths and a blocking error dialog about the user name.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class WorkspacePathValidator {
    private final static MiniLogger logger = MiniLogger.getLogger(WorkspacePathValidator.class);

    /**
     * check if write access into base dir is allowed
     *
     * @param baseDir
     * @return writable directory or null if not possible
     */
    public static String findWritableDirectory(String baseDir) {
        if (baseDir == null) return null;

        // Paths with "!" are refused before any disk access and give null.
        if (baseDir.contains("!")) {
            logger.logInfo("candidate for base directory \"" + baseDir + "\"" +
                    "includes \"!\"");
            return null;
        }

        String resultDirectory = null;
        // The current time makes the folder name unlikely to collide with existing ones.
        String testDir = baseDir + File.separator + "test" + System.currentTimeMillis();
        long timestamp = System.currentTimeMillis();
        String testFileName = "DELETEME" + timestamp + ".exe";
        FileOutputStream fos = null;
        DataInputStream in = null;
        File tdir = null;
        File tfile = null;

        try {
            tdir = new File(testDir);

            // create test dir
            if (!tdir.exists()) {
                // mkdir, not mkdirs, so the base directory must already exist or the check fails.
                if (!tdir.mkdir()) {
                    throw new RuntimeException("couldn't create test dir: " + testDir);
                }
            }

            // write test file
            tfile = new File(testDir + File.separator + testFileName);
            fos = new FileOutputStream(tfile);
            // FileOutputStream has no buffer, so the bytes reach the file before the read below.
            fos.write("i'm allowed to write here".getBytes());

            // test file integrity
            FileInputStream fstream = new FileInputStream(tfile);
            in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // An empty file makes readLine return null, and the following compareTo then throws,
            // which the catch turns into a null result.
            String answer = br.readLine();
            if (answer.compareTo("i'm allowed to write here") != 0) {
                throw new RuntimeException("something doesn't work. Writing testfile" +
                        " faild. Testfile: " + tfile);
            }

            // Set only after the read-back matched, so every failure path leaves null.
            resultDirectory = baseDir;
        } catch (Exception e) {
            System.err.println("not allowed to write into directory " +
                    baseDir + ", trigger fallback.");
            e.printStackTrace();
        } finally {
            // Closing in also closes the FileInputStream it wraps.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    System.err.println("error closing filestream");
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    System.err.println("error closing filestream");
                    e.printStackTrace();
                }
            }
            // The file is deleted first because a directory can only be deleted when empty.
            if (tfile != null) tfile.delete();
            if (tdir != null) tdir.delete();
        }

        return resultDirectory;
    }


    /**
     * Checks for invalid characters ("!")
     *
     * @param path
     * @return true if path contains invalid characters
     */
    public static boolean containsInvalidCharacters(String path) {
        System.out.println("checking " + path + "for invalid characters");
        // A null path is treated as having no invalid characters.
        if (path != null && path.contains("!")) return true;

        return false;
    }

    public static void showUsernameProblemDialog() {
        try {
            // Runs the dialog on the Swing event thread and blocks the caller until the user
            // dismisses it.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(null, "The game cannot launch due to a problem with your Windows user name.\n" +
                            "For compatibility reasons, your Windows user name must not contain any of these characters: ! " + (char) 161 + " #\n" +
                            "In order to play, please adjust your Windows user name accordingly or create a new Windows user.", "Problem", JOptionPane.ERROR_MESSAGE);

                }
            });
        } catch (Exception e) {
        }
    }

}
