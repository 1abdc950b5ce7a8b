// Stand-in for Google Play services (GcmListenerService): Google's push service, not rebuilt. The
// host starts the app's listener service with one push as the start intent's extras; they are
// handed to onMessageReceived, then the service stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        onMessageReceived(data.getString("from"), data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Service's abstract member: the listener is started, never bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
