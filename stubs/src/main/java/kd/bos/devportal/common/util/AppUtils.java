// Stand-in for the host platform's class: the developer portal's file helpers: deletes files and folders.
package kd.bos.devportal.common.util;

import java.io.File;

public class AppUtils {

    /** Deletes the folders under a folder with all in them; the files at its top stay. */
    public static void deleteFiles(String path) {
        File[] children = new File(path).listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i].isDirectory()) {
                deleteFile(children[i].getPath());
            }
        }
    }

    /** Deletes a file, or a folder with all in it. */
    public static void deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteFile(children[i].getPath());
        }
        file.delete();
    }
}
