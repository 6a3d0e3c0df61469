/*
 * Runs a one-second countdown inside a started service and publishes its progress. onCreate takes
 * the length from the app controller's stored timer count when isOtpMode is true, and from
 * AppState.timeoutMillis otherwise, then creates and starts the timer. Every tick broadcasts the
 * remaining milliseconds under the "countdown" extra of a fixed action. It also writes the same
 * value back through setTimerCount, the setter paired with the getter that onCreate reads.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.ralnedor.gpsmessenger.AdminMenu;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.model.DivisionInfo;

import java.util.concurrent.TimeUnit;

public class CountdownService extends Service {

    private Context context;
    Intent broadcastIntent = new Intent("com.ralnedor.gpsmessenger.helpers.countdown_br");
    CountDownTimer timer = null;
    private boolean finished = false;
    private long remainingMillis = 0L;
    private AppController appController;
    private boolean otpMode;
    private long durationMillis = 0L;
    private static String secretKey = "88d3094ecb3cfaf55857031cc13f6f4d";
    private static String secretSalt = "vSlmbvjIHS";
    /**
     * Concatenates the decrypt result of the two static strings with DivisionInfo.buildKey(), and
     * recomputes it on every call.
     */
    public static String buildKey() {
        return (AdminMenu.decrypt(secretKey, secretSalt) + DivisionInfo.buildKey());
    }

    public CountdownService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appController = AppController.getInstance();
        context = this;
        otpMode = appController.isOtpMode(this);
        if (otpMode) {
            durationMillis = appController.getTimerCount(context);
        } else {
            durationMillis = AppState.timeoutMillis;
        }

        Log.i("BroadcastService", "Starting timer...");
        timer = new CountDownTimer(durationMillis, 1000){
            @Override
            public void onFinish() {
                Log.i("BroadcastService", "Timer finished");
                finished = true;

            }
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,999 ms remaining logs 59 seconds.
                Log.i("BroadcastService", "Countdown seconds remaining: " + millisUntilFinished /1000);
                broadcastIntent.putExtra("countdown", millisUntilFinished);
                sendBroadcast(broadcastIntent);
                remainingMillis = millisUntilFinished;
                appController.setTimerCount(context, millisUntilFinished);
            }
        };

        // On a fresh instance finished is false but remainingMillis is still 0, so this condition
        // holds and the timer always starts during creation.
        if(finished || remainingMillis <=1) {
            timer.start();
        }

    }

    public static String formatDuration(long duration) {
        // Splits milliseconds into whole minutes and leftover seconds: 125000 ms gives 2 minutes
        // and 125 - 120 = 5 seconds, printed as "2 min, 5 sec".
        return String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        Log.i("BroadcastService", "Timer cancelled");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
