/*
 * Maps a folder name and a file name to a path under the app's private files dir, and writes byte
 * arrays there.
 */
package com.milefen.gaming.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files kept under the app's files dir, in one folder per kind.
 */
public class AssetFileStore {

    public static File getFile(Context context, String dir, String name) {
        return new File(new File(context.getFilesDir(), dir), name);
    }

    public static boolean exists(Context context, String dir, String name) {
        return getFile(context, dir, name).exists();
    }

    /**
     * Null data saves nothing.
     */
    public static void save(Context context, String dir, String name, byte[] data) {
        if (data == null) {
            return;
        }
        File file = getFile(context, dir, name);
        // Creates the folder first, because FileOutputStream does not make missing parent folders;
        // an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // A write error is only printed, so the caller gets no result.
            e.printStackTrace();
        }
    }
}
