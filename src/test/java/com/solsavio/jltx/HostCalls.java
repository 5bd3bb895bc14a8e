package com.solsavio.jltx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.album.Album;
import com.drarerix.numb.mythic.album.AlbumTest;
import com.drarerix.numb.mythic.album.AlbumTest.MediaStoreProvider;
import com.drarerix.numb.mythic.album.bean.AlbumFile;
import com.drarerix.numb.mythic.album.impl.AnAlbumSource;
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity;
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.example.qiwan_sdk_album.utils.AlbumUtils;
import com.u8.sdk.PayParams;
import com.u8.sdk.Recorder;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.log.ULog;
import com.u8.sdk.log.URemoteLogPrinter;
import com.u8.sdk.plugin.U8Chaos;
import com.u8.sdk.plugin.U8FeedBack;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8Special;
import com.u8.sdk.plugin.U8Video;
import com.u8.sdk.plugin.U8Webview;
import com.u8.sdk.plugin.utils.UrlUtils;
import com.u8.sdk.view.U8ProtocolDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import platform.server.PlatformServer;

/**
 * The host's calls that the program itself never makes, for GameStart: the album opened over the game and the U8
 * framework's calls of each plug-in. Each public static method takes text arguments and prints what comes back.
 * Album: AddMedia puts a file among the device's photos and videos; AlbumSingleImage, AlbumMultipleImages and
 * AlbumSingleVideo open the album over the game, the user chooses with steps (README) and the chosen files are
 * printed. U8: each call makes one plug-in call through the framework (plug-ins from the manifest meta-data
 * u8_plugin_TYPE, which U8Plugin sets) and prints the plug-in's log, the calls the recording plug-in
 * (com.u8.sdk.Recorder) got and the dialog shown or closed. Server: what the platform's operators do (PublishVersion,
 * EndSession, StaffReply) and the server's record of the logged-in user (ServerUser).
 */
public final class HostCalls {
    private HostCalls() {
    }

    // ---- the device's photos and videos, and the album over the game ----

    /** The user has this file among the device's photos, in the folder Camera (a .mp4, .3gp, .webm, .mkv or .mov one is a video). */
    public static void AddMedia(String file) throws Exception {
        AddMedia(file, "Camera");
    }

    /** The user has this file among the device's photos and videos, in this folder of the album. */
    public static void AddMedia(String file, String folder) throws Exception {
        if (MediaStoreProvider.images.isEmpty() && MediaStoreProvider.videos.isEmpty()) {
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        }
        String name = new File(file).getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        boolean video = ext.matches("mp4|3gp|webm|mkv|mov");
        String mime = (video ? "video/" : "image/") + (ext.equals("jpg") ? "jpeg" : ext);
        int count = MediaStoreProvider.images.size() + MediaStoreProvider.videos.size();   // the last added is the newest
        System.out.println("device media: " + AlbumTest.file(folder.trim(), name, mime, System.currentTimeMillis() / 1000 + count,
                video ? MediaStoreProvider.videos : MediaStoreProvider.images, Files.readAllBytes(new File(file).toPath())) + " (" + mime + ")");
    }

    /** Opens the album for one image. */
    public static void AlbumSingleImage() {
        openAlbum(Album.getInstance().singleImage());
    }

    /** Opens the album for up to MAX images ("" : the album's own limit). */
    public static void AlbumMultipleImages(String max) {
        openAlbum(max.isEmpty() ? Album.getInstance().multipleImageAlbum()
                : Album.getInstance().multipleImageAlbum().setMaxSelectCount(Integer.parseInt(max.trim())));
    }

    /** Opens the album for one video. */
    public static void AlbumSingleVideo() {
        openAlbum(Album.getInstance().singleVideo());
    }

    /** The game's screen that holds the album (Album.execute needs a fragment to start it from); it closes with the album. */
    public static class AlbumScreen extends NBaseActivity {
        final Root root = new Root();
        private boolean open;

