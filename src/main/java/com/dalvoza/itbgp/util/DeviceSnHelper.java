/*
 * Keeps a device serial as plain text in a file named devicesn.text under a zhgd folder on
 * external storage. getDeviceSn and saveDeviceSn ignore their Context and forward to the read and
 * write methods. Both paths first check that external storage is mounted. The read returns an
 * empty string when storage is unmounted, the file is missing or any error occurs, so callers
 * cannot tell a missing serial from an empty one.
 */
package com.dalvoza.itbgp.util;

import android.content.Context;
import android.os.Environment;

import com.dalvoza.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DeviceSnHelper {

    /**
     * Resolved once when the class loads; the read and the write both build the same file path
     * from it.
     */
    private static final String basePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/zhgd/";

    public static String getDeviceSn(Context context) {
        return readDeviceSnFile();
    }

    public static void saveDeviceSn(Context context, String sn) {
        writeDeviceSnFile(sn);
    }


    public static void writeDeviceSnFile(String sn) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Logger.warn("DeviceSnHelper", "没有SDcard外部存储无法进行！");
            return;
        }
        try {
            File rootpath = new File(basePath);
            // 目录不存在则创建
            if (!rootpath.exists()) {
                rootpath.mkdirs();
            }
            // 已存在的文件先删除
            File file =new File(rootpath.getAbsolutePath(),"devicesn.text");
            // The old file is removed and a new one created, so the file then holds only the new
            // serial.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            //写入文件
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // getBytes uses the platform default charset, and readDeviceSnFile decodes with
                // the same default, so on one device the two match.
                fos.write(sn.getBytes());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("创建文件错误" + e.getMessage());
        }
    }

    public static String readDeviceSnFile(){
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Logger.warn("DeviceSnHelper", "没有SDcard外部存储无法读取数据！");
            return "";
        }
        try {
            File file = new File(basePath,"devicesn.text");
            //文件输入流
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until end of stream, so a serial of any length is joined
            // whole.
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] data = baos.toByteArray();
            //关闭输入输出流
            baos.close();
            inputStream.close();
            return new String(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
