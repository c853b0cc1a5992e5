package com.telvara.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述:图片压缩
 */

public class BitmapUtil
{

    /**
     * Photos whose file is larger than this are compressed before upload.
     */
    private static final long MAX_FILE_SIZE = 300 * 1024;
    /**
     * The longer side of a compressed photo is at most this many pixels.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Positive when the file at path is larger than MAX_FILE_SIZE, 0 when equal, negative when
     * smaller.
     */
    public static int isBitmapLargerThan(String path)
    {
        return Long.compare(new File(path).length(), MAX_FILE_SIZE);
    }

    /**
     * Decodes the photo scaled down by powers of two until its longer side is at most MAX_SIDE and
     * writes it as a JPEG beside the original, named "compress_" plus the original name. A file that
     * cannot be decoded is returned as it is.
     */
    public static File getPhotoFileListForceCompress(String path) throws IOException
    {
        File src = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return src;
        }
        File out = new File(src.getParentFile(), "compress_" + src.getName());
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            fos.close();
            bitmap.recycle();
        }
        return out;
    }
}
