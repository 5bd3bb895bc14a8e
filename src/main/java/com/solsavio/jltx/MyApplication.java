package com.solsavio.jltx;

import android.app.Application;

/**
 * Adds nothing beyond the default Application lifecycle.
 */
public class MyApplication  extends Application  {
    public MyApplication() {
        super();
    }
    @Override
    public void onCreate(){
        super.onCreate();
    }
}
