/*
 * Builds the first-launch tutorial as a plain alert with a title, a message and one close button
 * whose null listener only dismisses it; wrapping it in a DialogFragment lets the fragment manager
 * restore it.
 */
package jp.co.elsadex.postcard.tutorial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import jp.co.elsadex.postcard.R;

/**
 * 初回起動時のチュートリアル
 */
public class TutorialDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.tutorial_title)
                .setMessage(R.string.tutorial_message)
                .setPositiveButton(R.string.tutorial_close, null)
                .create();
    }
}
