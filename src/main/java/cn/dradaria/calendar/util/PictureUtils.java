/*
 * Loads an image file from a filesystem path into one full-size Bitmap, with the stream closed on
 * every path.
 */
package cn.dradaria.calendar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Picture helpers for the event picture browser.
 */
public class PictureUtils {

    /**
     * Decodes the image file at the given path at full size; null when the file cannot be read
     * or is no image.
     */
    public static Bitmap getBitmapByPath(String path) {
        // A missing path throws FileNotFoundException, which is an IOException, so it ends in the
        // catch and yields null.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
