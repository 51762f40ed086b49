/*
 * Stand-in for the MXP framework's file helper (not served).
 */
package com.solvador.command.file;

import android.webkit.MimeTypeMap;

public class FileUtils {

    /** The MIME type for the file name's extension, or null when it has none known. */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path.replace(" ", "%20"));
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