        /** The empty fragment the album starts from. */
        public static class Root extends NBaseFragment {
            @Override
            public int getLayoutId() {
                return R.layout.mythic_album_panel_layout;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Mythic_Uc_Translucent);
            super.onCreate(savedInstanceState);
            FrameLayout box = new FrameLayout(this);
            box.setId(R.id.mContainer);
            setContentView(box);
            loadRootFragment(R.id.mContainer, root);
            getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) open = true;
                else if (open) finish();
            });
        }
    }

    /** The user lets the game read photos and videos; the album opens over the game and prints what the user chose. */
    private static void openAlbum(AnAlbumSource<?> album) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AlbumUtils.INSTANCE.permissions());
        Activity game = GameRun.top();
        game.startActivity(new Intent(game, AlbumScreen.class));
        GameRun.settle();
        album.onSuccess(files -> {
            List<String> paths = new ArrayList<>();
            for (AlbumFile f : files) paths.add(f.getPath());
            System.out.println("album chose: " + paths);
        }).onFailed((code, msg) -> System.out.println("album failed: " + code + " " + msg));
        album.execute(((AlbumScreen) GameRun.top()).root);
    }

    // ---- what the platform's operators do on the server ----

    /** The platform publishes a newer client version (force true: it cannot be declined); login replies announce it. */
    public static void PublishVersion(String version, String force) throws Exception {
        boolean forced = Boolean.parseBoolean(force.trim());
        GameRun.server().publishVersion(Integer.parseInt(version.trim()), forced);
        System.out.println("server: version " + version.trim() + (forced ? ", forced," : "") + " published");
    }

    /** The platform ends the logged-in user's sessions: the game's next call with that login is refused. */
    public static void EndSession() throws Exception {
        String uid = loggedIn().uid;
        GameRun.server().expireSessions(uid);
        System.out.println("server: the sessions of user " + uid + " ended");
    }

    /** Customer service answers the logged-in user's newest open ticket; an open live chat shows the reply when it polls. */
    public static void StaffReply(String text) throws Exception {
        String uid = loggedIn().uid;
        PlatformServer.Ticket open = null;
        for (PlatformServer.Ticket t : GameRun.server().tickets()) {
            if (t.uid.equals(uid) && !"2".equals(t.state)) open = t;
        }
        if (open == null) throw new IllegalStateException("user " + uid + " has no open ticket");
        GameRun.server().staffReply(open.workId, text);
        System.out.println("server: customer service replied on ticket W" + open.workId);
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && GameStart.shown(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) == null; ) {
            GameRun.settle();   // the chat polls every 2 s of real time
        }
    }

    /** Prints the server's record of the logged-in user: nick, account, mobile and the sign-in services bound. */
    public static void ServerUser() throws Exception {
        PlatformServer.User u = loggedIn();
        System.out.println("server user " + u.uid + ": nick " + u.nick + ", account " + u.account + ", mobile " + u.mobile + ", bound " + u.third);
    }

    /** The server's user of the game's login; fails when nobody is logged in. */
    private static PlatformServer.User loggedIn() throws Exception {
        for (PlatformServer.User u : GameRun.server().users()) {
            if (u.uid.equals(AuthInfo.getUserid())) return u;
        }
        throw new IllegalStateException("no user is logged in");
    }

    // ---- the U8 framework's calls of each plug-in ----

    /** The game's build names the plug-in class of a type (2 pay, 7 special, 8 chaos, 9 video, 10 feedback), e.g. com.u8.sdk.Recorder. */
    public static void U8Plugin(String type, String className) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData.putString("u8_plugin_" + type.trim(), className.trim());
        System.out.println("u8_plugin_" + type.trim() + " = " + className.trim());
    }

    /** U8Pay pays an order: {"orderID":..,"price":..,"extension":{"type":"1",..} or text}; a type other than -1 opens the web pay page. */
    public static void U8Pay(String order) throws Exception {
        JSONObject o = new JSONObject(order.isEmpty() ? "{}" : order);
        PayParams params = new PayParams();
        params.setOrderID(o.optString("orderID"));
        params.setPrice(o.optInt("price"));
        params.setExtension(o.optString("extension"));
        U8Pay.getInstance().init();
        U8Chaos.getInstance().init();
        u8("U8Pay.pay " + params + ", supported: " + U8Pay.getInstance().isSupport("pay"), () -> U8Pay.getInstance().pay(params));
    }

    public static void U8ChaosLogin(String account) {
        U8Chaos.getInstance().init();
        u8("U8Chaos.login, supported: " + U8Chaos.getInstance().isSupport("login"), () -> U8Chaos.getInstance().login(account));
    }

    /** U8Chaos tracks an event with its values, e.g. order|{"amount":600}. */
    public static void U8ChaosTrack(String token, String values) throws Exception {
        Map<String, Object> map = map(values);
        U8Chaos.getInstance().init();
        u8("U8Chaos.track, supported: " + U8Chaos.getInstance().isSupport("track"), () -> U8Chaos.getInstance().track(token, map));
    }

    public static void U8FeedBackUserData() {
        U8FeedBack.getInstance().init();
        u8("U8FeedBack.setUserExtraData, supported: " + U8FeedBack.getInstance().isSupport("setUserExtraData"),
                () -> U8FeedBack.getInstance().setUserExtraData(new UserExtraData()));
    }

    public static void U8FeedBackShow() {
        U8FeedBack.getInstance().init();
        u8("U8FeedBack.showFeedBack, supported: " + U8FeedBack.getInstance().isSupport("showFeedBack"),
                () -> U8FeedBack.getInstance().showFeedBack(GameRun.top()));
    }

    public static void U8SpecialCall(String funcName) {
        U8Special.getInstance().init();
        u8("U8Special.callSpecailFunc, supported: " + U8Special.getInstance().isSupportMethod(funcName),
                () -> U8Special.getInstance().callSpecailFunc(GameRun.top(), funcName, new SDKParams()));
    }

    public static void U8SpecialFeature(String type) {
        U8Special.getInstance().init();
        u8("U8Special.performFeature", () -> U8Special.getInstance().performFeature(GameRun.top(), type));
    }

    public static void U8SpecialGameCenter() {
        U8Special.getInstance().init();
        u8("U8Special.showGameCenter, from game center: " + U8Special.getInstance().isFromGameCenter(GameRun.top(), GameRun.top().getIntent()),
                () -> U8Special.getInstance().showGameCenter(GameRun.top()));
    }

    public static void U8SpecialPost(String uid, String postId) {
        U8Special.getInstance().init();
        u8("U8Special.showPostDetail", () -> U8Special.getInstance().showPostDetail(GameRun.top(), uid, postId));
    }

    public static void U8VideoLoad(String json) {
        U8Video.getInstance().init();
        u8("U8Video.loadRewardVideoAd, supported: " + U8Video.getInstance().isSupport("loadRewardVideoAd"),
                () -> U8Video.getInstance().loadRewardVideoAd(GameRun.top(), json));
    }

    public static void U8VideoShow(String json) {
        U8Video.getInstance().init();
        u8("U8Video.showRewardVideoAd, supported: " + U8Video.getInstance().isSupport("showRewardVideoAd"),
                () -> U8Video.getInstance().showRewardVideoAd(GameRun.top(), json));
    }

    /** U8Video reports a purchase, e.g. {"order_no":"U8-4"}. */
    public static void U8VideoPurchase(String values) throws Exception {
        Map<String, Object> map = map(values);
        U8Video.getInstance().init();
        u8("U8Video.onPurchaseReport", () -> U8Video.getInstance().onPurchaseReport(map));
    }

    /** Opens the U8 web dialog on this page (a path is on the U8 host) with these query values, e.g. /channel/index.html|{"type":"1"}. */
    public static void U8Webview(String url, String values) throws Exception {
        Map<String, String> query = new TreeMap<>();
        for (Map.Entry<String, Object> e : map(values).entrySet()) query.put(e.getKey(), String.valueOf(e.getValue()));
        u8("U8Webview", () -> {
            U8Webview web = new U8Webview(U8SDK.getInstance().getContext());
            web.show();
            web.setUrl(url.startsWith("/") ? UrlUtils.getHostUrl() + url : url, query);
        });
    }

    /** Shows the U8 terms dialog with these two links; the user agrees (click u8_protocol_ok) or declines (u8_protocol_cancel: the game ends). */
    public static void U8ProtocolDialog(String terms, String policy) {
        u8("U8ProtocolDialog", () -> U8ProtocolDialog.showDialog(GameRun.top(), terms, policy,
                () -> System.out.println("U8ProtocolDialog: agreed")));
    }

    /** Prints a log line through the U8 remote log printer to the U8 host's /log; prints what the server got. */
    public static void U8RemoteLog(String level, String tag, String msg) throws Exception {
        int before = GameRun.server().remoteLogs().size();
        URemoteLogPrinter printer = new URemoteLogPrinter(UrlUtils.getHostUrl() + "/log", 100);
        printer.print(new ULog(level, tag, msg));
        for (long end = System.currentTimeMillis() + 5000; GameRun.server().remoteLogs().size() == before && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        printer.stop();
        System.out.println("U8 host got: " + GameRun.server().remoteLogs().subList(before, GameRun.server().remoteLogs().size()));
    }

    /** Makes the call, lets its main-thread work run, then prints what came back (GameStart prints the toasts). */
    private static void u8(String call, Runnable job) {
        int logs = ShadowLog.getLogs().size(), got = Recorder.calls.size();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean showing = dialog != null && dialog.isShowing();
        System.out.println(call);
        job.run();
        GameRun.settle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logs, ShadowLog.getLogs().size())) {
            if (item.tag.toLowerCase().startsWith("u8")) System.out.println("  log " + item.tag + ": " + item.msg);
        }
        for (String c : Recorder.calls.subList(got, Recorder.calls.size())) System.out.println("  plug-in got: " + c);
        Dialog now = ShadowDialog.getLatestDialog();
        if (now != null && (now != dialog || now.isShowing() != showing)) {
            WebView web = now.getWindow() == null ? null : (WebView) GameStart.find(now.getWindow().getDecorView(), v -> v instanceof WebView);
            System.out.println("  dialog " + now.getClass().getSimpleName() + (now.isShowing() ? " showing" : " closed")
                    + (web != null ? ", page " + shadowOf(web).getLastLoadedUrl() : ""));
        }
    }

    /** The values of a JSON object ("" : none), in key order. */
    private static Map<String, Object> map(String json) throws Exception {
        JSONObject o = new JSONObject(json.isEmpty() ? "{}" : json);
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, o.get(key));
        }
        return map;
    }
}
