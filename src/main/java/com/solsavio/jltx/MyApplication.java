package com.solsavio.jltx;

import com.drarerix.numb.mythic.initiate.NumbApp;

/**
 * The SDK's application: its activity hooks are in place before the launcher activity is created.
 */
public class MyApplication  extends NumbApp  {
    public MyApplication() {
        super();
    }
    @Override
    public void onCreate(){
        super.onCreate();
    }
}
