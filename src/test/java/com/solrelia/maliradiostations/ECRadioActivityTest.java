package com.solrelia.maliradiostations;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ECRadioActivityTest {
    ECRadioActivity activity = Robolectric.buildActivity(ECRadioActivity.class).setup().get();

    RadioAdapter.ViewHolder stationRow(int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.stations);
        RadioAdapter.ViewHolder holder = (RadioAdapter.ViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** Picasso decodes on its own threads and posts to the main looper after a short delay. */
    static void awaitImage(ImageView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull(view.getDrawable());
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int centre(ImageView view) {
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void startShowsStationsOfTheDataFile() throws Exception {
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.stations)).getAdapter().getItemCount());
        RadioAdapter.ViewHolder bundled = stationRow(0);
        assertEquals("ORTM Chaîne Nationale", bundled.textView.getText().toString());
        assertEquals(R.drawable.ortm, bundled.coverImageView.getTag());
        RadioAdapter.ViewHolder missing = stationRow(3);
        assertEquals("Radio Kayira", missing.textView.getText().toString());
        assertEquals(0, missing.coverImageView.getTag());
        awaitImage(bundled.coverImageView);
        awaitImage(missing.coverImageView);
        assertEquals(centre(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ortm)), centre(bundled.coverImageView));
        assertEquals(centre(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher)), centre(missing.coverImageView));
    }
}
