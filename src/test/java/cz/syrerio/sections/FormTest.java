/*
 * Fills in the form section, identifier 14. A complete form with consent must start a mailto
 * intent with the answers, while a missing required answer or missing consent only shows an error
 * dialog. The field views sit in form_fields in a fixed order, so the tests reach them by child
 * index: 1 is the name input, 2 the "Size *" label and 3 its spinner.
 */
package cz.syrerio.sections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cz.syrerio.app.R;
import cz.syrerio.app.view.activity.MainActivity;
import cz.syrerio.testing.AppTestBase;

import org.junit.Test;

public class FormTest extends AppTestBase {
    /**
     * Set by openForm, and the other helpers read it, so openForm must run first.
     */
    private MainActivity mActivity;

    private ViewGroup openForm() throws Exception {
        mActivity = select(launchMain(sampleAppData(), null), 14);
        return mActivity.findViewById(R.id.form_fields);
    }

    /**
     * Sends, then finds the error dialog in the form fragment's child manager. It dismisses the
     * dialog so the next send can show a fresh one, and returns the dialog's message.
     */
    private String sendForDialog() {
        mActivity.findViewById(R.id.form_send).performClick();
        shadowOf(mActivity.getMainLooper()).idle();
        Fragment form = mActivity.getSupportFragmentManager().findFragmentByTag("14");
        DialogFragment dialog = (DialogFragment) form.getChildFragmentManager().findFragmentByTag("fragment_dialog");
        dialog.dismiss();
        shadowOf(mActivity.getMainLooper()).idle();
        return dialog.getArguments().getString("message");
    }

    @Test
    public void filledFormStartsMailWithAnswers() throws Exception {
        ViewGroup fields = openForm();
        assertEquals("Size *", ((TextView) fields.getChildAt(2)).getText().toString());
        ((EditText) fields.getChildAt(1)).setText(" Jan ");
        ((Spinner) fields.getChildAt(3)).setSelection(2);
        ((CheckBox) mActivity.findViewById(R.id.form_gdpr_check)).setChecked(true);
        mActivity.findViewById(R.id.form_send).performClick();

        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:form@example.com", intent.getDataString());
        assertArrayEquals(new String[]{"form@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Answers are trimmed (" Jan " becomes Jan), spinner position 2 gives M, and the untouched
        // note stays empty after its label.
        assertEquals("Name: Jan\nSize: M\nNote: ", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Thank you, we got your answers.", ((TextView) mActivity.findViewById(R.id.form_confirm)).getText().toString());
    }

    @Test
    public void missingAnswerOrConsentShowsErrorAndSendsNothing() throws Exception {
        ViewGroup fields = openForm();
        ((EditText) fields.getChildAt(1)).setText("Jan");
        ((CheckBox) mActivity.findViewById(R.id.form_gdpr_check)).setChecked(true);
        // A size spinner left at its first position counts as unanswered.
        assertEquals(mActivity.getString(R.string.form_required_error), sendForDialog());

        ((Spinner) fields.getChildAt(3)).setSelection(1);
        ((CheckBox) mActivity.findViewById(R.id.form_gdpr_check)).setChecked(false);
        // With every answer given, missing consent is reported on its own.
        assertEquals(mActivity.getString(R.string.form_gdpr_error), sendForDialog());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
