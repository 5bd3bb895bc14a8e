/*
 * Bridges Unity game code to Android: static methods called from Unity show dialogs, check and
 * request runtime permissions, copy text, save or pick photos, and forward account, payment and
 * event calls to one shared channel implementation. That implementation is created lazily by
 * OnSDKInitOver or GameEvent and kept in mModule, and the other forwarding methods do nothing
 * until one of those two has run. The permission checks return false at once and start an
 * asynchronous request under a numeric code. onRequestPermissionsResult maps that code back to a
 * permission and either asks again or opens the app's settings page. Results go back to Unity
 * through UnitySendMessage, and battery and signal levels are cached in static fields that setters
 * write and getters read.
 */
package com.solsavio;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.solsavio.jltx.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;

public class NtModule {

    /**
     * Request codes. onRequestPermissionsResult, RequestPermission and StartRequest tell requests
     * apart only by these numbers, so each must stay distinct.
     */
    public static final int GET_Camera =13;
    public static final int GET_RECODE_AUDIO =10;
    public static final int Get_Image_Code =16;

    /**
     * Parallel to PERMISSION_WRITE_SD: index 0 pairs code 11 with WRITE_EXTERNAL_STORAGE and index
     * 1 pairs code 12 with READ_EXTERNAL_STORAGE. showDialogTipUserRequestPermission indexes both
     * arrays with the same value, so their order must match.
     */
    public static final int[] Get_WandR_code= {
            11,
            12
    };
    public static  final int Get_NetWork_Code=15;
    public static  final int Install_Package_Id =14;
    public static String[]PERMISSION_AUDIO=new String[]{
            Manifest.permission.RECORD_AUDIO};

    /**
     * checkNetWorkPermission checks index 0 and index 1 separately, while RequestPermission uses
     * only index 0 for the rationale check.
     */
    public static  String[] PERMISSION_NetWork = {
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
    };
    /**
     * showCameraPermissions requests both entries together, but checkCameraPermission checks only
     * index 0 before asking.
     */
    public static String[] PERMISSION_Camera =new  String[]{

            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE

    };

    public static String[] PERMISSION_WRITE_SD=new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    //读取图片权限
    public static  String PERMISSION_IMAGE =  Manifest.permission.READ_MEDIA_IMAGES;

    /**
     * The single shared channel implementation. It is null until OnSDKInitOver or GameEvent
     * creates it, and no code here replaces it afterwards.
     */
    private static NtModuleImpl mModule = null;

    /**
     * Holds the last value passed to setBatteryLevel and stays 0 until that setter is called.
     */
    private static float mBatteryLevel = 0.0f;
    //wifi 强度
    private static float wifiLevel =0.0f;
    // flag of emulator.
    public static boolean IsEmulator(){
        // Always reports a real device; no detection is done.
        return false;
    }

    // get battery level.
    public static float GetBatteryLevel(){
        return mBatteryLevel;
    }

    public static float GetSignalLevel(){
        return wifiLevel;
    }

    ///////////////////////////// basic SDK API /////////////////////////////

