/*
 * Checks NtModule.savePhoto through what Robolectric records: a small PNG is written to the cache
 * and saved through the bridge. The test then reads the last MediaStore insert and the last
 * broadcast intent.
 */
package com.solsavio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.solsavio.jltx.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The game's savePhoto puts a picture in the gallery and has it scanned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the picture is decoded as on a device
public class PhotoTest {
    @Test
    public void savedPhotoGoesToTheGalleryAndIsScanned() throws Exception {
        Activity game = GameRun.launch().get();
        File shot = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // An actual 8 by 8 PNG, so that the native graphics mode can decode it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NtModule.savePhoto(shot.getPath());
        ShadowContentResolver resolver = shadowOf(game.getContentResolver());
        // Only the last insert is read, and its display name is the file name without its
        // extension.
        ContentValues image = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1).getContentValues();
        assertEquals("shot", image.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scan broadcast carries the plain file path as its data, the same path that was
        // passed to savePhoto.
        assertEquals(shot.getPath(), scan.getDataString());
    }
}
