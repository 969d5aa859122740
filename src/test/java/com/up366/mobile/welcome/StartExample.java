/*
 * Starts MainVKActivity and lets it settle over 60 rounds of a 50 ms sleep and a 50 ms idle, about
 * three seconds of real time. It then renders the decor view to a PNG and prints every visible,
 * non-empty text in tree order.
 */
package com.up366.mobile.welcome;

import static com.up366.TestEnv.idle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up366.TestEnv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): the platform stand-in on a free port, the launcher activity through the
 * app's Application and manifest; saves target/start.png and prints the texts on screen.
 * mvn -o -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartExample {

    @Rule
    public final TestEnv env = new TestEnv();

    @Test
    public void start() throws Exception {
        MainVKActivity activity = Robolectric.buildActivity(MainVKActivity.class).setup().get();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            idle(50);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the w360dp-h720dp qualifier;
        // native graphics mode lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts (picture: target/start.png):");
        print(root);
    }

    private static void print(View view) {
        // A view that is not visible ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
