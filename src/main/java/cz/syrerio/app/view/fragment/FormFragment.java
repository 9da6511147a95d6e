/*
 * Builds an input form from the section's fields each time the view is created and mails the
 * answers. addInputs fills mFields and mInputs in parallel, one entry per field sorted by order,
 * and send reads them back by index, so both lists must keep the same length and order. send
 * checks required values and, only when the section has GDPR text, the consent box. It then starts
 * an ACTION_SENDTO mailto intent whose subject is the section name and whose body has one "Name:
 * value" line per field, and finally hides the form behind the confirmation text.
 */
package cz.syrerio.app.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Field;
import cz.syrerio.app.service.model.appdata.FieldItem;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Form built from the section's fields. Sending hands the answers to an e-mail app and then shows
 * the section's confirmation text in place of the form.
 */
public class FormFragment extends BaseFragment {

    /**
     * Fields sorted by order, and at the same index the EditText or Spinner holding each value.
     */
    private final List<Field> mFields = new ArrayList<>();
    private final List<View> mInputs = new ArrayList<>();

    private LinearLayout mFieldsLayout;
    private TextView mGdprText;
    private CheckBox mGdprCheck;
    private Button mSendButton;
    private TextView mConfirmText;

    public static FormFragment newInstance(Section formPage, Theme theme) {
        return (FormFragment) initFragment(new FormFragment(), formPage, theme);
    }

    @Override
    protected int getContentResId() {
        return R.id.form_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form, container, false);

        setHeader(view);

        int textColor = ColorUtils.parseColor(getTheme().getContentTextColor());
        mFieldsLayout = view.findViewById(R.id.form_fields);
        mGdprText = view.findViewById(R.id.form_gdpr_text);
        mGdprCheck = view.findViewById(R.id.form_gdpr_check);
        mSendButton = view.findViewById(R.id.form_send);
        mConfirmText = view.findViewById(R.id.form_confirm);

        addInputs(textColor);

        if (hasGdprText()) {
            mGdprText.setText(getSection().getGdprText());
            mGdprText.setTextColor(textColor);
        } else {
            mGdprText.setVisibility(View.GONE);
            mGdprCheck.setVisibility(View.GONE);
        }

        mConfirmText.setTextColor(textColor);
        mSendButton.setOnClickListener(v -> send());

