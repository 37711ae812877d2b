/*
 * Shows simple message alerts and maps error codes to message text. It keeps a single progress
 * dialog in a static field, so any instance can dismiss it.
 */
package jp.co.elsadex.postcard.views.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import jp.co.elsadex.postcard.R;
import jp.co.elsadex.postcard.constants.ErrorCodeIConstants;

/**
 * メッセージと処理中のダイアログを表示する。
 */
public class DialogCreator {

    /** 表示中の処理中ダイアログ。別のインスタンスからも閉じられるようにstaticで持つ */
    private static ProgressDialog progressDialog;

    /**
     * The OK button has no listener, so clicking it only dismisses the alert.
     */
    public void createMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public void createMessageDialog(Context context, int code) {
        createMessageDialog(context, getMessage(context, code));
    }

    /**
     * エラーコード(ErrorCodeIConstants)のメッセージ
     */
    public String getMessage(Context context, int code) {
        switch (code) {
            case ErrorCodeIConstants.CONFIRM_EXIT:
                return context.getString(R.string.msg_confirm_exit);
            case ErrorCodeIConstants.ERROR_EXIT:
                return context.getString(R.string.msg_error_exit);
            default:
                // An unknown code keeps its number in the text; code 7 gives the unknown-error
                // message followed by " (7)".
                return context.getString(R.string.msg_error_unknown) + " (" + code + ")";
        }
    }

    /**
     * 処理中ダイアログを表示する。キャンセルするとスレッドに割り込む。
     */
    public void createProgressDialog(Context context, String message, Thread thread) {
        // Dismissing first means at most one progress dialog is tracked; a second call replaces
        // the first instead of stacking on it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Cancelling the dialog, for example with the back key, interrupts the given thread, so
        // that thread must not be null.
        progressDialog.setOnCancelListener(dialog -> thread.interrupt());
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
