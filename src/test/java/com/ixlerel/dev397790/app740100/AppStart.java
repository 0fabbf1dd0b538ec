/*
 * Starts the activity named by the package's launch intent and runs it through setup. It lays the
 * window out on a 480 by 800 pixel screen, prints every non-empty visible text and saves a drawing
 * of the window as a PNG. The activity is then torn down. Native graphics mode makes the drawing
 * render real pixels.
 */
package com.ixlerel.dev397790.app740100;

import android.app.Activity;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Host-side starter, not a test: boots the app under Robolectric, starts the manifest's launcher
 * activity, prints the texts on its screen and writes target/screenshot.png.
 * Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is known only by name from the manifest, hence the unchecked cast.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>)
                Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).setup();
        View root = controller.get().getWindow().getDecorView();
        // EXACTLY specs force the window to the bitmap's size, so the drawing fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder is missing.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
        // Runs the rest of the lifecycle so the activity releases what it started.
        controller.pause().stop().destroy();
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone hides its whole subtree, so none of its children are
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
