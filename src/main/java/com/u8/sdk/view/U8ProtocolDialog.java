package com.u8.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.u8.sdk.plugin.utils.ResourceHelper;

/**
 * The visible window is the inner AlertDialog ad; this Dialog only holds it, and its dismiss()
 * closes ad.
 */
public class U8ProtocolDialog extends Dialog {

    private String userAgret;
    private String privacypolicy;
    private Activity context;
    private AlertDialog ad;
    private IProtocolListener listener;

    public U8ProtocolDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;

        ad = new AlertDialog.Builder(context).create();
        // The back key and outside touches cannot close it, so the user must either agree or
        // decline.
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }


    private void doShow() {
        ad.show();
        // Content is replaced after show(), once the AlertDialog has installed its own layout;
        // setting it earlier would be overwritten.
        Window window = ad.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setContentView(ResourceHelper.getIdentifier(context, "R.layout.u8_protocol_confirm_layout"));
        Button cancel = (Button) ResourceHelper.getViewByWindow(window, "R.id.u8_protocol_cancel");
        Button ok = (Button) ResourceHelper.getViewByWindow(window, "R.id.u8_protocol_ok");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Declining finishes the activity and then ends the whole process.
                exitGame();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener, agreeing only closes the dialog.
                if (listener != null) {
                    listener.onAgreed();
                }
            }
        });

        TextView tv = (TextView) ResourceHelper.getViewByWindow(window, "R.id.u8_protocol_content");
        String text = "<body>在您使用我们服务前，请您务必审慎阅读、充分理解游戏用户协议和隐私保护指引的各条款。" +
                "同时，您应特别注意前述协议中免除或者限制我们责任的条款、对您权利进行限制的条款、" +
                "约定争议解决方式和司法管辖的条款。如您已详细阅读并同意游戏用户协议和隐私保护指引，" +
                "请点击“同意“开始使用我们的服务。如您拒绝。将无法进入游戏。<br/><br/>" +
                "点击查看<a href=" + userAgret + ">《用户协议》</a>和 <a href=" + privacypolicy + ">《隐私政策》</a></body>";
        tv.setText(Html.fromHtml(text));
        // Required for the two links to respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setPadding(50,10,50,10);
    }


    private void exitGame() {
        context.finish();
        System.exit(0);
    }


    /**
     * Fields are set before doShow(), which reads the two URLs and the listener.
     */
    public static void showDialog(Activity context, String userAgret, String privacypolicy, IProtocolListener listener) {

        U8ProtocolDialog dialog = new U8ProtocolDialog(context,
                ResourceHelper.getIdentifier(context, "R.style.u8_protocol_dialog"));
        dialog.context = context;
        dialog.userAgret = userAgret;
        dialog.privacypolicy = privacypolicy;
        dialog.listener = listener;

        dialog.doShow();
    }


    @Override
    public void dismiss() {
        // Any exception from closing is only logged.
        if (ad != null) {
            try {
                ad.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
