/*
 * Stands in for Advanced Luban (me.shaohui.advancedluban), an image compressor that no registry
 * serves; the app called its gear and size setters by obfuscated names (a, b). Written from the
 * app's calls: decodes the image file with BitmapFactory (sampled down), scales it, re-encodes it
 * as JPEG at lower and lower quality until it fits the size limit, writes it to the cache folder
 * and reports the new file to the listener.
 */
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One compression job: {@code Luban.compress(context, file).putGear(..).setMaxSize(..).launch(..)}.
 */
public class Luban {

    /** Gear that scales the image so that its longer side is at most 1280 pixels. */
    public static final int THIRD_GEAR = 3;

    private static final int THIRD_GEAR_LONG_SIDE = 1280;
    private static final int START_QUALITY = 90;
    private static final int QUALITY_STEP = 10;

    private final Context mContext;
    private final File mFile;
    private int mGear = THIRD_GEAR;
    private int mMaxSizeKb;

    private Luban(Context context, File file) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mFile = file;
    }

    /** Starts a job for the image {@code file}. */
    public static Luban compress(Context context, File file) {
        return new Luban(context, file);
    }

    /**
     * Sets the gear: {@link #THIRD_GEAR} (the default) limits the longer side to 1280 pixels; any
     * other gear keeps the image's pixel size.
     */
    public Luban putGear(int gear) {
        mGear = gear;
        return this;
    }

    /** Sets the largest size of the result in kilobytes; 0 (the default) sets no limit. */
    public Luban setMaxSize(int maxSizeKb) {
        mMaxSizeKb = maxSizeKb;
        return this;
    }

    /**
     * Compresses on a background thread. The listener hears onStart at once and then onSuccess or
     * onError on the main thread.
     */
    public void launch(final OnCompressListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compressNow();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final IOException | RuntimeException | OutOfMemoryError e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }, "luban-compress").start();
    }

    /** Does the work: decode, scale, encode within the size limit, write. */
    private File compressNow() throws IOException {
        String path = mFile.getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not a readable image: " + path);
        }

        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int limit = mGear == THIRD_GEAR ? THIRD_GEAR_LONG_SIDE : longSide;
        // The largest power-of-two sampling that still leaves at least the wanted size.
        int sampleSize = 1;
        while (longSide / (sampleSize * 2) >= limit) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + path);
        }
        int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLong > limit) {
            float scale = (float) limit / decodedLong;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = START_QUALITY;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        while (mMaxSizeKb > 0 && stream.size() > mMaxSizeKb * 1024 && quality > QUALITY_STEP) {
            quality -= QUALITY_STEP;
            stream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        bitmap.recycle();

        File dir = new File(mContext.getCacheDir(), "luban");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create folder " + dir);
        }
        File out = File.createTempFile("luban_", ".jpg", dir);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            stream.writeTo(fos);
        } finally {
            fos.close();
        }
        return out;
    }

    /** Decodes the image file with {@code options}, reading it through a stream of its own. */
    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        FileInputStream in = new FileInputStream(mFile);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
