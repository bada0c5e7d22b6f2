package com.dalvoza.itbgp.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.dalvoza.itbgp.ItbgpApplication;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.videogo.openapi.EZPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Hands finished recordings and snapshots to the media scanner so they show in the gallery, and
 * keeps the replies sent to the page in a text file in the log folder.
 */
public class MediaSaver {

    /**
     * Called once the recording is stopped and its file closed; false when there is no such file.
     */
    public static boolean saveVideo(Context context, String path) {
        return addToGallery(context, path);
    }

    /**
     * Takes the frame the Hik player shows into a JPEG at path and hands it to the gallery.
     */
    public static boolean savePicture(Context context, HikVideoPlayer player, String path) {
        return player.capturePicture(path) && addToGallery(context, path);
    }

    /**
     * Takes the frame the EZ player shows into a JPEG at path and hands it to the gallery.
     */
    public static boolean saveCapture(Context context, EZPlayer player, String path) {
        return player.capturePicture(path) == 0 && addToGallery(context, path);
    }

    /**
     * Appends one line to h5log.txt in ItbgpApplication.logDir.
     */
    public static void save(String content, Context context) {
        String dir = ItbgpApplication.logDir;
        new File(dir).mkdirs();
        try (Writer writer = new FileWriter(new File(dir, "h5log.txt"), true)) {
            writer.write(DateFormatUtils.formatMillis(System.currentTimeMillis(), null) + " " + content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static boolean addToGallery(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        return true;
    }
}
