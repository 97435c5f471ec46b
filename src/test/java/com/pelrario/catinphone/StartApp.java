/*
 * Resolves the package's launcher activity, runs it through setup with native graphics, and draws
 * its decor view into a bitmap saved as a PNG. It then walks the view tree and prints every
 * visible non-empty text, so the screen can be inspected without a device.
 */
package com.pelrario.catinphone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start (README): launches the manifest's launcher activity under Robolectric, saves a picture
 * of its screen as target/start-screen.png and prints the texts it shows. Not part of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The class comes from the manifest's launcher entry, so whatever activity is marked as
        // launcher is started. asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws for a zero
        // width or height, so setup must have laid out the window first.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory. FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + start.getName() + ", screen saved to target/start-screen.png; it shows:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // Walks the tree depth first, in child order, so texts are printed in layout order. Only
        // TextViews that are shown and have text are printed, each indented by two spaces; hidden
        // or empty ones print nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
