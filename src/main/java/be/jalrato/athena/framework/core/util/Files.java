package be.jalrato.athena.framework.core.util;

import java.io.File;

public class Files {

    /**
     * Deletes a file, or a directory with all it holds. A null or missing file is ignored.
     */
    public static void delete(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
