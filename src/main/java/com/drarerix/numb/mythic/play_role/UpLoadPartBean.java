/*
 * Holds one role record that is sent to the server as JSON and mirrored into GamePartDelegate.
 * Callers fill the fields through chained setters and pick a state through createRole, logIn or
 * upLoad, then call submitting. When the user is logged out, submitting starts login and sends
 * nothing. Otherwise it turns the bean into a Map through a Gson round trip, copies gid, name,
 * level and server into GamePartDelegate, and posts the map to "/role". On a raw result it fires a
 * create-role analytics event when the state is "1", and a level-based role event for any other
 * state.
 */
package com.drarerix.numb.mythic.play_role;

import android.app.Activity;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.example.game.network.callback.FuelError;
import com.example.game.network.callback.ResultJavaHandlerImp;
import com.example.game.network.fuel_helper.FuelHelper;
import com.google.gson.annotations.SerializedName;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.utils_extra.instrue.AnalyticsEventUtil;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser;

import java.util.Map;

public class UpLoadPartBean {

    @SerializedName("name")
    private String name = "";
    @SerializedName("server")
    private String server = "";
    @SerializedName("level")
    private String level = "";
    @SerializedName("gid")
    private String gid = "";
    @SerializedName("area")
    private String area = "";
    @SerializedName("state")
    private String state = "";

    /**
     * Values for the serialized "state" field; the three mutators below are the usual way to set
     * them.
     */
    public static final String STATE_CREATE_ROLE = "1";
    public static final String STATE_LOGIN = "2";
    public static final String STATE_UPLOAD = "3";

    /**
     * Setters return this so a caller can chain them, for example new
     * UpLoadPartBean().setName(n).setLevel("5").createRole().submitting(activity).
     */
    public UpLoadPartBean createRole() {
        state = STATE_CREATE_ROLE;
        return this;
    }

    public UpLoadPartBean logIn() {
        state = STATE_LOGIN;
        return this;
    }

    public UpLoadPartBean upLoad() {
        state = STATE_UPLOAD;
        return this;
    }

    public String getArea() {
        return (area == null) ? "" : area;
    }

    public String getGid() {
        return (gid == null) ? "" : gid;
    }

    public String getLevel() {
        return (level == null) ? "" : level;
    }

    /**
     * Unlike the other getters, this one has no null guard, so it returns null after
     * setName(null).
     */
    public String getName() {
        return name;
    }

    public String getServer() {
        return (server == null) ? "" : server;
    }

    public String getState() {
        return (state == null) ? "" : state;
    }

    public UpLoadPartBean setArea(String area) {
        this.area = area;
        return this;
    }

    public UpLoadPartBean setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public UpLoadPartBean setLevel(String level) {
        this.level = level;
        return this;
    }

    public UpLoadPartBean setName(String name) {
        this.name = name;
        return this;
    }

    public UpLoadPartBean setServer(String server) {
        this.server = server;
        return this;
    }

    public UpLoadPartBean setState(String state) {
        this.state = state;
        return this;
    }

    public void submitting(Activity activity) {
        if (Numb.userEvent().isLogOut()) {
            Numb.userEvent().onLogin(activity, null);
            return;
        }
        // The Gson round trip gives a map keyed by the @SerializedName names, such as "gid" or
        // "state", which addParams can send.
        String toJson = GsonUtils.toJson(this);
        Map map = GsonUtils.fromJson(toJson, Map.class);
        // The raw fields are passed here, not the null-safe getters, so a field set to null
        // reaches the delegate as null.
        GamePartDelegate.getInstance().roleInfoGid(gid);
        GamePartDelegate.getInstance().roleInfoRoleName(name);
        GamePartDelegate.getInstance().roleInfoLevel(level);
        GamePartDelegate.getInstance().roleInfoServer(server);
        FuelHelper.getInstance().post("/role").addParams(map).asyncJsonString(null, true, new ResultJavaHandlerImp<String>() {
            @Override
            public void failure(FuelError fuelError) {
                super.failure(fuelError);
                Log.d(TAG, "onError: " + fuelError.getMsg());
            }

            @Override
            public void onResultRaw(String data) {
                super.onResultRaw(data);
                Log.d(TAG, "onResultRaw: ");
                // state is read when the response arrives, so a state change made after submitting
                // decides which event fires.
                if (STATE_CREATE_ROLE.equals(state)) {
                    AnalyticsEventUtil.getInstance().createRoleEvent();
                    return;
                }
                // Level strings that are not plain integers, including the default "", throw
                // NumberFormatException, which is caught and logged; "12" reports roleEvent(12).
                try {
                    AnalyticsEventUtil.getInstance().roleEvent(Integer.parseInt(getLevel()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns "" when there is no logged-in user or that user's id is null.
     */
    private String userId() {
        AuthUser logInUser = AuthInfo.getLogInUser();
        String userId = logInUser == null ? "" : logInUser.getUserid();
        return userId == null ? "" : userId;
    }

    /**
     * Only a missing user is turned into ""; a user whose token is null yields null.
     */
    private String userToken() {
        AuthUser logInUser = AuthInfo.getLogInUser();
        return logInUser == null ? "" : logInUser.getToken();
    }

    private static final String TAG = "UpLoadPartBean";

}
