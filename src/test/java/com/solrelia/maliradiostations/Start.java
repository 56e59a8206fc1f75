/*
 * Runs ECRadioActivity under Robolectric as a JUnit test, gives the asynchronous image loads time
 * to land, prints the title of each laid-out station row and renders the window to a PNG.
 */
package com.solrelia.maliradiostations;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: runs ECRadioActivity with Robolectric as its host, prints the station rows it
 * shows and saves the screen to target/screen.png. Run it with: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ECRadioActivity activity = Robolectric.buildActivity(ECRadioActivity.class).setup().get();
        // Twenty rounds of a real 20 ms sleep plus looper idling give background loads time to
        // post their images before the screen is drawn.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        RecyclerView stations = activity.findViewById(R.id.stations);
        // Only rows already laid out are children, so stations beyond the visible area are not
        // printed.
        for (int i = 0; i < stations.getChildCount(); i++) {
            System.out.println("station: " + ((TextView) stations.getChildAt(i).findViewById(R.id.radioTitle)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view has its size from setup's layout pass; native graphics make the drawn
        // pixels real.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws; each run overwrites
        // the file.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
