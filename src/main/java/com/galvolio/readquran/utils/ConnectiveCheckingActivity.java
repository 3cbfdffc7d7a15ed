package com.galvolio.readquran.utils;

import android.content.Context;

/**
 * Connection check for a screen: getConnection and showalert run through that screen's
 * Utils.isOnline and Utils.showalert.
 */
public class ConnectiveCheckingActivity {
    private final Utils screen;

    public ConnectiveCheckingActivity(Context context) {
        screen = (Utils) context;
    }

    public boolean getConnection() {
        return screen.isOnline();
    }

    public void showalert() {
        screen.showalert();
    }
}
