package cz.syrerio.app.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.syrerio.app.R;

/**
 * Alert with an optional title, a message and one OK button.
 */
public class SyrerioDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Not kept in the arguments, so it is lost when the fragment is recreated.
     */
    private OnButtonClickListener mOnButtonClickListener;

    public interface OnButtonClickListener {
        void onButtonClick();
    }

    /**
     * A null or empty title shows no title.
     */
    public static SyrerioDialogFragment newInstance(String title, String message) {
        SyrerioDialogFragment dialogFragment = new SyrerioDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String title = args.getString(ARG_TITLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString(ARG_MESSAGE))
                // AlertDialog dismisses itself after the button's listener has run.
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.onButtonClick();
                    }
                });

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        return builder.create();
    }
}
