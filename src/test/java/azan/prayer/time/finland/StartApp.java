/*
 * Builds the launch screen, flushes pending main-looper work and prints the visible text
 * depth-first. It then lays the window out at a fixed width and draws it into a bitmap. If a
 * dialog is showing, it is printed, the picture behind it is dimmed, and the dialog is drawn into
 * the same bitmap before compression.
 */
package azan.prayer.time.finland;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity as the launcher does, prints the text the
 * screen shows and writes a PNG of it to target/start.png. Not a test of a job:
 * the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Idling runs whatever was posted during creation, so it is on screen before the window is
        // printed or drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(screen);
        // Width is exactly WIDTH while height is capped at 1600, so the bitmap is as tall as the
        // content measures, up to that cap.
        layout(screen, 1600);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, screen.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("== dialog over it");
            print(window);
            // Black at alpha 100 of 255 over the whole canvas darkens the activity behind the
            // dialog by about 39 percent.
            canvas.drawARGB(100, 0, 0, 0);
            // The dialog is measured with the bitmap's height as its limit and drawn from the
            // top-left corner.
            layout(window, bitmap.getHeight());
            window.draw(canvas);
        }
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    private static final int WIDTH = 480;

    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static void print(View view) {
        // A hidden view returns before its children are visited, so a GONE or INVISIBLE parent
        // skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
