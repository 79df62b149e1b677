package com.ixvetor.callernameannouncer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Started once, on the first run (startActivity); its work is not in this repository
public class TimeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
