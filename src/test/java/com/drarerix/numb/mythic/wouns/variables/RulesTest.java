/*
 * Checks that the SDK and PlatformServer agree on the same rules from both sides. These are the
 * encrypted base-URL setting, request data encryption each way, the login token tied to the
 * device, the signed request form, URL wrapping with and without a game API URL, and the list of
 * saved accounts. The game id and key come from the VarHolder singleton, which all tests share.
 */
package com.drarerix.numb.mythic.wouns.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.drarerix.numb.mythic.utils.GameParamDecrypt;
import com.drarerix.numb.mythic.wouns.utils.ApiCrypter;
import com.drarerix.numb.mythic.wouns.utils.AppInfo;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser;
import com.drarerix.numb.mythic.wouns.variables.models.GameApiModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import platform.server.PlatformServer;

/** The rules the SDK's requests and saved logins rest on, checked against the server stand-in's side. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * holder is a singleton, so a game API URL set on it outlives the test unless it is reset, as
     * the finally block below does.
     */
    private final VarHolder holder = VarHolder.getInstance();
    private final String id = holder.getGameId(), key = holder.getGameKey();

    /**
     * Used only to derive keys: the token key and IV below are reversed digests.
     */
    private static String reverse(String s) {
        return new StringBuilder(s).reverse().toString();
    }

    @Test
    public void cipherRoundTripsWithTheDerivedKeys() {
        // the base-URL setting: key reverse(md5(id)), iv reverse(md5(key))[12,28)
        assertEquals(PlatformServer.baseUrlCrypt("http://127.0.0.1:18931", id, key), AppInfo.baseUrlCrypt());
        // With no game API URL set, a path is appended to the base URL that the setting decrypts
        // to.
        assertEquals("http://127.0.0.1:18931/role", holder.urlWrapper("/role"));
        // request data: key md5(key), iv md5(id)[8,24), both ways
        String iv = PlatformServer.md5(id).substring(8, 24);
        // The non-ASCII name checks that both sides encode the text to the same bytes.
        String json = "{\"name\":\"英雄\",\"level\":\"12\"}";
        // Each side decrypts what the other encrypted with the same key and IV.
        assertEquals(json, PlatformServer.decrypt(ApiCrypter.encrypt(json, PlatformServer.md5(key), iv), PlatformServer.md5(key), iv));
        assertEquals(json, ApiCrypter.decrypt(PlatformServer.encrypt(json, PlatformServer.md5(key), iv), PlatformServer.md5(key), iv));
        // the login token: bound to this device
        String tk = PlatformServer.encrypt("private-token", reverse(PlatformServer.md5(id + DeviceUtils.getUniqueDeviceId())),
                reverse(PlatformServer.md5(key)).substring(12, 28));
        // AuthUser.getToken gives back the plain token, so the token field is decrypted with this
        // device's id.
        assertEquals("private-token", GsonUtils.fromJson("{\"token\":\"" + tk + "\",\"uid\":\"5\"}", AuthUser.class).getToken());
    }

    @Test
    public void requestFormIsSignedAndEncrypted() {
        // level goes in as the Integer 12 and is read back from the data as the string "12".
        Map<String, Object> form = new GameParamDecrypt().onEncrypt("/role", Map.of("name", "Hero", "level", 12));
        // The form has exactly three fields: the game id in plain text, the sign and the encrypted
        // data.
        assertEquals(Set.of("game", "sign", "data"), form.keySet());
        assertEquals(id, form.get("game"));
        Map<String, String> data = new Gson().fromJson(PlatformServer.decrypt((String) form.get("data"), PlatformServer.md5(key),
                PlatformServer.md5(id).substring(8, 24)), new TypeToken<Map<String, String>>() {}.getType());
        assertEquals("Hero", data.get("name"));
        assertEquals("12", data.get("level"));
        // The SDK adds is_tourist (1 here) and rand to the data, while action, key and game stay
        // out of it and feed only the sign.
        assertEquals("1", data.get("is_tourist"));
        assertFalse(data.containsKey("action") || data.containsKey("key") || data.containsKey("game"));
        // sign: md5 of the Base64 of all values (with action, key and game) in key order, descending when rand is odd
        boolean ascending = Integer.parseInt(data.get("rand")) % 2 == 0;
        TreeMap<String, String> signed = new TreeMap<>(ascending ? Comparator.<String>naturalOrder() : Comparator.<String>reverseOrder());
        signed.putAll(data);
        // These three are put after the data, so same-named data entries would be overwritten,
        // which the assertion on data already rules out.
        signed.put("action", "/role");
        signed.put("key", key);
        signed.put("game", id);
        // Values are joined with no separator, so the sign depends on their order but not on the
        // key names.
        String joined = String.join("", signed.values());
        assertEquals(PlatformServer.md5(Base64.getEncoder().encodeToString(joined.getBytes(StandardCharsets.UTF_8))), form.get("sign"));
    }

    @Test
    public void urlsAreWrappedWithTheGameApiWhenKnown() {
        // Absolute http and https URLs pass through unchanged; only a path beginning with / gets
        // the base URL.
        assertEquals("https://pay.example/order?id=1", holder.urlWrapper("https://pay.example/order?id=1"));
        assertEquals("http://cdn.example/a.png", holder.urlWrapper("http://cdn.example/a.png"));
        assertEquals("http://127.0.0.1:18931/policy.html", holder.urlWrapper("/policy.html"));
        holder.withGameApiUrl(GsonUtils.fromJson("{\"url\":\"http://api.example:8080\"}", GameApiModel.class));
        try {
            assertEquals("http://api.example:8080/policy.html", holder.urlWrapper("/policy.html"));
            // serviceIdeal builds the service page on the game API URL and appends this game's id.
            assertEquals("http://api.example:8080/service.html?game=" + id, VarPath.serviceIdeal());
        } finally {
            // Reset in finally, so a failed assertion still leaves the default base URL for later
            // tests.
            holder.withGameApiUrl(null);
        }
    }

    @Test
    public void savedAccountsKeepOneEntryPerUserLatestFirst() throws Exception {
        AuthUser first = GsonUtils.fromJson("{\"uid\":\"101\",\"nick\":\"one\"}", AuthUser.class);
        AuthUser second = GsonUtils.fromJson("{\"uid\":\"102\",\"nick\":\"two\"}", AuthUser.class);
        AuthInfo.saveLogInUser(first);
        // The sleeps keep the three saves in different milliseconds, and the latest-first order is
        // checked below.
        Thread.sleep(3);
        AuthInfo.saveLogInUser(second);
        Thread.sleep(3);
        AuthInfo.saveLogInUser(GsonUtils.fromJson("{\"uid\":\"101\",\"nick\":\"one again\"}", AuthUser.class));
        // The current user is the one saved last, uid 101.
        assertEquals("101", AuthInfo.getUserid());

        // exitLogin clears the current user id to "" but keeps the saved list.
        AuthInfo.exitLogin();
        assertTrue(AuthInfo.isLoginOut());
        assertEquals("", AuthInfo.getUserid());
        List<AuthUser> accounts = AuthInfo.getAccountList();
        // Three saves for two uids give two entries. The repeat of 101 replaced its older entry
        // and came first with the new nick.
        assertEquals(2, accounts.size());
        assertEquals("one again", accounts.get(0).getUser());
        assertEquals("102", accounts.get(1).getUserid());
        // one user (one uid) with another token and nick is one key of a hash set
        AuthUser again = GsonUtils.fromJson("{\"uid\":\"101\",\"token\":\"t2\",\"nick\":\"one again\"}", AuthUser.class);
        // Equality goes by uid only, so a different token and nick still make one hash-set key.
        assertEquals(1, new HashSet<>(List.of(first, again)).size());
    }
}
