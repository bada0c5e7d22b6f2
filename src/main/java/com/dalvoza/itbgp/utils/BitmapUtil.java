/*
 * Image helpers that turn bitmaps into Base64 JPEG strings, with optional cropping, downsampling,
 * rotation and a Luban compression pass, and that keep copies of inputs and results on external
 * storage. Each save goes into a folder under id_card named for the current second, and every save
 * first prunes that tree to its seven newest dated folders. Both compress-to-Base64 methods
 * recycle the bitmap they are given, so callers must not use it afterwards. They write files and
 * compress images, so they are marked for worker threads.
 */
package com.dalvoza.itbgp.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dalvoza.itbgp.ItbgpApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import top.zibin.luban.Luban;

public class BitmapUtil {

    public static final String ID_CARD_PATH = "id_card";

    /**
     * Bitmap转Base64
     *
     * @param bitmap bitmap
     * @return String
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null for a null bitmap or an I/O error.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps JPEG loss lowest; NO_WRAP keeps the Base64 on a single line.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 裁剪图片
     *
     * @param x      左上角的x轴坐标
     * @param y      左上角的y轴坐标
     * @param width  裁剪的宽
     * @param height 裁剪的高
     */
    private static Bitmap cropBitmap(Bitmap srcBitmap, int x, int y, int width, int height) {

        // Negative origins clamp to 0 and sizes clamp to the source size, then the origin is
        // subtracted, so width and height act as right and bottom edges: a 1000x800 source with
        // x=100, y=50, width=900, height=700 gives an 800x650 crop starting at (100,50).
        if (x < 0) {
            x = 0;
        }

        if (y < 0) {
            y = 0;
        }

        if (width > srcBitmap.getWidth()) {
            width = srcBitmap.getWidth();
        }

        width = width - x;

        if (height > srcBitmap.getHeight()) {
            height = srcBitmap.getHeight();
        }
        height = height - y;

        Bitmap bitmap = Bitmap.createBitmap(srcBitmap, x, y, width, height);

        return bitmap;
    }

    /**
     * @param field 文件夹名称
     */
    @WorkerThread
    public static String compressCroppedBmpToBase64(Bitmap bitmap, int x, int y, int width, int height, int quality, String field) {
        if (bitmap == null) {
            Log.e("wltian", "srcBmp 为空");
            return null;
        }

        // The untouched input is saved as field + "origin_" + seconds + ".jpg" before cropping.
        saveBitmap(getBmpRandomName(field + "origin_"), bitmap);

        Bitmap cropBitmap = cropBitmap(bitmap, x, y, width, height);

        //质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        cropBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bitmapBytes = baos.toByteArray();

        // Decoding the JPEG bytes again gives a bitmap that carries the quality loss; this copy is
        // the one saved, compressed and encoded.
        Bitmap bitmapLiyu = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);

        //回收原图以及裁剪后的图片
        recycleBmp(bitmap);
        recycleBmp(cropBitmap);

        List list = null;
        try {
            // Luban compresses the saved result file into the save folder, skipping files under 30
            // KB; its output list only serves as a success check, and the Base64 is still built
            // from bitmapLiyu, so an empty list or an IOException yields null.
            list = Luban.with(ItbgpApplication.instance)
                    .setTargetDir(getSavePath())
                    .ignoreBy(30)
                    .load(saveBitmap(getBmpRandomName(field + "result_"), bitmapLiyu))
                    .get();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (list != null && list.size() > 0) {
            String bmpBase64 = bitmapToBase64(bitmapLiyu);
            recycleBmp(bitmapLiyu);
            return bmpBase64.replace("\r\n", "");
        }
        recycleBmp(bitmapLiyu);
        return null;
    }

