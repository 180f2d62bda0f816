package cn.dradaria.event;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiscPictureBrowserTest {

    @Test
    public void showsThePictureScaledToFitAndDoubleTapZooms() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBrowserActivity.class)
                .putExtra("source_picture", png.getAbsolutePath());
        PictureBrowserActivity activity =
                Robolectric.buildActivity(PictureBrowserActivity.class, intent).setup().get();

        ImageView image = (ImageView) activity.findViewById(R.id.pic_browser);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(1000, shown.getWidth());
        assertEquals(300, shown.getHeight());
        // The 500 x 600 window fits a 1000 px wide picture at half size.
        assertEquals(0.5f, scaleOf(image), 0.001f);

        long t = SystemClock.uptimeMillis();
        touch(image, t, MotionEvent.ACTION_DOWN);
        touch(image, t + 50, MotionEvent.ACTION_UP);
        touch(image, t + 150, MotionEvent.ACTION_DOWN);
        assertEquals(2.5f, scaleOf(image), 0.001f);
    }

    private static void touch(ImageView image, long time, int action) {
        MotionEvent e = MotionEvent.obtain(time, time, action, 100f, 100f, 0);
        image.dispatchTouchEvent(e);
        e.recycle();
    }

    private static float scaleOf(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
