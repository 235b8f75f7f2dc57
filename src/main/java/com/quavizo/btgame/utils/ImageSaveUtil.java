package com.quavizo.btgame.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves bitmaps as PNG files and adds them to the device gallery. */
public final class ImageSaveUtil {

    private ImageSaveUtil() {
    }

    /**
     * Writes the bitmap as PNG to {@code dirPath/fileName} (the folder is created if missing, an
     * existing file is replaced). Returns the file's path, or null when writing failed.
     */
    public static String saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            out.flush();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the saved image into the system gallery under {@code fileName} and asks the media
     * scanner to index the file.
     */
    public static void insertToGallery(Context context, String path, String fileName) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
