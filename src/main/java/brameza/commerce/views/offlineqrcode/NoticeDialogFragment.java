/*
 * Shows a plain alert that few offline codes remain, with a single OK button that only dismisses
 * it.
 */
package brameza.commerce.views.offlineqrcode;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import brameza.commerce.R;

/**
 * 脱机码剩余不多时的提示
 */
public class NoticeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Building the dialog here lets the fragment manager recreate it after a configuration
        // change such as rotation.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.offline_code_few_left)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
