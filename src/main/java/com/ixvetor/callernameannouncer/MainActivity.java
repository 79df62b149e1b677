package com.ixvetor.callernameannouncer;

import android.app.Activity;
import android.os.Bundle;

// Opened by the start button; the screens behind it are not in this repository
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
    }
}
