/*
 * Receives each scanned file with its URI, then the full path set.
 */
package com.drarerix.numb.mythic.album.mediascanner;

import android.net.Uri;

public interface ScannerListener {
    void oneComplete(String path, Uri uri);

    void allComplete(String[] paths);
}