    public static void InstallApk()
    {

    }
    /**
     * 初始化SDK.
     * @param args 传给渠道实现的参数.
     */
    public static void AppStartup(String args) {
        Log.i("Unity", "AppStartup:" + args);
        // Any exception from creating or starting the channel implementation is printed and
        // swallowed, so Unity sees no failure.
        try
        {
            Log.e("Unity","Unity SDKInit ");
            OnSDKInitOver(args);
            
        }
        catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static  void OnDoCopy(String content)
    {
        ClipboardManager cmb= (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever is on the clipboard with content as plain text under a fixed label.
        cmb.setPrimaryClip(ClipData.newPlainText("官网账密",content));
    }

    public  static void OnSDKInitOver(String accountInfo )
    {
        Log.i("Unity", "OnSDKInitOver");
        // The first call picks the concrete channel class and later calls reuse the same instance,
        // so a repeated call runs AppStartup again on that same object.
        if (null == mModule) {
            mModule = new NtModuleImpl_YYTW();
        }
        mModule.AppStartup(accountInfo);
    }
    /**
     * 上报游戏事件
     * @param args String.
     */
    public static void GameEvent(String args) {
        // GameEvent also creates the implementation, so events sent before OnSDKInitOver still
        // reach a channel object.
        if (null == mModule) {
            mModule = new NtModuleImpl_YYTW();
        }
        if (null != mModule) {

            mModule.GameEvent(args);
        }
    }

    /**
     * 用户登录
     */
    public static void AuthLogin(String loginData) {
        // Like every forwarding method below, this does nothing if neither OnSDKInitOver nor
        // GameEvent has run yet.
        if (null != mModule) {
            mModule.AuthLogin(loginData);
        }
    }

    /**
     * 切换账号
     * @param loginData String.
     */
    public static void SwitchAccount(String loginData) {
        if (null != mModule) {
            mModule.SwitchAccount(loginData);
        }
    }
    /**
     * 账号登出
     * @param loginData String.
     */
    public static void AuthLogout(String loginData) {
        if (null != mModule) {
            mModule.AuthLogout(loginData);
        }
    }
    /**
     * 获取商品数据
     * @param InfoData String.
     */

    public static void GetProductData(String InfoData) {
        if (null != mModule) {
            mModule.GetProductData(InfoData);
        }
    }
    /**
     * 购买完成
     */
    public static void OnBuyProductFinished() {
        if (null != mModule) {
            mModule.OnBuyProductFinished();
        }
    }
/**
     * 购买商品
     * @param orderInfo String.
     */

    public static void BuyProduct(String orderInfo) {
        if (null != mModule) {
            mModule.BuyProduct(orderInfo);
        }
    }
    /**
     * 删除用户账号
     *
     */
    public static void DeleteAccount(String loginData) {
        if (null != mModule) {
            mModule.DeleteAccount(loginData);
        }
    }
    /**
     * 显示用户信息
     *
     */
    public static void ShowUserInformation() {
        if (null != mModule) {
            mModule.ShowUserInformation();
        }
    }

    /**
     * 显示退出弹框
     *
     */
    public static void showExitDialog() {
        if (null != mModule) {
            mModule.showExitDialog();
        }
    }

    //显示选择对话框
    public static void  ShowDialog(String title,String content,String positive,String negative,String ObjectName,String FunName)
    {
         // The positive button sends "1" and the negative button sends "0" to method FunName on
         // GameObject ObjectName. An empty label leaves that button out. No cancel listener is
         // set, so closing the dialog any other way sends nothing.
         AlertDialog.Builder builder=new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(content);
        if(!positive.isEmpty()) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UnityPlayer.UnitySendMessage(ObjectName,FunName,"1");
                }
            });
        }
        if(!negative.isEmpty()) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    UnityPlayer.UnitySendMessage(ObjectName,FunName,"0");
                }
            });
        }
        builder.create().show();
    }
    //////////////////// SDK functions for channels ////////////////////

    public static void  callSpecailFunc(String args)
    {
        if (null != mModule) {
            mModule.callSpecailFunc(args);
        }
    }

    public static boolean checkNetWorkPermission()
    {
        // Below API 30 the check is skipped and true is returned without asking.
        if (Build.VERSION.SDK_INT >= 30)
        {

            //检查权限
            int  AccessNetwork= ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity,PERMISSION_NetWork[0]);
            int  InternetStatus = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity,PERMISSION_NetWork[1]);

            // If either permission is denied, a non-cancelable dialog is shown and false is
            // returned at once. The request with code 15 starts only when the user taps the
            // button, and onRequestPermissionsResult handles its outcome under that code.
            if(AccessNetwork!=PackageManager.PERMISSION_GRANTED||InternetStatus!=PackageManager.PERMISSION_GRANTED)
            {
                AlertDialog.Builder builner=new AlertDialog.Builder(UnityPlayer.currentActivity);
                builner.setTitle("訪問網絡權限");
                builner.setMessage("需要開啓網絡權限來支持游戲功能");
                builner.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_NetWork, Get_NetWork_Code);

                    }
                })
                        .setCancelable(false)
                        .show();
            return false;
            }
        }
     return true;
    }


    public static boolean  checkPhotoPermission()
    {


        int PermissionRead =0;
        int PermissionWrite=0;
        // API 33 and above request READ_MEDIA_IMAGES directly with code 16; older versions go
        // through the storage explanation dialog instead.
        if(Build.VERSION.SDK_INT>=33)
        {

             PermissionRead= ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity,PERMISSION_IMAGE);
            if(PermissionRead != PackageManager.PERMISSION_GRANTED)
            {

                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{PERMISSION_IMAGE},Get_Image_Code);

                return false;
            }
        }
        else
        {
            //检查权限
            PermissionRead= ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity,PERMISSION_WRITE_SD[0]);
            PermissionWrite=ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity,PERMISSION_WRITE_SD[1]);

            if(PermissionRead != PackageManager.PERMISSION_GRANTED)
            {

                showDialogTipUserRequestPermission(0);
                return false;
            }
            else
            {

                if (PermissionWrite != PackageManager.PERMISSION_GRANTED)
                {
                    showDialogTipUserRequestPermission(1);
                    return false;
                }
            }
        }

        return true;
    }
    public static void noNetAndExit() {
        // The dialog offers one button, and it ends the whole process with exit code 0.
        new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle("Prompt").setMessage("OutLine and Exit")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("Go", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                    }).show();
    }

    public static boolean checkRecordAudioPermission()
    {

        // The status starts at 0, which is the value of PERMISSION_GRANTED. If the check throws,
        // the method therefore falls through and returns true without making a request.
        int status=0;

        //检查权限
        try {
            status = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_AUDIO[0]);
        }
        catch (RuntimeException e)
        {
            Toast.makeText(UnityPlayer.currentActivity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e("Unity","RuntimeException:" + e.getMessage());
        }

        if(status != PackageManager.PERMISSION_GRANTED)
        {
            // Requests directly with code 10 and shows no explanation dialog; false means the
            // answer is still pending.
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_AUDIO,GET_RECODE_AUDIO);
            return false;

        }

        return true;
    }


    //确认摄像权限
    public static boolean checkCameraPermission()
    {

        // Both values start at 0 (PERMISSION_GRANTED), so a check that throws counts as granted.
        int checkCamera=0;
        int checkWriteSD=0;
        //检查权限
        try {
            checkCamera = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_Camera[0]);
        }
        catch (RuntimeException e)
        {
            Toast.makeText(UnityPlayer.currentActivity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e("Unity","RuntimeException:" + e.getMessage());
        }

        try {
            // Index 1 is READ_EXTERNAL_STORAGE, which matches
            // showDialogTipUserRequestPermission(1) below.
            checkWriteSD = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity,PERMISSION_WRITE_SD[1]);

        }
        catch (RuntimeException e)
        {
            Toast.makeText(UnityPlayer.currentActivity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e("Unity","RuntimeException:" + e.getMessage());
        }

        // Camera is checked first, and storage is asked for only once camera is granted, on a
        // later call.
        if(checkCamera!=PackageManager.PERMISSION_GRANTED)
        {

            showCameraPermissions();
            return false;
        }

        if(checkWriteSD != PackageManager.PERMISSION_GRANTED)
        {
            showDialogTipUserRequestPermission(1);
            return false;
        }
        return true;
    }
    private  static void showDialogTipUserRequestPermission(final int index)
    {

        // index must be 0 or 1. It selects both the permission and its matching request code; for
        // example, 1 gives READ_EXTERNAL_STORAGE with code 12.
        final String [] PERMISSION=new String[]{PERMISSION_WRITE_SD[index]};

        new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle("存儲權限")
                .setMessage("游戲内需要開啓存儲權限來支持游戲功能")
                .setPositiveButton("下一步", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION,Get_WandR_code[index]);

                    }
                })
                .setCancelable(false)
                .show();

    }

    //显示摄像权限窗口
    public static void showCameraPermissions()
    {
        // The dialog is shown first and its content is then replaced by the camera_permission
        // layout. Its btn_Next button is the only control wired here: it requests both
        // camera-related permissions with code 13 and closes the dialog.
        AlertDialog dialog=new AlertDialog.Builder(UnityPlayer.currentActivity).create();
        View inflate = LayoutInflater.from(UnityPlayer.currentActivity).inflate(R.layout.camera_permission,null);

        //显示对话框
        dialog.show();
        dialog.setContentView(inflate);
        Button btn_next=inflate.findViewById(R.id.btn_Next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("Unity","PERMISSION_AUDIO:+13");
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_Camera,GET_Camera);
                dialog.dismiss();
            }
        });



    }

    private static void ShowGoSettingDialog() { //引导用户到设置中去进行设置
            // Opens this app's system details page in a new task that leaves no history or recents
            // entry. It is used when the system would no longer show its own permission prompt.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.setData(Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            UnityPlayer.currentActivity.startActivity(intent);
    }
    private static boolean  RequestPermission(int requestCode)
    {
        // Maps a request code to one permission, falling back to RECORD_AUDIO for unknown codes.
        // The result is the system's shouldShowRequestPermissionRationale answer for that
        // permission: true after a plain denial, false after the user chose not to be asked again.
        String Permission =PERMISSION_AUDIO[0];
        if(requestCode==GET_RECODE_AUDIO)
        {
            Permission=PERMISSION_AUDIO[0];
        }
        else if(requestCode==Get_WandR_code[0])
        {

            Permission=PERMISSION_WRITE_SD[0];

        }
        else if(requestCode==Get_WandR_code[1])
        {


            Permission=PERMISSION_WRITE_SD[1];

        }
        else if(requestCode==GET_Camera)
        {
            Permission=PERMISSION_Camera[0];
        }
        else if(requestCode==Get_NetWork_Code)
        {
            // ACCESS_NETWORK_STATE alone stands for the network pair.
            Permission=PERMISSION_NetWork[0];
        }
        else if(requestCode==Get_Image_Code)
        {
            Permission=PERMISSION_IMAGE;
        }
        return UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(Permission);


    }

    private  static void  StartRequest(int requestCode)
    {


        // Repeats the original request with the same permissions and code. An unrecognised code
        // requests nothing.
        if(requestCode==GET_RECODE_AUDIO)
        {

            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_AUDIO,GET_RECODE_AUDIO);
        }
        else if(requestCode==Get_WandR_code[0])
        {
            String[] permissionStrings=new String[]{
                    PERMISSION_WRITE_SD[0]
            };
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissionStrings,Get_WandR_code[0]);

        }
        else if(requestCode==Get_WandR_code[1])
        {
            String[] permissionStrings=new String[]{
                    PERMISSION_WRITE_SD[1]
            };
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, permissionStrings,Get_WandR_code[1]);

        }
        else if(requestCode==GET_Camera)
        {

            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_Camera,GET_Camera);
        }
        else if(requestCode==Get_NetWork_Code)
        {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_NetWork,Get_NetWork_Code);
        }
        else if(requestCode==Get_Image_Code)
        {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{PERMISSION_IMAGE},Get_Image_Code);
        }


    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String permissions[], int[] grantResults)
    {
                // Only the first entry of grantResults is examined. For two-permission requests
                // such as camera or network, a denial of the second permission alone does not
                // start this flow.
                if (permissions != null && permissions.length > 0)
                {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED)  //用户拒绝了权限
                    {



                        // A false answer is treated as a permanent denial, so the user is sent to
                        // settings instead of being asked again.
                        if(!RequestPermission(requestCode))
                        {

                            ShowGoSettingDialog();
                            return;
                        }


                        // Otherwise a non-cancelable explanation dialog re-issues the same request
                        // through StartRequest, whose result comes back here under the same code.
                        AlertDialog.Builder builder=new AlertDialog.Builder(UnityPlayer.currentActivity);
                                builder.setTitle("權限說明");
                                builder.setMessage("抱歉\n你必須同意所需權限，才能繼續游戲");
                                builder.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StartRequest(requestCode);
                            }
                        }).setCancelable(false)
                                .show();

                    }

                }
    }

    public static void savePhoto(String path)
    {
        Log.w("Unity","savePhoto+"+path);
        File file=new File(path);
        int beginindex=path.lastIndexOf("/");
        // For example, "/a/b/pic.png" gives beginindex 4 and endindex 8, so the gallery title is
        // "pic". A path with no '.' after its last '/' makes substring throw, and that exception
        // is not caught.
        int endindex=path.lastIndexOf(".");
        try {
            // Copies the file into the media store with an empty description. A missing file is
            // printed and ignored, and the broadcast below still runs.
            MediaStore.Images.Media.insertImage(UnityPlayer.currentActivity.getContentResolver(),file.getAbsolutePath(), path.substring(beginindex+1,endindex), "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Also asks the media scanner to index the original path.
        Intent bdintent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(path));
        UnityPlayer.currentActivity.sendBroadcast(bdintent);

    }

    public static void SelectPhoto()
    {
        // Unity hears back only when the callback reports success with a non-null result: the
        // chosen path goes to onPhotoSelected on GameObject GameInit. Otherwise nothing is sent
        // back.
        Numb.onPickUpMedia().setCallback((bol, bean) -> {
                //如果回调成功并且有数据  回调的数据不为null
                if(bol&&bean!= null){
                    //获取当前选择的路径
                    Log.d("Unity","onFinished: 获取图片路径成功 "+bean.getPath());
                    UnityPlayer.UnitySendMessage("GameInit", "onPhotoSelected", bean.getPath());

                }

            }) .startPickUpImage(UnityPlayer.currentActivity);

    }

    public  static void setBatteryLevel(float lev)
    {
        mBatteryLevel=lev;
    }
    public  static void setWifiLevel(float lev)
    {
        wifiLevel=lev;
    }
    /**
     * setWifiLevel and this setter both write wifiLevel, so GetSignalLevel returns whichever value
     * was set last.
     */
    public  static void setNetworkDataLevel(float lev)//wifi信号
    {
        wifiLevel=lev;
    }


}
