/*
 * Gives one UUID string per process, cached in a static field: it is read from the first line of
 * uuid.dat in the given directory, or a new random id is made and written there when the file is
 * missing or unparsable.
 */
package unnamed;

import java.io.File;
import java.util.UUID;

public class MachineId {

    private static UUID uuid = null;

    public static String getOrCreateUuid(String sDir) {
        // Once cached, later calls ignore their sDir argument.
        if (uuid == null) {
            loadOrCreateUuidFile(sDir);
            // Still null only if file handling threw before an id was set, so this id is not
            // saved.
            if (uuid == null) {
                uuid = UUID.randomUUID();
            }
        }
        return uuid.toString();
    }

    private static void loadOrCreateUuidFile(String sDir) {
        File f;
        try {
            f = new File(sDir + File.separator + "uuid.dat");
            boolean createNew = false;
            if (f.exists()) {
                try {
                    String uuidString = FileUtils.readLines(f).get(0);
                    uuid = UUID.fromString(uuidString);
                } catch (Exception ex) {
                    createNew = true;
                }
            } else {
                createNew = true;
            }
            if (createNew) {
                f.delete();
                new File(f.getParent()).mkdirs();
                uuid = UUID.randomUUID();
                FileUtils.writeText(f, uuid.toString(), false);
            }
        } catch (Exception ex) {
            // the caller falls back to a random id
        }
    }
}
