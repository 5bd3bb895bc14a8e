/*
 * Hosts the Unity player as the whole content view of an activity without a title bar. It forwards
 * lifecycle calls, memory warnings, focus changes and input events to the player. onCreate passes
 * the intent's "unity" command line through updateUnityCommandLineArguments, builds a
 * UnityPlayerEx and then calls Numb.init(). Permission results go on to NtModule. A photo-pick
 * result with RC_CHOOSE_PHOTO is turned into a file path and sent to the Unity object "GameInit".
 */
package com.solsavio.jltx;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.solsavio.NtModule;
import com.drarerix.numb.mythic.initiate.Numb;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;
    /**
     * Request code to use when starting the photo picker, so that onActivityResult recognises the
     * result.
     */
    public static final int RC_CHOOSE_PHOTO = 2019;
    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Must come before setContentView below, because a window feature cannot be requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The processed arguments are written back into the intent before the player is created.
        String cmdLine = this.updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        mUnityPlayer = new UnityPlayerEx(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        Log.e("Unity","Unity onCreate");
        // Runs on every onCreate, so it runs again whenever the activity is recreated.
        Numb.init();
    }

    // Quit Unity
    @Override protected void onDestroy ()
    {
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical level while running is forwarded as low memory; other trim levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) // 15
            mUnityPlayer.lowMemory();
    }

    // Configuration changes. If Android:configChanges in the AndroidManifest.xml
    // is set to changes that the app itself handles then this is called, otherwise the app
    // is restarted.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        // The super call and the player update run as one runnable. When already on the UI thread,
        // runOnUiThread runs it at once.
        runOnUiThread(() -> {
            super.onConfigurationChanged(newConfig);
            mUnityPlayer.configurationChanged(newConfig);
        });
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events go straight to the player here; other key events take the
        // normal dispatch path.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Key, touch and generic motion events are all handed to the player, and its return value
        // decides whether the event counts as handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Hook for subclasses to change the Unity command line. Here it is returned unchanged, and it
     * can be null when the intent has no "unity" extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }
    @Override protected void onNewIntent(Intent intent)
    {
        // Only replaces the stored intent so that later getIntent() calls see the new one; the
        // player is not told.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
        // Forwarded after the platform handling, so NtModule's static handler gets every
        // permission result.
        NtModule.onRequestPermissionsResult(i, strings, ints);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case RC_CHOOSE_PHOTO:
                // Starts empty and stays empty when the pick is cancelled or the lookup fails.
                // Unity therefore always gets onPhotoSelected, with "" meaning no path.
                String ABSpath = "";
                if (resultCode == Activity.RESULT_OK) {
                    try {
                    Uri uri = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // Queries the DATA column of the returned URI, and try-with-resources closes
                    // the cursor. A null intent, URI or cursor ends in the catch below.
                    try (Cursor cursor = getContentResolver().query(uri,proj,null,null, null)) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(proj[0]);
                        ABSpath = cursor.getString(index);
                    }
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                UnityPlayer.UnitySendMessage("GameInit", "onPhotoSelected",ABSpath);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The player is resumed, marked focused and started here in onStart, before onResume, and
        // onStop stops it.
        mUnityPlayer.resume();
        mUnityPlayer.windowFocusChanged(true);
        mUnityPlayer.start();

    }
    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
