package com.drarerix.numb.mythic.utils.pick_up_media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.token_bag.sub_page.service.Screens;
import com.drarerix.numb.mythic.token_bag.sub_page.service.TestMedia;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The game's SelectPhoto and the video pick, through PickUpActivity and the system picker. */
@RunWith(RobolectricTestRunner.class)
public class PickUpMediaTest {
    @Before
    public void start() throws Exception {
        Screens.oneApplication();
        GameRun.launch();
        NtModule.AppStartup("");
        GameRun.settle();
    }

    private static List<String[]> photoMessages() {
        List<String[]> ls = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) if (m[1].equals("onPhotoSelected")) ls.add(m);
        return ls;
    }

    /** The game asks for a photo and the user picks this Uri; returns the path that reached GameInit. */
    private static String selectPhoto(Uri uri) {
        NtModule.SelectPhoto();
        GameRun.settle();
        Activity picker = GameRun.top();
        assertTrue(String.valueOf(picker), picker instanceof PickUpActivity);
        TestMedia.pick(picker, uri);
        assertTrue(picker.isFinishing());
        Screens.until(() -> !photoMessages().isEmpty(), "onPhotoSelected");
        List<String[]> sent = photoMessages();
        assertEquals(1, sent.size());
        assertEquals("GameInit", sent.get(0)[0]);
        UnityPlayer.sentMessages.clear();
        return sent.get(0)[2];
    }

    @Test
    public void selectPhotoSendsTheCopysPath() throws Exception {
        byte[] png = TestMedia.png();
        String path = selectPhoto(TestMedia.add("holiday.png", "image/png", png));
        File copy = new File(path);
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "media_"), copy.getParentFile());
        assertTrue(copy.getName(), copy.getName().matches("media_\\d+\\.png"));
        assertArrayEquals(png, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void cancelledPickSendsNothing() {
        NtModule.SelectPhoto();
        GameRun.settle();
        Activity picker = GameRun.top();
        TestMedia.pick(picker, null);
        assertTrue(picker.isFinishing());
        assertTrue(photoMessages().isEmpty());
    }

    /** The screen behind the open picker is recreated (a rotation): no second picker opens, and the pick still arrives. */
    @Test
    public void pickSurvivesRecreation() throws Exception {
        NtModule.SelectPhoto();
        GameRun.settle();
        assertTrue(GameRun.top() instanceof PickUpActivity);
        Intent opened = TestMedia.pickerRequest();
        Activity picker = GameRun.recreate();
        assertTrue(String.valueOf(picker), picker instanceof PickUpActivity);
        assertSame(opened, TestMedia.pickerRequest());
        TestMedia.pick(picker, TestMedia.add("turned.png", "image/png", TestMedia.png()));
        assertTrue(picker.isFinishing());
        Screens.until(() -> !photoMessages().isEmpty(), "onPhotoSelected");
        assertEquals(1, photoMessages().size());
    }

    @Test
    public void pickVideoForTheChat() throws Exception {
        List<PickUpMediaEntity> got = new ArrayList<>();
        Numb.onPickUpMedia().setCallback((ok, entity) -> {
            if (ok) got.add(entity);
        }).startPickUpVide(UnityPlayer.currentActivity);
        GameRun.settle();
        Activity picker = GameRun.top();
        assertTrue(picker instanceof PickUpActivity);
        assertEquals("video/*", TestMedia.pickerRequest().getType());
        TestMedia.pick(picker, TestMedia.add("clip.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        Screens.until(() -> !got.isEmpty(), "the copy");
        assertEquals(1, got.size());
        assertEquals(PickUpMediaEntity.VIDEO, got.get(0).getType());
        assertTrue(got.get(0).getPath(), got.get(0).getPath().endsWith(".mp4"));
        assertEquals("content://test.media/clip.mp4", got.get(0).getLocalUri());
    }

    /** The copy's extension: from the provider's MIME type; without one, from the Uri; else "bin". */
    @Test
    public void copyExtensionFromMimeType() throws Exception {
        assertTrue(selectPhoto(TestMedia.add("IMG_0001", "image/jpeg", TestMedia.png())).endsWith(".jpg"));
        assertTrue(selectPhoto(TestMedia.add("scan.webp", null, TestMedia.png())).endsWith(".webp"));
        assertTrue(selectPhoto(TestMedia.add("untitled", null, TestMedia.png())).endsWith(".bin"));
    }
}
