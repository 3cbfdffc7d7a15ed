/*
 * Initializes ElephantLib with this Application and an app key when the app's process creates its
 * Application.
 */
package com.galvolio.readquran;

import android.app.Application;

import com.elephant.data.ElephantLib;

public class ElephantApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        ElephantLib.init(this, "YOUR_ELEPHANT_APP_KEY");
    }
}
