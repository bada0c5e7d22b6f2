package com.dalvoza.itbgp.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * New file paths for video recordings and snapshots, named by the time they are made, in the app's
 * own movies and pictures folders.
 */
public class FilePathHelper {

    public static String createRecordPath(Context context) {
        return newFile(context, Environment.DIRECTORY_MOVIES, ".mp4");
    }

    public static String createCapturePath(Context context) {
        return newFile(context, Environment.DIRECTORY_PICTURES, ".jpg");
    }

    private static String newFile(Context context, String type, String suffix) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        dir.mkdirs();
        String name = DateFormatUtils.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");
        return new File(dir, name + suffix).getAbsolutePath();
    }
}
