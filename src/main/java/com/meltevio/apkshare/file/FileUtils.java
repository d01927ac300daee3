/*
 * Static file helpers rooted at external storage: creating one subdirectory, copying a file
 * through NIO channels, and listing the entries of the Apk_Share folder under the storage root.
 */
package com.meltevio.apkshare.file;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class FileUtils {

    /**
     * Creates only the last path level with mkdir and ignores its result, so the returned
     * directory may still not exist if the parent is missing or creation fails.
     */
    public static File ensureDirectory(String parent, String child) {
        File dir = new File(parent, child);

        if(!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public static void copyFile(File src, File des) throws IOException {
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(des).getChannel();
            // Moves the whole source, sized once at the start, into the destination from position
            // 0; FileOutputStream has already emptied des, so an older, longer file leaves no tail
            // behind.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // The finally block closes each channel that was opened, even when the copy throws; if
            // opening the output fails, the input channel is still closed.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    public static ArrayList<File> listShareFiles() {
        String storageDir = FileUtils.getExternalStoragePath();
        String apkDir = storageDir + "/Apk_Share";

        File[] files = new File(apkDir).listFiles();
        ArrayList<File> list = new ArrayList<File>();
        // listFiles() returns null when the directory does not exist yet
        if (files == null) {
            return list;
        }
        // Every entry is added as listFiles returns it, subdirectories included, in no guaranteed
        // order.
        for(File file : files){
            list.add(file);
        }

        return list;
    }
}
