package com.dalvivo.user;

import android.app.Application;

import com.dalvivo.user.comm.HttpUtil_Common;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The server address is read from storage from here on.
        HttpUtil_Common.init(this);
    }
}