        return view;
    }

    /**
     * A label per field ("Name *" when required), then a Spinner for a field with items or an
     * EditText for any other.
     */
    private void addInputs(int textColor) {
        // Both lists belong to the fragment and outlive its view, so they are emptied before each
        // rebuild. Without this, a recreated view would append a second set of fields, and send
        // would pair indexes with inputs that are no longer shown.
        mFields.clear();
        mInputs.clear();
        mFields.addAll(getSection().getFields());
        // Ascending by order, e.g. orders 3, 1, 2 give 1, 2, 3. Collections.sort is stable, so
        // fields with equal order keep the order of getFields.
        Collections.sort(mFields, (f1, f2) -> Integer.compare(f1.getOrder(), f2.getOrder()));

        for (Field field : mFields) {
            TextView label = new TextView(getContext());
            // A required field named "Email" is labelled "Email *".
            label.setText(field.getRequired() ? field.getName() + " *" : field.getName());
            label.setTextColor(textColor);
            // Top padding of 8dp keeps each label apart from the input above it.
            label.setPadding(0, DimensionsUtils.pxFromDp(getContext(), 8.0F), 0, 0);
            mFieldsLayout.addView(label);

            List<String> itemNames = getFieldItemNames(field);
            View input;
            // A field with no items gets a free-text EditText. Any field with at least one item
            // gets a Spinner.
            if (itemNames.isEmpty()) {
                EditText editText = new EditText(getContext());
                editText.setTextColor(textColor);
                input = editText;
            } else {
                // The empty first entry stands for no value.
                itemNames.add(0, "");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                        android.R.layout.simple_spinner_item, itemNames) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Only the closed spinner takes the content color; the drop-down keeps
                        // the system look.
                        TextView itemView = (TextView) super.getView(position, convertView, parent);
                        itemView.setTextColor(textColor);
                        return itemView;
                    }
                };
                // The drop-down rows use the system layout, and only getView above recolours the
                // closed view.
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner spinner = new Spinner(getContext());
                spinner.setAdapter(adapter);
                input = spinner;
            }
            // The input is added to the layout and to mInputs at the same step, which keeps its
            // index equal to its field's index in mFields.
            mFieldsLayout.addView(input);
            mInputs.add(input);
        }
    }

    /**
     * Names of the field's items, sorted by order. Empty when the field has no items.
     */
    private List<String> getFieldItemNames(Field field) {
        List<FieldItem> fieldItems = new ArrayList<>();
        // Scans every field item of the section and keeps those whose field id matches, so
        // building the form costs fields times items comparisons.
        for (FieldItem fieldItem : getSection().getFieldItems()) {
            if (fieldItem.getFieldId() == field.getId()) {
                fieldItems.add(fieldItem);
            }
        }
        Collections.sort(fieldItems, (i1, i2) -> Integer.compare(i1.getOrder(), i2.getOrder()));

        List<String> names = new ArrayList<>();
        for (FieldItem fieldItem : fieldItems) {
            names.add(fieldItem.getName());
        }
        // Returns a new mutable list, which addInputs relies on when it inserts the empty entry at
        // index 0.
        return names;
    }

    private boolean hasGdprText() {
        String gdprText = getSection().getGdprText();
        // A null and an empty string both mean there is no GDPR text. The same test decides both
        // whether the box is shown and whether send checks it.
        return gdprText != null && !gdprText.isEmpty();
    }

    private String getValue(View input) {
        if (input instanceof Spinner) {
            // An untouched spinner still selects the empty first entry, so a required choice left
            // alone yields "" and fails the check in send.
            return ((Spinner) input).getSelectedItem().toString().trim();
        }
        // Anything that is not a Spinner is cast to EditText, matching the only two kinds of input
        // that addInputs creates. Trimming turns input such as "   " into "", which counts as
        // empty.
        return ((EditText) input).getText().toString().trim();
    }

    /**
     * Nothing is sent while a required field is empty or the GDPR box is unchecked.
     */
    private void send() {
        List<String> lines = new ArrayList<>();
        // Fields are checked in form order, and the first empty required one shows the dialog and
        // stops, so nothing is sent and later fields are not checked.
        for (int i = 0; i < mFields.size(); i++) {
            Field field = mFields.get(i);
            String value = getValue(mInputs.get(i));
            if (field.getRequired() && value.isEmpty()) {
                showAlertDialog(R.string.error_title, R.string.form_required_error);
                return;
            }
            // Optional fields left empty still produce a line, e.g. "Phone: ".
            lines.add(field.getName() + ": " + value);
        }

        // The consent check runs only after every required field passed, so a missing field is
        // reported first.
        if (hasGdprText() && !mGdprCheck.isChecked()) {
            showAlertDialog(R.string.error_title, R.string.form_gdpr_error);
            return;
        }

        hideKeyboard(getActivity());

        String email = getSection().getEmail();
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mailto. The
        // address is also given in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, getSection().getName());
        // For example, fields Name = "Jan" and Phone = "" give the body "Name: Jan\nPhone: ".
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a mail app the failure is only logged, and the user sees no error.
            Timber.e(e);
        }

        // The form is replaced by the confirmation even when no e-mail app was found.
        mFieldsLayout.setVisibility(View.GONE);
        mGdprText.setVisibility(View.GONE);
        mGdprCheck.setVisibility(View.GONE);
        mSendButton.setVisibility(View.GONE);
        mConfirmText.setText(getSection().getConfirm());
        mConfirmText.setVisibility(View.VISIBLE);
    }
}
