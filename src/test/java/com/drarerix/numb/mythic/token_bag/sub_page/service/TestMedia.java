package com.drarerix.numb.mythic.token_bag.sub_page.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.solsavio.jltx.GameRun;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The files a user has on the device, as a content provider the system picker hands out (content://test.media/NAME). */
public class TestMedia extends ContentProvider {
    public static final String AUTHORITY = "test.media";
    private static final Map<String, String> types = new HashMap<>();

    /** Makes a file with these bytes, served with this MIME type (null: none); returns its content Uri. */
    public static Uri add(String name, String type, byte[] bytes) throws IOException {
        Robolectric.setupContentProvider(TestMedia.class, AUTHORITY);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device-" + name);
        Files.write(file.toPath(), bytes);
        types.put(name, type);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
        // the content as the provider streams it (Robolectric on JDK 17 cannot close a ParcelFileDescriptor's stream)
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** The system picker that the code asked for (its intent), last one first. */
    public static Intent pickerRequest() {
        for (int i = GameRun.outside.size() - 1; i >= 0; i--) {
            Intent in = GameRun.outside.get(i);
            String a = String.valueOf(in.getAction());
            if (a.equals(MediaStore.ACTION_PICK_IMAGES) || a.equals(Intent.ACTION_GET_CONTENT) || a.equals(Intent.ACTION_OPEN_DOCUMENT)) return in;
        }
        return null;
    }

    /** The user picks this Uri (null: cancels) in the picker the activity opened. */
    public static void pick(Activity activity, Uri uri) {
        Intent request = pickerRequest();
        assertNotNull("no picker was opened; outside: " + GameRun.outside + ", on top: " + GameRun.top()
                + ", pending: " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                + ", for result: " + shadowOf(activity).peekNextStartedActivityForResult(), request);
        GameRun.outside.remove(request);
        shadowOf(activity).receiveResult(request, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
        GameRun.settle();
    }

    /** A small PNG. */
    public static byte[] png() throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return types.get(uri.getLastPathSegment());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getCacheDir(), "device-" + uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
