/*
 * Image helpers for captured photos: Base64 JPEG encoding, downsampling, cropping, rotation and
 * archived copies on external storage. rotateAndEncode and cropAndCompress both save the input as
 * an origin_ JPEG, transform it, save a result_ JPEG and return Base64 text. Saving goes through
 * getSaveDirectory, which makes a folder under id_card named by the current second, and
 * trimOldCaptures, which keeps at most seven such folders. downscaleBitmap, rotateAndEncode,
 * cropAndCompress and rotateBitmap recycle bitmaps they are given, so callers must not reuse an
 * input afterwards.
 */
package com.dalvoza.itbgp.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.WorkerThread;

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

public class ImageUtils {
    /**
     * 将图片以JPEG格式压缩后转为Base64字符串，失败时返回null
     */
    public static String toBase64(Bitmap bitmap) {
        String base64Str = null;
        ByteArrayOutputStream byteArrayStream = null;
        if (bitmap != null) {
            try {
                byteArrayStream = new ByteArrayOutputStream();
                //参1：表示是将图片压缩为JPEG图片
                //参2：表示图片质量，100为最高
                //参3：表示目标字节流
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayStream);
                // ByteArrayOutputStream keeps its buffer after close, so toByteArray still returns
                // the bytes, and NO_WRAP in the encode call gives one line with no line breaks.
                byteArrayStream.flush();
                byteArrayStream.close();
                //参数data,java字节数组,用来存储图像的字节数组数据
                base64Str = Base64.encodeToString(byteArrayStream.toByteArray(), Base64.NO_WRAP);

            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (byteArrayStream != null) {
                    try {
                        byteArrayStream.flush();
                        byteArrayStream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        // Null when the bitmap is null or compression throws an IOException.
        return base64Str;
    }

    /**
     * The folder is named by the current time to the second, so saves within one second share a
     * folder and a later second starts a new one.
     */
    private static String getSaveDirectory() {
        String dir = Environment.getExternalStorageDirectory().toString()
                + File.separator + "id_card" + File.separator + getCurrentTimeString();
        File destDir = new File(dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir.getAbsolutePath();
    }

    private static String getCurrentTimeString() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return format.format(new Date());
    }

    /**
     * Re-encodes the bitmap as JPEG bytes, recycles the source, then decodes those bytes again,
     * sampled toward 240x320; the source is unusable after this call, and null input gives null.
     */
    private static Bitmap downscaleBitmap(Bitmap srcBmp) {
        if (srcBmp == null) {
            Log.e("ImageUtils", "srcBmp is null");
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        srcBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] pictureData = baos.toByteArray();
        recycleBitmaps(srcBmp);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        //状态为true的时候会装载图片但是装的为null，但是可以读取图片的大小
        BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, opts);

        //计算inSampleSize的值
        opts.inSampleSize = calculateInSampleSize(opts, 240, 320);
        //使用获取到的inSampleSize值再次解析图片
        opts.inJustDecodeBounds = false;

        //采样后Map
        return BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, opts);
    }

    /**
     * Maps the EXIF orientation tag to degrees; mirrored or transposed orientations, a missing tag
     * and a read failure all give 0.
     */
    public static int getExifRotation(String path) {
        int exifRotation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            exifRotation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (exifRotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifRotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifRotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exifRotation = 270;
                    break;
                default:
                    exifRotation = 0;
                    break;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return exifRotation;
    }

    /**
     * width and height act as right and bottom edges: they are clamped to the bitmap size, then x
     * and y are subtracted, so (10, 20, 500, 400) on a 300x300 bitmap crops a 290x280 region
     * starting at (10, 20).
     */
    private static Bitmap cropBitmap(Bitmap srcBmp, int x, int y, int width, int height) {
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;

        if (width > srcBmp.getWidth()) {
            width = srcBmp.getWidth();
        }

        if (height > srcBmp.getHeight()) {
            height = srcBmp.getHeight();
        }

        width -= x;
        height -= y;

        return Bitmap.createBitmap(srcBmp, x, y, width, height);
    }

    /**
     * Saves the input as origin_, downsamples it (which recycles the input), rotates by
     * rotateDegree with filtering and returns the Base64 JPEG; the result_ copy is saved and the
     * rotated bitmap recycled only when encoding produced text.
     */
    @WorkerThread
    public static String rotateAndEncode(Bitmap originMap, int rotateDegree) {
        if (originMap == null) {
            Log.e("ImageUtils", "srcBmp 为空");
            return null;
        }
        String preFixName = "origin_";
        saveBitmapToFile(buildTimestampName(preFixName), originMap);
        originMap = downscaleBitmap(originMap);
        Matrix matrix = new Matrix();

        matrix.postRotate(rotateDegree);

        Bitmap rotated = Bitmap.createBitmap(originMap,
                0,
                0,
                originMap.getWidth(),
                originMap.getHeight(),
                matrix, true);
        String base64 = toBase64(rotated);
        if (!TextUtils.isEmpty(base64)) {
            preFixName = "result_";
            saveBitmapToFile(buildTimestampName(preFixName), rotated);
            recycleBitmaps(rotated);
        }
        return base64 == null ? null : base64.replace("\r\n", "");
    }

    /**
     * Saves the original, crops it, round-trips the crop through JPEG at the given quality and
     * recycles both the original and the crop; the recompressed bitmap is saved as result_ and
     * handed to Luban, which writes into the current capture folder.
     */
    @WorkerThread
    public static String cropAndCompress(Bitmap originalMap, int x, int y, int width, int height, int quality, String prefixName) {
        if (originalMap == null) {
            Log.e("ImageUtils", "srcBmp 为空");
            return null;
        }
        saveBitmapToFile(buildTimestampName(prefixName + "origin_"), originalMap);

        Bitmap croppedBmp = cropBitmap(originalMap, x, y, width, height);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        croppedBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bytes = baos.toByteArray();
        Bitmap compressedMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        recycleBitmaps(originalMap);
        recycleBitmaps(croppedBmp);

        List<File> files = null;
        try {
            Luban.Builder luban = Luban.with(ItbgpApplication.instance);
            luban.setTargetDir(getSaveDirectory());
            luban.ignoreBy(30);
            File file = saveBitmapToFile(buildTimestampName(prefixName + "result_"), compressedMap);
            luban.load(file);
            // get() compresses on the calling thread.
            files = luban.get();

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // The Base64 of the recompressed bitmap is returned only when Luban returned at least one
        // file; an IOException leaves files null, so the bitmap is recycled and null returned.
        if (files != null && files.size() > 0) {
            String base64 = toBase64(compressedMap);
            recycleBitmaps(compressedMap);
            return base64 == null ? null : base64.replace("\r\n", "");
        }
        if (compressedMap != null) {
            recycleBitmaps(compressedMap);
        }
        return null;
    }

    /**
     * Null arrays, null entries and already-recycled bitmaps are skipped, so passing the same
     * bitmap twice is harmless.
     */
    public static void recycleBitmaps(Bitmap... bitmap) {
        if (bitmap == null) {
            return;
        }
        for (Bitmap temp : bitmap) {
            if (temp != null) {
                if (temp.isRecycled() == false) {
                    temp.recycle();
                }
            }
        }
    }

    /**
     * Gives tag followed by whole seconds since the epoch; formatting the time and parsing it back
     * drops the milliseconds, so two names with one tag made in the same second are equal and the
     * later file overwrites the earlier.
     */
    private static String buildTimestampName(String tag) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(tag);
            buffer.append(format.parse(getCurrentTimeString()).getTime() / 1000);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return buffer.toString().trim();
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named fileName.jpg in the current-second folder; the
     * File is returned even when writing failed, so it may be missing or partial.
     */
    @WorkerThread
    private static File saveBitmapToFile(String fileName, Bitmap bitmap) {
        String filePath = getSaveDirectory();
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The current folder already exists here and its name sorts last, so trimming keeps it
        // among the seven.
        trimOldCaptures();
        File imageFile = new File(filePath + File.separator + fileName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return imageFile;
    }

    /**
     * 清理id_card下旧的图片文件夹，仅保留7个
     */
    private static void trimOldCaptures() {
        String filePath = Environment.getExternalStorageDirectory().toString()
                + File.separator + "id_card" + File.separator;
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File[] listFiles = dir.listFiles();
        List<File> folders = new LinkedList<File>();
        if (listFiles != null && listFiles.length > 0) {
            for (File file : listFiles) {
                if (file.isDirectory())
                    folders.add(file);
            }
        }
        // folder names are their capture times, so name order is oldest first
        Collections.sort(folders);
        int REMAINED_NUM = 7;
        int length = folders.size();
        // 仅保留7个文件夹
        int offset = length - REMAINED_NUM;
        // Ten folders give an offset of 3, so the three earliest are deleted; seven or fewer
        // delete nothing.
        if (offset > 0) {
            for (int i = 0; i < offset; i++) {
                deleteRecursively(folders.get(i));
            }
        }
    }

    /**
     * Deletes children depth-first so each directory is empty when its own delete runs; the result
     * reports only whether dir itself was deleted.
     */
    private static boolean deleteRecursively(File dir) {
        if (!dir.exists()) {
            Log.e("fileUtil", "目标文件不存在，删除失败");
            return false;
        }
        if (dir.isDirectory()) {
            File[] list = dir.listFiles();
            for (File item : list) {
                deleteRecursively(item);
            }
        }

        return dir.delete();
    }


    /**
     * Resolves the Uri to a file path through the DATA column, then decodes it sampled toward
     * 480x640. Null when the Uri gives no row or no DATA column.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri loadUri) {
        String[] filePaths = {MediaStore.Images.ImageColumns.DATA};

        Cursor cursor = context.getContentResolver().query(loadUri, filePaths, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndex(filePaths[0]);
        String filePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;

        cursor.close();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;


        // 先只读取图片的大小
        BitmapFactory.decodeFile(filePath, opts);

        //计算inSampleSize的值
        opts.inSampleSize = calculateInSampleSize(opts, 480, 640);
        //使用获取到的inSampleSize值再次解析图片
        opts.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, opts);

    }

    /**
     * Halves the source size, then doubles the sample size until both halves fit: a 4000x3000
     * image against 480x640 gives halves of 2000x1500, and 2000 exceeds 480 at 1, 2 and 4, so the
     * result is 8 and the image decodes to 500x375; images within both limits keep 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth,
                                             int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 取实际宽高的一半
            int widthRatio = width / 2;
            int heightRatio = height / 2;

            while ((widthRatio / inSampleSize) > reqWidth
                    || (heightRatio / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns a new bitmap rotated by the given degrees and recycles the source; if createBitmap
     * throws or returns the source itself, the source is returned unrecycled.
     */
    public static Bitmap rotateBitmap(int orientationDegree, Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientationDegree);
        Bitmap rotatedBmp = null;
        try {
            rotatedBmp = Bitmap.createBitmap(source,
                    0,
                    0,
                    source.getWidth(),
                    source.getHeight(),
                    matrix,
                    true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rotatedBmp == null) {
            rotatedBmp = source;
        }
        if (source != rotatedBmp) {
            source.recycle();
        }
        return rotatedBmp;
    }
}
