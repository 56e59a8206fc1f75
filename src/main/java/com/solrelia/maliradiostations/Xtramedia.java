/*
 * Runs a foreground service that shows the current station and song in an ongoing notification.
 * Each start command reads the song title, station name and icon reference from the private
 * "RADIO_PROFILE" preferences and turns the icon reference into a drawable resource id. It then
 * posts the notification with startForeground under id 1, so a later start replaces the earlier
 * notification. On Android O and later it first registers a high-importance channel through
 * ECRadioActivity's notification manager. Tapping the notification opens ECRadioActivity, and
 * destroying the service removes the notification.
 */
package com.solrelia.maliradiostations;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class Xtramedia extends Service {
    static final String CHANNEL_ID = "default-channel-id";
    private static final CharSequence CHANNEL_NAME = "Default channel";
    /**
     * This value is read only when the channel is created, and Android ignores importance changes
     * to a channel that already exists.
     */
    public static int importance = NotificationManager.IMPORTANCE_HIGH;
    NotificationCompat.Builder builder;
    int hrs;
    int mins;
    int sec;
    String hours;
    String minutes;
    String gmtTime;
    NotificationChannel mChannel = null;
    DateFormat sdf = DateFormat.getTimeInstance();
    String txt = "Now Playing: ";
    Calendar calendar = Calendar.getInstance();
    SharedPreferences stationamepreferences;

    /**
     * Records the hour, minute and second from the calendar created with this instance, so the
     * values reflect when the service object was built.
     */
    public Xtramedia() {
        hrs = calendar.get(Calendar.HOUR_OF_DAY);
        mins = calendar.get(Calendar.MINUTE);
        sec = calendar.get(Calendar.SECOND);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id is already registered does not make a duplicate, so
            // repeating this on every start command is harmless.
            ECRadioActivity.getNotificationManager().createNotificationChannel(mChannel);
        }
        DateFormat df = DateFormat.getDateTimeInstance();
        String time = df.format(new Date());
        String app_name = this.getApplicationContext().getResources().getString(R.string.app_name);
        stationamepreferences = this.getApplicationContext().getSharedPreferences("RADIO_PROFILE", MODE_PRIVATE);
        String songtitle = stationamepreferences.getString("songtitle", "");
        String radionames = stationamepreferences.getString("radionames", "");
        String resName = stationamepreferences.getString("radioicon", "");
        int resID;
        // setSmallIcon needs a resource id, so a web icon cannot be used here and the launcher
        // icon takes its place.
        if (resName.contains("http")) {
            resID = R.mipmap.ic_launcher;
        }else {
            // Strip the path and extension to get the drawable resource name
            String resString = resName.replaceAll("res/drawable/","");
            String repPNG = resString.replace(".png", "");
            String repJPG = repPNG.replace(".jpg", "");
            // The same path stripping as in RadioAdapter applies: "res/drawable/radio_one.png" is
            // looked up as "radio_one". A name with no matching drawable gives 0, and an empty
            // preference reaches the same launcher fallback.
            resID = this.getResources().getIdentifier(repJPG, "drawable", this.getPackageName());
            if (resID == 0) {
                resID = R.mipmap.ic_launcher;
            }
        }

        Intent notificationIntent = new Intent(this.getApplicationContext(), ECRadioActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and its extras are updated instead of a new one being made.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, a notification must name a registered channel or it is not shown.
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setContentIntent(pi)
                    .setDefaults(0)
                    .setNumber(0)
                    .setChannelId(CHANNEL_ID)
                    .setSmallIcon(resID)
                    .setTicker(app_name)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle("Playing: " + songtitle)
                    .setContentText(radionames);

            Notification notification = builder.getNotification();
            // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
            // action.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // The fixed id 1 means every start command updates the same foreground notification.
            this.startForeground(1, notification);
        } else {
            builder = new NotificationCompat.Builder(this);
            builder.setContentIntent(pi)
                    .setSmallIcon(resID)
                    .setTicker(app_name)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle("Playing: " + songtitle)
                    .setContentText(radionames);

            Notification notification= builder.getNotification();
            notification.flags|= Notification.FLAG_NO_CLEAR;
            this.startForeground(1, notification);
        }


        // START_STICKY asks the system to recreate the service after it is killed. The restart may
        // call onStartCommand with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to this service and can only start it.
        return null;
    }

    @Override
    public void onDestroy() {
        // Passing true removes the foreground notification along with the foreground state.
        this.stopForeground(true);
    }
}
