/*
 * Stand-in for Luban (top.zibin.luban, image compression; not served by a registry): the members
 * that ImageUtils calls. get() writes a downsampled JPEG copy of each loaded image into the target
 * folder; an image no larger than ignoreBy KB is returned as it is.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private String targetDir;
        private int ignoreKb = 100;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            for (File file : files) {
                results.add(compress(file));
            }
            return results;
        }

        private File compress(File file) throws IOException {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            if (!file.isFile() || opts.outWidth <= 0 || opts.outHeight <= 0) {
                throw new IOException("not an image: " + file);
            }
            if (file.length() <= ignoreKb * 1024L) {
                return file;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            // Doubles the sample size until the longer side divided by it is at most 1280; for
            // example, 4000 px stops at 4, since 4000/2 = 2000 and 4000/4 = 1000. Real Luban
            // instead picks its scale from the aspect ratio and applies the JPEG's EXIF rotation,
            // which this stub does not.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
            if (bitmap == null) {
                throw new IOException("cannot decode " + file);
            }
            File dir = new File(targetDir != null ? targetDir : context.getCacheDir().getPath());
            dir.mkdirs();
            File out = new File(dir, "luban_" + file.getName());
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
