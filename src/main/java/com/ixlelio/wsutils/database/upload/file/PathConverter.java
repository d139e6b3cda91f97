/*
 * Converts between path strings and File objects both ways, passing null through unchanged.
 */
package com.ixlelio.wsutils.database.upload.file;

import java.io.File;

public class PathConverter {

    private static final String TAG = "a";

    public static File toFile(String value) {

        if (value == null) {

            return null;
        }
        return new File(value);
    }


    public static String toPath(File file) {

        if (file == null) {

            return null;
        }
        // A relative File comes back as an absolute path, so a round trip need not give back the
        // original string.
        return file.getAbsolutePath();
    }
}
