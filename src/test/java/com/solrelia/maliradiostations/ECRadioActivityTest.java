/*
 * Robolectric tests that drive ECRadioActivity through its views: the station list read from the
 * data file, playing and stopping, the Xtramedia notification, favourites and sound effects. Every
 * test gets a fresh activity from the field initializer. Streams are registered with
 * ShadowMediaPlayer before a tap, so that preparation completes when the main looper idles. The
 * helpers bind or locate rows, wait for asynchronous image loads, and compare bitmaps by their
 * centre pixel. The tests that rebuild the activity check what persists in SharedPreferences.
 */
package com.solrelia.maliradiostations;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

/**
 * Native graphics give decoded bitmaps real pixels, which the centre-pixel comparisons need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ECRadioActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test starts from a freshly created and
     * resumed activity.
     */
    ECRadioActivity activity = Robolectric.buildActivity(ECRadioActivity.class).setup().get();

    RadioAdapter.ViewHolder stationRow(int position) {
        RecyclerView list = activity.findViewById(R.id.stations);
        // Creates and binds a detached holder with view type 0, so any position can be checked
        // whether or not it is laid out; such a holder has no adapter position.
        RadioAdapter.ViewHolder holder = (RadioAdapter.ViewHolder) list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** Picasso decodes on its own threads and posts to the main looper after a short delay. */
    static void awaitImage(ImageView view) throws InterruptedException {
        // At most 100 rounds: the sleep gives the loader's own threads time to decode, and idleFor
        // runs the delayed post that sets the drawable.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull(view.getDrawable());
    }

    static int centre(Bitmap bitmap) {
        // A single pixel tells the expected images apart without requiring both bitmaps to be the
        // same size.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int centre(ImageView view) {
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** Taps the laid-out row, after registering its stream with Robolectric's MediaPlayer. */
    void tapStation(int position) {
        // MediaInfo(60000, 0) gives a 60-second stream with no preparation delay, so idling the
        // looper runs onPrepared and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.stations.get(position).SreamPath), new MediaInfo(60000, 0));
        ((RecyclerView) activity.findViewById(R.id.stations)).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startShowsStationsOfTheDataFile() throws Exception {
        // Four lines in the data file are expected; row 0 has a bundled drawable, while row 3's
        // tag of 0 shows that its icon names no resource and the launcher icon is drawn instead.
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

    @Test
    public void tapPlaysStationSavesItAndStartsXtramedia() {
        // A detached row's click has no position, so no player may be created.
        stationRow(0).itemView.performClick();
        assertNull(activity.player);
        // Makes setDataSource throw for station 2, so the tap must leave no player and start no
        // service.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity.stations.get(2).SreamPath), new IOException("unreachable"));
        ((RecyclerView) activity.findViewById(R.id.stations)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(activity.player);
        assertNull(shadowOf(activity).getNextStartedService());
        tapStation(0);
        MediaPlayer first = activity.player;
        tapStation(1);
        // Switching stations must release the first player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        StationEntity station = activity.stations.get(1);
        assertEquals(DataSource.toDataSource(station.SreamPath), shadowOf(activity.player).getDataSource());
        // STARTED shows that the prepared listener ran while the looper idled.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.player).getState());
        assertEquals(station.StationName, ECRadioActivity.stationamepref.getString("radionames", ""));
        assertEquals(station.StationIcon, ECRadioActivity.stationamepref.getString("radioicon", ""));
        assertEquals(Xtramedia.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stopEndsPlayerAndXtramedia() {
        tapStation(0);
        MediaPlayer player = activity.player;
        activity.findViewById(R.id.stop).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(Xtramedia.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Stores a station the way play does, runs onStartCommand directly and returns the foreground
     * notification it posted.
     */
    Notification startXtramedia(ServiceController<Xtramedia> service, String icon) {
        ECRadioActivity.stationamepref.edit().putString("radionames", "Radio Klédu").putString("radioicon", icon).commit();
        return shadowOf(service.startCommand(0, 1).get()).getLastForegroundNotification();
    }

    @Test
    public void xtramediaPostsNowPlayingUntilDestroyed() {
        ServiceController<Xtramedia> service = Robolectric.buildService(Xtramedia.class).create();
        Notification notification = startXtramedia(service, "res/drawable/kledu.png");
        assertEquals("Playing: ", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Radio Klédu", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.kledu, notification.getSmallIcon().getResId());
        assertEquals(ECRadioActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // A URL names no drawable, so the small icon is expected to fall back to the launcher
        // icon.
        assertEquals(R.mipmap.ic_launcher, startXtramedia(service, "http://example.org/k.png").getSmallIcon().getResId());
        ShadowService shadow = shadowOf(service.get());
        service.destroy();
        assertTrue(shadow.isForegroundStopped());
        // getNotificationManager works here because the field initializer already created an
        // activity and set the static.
        assertTrue(shadowOf(ECRadioActivity.getNotificationManager()).getAllNotifications().isEmpty());
    }

    SharedPreferences hearts() {
        return activity.getSharedPreferences(FavAdapter.MyheartPref, 0);
    }

    void favourite(int position) {
        tapStation(position);
        activity.findViewById(R.id.heart).performClick();
    }

    ListView favourites() {
        ListView list = (ListView) activity.findViewById(R.id.favourites);
        // Makes the ListView create its child rows, so getChildAt can see them.
        shadowOf(list).populateItems();
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Matches rows by name rather than position, since getAll gives favourites in no fixed order.
     */
    View favouriteRow(StationEntity station) {
        ListView list = favourites();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.stationname).equals(station.StationName)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(station.StationName + " is not listed");
    }

    @Test
    public void heartSavesThePlayingStationAndListsIt() {
        // current is still null, so the heart must store nothing.
        activity.findViewById(R.id.heart).performClick();
        assertTrue(hearts().getAll().isEmpty());
        favourite(2);
        StationEntity station = activity.stations.get(2);
        String entry = hearts().getString(String.valueOf(station.StationId), "");
        // The timestamp can't be predicted, so only the part before it is compared exactly.
        assertTrue(entry, entry.startsWith(station.StationIcon + "~" + station.StationName + "@" + station.SreamPath + "#"));
        View row = favouriteRow(station);
        assertEquals(station.SreamPath, text(row, R.id.streamlink));
        assertEquals(entry.substring(entry.indexOf('#') + 1), text(row, R.id.timestamp));
        assertEquals(1, favourites().getCount());
    }

    @Test
    public void removefavDropsOneFavouriteForGood() {
        favourite(0);
        favourite(1);
        favouriteRow(activity.stations.get(0)).findViewById(R.id.removefav).performClick();
        assertEquals(1, favourites().getCount());
        assertFalse(hearts().contains(String.valueOf(activity.stations.get(0).StationId)));
        // A rebuilt activity rereads heartpref, which proves the removal was written to storage
        // and not only dropped from the adapter.
        activity = Robolectric.buildActivity(ECRadioActivity.class).setup().get();
        assertEquals(1, favourites().getCount());
        favouriteRow(activity.stations.get(1));
    }

    @Test
    public void playfavPlaysTheFavourite() {
        favourite(0);
        favourite(1);
        StationEntity station = activity.stations.get(0);
        favouriteRow(station).findViewById(R.id.playfav).performClick();
        // Lets work posted by the playfav click finish before the player is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(station.SreamPath), shadowOf(activity.player).getDataSource());
        assertEquals(station.StationName, ECRadioActivity.stationamepref.getString("radionames", ""));
    }

    View effectRow(int position) {
        // Idling lets the horizontal list lay out its rows, so findViewHolderForAdapterPosition
        // can return them.
        shadowOf(getMainLooper()).idle();
        return ((RecyclerView) activity.findViewById(R.id.effects)).findViewHolderForAdapterPosition(position).itemView;
    }

    int background(int position) {
        return ((ColorDrawable) effectRow(position).getBackground()).getColor();
    }

    @Test
    public void tappedEffectIsHighlightedAndRemembered() {
        // With nothing saved, position 0 is highlighted, matching the default "0" that play uses.
        int chosen = activity.getResources().getColor(R.color.cc28);
        int other = activity.getResources().getColor(R.color.xfs);
        assertEquals(chosen, background(0));
        assertEquals(other, background(1));
        effectRow(3).performClick();
        assertEquals(chosen, background(3));
        assertEquals(other, background(0));
        assertEquals("3", ECRadioActivity.stationamepref.getString("SoundE_ids", ""));
        // A rebuilt activity must restore the highlight from SoundE_ids.
        activity = Robolectric.buildActivity(ECRadioActivity.class).setup().get();
        assertEquals(chosen, background(3));
        assertEquals(other, background(0));
    }

    @Test
    public void effectIsAppliedToThePlayingStation() {
        // Chosen before playing, the effect reaches the new equaliser through the saved key;
        // chosen while playing, it goes straight to the live equaliser.
        effectRow(3).performClick();
        tapStation(0);
        assertEquals(3, activity.equalizer.getCurrentPreset());
        effectRow(2).performClick();
        assertEquals(2, activity.equalizer.getCurrentPreset());
    }
}
