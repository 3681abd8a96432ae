/*
 * Holds the app's storage directories: a root inside the app's files directory, with a
 * publications folder beneath it.
 */
package be.jalrato.athena.app.core.misc;

import android.content.Context;

import java.io.File;

public class Storage {

    private static File globalDir;
    private static File publicationDir;

    /**
     * Must run before either getter is used; until then, both getters return null. The directories
     * are only given paths here and are not created on disk.
     */
    public static void initialize(Context context) {
        Storage.globalDir = new File(context.getFilesDir(), ".kb");
        Storage.publicationDir = new File(Storage.globalDir, "publications");
    }

    public static File getGlobalDir() {
        return Storage.globalDir;
    }

    public static File getPublicationDir() {
        return Storage.publicationDir;
    }
}
