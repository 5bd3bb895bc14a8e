/*
 * Connects the Unity game to the Numb SDK. Most entry points call the NtModuleImpl method first
 * and then forward to Numb. Results go back to Unity through UnityPlayer.UnitySendMessage on the
 * "GameInit" object, with methods such as onSDKLoginSucess, onLogout and onPurchaseSuccess.
 * AppStartup installs the SDK's login-exit hook, so a logout started from the SDK side only
 * reaches the game after AppStartup has run. BuyProduct stores the parsed order in
 * mLastRechargeData, and OnBuyProductFinished reads and clears it, so the two work as a pair.
 * Dialogs and SDK calls use UnityPlayer.currentActivity, which has to be set when they run.
 */
package com.solsavio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.sso.proxy.AuthExit;
import com.drarerix.numb.mythic.sso.proxy.SSOCallback;
import com.drarerix.numb.mythic.wouns.swap.proxy.PaymentProxy;
import com.drarerix.numb.mythic.wouns.swap.proxy.SwapListener;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NtModuleImpl_YYTW extends NtModuleImpl {

    /**
     * Order JSON from the latest BuyProduct. Non-null means a purchase was started since the last
     * OnBuyProductFinished. It is written inside BuyProduct's UI-thread runnable and read and
     * reset by OnBuyProductFinished.
     */
    private JSONObject mLastRechargeData = null;
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage in this class. The scene
     * needs an object with exactly this name for the callbacks to arrive.
     */
    static private final String UnityGameObj = "GameInit";

    @Override
    public void showExitDialog()
    {
        super.showExitDialog();
        Log.i("Unity", "exit2");
        // The dialog is built on UnityPlayer.currentActivity after the base showExitDialog has
        // run, so this method needs to be called on the main thread while that activity is alive.
        AlertDialog.Builder dialog = new AlertDialog.Builder(UnityPlayer.currentActivity);
        dialog.setTitle("是否退出游戲?");
        //确定按钮点击事件
        dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //销毁游戏
                UnityPlayer.currentActivity.finish();
                // Finishing the activity alone would leave the process and the Unity runtime
                // running. Killing our own pid ends the process at once, so nothing after this
                // line runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void reinitialize() {
        super.reinitialize();
    }

    @Override
    public void callSpecailFunc(String jsonStr) {
        super.callSpecailFunc(jsonStr);
    }


    @Override
    public void AppStartup(String jsonStr) {
        super.AppStartup(jsonStr);
        // Unity gets its onAppStartup message with the unchanged input JSON before the logout hook
        // below is installed.
        UnityPlayer.UnitySendMessage(UnityGameObj, "onAppStartup", jsonStr);
        Numb.userEvent().setUserLoginExit(new AuthExit() {
            @Override
            public void onLoginExit() {
                // Posted to the UI thread so that this onLogout is sent from the same thread as
                // the one in AuthLogout.
                UnityPlayer.currentActivity.runOnUiThread(() -> {
                    Log.i("Unity", "onLoginExit~~");
                    UnityPlayer.UnitySendMessage(UnityGameObj, "onLogout", "onLogout");
                });
            }
        });

    }

    @Override
    public void AuthLogin(String jsonStr) {
        super.AuthLogin(jsonStr);
        Log.i("Unity", "showLogin");
        Numb.userEvent().onLogin(UnityPlayer.currentActivity, new SSOCallback() {
            @Override
            public void onLoginSuccess(String res) {
                // An empty result is only logged, and Unity gets no callback for it.
                if (res.isEmpty()) {
                    Log.e("Unity", "onLoginSuccessError:  用户未登录 $res");
                } else {
                    try {
                        // The SDK result is read as JSON with "info" and "token" and reshaped for
                        // Unity. For example, {"info":"s1","token":"t1"} becomes an object with
                        // Error "success", Token "t1" and SessionID "s1".
                        JSONObject data = new JSONObject(res);
                        String Sign = data.getString("info");
                        String sdkToken = data.getString("token");
                        JSONObject onSDKLoginSucessData = new JSONObject();
                        onSDKLoginSucessData.put("Error", "success");
                        onSDKLoginSucessData.put("Token", sdkToken);
                        onSDKLoginSucessData.put("SessionID", Sign);
                        String onSDKLoginSucessDataStr = onSDKLoginSucessData.toString();
                        UnityPlayer.UnitySendMessage(UnityGameObj, "onSDKLoginSucess", onSDKLoginSucessDataStr);
                    } catch (JSONException e) {
                        // A missing key or a malformed string becomes an unchecked exception
                        // thrown inside the SDK callback, and no login message is sent.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    @Override
    public void AuthLogout(String jsonStr) {
        super.AuthLogout(jsonStr);
        Log.i("Unity", "begin doLogout");
        // The SDK logout and the onLogout message run together on the UI thread, SDK first. The
        // super call and the log above still run on the caller's thread.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            Log.i("Unity", "AuthLogout~~");
            Numb.userEvent().onExitLogin(UnityPlayer.currentActivity);
            UnityPlayer.UnitySendMessage(UnityGameObj, "onLogout", "onLogout");
        });
    }

    @Override
    public void SwitchAccount(String jsonStr) {
        super.SwitchAccount(jsonStr);
        // Switching is a plain logout: the game gets onLogout and no new login is started here.
        // super.AuthLogout also runs, after super.SwitchAccount.
        AuthLogout(jsonStr);
    }

    @Override
    public void ShowUserInformation() {
        // Returns without calling the base method, so the base class's handling is skipped here
        // and in DeleteAccount.
        return;
    }

    @Override
    public void DeleteAccount(String jsonStr) {
        return;
    }

    @Override
    public void GameEvent(String jsonStr) {
        super.GameEvent(jsonStr);
        try {

            Log.i("Unity", "Event log:" + jsonStr);
            JSONObject inputParams = new JSONObject(jsonStr);
            // "step" is required: getString throws when it is missing, which ends in a
            // RuntimeException. Every other field falls back to a default; for example, no
            // roleLevel gives "0" and no roleName gives "mqhs".
            String type = inputParams.getString("step");
            String RoleId = inputParams.optString("roleId", "unknown");
            String RoleName = inputParams.optString("roleName", "mqhs");
            String Level = inputParams.optString("roleLevel", "0");
            String ServerName = inputParams.optString("zoneName", "unknown");
            String ServerId = inputParams.optString("zoneId", "0");
            // SelectServer, OnNewFamily, ExitGame and any unlisted step report nothing to the SDK.
            // The three reported steps send the same role fields and differ only in the builder
            // step (createRole, logIn, upLoad) and the state string: "1" for CreateRole and
            // LevelUp, "2" for EnterGame.
            switch (type) {
                case "SelectServer":
                    return;
                case "CreateRole":
                    Numb.onGameRole()
                            .onUpLoadRole()
                            .setLevel(Level)
                            .setGid(RoleId)
                            .setName(RoleName)
                            .setServer(ServerId)
                            .setArea(ServerName)
                            .createRole()
                            .setState("1")
                            .submitting(com.unity3d.player.UnityPlayer.currentActivity);
                    break;
                case "OnNewFamily":
                    break;
                case "EnterGame":
                    Numb.onGameRole()
                            .onUpLoadRole()
                            .setLevel(Level)
                            .setGid(RoleId)
                            .setName(RoleName)
                            .setServer(ServerId)
                            .setArea(ServerName)
                            .logIn()
                            .setState("2")
                            .submitting(com.unity3d.player.UnityPlayer.currentActivity);
                    break;
                case "LevelUp":
                    Numb.onGameRole()
                            .onUpLoadRole()
                            .setLevel(Level)
                            .setGid(RoleId)
                            .setName(RoleName)
                            .setServer(ServerId)
                            .setArea(ServerName)
                            .upLoad()
                            .setState("1")
                            .submitting(com.unity3d.player.UnityPlayer.currentActivity);
                    break;
                case "ExitGame":
                    break;
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing step becomes a RuntimeException on the calling thread.
            throw new RuntimeException(e);
        }
    }


    @Override
    public void BuyProduct(String Data) {
        super.BuyProduct(Data);
        // Parsing and the payment call run on the UI thread. BuyProduct therefore returns before
        // the order is sent, and a JSON error is thrown there, not to the caller.
        UnityPlayer.currentActivity.runOnUiThread(() -> {

            try {
                // The field is stored before the keys are read. If a required key such as "Order"
                // is missing, the exception is thrown but mLastRechargeData is already set, so a
                // later OnBuyProductFinished sees it as non-null.
                mLastRechargeData = new JSONObject(Data);
                String serverId = mLastRechargeData.getString("serverId");
                String RoleId = mLastRechargeData.getString("RoleId");
                String ProductId = mLastRechargeData.getString("ProductId");
                String ItemName = mLastRechargeData.getString("ItemName");
                // The amount gets two decimals, e.g. 6 becomes "6.00", with a point whatever the
                // device locale.
                String price = String.format(Locale.US, "%.2f", mLastRechargeData.getDouble("Mount"));
                // RoleLevel must parse as an int. It is passed to the SDK as a string through
                // ""+level, so 35 becomes "35".
                int level = mLastRechargeData.getInt("RoleLevel");
                String RoleName = mLastRechargeData.getString("RoleName");
                String CpOrder = mLastRechargeData.getString("Order");
                // The listener only logs errors and does nothing on success. Unity hears about a
                // purchase only through OnBuyProductFinished.
                PaymentProxy proxy=Numb.onPaying();
                    proxy.onPlayingParam(new SwapListener() {
                            @Override
                            public void success() {

                            }
                            @Override
                            public void error() {
                                Log.e("Unity","pay Error!");
                            }
                        }
                    )
                    .payId(ProductId)    //创建的商品ID
                    .info(ItemName)   //商品描述
                    .money(price)   //商品价格
                    .level(""+level)
                    .roleId(RoleId)
                    .roleName(RoleName)
                    .server(serverId)
                    .order(CpOrder)   //订单号
                    .startPaying(com.unity3d.player.UnityPlayer.currentActivity);
                // Logs the proxy object itself, after startPaying has returned.
                Log.d("Unity", "StartPaying=" + proxy);
            } catch (JSONException e) {
                Log.i("Unity", "call pay Error:"+e.getMessage());
                throw new RuntimeException(e);
            }

        });
    }

    @Override
    public void GetProductData(String Data) {
        super.GetProductData(Data);
    }

    @Override
    public void OnBuyProductFinished() {
        super.OnBuyProductFinished();
        try {
            // onPurchaseSuccess is sent at most once per BuyProduct, because the field is cleared
            // below and a second finish without a new purchase sends nothing. If sending throws,
            // the exception is rethrown before the reset and the field stays set.
            if (mLastRechargeData != null) {
                UnityPlayer.UnitySendMessage(UnityGameObj, "onPurchaseSuccess", "onPurchaseSuccess");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        mLastRechargeData = null;
    }
}
