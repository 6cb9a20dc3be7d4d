/*
 * Helpers for the app's private image folder and for copying a file byte for byte; the size limits
 * are byte counts.
 */
package fendania.vizclock;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static final long MAX_IMG_SIZE_LIMIT = 5000000;//5mb
    public static final long MAX_XML_SIZE_LIMIT = 100000;//100kb

    private static final String imageDir = "/images/";
    private static final String TAG = FileUtils.class.getSimpleName();

    public static void createFolders(Context context) {
        // mkdirs creates missing parent folders too; a failure is only logged, not thrown.
        File file = new File(getImageDir(context));
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            L.log(L.INFO, TAG, "Folder: " + String.valueOf(mkdirs));
        }
    }

    public static String getImageDir(Context context) {
        // The result ends with a slash, so callers append a bare file name, as ConfigsAdapter does
        // for screenshots.
        return context.getFilesDir() + imageDir;
    }

    /**
     * Both paths are taken as given; an existing target file is overwritten by FileOutputStream.
     */
    public static void copyFile(String fromFile, String toFile) throws IOException {
        InputStream in = new FileInputStream(fromFile);
        try {
            OutputStream out = new FileOutputStream(toFile);
            try {

                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks, e.g. a 2500-byte file is read as 1024, 1024 and 452
                // bytes, then read returns -1 and the loop ends.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            // The nested finally blocks close the input stream even when opening or writing the
            // output fails.
            in.close();
        }

    }
}