    @WorkerThread
    public static String compressBmpToBase64(Bitmap srcBmp, int degree) {

        if (srcBmp == null) {
            Log.e("wltian", "srcBmp 为空");
            return null;
        }

        // Saved before compressBmp, which recycles srcBmp.
        saveBitmap(getBmpRandomName("origin_"), srcBmp);

        // Returns a new bitmap decoded with a power-of-two sample size aimed at 240x320.
        final Bitmap bmp = compressBmp(srcBmp);

        Matrix matrix = new Matrix();
        // A positive degree rotates clockwise; a 90 or 270 rotation swaps the width and height of
        // the copy that createBitmap returns.
        matrix.postRotate(degree);

        Bitmap rotateBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), matrix, true);

        String bmpBase64 = bitmapToBase64(rotateBmp);
        // The result file is saved and the rotated bitmap recycled only when encoding gave a
        // non-empty string.
        if (!TextUtils.isEmpty(bmpBase64)) {

            saveBitmap(getBmpRandomName("result_"), rotateBmp);

            recycleBmp(rotateBmp);
        }

        return bmpBase64.replace("\r\n", "");
    }

    public static void recycleBmp(Bitmap... bmps) {

        if (bmps == null) {
            return;
        }

        // Null entries and already recycled ones are skipped, so one bitmap may be passed twice or
        // after an earlier recycle.
        for (Bitmap item : bmps) {
            if (item != null && !item.isRecycled()) {
                item.recycle();
            }
        }
    }

    /**
     * 获取BMP随机名称
     *
     * @return String
     */
    private static String getBmpRandomName(String pre) {
        // The time is formatted to the second and parsed back, so the name is pre plus the current
        // Unix seconds; a parse failure leaves only pre. Two saves with the same prefix in the
        // same second get the same name, and the later file replaces the earlier one.
        StringBuffer sb = new StringBuffer();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        try {
            sb.append(pre);
            sb.append(sdf.parse(getYYYYMMDDHHmmssTimeStr()).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return sb.toString().trim();
    }

    private static String getYYYYMMDDHHmmssTimeStr() {
        String pattern = "yyyy-MM-dd HH-mm-ss";
        // Uses the default locale and time zone; the hyphenated form is also the folder name that
        // sort parses back.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date = new Date();
        return sdf.format(date);
    }

    private static String getSavePath() {
        // Resolves to id_card/<current second> on external storage and creates it if missing;
        // calls within the same second share one folder.
        File FILE_ROOT = new File(Environment.getExternalStorageDirectory().toString()
                + File.separator + ID_CARD_PATH + File.separator + getYYYYMMDDHHmmssTimeStr());
        //如果文件夹不存在，创建文件夹
        if (!FILE_ROOT.exists()) {
            FILE_ROOT.mkdirs();
        }
        return FILE_ROOT.getAbsolutePath();
    }

    @WorkerThread
    private static File saveBitmap(String fileName, Bitmap bitmap) {

        String savePath = getSavePath();
        File FILE_ROOT = new File(savePath);
        //如果文件夹不存在，创建文件夹
        if (!FILE_ROOT.exists()) {
            FILE_ROOT.mkdirs();
        }

        //删除以前存储的文件
        autoDeleteOvertimeFiles();

        FileOutputStream fileOutputStream = null;
        File file = new File(savePath + File.separator + fileName + ".jpg");
        try {
            fileOutputStream = new FileOutputStream(file);
            //bitmap转换成文件输出流
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the written file. A write failure is only logged.
        return file;
    }

    /**
     * 删除久远的文件，只保留最近的7次拍摄的文件
     */
    private static void autoDeleteOvertimeFiles() {
        File FILE_ROOT = new File(Environment.getExternalStorageDirectory().toString()
                + File.separator + ID_CARD_PATH);
        //如果文件夹不存在，创建文件夹
        if (!FILE_ROOT.exists()) {
            FILE_ROOT.mkdirs();
        }

        // listFiles returns null if the folder cannot be read; then nothing is deleted.
        File[] fs = FILE_ROOT.listFiles();
        if (fs == null) {
            return;
        }

        //子文件夹列表
        LinkedList<File> directoryList = new LinkedList<File>();

        // Only subfolders count; loose files at the top level are kept.
        for (File item : fs) {
            if (item.isDirectory()) {
                directoryList.add(item);
            }
        }

        //时间从小到大排序
        sort(directoryList);

        // For example, 10 dated folders give deleteSize 3, removing the three oldest after the
        // ascending sort; 7 or fewer delete nothing.
        int deleteSize = directoryList.size() - 7;

        if (deleteSize > 0) {
            for (int i = 0; i < deleteSize; i++) {
                String name = directoryList.get(i).getName();
                deleteFileDirAndFiles(directoryList.get(i));
            }
        }
    }

    /**
     * 删除文件和目录，如果是目录，以及目录下的所有文件一起全部删除
     */
    private static boolean deleteFileDirAndFiles(File delFile) {
        if (!delFile.exists()) {
            Log.e("fileUtil", "目标文件不存在，删除失败");
            return false;
        }

        //如果是文件夹，删除目录及目录下的所有文件
        if (delFile.isDirectory()) {
            // Recurses depth-first so each folder is empty before its own delete; the result
            // reports only this entry's delete, not its children's.
            for (final File file : delFile.listFiles()) {
                deleteFileDirAndFiles(file);
            }
        }
        return delFile.delete();
    }

    private static void sort(LinkedList<File> fileList) {
        if (null != fileList && fileList.size() > 1) {
            // Folder names are parsed with the same pattern used to create them, so the list ends
            // up oldest first.
            Collections.sort(fileList, (o1, o2) -> {
                Date d1 = DateUtil.getFormatTime(o1.getName(), "yyyy-MM-dd HH-mm-ss");
                Date d2 = DateUtil.getFormatTime(o2.getName(), "yyyy-MM-dd HH-mm-ss");
                if (d1.getTime() == d2.getTime()) {
                    return 0;
                } else if (d1.getTime() > d2.getTime()) {
                    return 1;
                } else {
                    return -1;
                }
            });
        }
    }

    /**
     * 压缩图片
     */
    public static Bitmap compressBmp(Context context, Uri uri) {
        String[] pojo = {MediaStore.Images.Media.DATA};
        // The content URI is resolved to a file path through the media DATA column; a null cursor
        // returns null, and an empty result leaves the path null.
        Cursor cursor = context.getContentResolver().query(uri, pojo, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndex(pojo[0]);
        String imgPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;

        cursor.close();

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first decode only fills in the image bounds; the second decodes pixels with a
        // power-of-two sample size aimed at 480x640.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opt);
        opt.inJustDecodeBounds = false;

        int sampleSize = 2;
        // 计算实际的采样率
        sampleSize = calculateSampleSize(opt, 480, 640);
        opt.inSampleSize = sampleSize;

        return BitmapFactory.decodeFile(imgPath, opt);
    }

    private static Bitmap compressBmp(Bitmap srcBmp) {
        if (srcBmp == null) {
            Log.e("wltian", "srcBmp is null");
            return null;
        }

        //质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoding to JPEG bytes lets srcBmp be recycled before the smaller copy is decoded from
        // those bytes.
        srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();

        recycleBmp(srcBmp);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opt);
        opt.inJustDecodeBounds = false;

        int sampleSize = 2;
        // 计算实际的采样率
        sampleSize = calculateSampleSize(opt, 240, 320);
        opt.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opt);

        return bitmap;
    }

    //设置采样率
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Starts at 1 and doubles until half the width and half the height, each divided by the
        // sample, fit the request. For 4000x3000 against 240x320 the halves are 2000 and 1500;
        // 2000/8 = 250 is still over 240, so the result is 16. A 480x600 image gives halves 240
        // and 300, which already fit, so it keeps 1. Bounds that were never read (-1) also give 1.
        int sampleSize = 1;
        // 得到图片的宽度、高度
        final int width = options.outWidth;
        final int height = options.outHeight;
        // reqHeight、reqWidth分别是所需要显示的imageView控件的宽度、高度
        if (width > reqWidth || height > reqHeight) {
            int widthRadio = width / 2;
            int heightRadio = height / 2;
            // 2的幂次
            while (widthRadio / sampleSize > reqWidth
                    || heightRadio / sampleSize > reqHeight) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

}
