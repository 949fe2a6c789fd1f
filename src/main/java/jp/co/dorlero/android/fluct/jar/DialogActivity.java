package jp.co.dorlero.android.fluct.jar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import jp.co.dorlero.android.fluct.jar.util.DebugLog;

/**
 * 広告をダイアログで表示するアクティビティ。閉じるボタンで終了する。
 */
public class DialogActivity extends Activity {
    /** 表示中のダイアログ */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new DialogCloseListener(this));
        dialog = new Dialog(this);
        dialog.setContentView(close);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
    }

    /** ダイアログを閉じる */
    void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** ダイアログが閉じられたとき */
    void onClose() {
        DebugLog.debug("FluctDialog", "onClose : ");
    }
}
