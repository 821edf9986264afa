/*
 * Launches the app as the home screen would: it gets the package's launch intent, waits out the
 * splash delay on the main looper, and opens whatever screen the splash starts. It then prints
 * that screen's class and visible texts, and draws its decor view into target/screen.png.
 */
package net.fenrezo.shisheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: does the host's part of launching the app, as Android does, and no more.
 * It starts the manifest's MAIN/LAUNCHER activity, runs its main looper past the splash delay,
 * opens the screen it leads to, prints that screen's activity and texts, and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The package manager resolves the manifest's MAIN/LAUNCHER activity for this package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = AppTestBase.open(launch);
        // Moves the shadow clock 100 ms past SplashActivity.LOADING_TIME so the splash's delayed
        // step has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.LOADING_TIME + 100));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // If the splash is still working in the background, this keeps waiting in real time and
        // idling the looper until it starts another activity or finishes.
        while (next == null && !screen.isFinishing()) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        // When the splash finished without starting anything, the splash itself is printed and
        // drawn.
        if (next != null) screen = AppTestBase.open(next);
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // An invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Shows the text, or the hint in parentheses when the text is empty, or nothing when
            // both are missing.
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            if (!s.isEmpty()) System.out.println("  " + v.getClass().getSimpleName() + ": " + s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
