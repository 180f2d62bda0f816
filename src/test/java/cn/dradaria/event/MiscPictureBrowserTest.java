/*
 * Opens PictureBrowserActivity on PNG files written to the cache directory, on a 360 x 640 dp
 * xxhdpi screen, with native graphics so the bitmaps are really encoded and decoded. browse checks
 * that the file named in the "source_picture" extra is shown at full size, that the image view
 * measures 500 x 600 px, and that its image matrix fits the picture whole and centred. doubleTap
 * and touch feed it raw touch events, and scaleOf reads the zoom back from the matrix.
 */
package cn.dradaria.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.dradaria.calendar.preset.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MiscPictureBrowserTest {

    @Test
    public void showsThePictureWholeInTheUntitledWindowAndDoubleTapZooms() throws Exception {
        // A tall picture fits the 600 px height, centred across; the window has no title bar.
        ImageView image = browse(400, 800, 0.75f, new RectF(100, 0, 400, 600));
        assertNull(((PictureBrowserActivity) image.getContext()).getActionBar());

        // A wide picture fits the 500 px width, centred from top to bottom.
        image = browse(1000, 300, 0.5f, new RectF(0, 225, 500, 375));
        long t = SystemClock.uptimeMillis();
        doubleTap(image, t);
        // The double tap takes the scale from the fitted 0.5 to 2.5, five times the fit, and the
        // next double tap returns it to the fit.
        assertEquals(2.5f, scaleOf(image), 0.001f);
        // This double tap starts 800 ms after the last up of the first one, so it is not joined to
        // it and counts as a new double tap.
        doubleTap(image, t + 1000);
        assertEquals(0.5f, scaleOf(image), 0.001f);
    }

    /** Opens the browser on a width x height picture and checks its fit in the image view. */
    private static ImageView browse(int width, int height, float scale, RectF shown) throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBrowserActivity.class)
                .putExtra("source_picture", png.getAbsolutePath());
        PictureBrowserActivity activity =
                Robolectric.buildActivity(PictureBrowserActivity.class, intent).setup().get();

        ImageView image = (ImageView) activity.findViewById(R.id.pic_browser);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        // The picture lands whole inside the image view, which gets the whole 500 x 600 window.
        assertEquals(500, image.getWidth());
        assertEquals(600, image.getHeight());
        assertEquals(scale, scaleOf(image), 0.001f);
        RectF rect = new RectF(0, 0, width, height);
        // Mapping the picture's own bounds through the image matrix gives where the picture lands
        // in view pixels, which must equal the expected rectangle exactly.
        image.getImageMatrix().mapRect(rect);
        assertEquals(shown, rect);
        return image;
    }

    private static void doubleTap(ImageView image, long t) {
        touch(image, t, MotionEvent.ACTION_DOWN);
        touch(image, t + 50, MotionEvent.ACTION_UP);
        // The second down comes 150 ms after the first, within the usual double-tap timeout, and
        // all four events go to the same point (100, 100).
        touch(image, t + 150, MotionEvent.ACTION_DOWN);
        touch(image, t + 200, MotionEvent.ACTION_UP);
    }

    private static void touch(ImageView image, long time, int action) {
        MotionEvent e = MotionEvent.obtain(time, time, action, 100f, 100f, 0);
        image.dispatchTouchEvent(e);
        // Recycling returns the event to the MotionEvent pool once the view has handled it.
        e.recycle();
    }

    private static float scaleOf(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Only the X scale is read; the fitted and zoomed matrices scale both axes equally, as the
        // mapped rectangles in browse show, so this one value stands for the zoom.
        return values[Matrix.MSCALE_X];
    }
}
