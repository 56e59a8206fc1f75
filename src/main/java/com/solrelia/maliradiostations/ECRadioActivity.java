/*
 * Reads the station list from a raw comma-separated resource when created and shows it next to the
 * equaliser effects and the saved favourites. A tapped station is played through a MediaPlayer
 * with an Equalizer on its audio session. The chosen effect, the last played station's name and
 * icon, and the favourites all live in SharedPreferences, so they outlast the activity and other
 * components can read them. play always calls release first, so at most one player and equaliser
 * exist at a time. The statics are set in onCreate, so getNotificationManager and the shared
 * preferences are usable only after an activity has been created.
 */
package com.solrelia.maliradiostations;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * Launcher activity: shows the stations listed in res/raw/stations.txt, the sound effects and the
 * favourites, plays the chosen station and holds the statics the adapters and Xtramedia read.
 */
public class ECRadioActivity extends Activity {
    /**
     * Holds the most recently created instance; getNotificationManager dereferences it, so calling
     * that before any onCreate throws NullPointerException.
     */
    static ECRadioActivity ma;
    /**
     * The RADIO_PROFILE file: SoundE_ids holds the chosen effect position as a decimal string;
     * radionames and radioicon hold the last station passed to play that got a data source.
     */
    static SharedPreferences stationamepref;
    ArrayList<StationEntity> stations = new ArrayList<>();
    /**
     * player and equalizer are both set by play and both nulled by release, so they are null or
     * non-null together.
     */
    MediaPlayer player;
    Equalizer equalizer;
    /**
     * release and Stop leave this set, so the heart still saves the last played station after
     * stopping, and after a failed play too.
     */
    StationEntity current;
    FavAdapter favAdapter;

    static NotificationManager getNotificationManager() {
        return (NotificationManager) ma.getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ma = this;
        stationamepref = getSharedPreferences("RADIO_PROFILE", MODE_PRIVATE);
        setContentView(R.layout.activity_ecradio);
        // Each line of the data file is id,icon,name,stream.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.stations), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                // A line with fewer than four comma-separated fields throws
                // ArrayIndexOutOfBoundsException, and a non-numeric id throws
                // NumberFormatException; neither is caught here.
                String[] f = line.split(",");
                stations.add(new StationEntity(Integer.parseInt(f[0]), f[1], f[2], f[3]));
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so creation fails instead of showing a partial
            // list.
            throw new RuntimeException(e);
        }
        RecyclerView stationList = findViewById(R.id.stations);
        stationList.setLayoutManager(new LinearLayoutManager(this));
        stationList.setAdapter(new RadioAdapter(this, stations, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Keeps an unpositioned row's -1 from reaching stations.get.
                if (position != RecyclerView.NO_POSITION) {
                    play(stations.get(position));
                }
            }
        }));
        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
                stopService(new Intent(ECRadioActivity.this, Xtramedia.class));
            }
        });
        // The effects are the equaliser presets, so a row's position is its preset number.
        String[] effectNames = getResources().getStringArray(R.array.xfs_names);
        ArrayList<XfsEntity> effects = new ArrayList<>();
        for (int i = 0; i < effectNames.length; i++) {
            effects.add(new XfsEntity(i, effectNames[i], R.drawable.xfs_icon));
        }
        RecyclerView effectList = findViewById(R.id.effects);
        effectList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectList.setAdapter(new AdapterXfs(this, effects, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    // commit writes synchronously, so the next play parses the new value at once;
                    // for example, tapping row 3 stores "3" and the next play applies preset 3.
                    stationamepref.edit().putString("SoundE_ids", String.valueOf(position)).commit();
                    // With nothing playing, only the saved value changes, and play applies it
                    // later.
                    if (equalizer != null) {
                        equalizer.usePreset((short) position);
                    }
                }
            }
        }));
        favAdapter = new FavAdapter(this);
        ((ListView) findViewById(R.id.favourites)).setAdapter(favAdapter);
        showFavourites();
        findViewById(R.id.heart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored before the first station is passed to play.
                if (current != null) {
                    // Stored entry format: image~name@link#timestamp, as FavAdapter reads it.
                    getSharedPreferences(FavAdapter.MyheartPref, MODE_PRIVATE).edit().putString(String.valueOf(current.StationId),
                            current.StationIcon + "~" + current.StationName + "@" + current.SreamPath + "#" + DateFormat.getDateTimeInstance().format(new Date())).commit();
                    // The key is the station id, so hearting the same station again overwrites its
                    // entry: each station is listed once, with its newest timestamp.
                    showFavourites();
                }
            }
        });
    }

    /** Hands FavAdapter one entry for each favourite in "heartpref": the id is the key, the value the packed entry. */
    void showFavourites() {
        ArrayList<FavouriteEntity> favourites = new ArrayList<>();
        // Every key must be a numeric id, or parseInt throws.
        for (Map.Entry<String, ?> entry : getSharedPreferences(FavAdapter.MyheartPref, MODE_PRIVATE).getAll().entrySet()) {
            favourites.add(new FavouriteEntity(Integer.parseInt(entry.getKey()), (String) entry.getValue()));
        }
        favAdapter.setData(favourites);
        favAdapter.notifyDataSetChanged();
    }

    /**
     * Plays the station's stream in place of the one playing, saves its name and icon where
     * Xtramedia reads them and starts Xtramedia.
     */
    void play(StationEntity station) {
        // Releasing first keeps the previous stream from playing on under the new one.
        release();
        current = station;
        player = new MediaPlayer();
        // Priority 0 on this player's session, so the preset shapes only this stream.
        equalizer = new Equalizer(0, player.getAudioSessionId());
        equalizer.setEnabled(true);
        // With no effect chosen yet, the default "0" selects the first preset.
        equalizer.usePreset(Short.parseShort(stationamepref.getString("SoundE_ids", "0")));
        try {
            // If setDataSource throws, both objects are released and the method returns before the
            // preferences are saved or Xtramedia is started.
            player.setDataSource(station.SreamPath);
        } catch (IOException e) {
            release();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // Returns at once; the listener starts playback after buffering, so the UI thread does not
        // wait on the network.
        player.prepareAsync();
        stationamepref.edit().putString("radionames", station.StationName).putString("radioicon", station.StationIcon).commit();
        startService(new Intent(this, Xtramedia.class));
    }

    /** Releases the playing station's player and its equaliser. */
    void release() {
        // A repeated call does nothing, because player is already null.
        if (player != null) {
            player.release();
            // equalizer is non-null here, because play creates it before any early return.
            equalizer.release();
            player = null;
            equalizer = null;
        }
    }
}
