/*
 * Drives the SDK's album picker under Robolectric against a fake MediaStore. file() writes rows
 * into MediaStoreProvider's two static lists, which the provider serves to the album's queries.
 * start() registers the provider, grants media permissions, signs a player up and opens the
 * service screen. Each test then launches an Album request from that screen's fragment and checks
 * the grid, the Done label, toasts and the collected results. The helpers look views up afresh
 * through Screens on every call. Each completed pick appends one list to results.
 */
package com.drarerix.numb.mythic.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.album.bean.AlbumFile;
import com.drarerix.numb.mythic.album.ui.AlbumFolderFragment;
import com.drarerix.numb.mythic.album.ui.AlbumFragment;
import com.drarerix.numb.mythic.album.ui.AlbumPanel;
import com.drarerix.numb.mythic.album.ui.AlbumPreviewFragment;
import com.drarerix.numb.mythic.album.ui.AlbumSimpleVideoPreviewFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.Screens;
import com.drarerix.numb.mythic.token_bag.sub_page.service.ServiceV2Fragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.TestMedia;
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment;
import com.solsavio.jltx.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jzvd.Jzvd;

/** The album over the device's MediaStore: single and multiple images, preview, folders, videos. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /** The device's media as MediaStore answers it: one row a file, the columns the query names. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that file() and the tests can fill them before any provider instance exists;
         * they outlive each test, so start() clears them.
         */
        public static final List<Map<String, Object>> images = new ArrayList<>(), videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection, and selection, args and sort are ignored, so
            // rows come back in insertion order whatever sort is asked.
            MatrixCursor c = new MatrixCursor(projection);
            // A URI whose path contains /video/ reads the videos list, and any other URI reads the
            // images list.
            for (Map<String, Object> row : uri.getPath().contains("/video/") ? videos : images) {
                Object[] values = new Object[projection.length];
                // A projected column missing from the row leaves null in that cell.
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                c.addRow(values);
            }
            return c;
        }

        /**
         * Only query is served; type, insert, delete and update answer null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * The service activity from start(), which hosts every album page and fragment the helpers
     * search.
     */
    private Activity service;
    /**
     * Each successful pick appends its file list here; the tests read the first entry.
     */
    private final List<List<AlbumFile>> results = new ArrayList<>();

    /** Puts a file with these bytes among the device's media: its row in into, the file in the folder bucket. */
    public static String file(String bucket, String name, String mime, long added, List<Map<String, Object>> into, byte[] bytes) throws Exception {
        // on the storage of the application the SDK holds
        File dir = new File(com.drarerix.numb.mythic.initiate.Numb.getContext().getExternalFilesDir(null), bucket);
        // Returns false when the folder already exists, which is harmless, since Files.write only
        // needs the folder to be present; several files can share one bucket.
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        Map<String, Object> row = new HashMap<>();
        // DATA holds the absolute path that the album reports back as getPath, which is what the
        // tests compare against.
        row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucket);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Higher DATE_ADDED shows first: in singleImageAlbumPicksOne, 200 comes before 100.
        row.put(MediaStore.MediaColumns.DATE_ADDED, added);
        row.put(MediaStore.Images.ImageColumns.LATITUDE, 0f);
        row.put(MediaStore.Images.ImageColumns.LONGITUDE, 0f);
        row.put(MediaStore.MediaColumns.SIZE, f.length());
        // Every row, images included, gets a 3000 duration, so image rows simply carry an extra
        // column.
        row.put(MediaStore.Video.VideoColumns.DURATION, 3000L);
        into.add(row);
        // Callers keep this path to compare it with shownPaths and with results.
        return f.getAbsolutePath();
    }

    @Before
    public void start() throws Exception {
        // The static lists may hold rows from an earlier test, so they are emptied before the
        // provider is registered under the MediaStore authority.
        MediaStoreProvider.images.clear();
        MediaStoreProvider.videos.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Grants both media-read permissions before any album opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // Signs up first, then opens the service screen whose activity hosts the album.
        Screens.signUp();
        service = Screens.openService();
    }

    /**
     * The fragment passed to execute and toVideoWithView as the album's host.
     */
    private NBaseFragment host() {
        return Screens.fragment(service, ServiceV2Fragment.class);
    }

    /**
     * Looked up on each call rather than cached, so the helpers always see the album page
     * currently shown in service.
     */
    private View album() {
        return Screens.page(service, AlbumFragment.class);
    }

    private RecyclerView grid() {
        return album().findViewById(R.id.mRecyclerView);
    }

    @SuppressWarnings("unchecked")
    private List<String> shownPaths() {
        List<String> ls = new ArrayList<>();
        // Reads the adapter's data list, not the bound views, so files scrolled out of view are
        // counted too.
        for (AlbumFile f : ((BaseQuickAdapter<AlbumFile, ?>) grid().getAdapter()).getData()) ls.add(f.getPath());
        return ls;
    }

    /** Taps the check box of the tile at this data index. */
    private void check(int index) {
        RecyclerView grid = grid();
        // Header rows shift adapter positions: with one header, data index 0 is position 1.
        int position = index + ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getHeaderLayoutCount();
        grid.scrollToPosition(position);
        // Scrolling and laying out binds a holder at that position; without it,
        // findViewHolderForAdapterPosition could return null.
        Screens.layout(grid);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.albumChecked).performClick();
        GameRun.settle();
    }

    private String done() {
        // The label reads chosen over maximum, for example "Done (1/1)".
        return ((TextView) album().findViewById(R.id.mCheckItemTextView)).getText().toString();
    }

    /** Opens the folder list and picks the folder of this name. */
    private void folder(String name) {
        album().findViewById(R.id.albumFolderLayout).performClick();
        GameRun.settle();
        RecyclerView folders = Screens.page(service, AlbumFolderFragment.class).findViewById(R.id.mRecyclerView);
        // Laying out binds the rows so that getChildAt can see them; only rows that are laid out
        // are searched.
        Screens.layout(folders);
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            // Every row whose name matches is tapped; a name with no row leaves the folder
            // unchanged.
            if (name.contentEquals(((TextView) row.findViewById(R.id.albumFolderName)).getText())) {
                row.findViewById(R.id.albumFolderSelector).performClick();
            }
        }
        GameRun.settle();
    }

    private List<String> paths(List<AlbumFile> files) {
        List<String> ls = new ArrayList<>();
        for (AlbumFile f : files) ls.add(f.getPath());
        return ls;
    }

    @Test
    public void singleImageAlbumPicksOne() throws Exception {
        String older = file("Camera", "a.png", "image/png", 100, MediaStoreProvider.images, TestMedia.png());
        // b.png is added later (200) than a.png (100), so it shows first.
        String newer = file("Camera", "b.png", "image/png", 200, MediaStoreProvider.images, TestMedia.png());
        Album.getInstance().singleImage().onSuccess(results::add).execute(host());
        GameRun.settle();
        assertEquals("Pictures", ((TextView) album().findViewById(R.id.mToolbar)).getText().toString());
        assertEquals(Arrays.asList(newer, older), shownPaths());
        // Nothing is chosen yet, and the single-image limit is 1.
        assertEquals("Done (0/1)", done());

        check(0);
        assertEquals("Done (1/1)", done());
        // Taps the older file's box while one file is already chosen.
        check(1);
        // the limit: a second file is refused
        assertEquals("最多选1", ShadowToast.getTextOfLatestToast());
        assertEquals("Done (1/1)", done());

        // Tapping Done delivers the choice and closes the picker.
        album().findViewById(R.id.mCheckItemTextView).performClick();
        GameRun.settle();
        assertEquals(1, results.size());
        assertEquals(Arrays.asList(newer), paths(results.get(0)));
        // No AlbumPanel fragment remains once the result is delivered.
        assertEquals(null, Screens.fragment(service, AlbumPanel.class));
    }

    @Test
    public void multipleImageAlbumPreviewAndFolders() throws Exception {
        String cam1 = file("Camera", "c1.png", "image/png", 300, MediaStoreProvider.images, TestMedia.png());
        String cam2 = file("Camera", "c2.png", "image/png", 200, MediaStoreProvider.images, TestMedia.png());
        String shot = file("Screenshots", "s1.png", "image/png", 100, MediaStoreProvider.images, TestMedia.png());
        // A limit of 2 with three files, so the third check is refused.
        Album.getInstance().multipleImageAlbum().setMaxSelectCount(2).onSuccess(results::add).execute(host());
        GameRun.settle();
        // DATE_ADDED values 300, 200 and 100 give this order across both folders in the all-images
        // view.
        assertEquals(Arrays.asList(cam1, cam2, shot), shownPaths());
        check(0);
        check(1);
        check(2);
        // c1 and c2 are chosen, and the tap on s1 is refused at the limit.
        assertEquals("Done (2/2)", done());

        // preview the two chosen, drop the first there, come back
        album().findViewById(R.id.mPreViewTextView).performClick();
        GameRun.settle();
        View preview = Screens.page(service, AlbumPreviewFragment.class);
        // The toolbar shows position over total among the chosen files, here the first of 2.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.mToolbar)).getText().toString());
        // Unchecking in preview drops c1; the toolbar tap returns to the grid.
        preview.findViewById(R.id.mCheckBox).performClick();
        preview.findViewById(R.id.mToolbar).performClick();
        GameRun.settle();
        assertEquals("Done (1/2)", done());

        // switch to the Screenshots folder and choose its file
        folder("Screenshots");
        // Picking Screenshots narrows the grid to its one file.
        assertEquals(Arrays.asList(shot), shownPaths());
        check(0);
        album().findViewById(R.id.mCheckItemTextView).performClick();
        GameRun.settle();
        assertEquals(1, results.size());
        // The choice survives the folder switch: c2 plus s1 make 2.
        assertEquals(2, results.get(0).size());
        assertTrue(paths(results.get(0)).contains(shot));
    }

    /** The shown folder's files are deleted and the device rescans: the album goes back to its first folder, all images. */
    @Test
    public void rescanWithoutTheShownFolderShowsAllImages() throws Exception {
        String cam = file("Camera", "c1.png", "image/png", 200, MediaStoreProvider.images, TestMedia.png());
        String shot = file("Screenshots", "s1.png", "image/png", 100, MediaStoreProvider.images, TestMedia.png());
        Album.getInstance().multipleImageAlbum().setMaxSelectCount(2).onSuccess(results::add).execute(host());
        GameRun.settle();
        folder("Camera");
        assertEquals(Arrays.asList(cam), shownPaths());

        // Removes only the Camera row, so the next query no longer returns it; the file on disk
        // stays.
        MediaStoreProvider.images.removeIf(row -> cam.equals(row.get(MediaStore.MediaColumns.DATA)));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("file_scan"));
        GameRun.settle();
        GameRun.resume();
        // With Camera gone, only the Screenshots image is left, and the folder bar falls back to
        // the all-images label.
        assertEquals(Arrays.asList(shot), shownPaths());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mythic_album_all_images),
                ((TextView) album().findViewById(R.id.albumFolderName)).getText().toString());
    }

    @Test
    public void videoAlbumAndVideoPreviewPlays() throws Exception {
        // The clip's bytes are a PNG from TestMedia; its row is served because the video query's
        // URI path contains /video/.
        String clip = file("Movies", "v1.mp4", "video/mp4", 100, MediaStoreProvider.videos, TestMedia.png());
        Album.getInstance().singleVideo().onSuccess(results::add).execute(host());
        GameRun.settle();
        // A video request titles the page "Videos" instead of "Pictures".
        assertEquals("Videos", ((TextView) album().findViewById(R.id.mToolbar)).getText().toString());
        assertEquals(Arrays.asList(clip), shownPaths());
        check(0);
        album().findViewById(R.id.mCheckItemTextView).performClick();
        GameRun.settle();
        assertEquals(Arrays.asList(clip), paths(results.get(0)));

        // Hands the picked list to the video preview, hosted by the same fragment.
        Album.getInstance().onPlayVideo(results.get(0)).toVideoWithView(host());
        GameRun.settle();
        assertNotNull(Screens.fragment(service, AlbumSimpleVideoPreviewFragment.class));
        assertNotNull(Jzvd.CURRENT_JZVD);
        // The current Jzvd player holds the picked file's path as its URL.
        assertEquals(clip, String.valueOf(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl()));
    }
}
