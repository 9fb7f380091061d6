package com.fenroren.mozcalti.parkapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps the app in the foreground while a ticket runs, with an ongoing notification of the time
 * left. "startForeground" starts it and "stopForeground" stops it.
 */
public class ForegroundService extends Service {

    // creaNoti counts its ids up from 1, so this one is never replaced by an alarm.
    private static final int NOTIFICATION_ID = -1;

    /**
     * The started service, or null while none runs; updateTime is called on instances that are
     * not attached to a Context, so it goes through this one.
     */
    private static ForegroundService running;
    private NotificationCompat.Builder nBuilder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("startForeground".equals(intent.getAction())) {
            Intent notificationIntent = new Intent(this, MainActivityCrono.class);
            PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            nBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(useWhiteIcon ? R.drawable.icon_silhouettes : R.drawable.icon)
                    .setContentTitle("Tiempo restante del ticket")
                    .setOngoing(true)
                    .setContentIntent(pi);
            running = this;
            startForeground(NOTIFICATION_ID, nBuilder.build());
        } else if ("stopForeground".equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Shows hms in the running service's notification; does nothing while no service runs.
     */
    public void updateTime(String hms, NotificationManager notifyMgr) {
        if (running != null) {
            notifyMgr.notify(NOTIFICATION_ID, running.nBuilder.setContentText(hms).build());
        }
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
