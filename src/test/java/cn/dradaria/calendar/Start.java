/*
 * Launches one activity of the app on a simulated phone, draws its window off screen and reports
 * what it shows. System properties choose the activity and an optional extra, and the activity
 * runs through its full start-up. The main looper is then drained so posted work finishes. Only
 * after that is the window measured and laid out. The same laid-out tree is then printed as its
 * visible texts and drawn into a PNG, so the printed texts match the saved image.
 */
package cn.dradaria.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric: the launcher activity, or the one named by -Dstart.activity,
 * with the extra -Dstart.extra gives (name: a boolean; name=a,b: a string list), prints the texts
 * on screen and writes target/start.png.
 * Run: mvn -B test -Dtest=Start [-Dstart.activity=...] [-Dstart.extra=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A 1080x1920 phone at density 3, the screen the month views' pixel sizes are made for.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // Called before the clock is set and the activity is built, so whatever it registers is in
        // place when the activity starts.
        StandIns.register();
        // The host's clock starts in 1970; a phone has the real time.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        // A value still of the form ${...} counts as unset, so an unfilled build placeholder falls
        // back to the launcher activity.
        if (name.isEmpty() || name.startsWith("${")) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent().setClassName(context, name);
        }
        String extra = System.getProperty("start.extra", "");
        if (extra.contains("=")) {
            // Split with limit 2, so only the first = separates name from value: "k=a=b,c" gives
            // name k and the list [a=b, c].
            String[] pair = extra.split("=", 2);
            intent.putStringArrayListExtra(pair[0], new ArrayList<>(Arrays.asList(pair[1].split(","))));
        } else if (!extra.isEmpty() && !extra.startsWith("${")) {
            intent.putExtra(extra, true);
        }
        // The class is taken from the intent's component, and asSubclass throws if that class is
        // not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Activity activity = controller.setup().get();
        // Drains the work the activity posted during start-up before the tree is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Measured and laid out again at exactly the bitmap's size, so the drawing fills the whole
        // image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + activity.getClass().getName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening the stream fails if that
        // directory holds no target folder.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE is skipped with all
     * its children, and empty texts are not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
