/*
 * The activity goes through Robolectric's full setup, so the list is filled and the window laid
 * out before anything is read. NATIVE graphics mode gives the drawing real pixels.
 */
package com.quariren.getoriginalapk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: runs MainActivity in Robolectric, prints a line for each row the list
 * shows and saves the window as target/start.png. Run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView_apps);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built fresh from the adapter, so every item is printed, including ones
            // scrolled off screen.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(text(row, R.id.txt_apkName) + " | " + text(row, R.id.txt_numPermission)
                    + " | " + text(row, R.id.txt_size) + " | " + text(row, R.id.txt_lastUpdate));
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup has given it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and since PNG is lossless, the quality of
        // 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
