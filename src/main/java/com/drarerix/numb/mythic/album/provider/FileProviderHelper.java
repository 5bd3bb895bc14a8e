/*
 * Turns a file into a content URI through androidx FileProvider, under an authority built from the
 * app's package name.
 */
package com.drarerix.numb.mythic.album.provider;

import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.drarerix.numb.mythic.album.global.AlbumAppGlobals;

import java.io.File;

public class FileProviderHelper {
    public static Uri getFormFileUri(File file) {
        return getFormFileUriByAndroidN(file);
    }

    private static Uri getFormFileUriByAndroidN(File file) {
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // rejects it.
        String authority = AlbumAppGlobals.getContext().getApplicationInfo().packageName+".com.blankj.utilcode.util.Utils.FileProvider4UtilCode";
        Log.d("getFormFile", "authority: " + authority);
        return FileProvider.getUriForFile(AlbumAppGlobals.getContext(), authority, file);
    }

    private static Uri getFormFileUriByNormal(File file) {
        return Uri.fromFile(file);
    }
}
