/*
 * Shows the main screen without a device: main runs this class's single test through JUnit so
 * RobolectricTestRunner provides the Android environment, and the test builds MainActivity, prints
 * its text fields and draws it into a PNG. NATIVE graphics mode makes drawing produce real pixels.
 */
package com.norrario.mathias.rtcalc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (README): opens MainActivity in Robolectric, prints the screen's fields and
 * saves a picture of it as target/main-screen.png. Not a test: surefire's patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainScreen {

    public static void main(String[] args) {
        // Going through JUnitCore rather than calling start directly is what lets the runner set
        // up Robolectric; the exit status is 0 only when the test passed.
        Result result = JUnitCore.runClasses(StartMainScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-looper work due within 100 ms, so delayed UI updates are in place before
        // printing and drawing.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View root = activity.getWindow().getDecorView();
        print(root);
        // Ends drawable state animations so the picture shows final states.
        root.jumpDrawablesToCurrentState();
        // The bitmap takes the decor view's laid-out size, which setup's visible step provides.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist, as
        // FileOutputStream does not create it.
        File file = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved as " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk printing each TextView that has an id as entry name and text; views without
     * an id are not printed, but their children are still visited.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
