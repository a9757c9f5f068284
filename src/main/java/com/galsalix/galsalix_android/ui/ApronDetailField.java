/*
 * Titled field that shows a value as text and can switch to an editable input in place. init
 * inflates comp_apron_detail_field, picks the title, value and input views by position, then
 * applies fieldTitle and fieldValue from XML. setEditMode copies the shown value into the input
 * and swaps visibility. setViewMode swaps back and copies the input into the value only when
 * asked, so a cancelled edit leaves the old text. getValue follows whichever view is visible.
 */
package com.galsalix.galsalix_android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalix.galsalix_android.R;

public class ApronDetailField extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private EditText inputView;

    public ApronDetailField(Context context) {
        super(context);
        init(context, null);
    }

    public ApronDetailField(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ApronDetailField(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ApronDetailField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.comp_apron_detail_field, this);

        // Positions inside the layout's first child are 0 for the title, 1 for the value and 2 for
        // the input; the layout must keep this order for the casts to hold.
        this.titleView = (TextView) ((ViewGroup)getChildAt(0)).getChildAt(0);
        this.valueView = (TextView) ((ViewGroup)getChildAt(0)).getChildAt(1);
        this.inputView = (EditText) ((ViewGroup)getChildAt(0)).getChildAt(2);

        TypedArray style = getContext().obtainStyledAttributes(attrs, R.styleable.ApronDetailField);

        // An unset attribute gives null and keeps the layout's text.
        String title = style.getString(R.styleable.ApronDetailField_fieldTitle);
        if (title != null) {
            setTitle(title);
        }

        String value = style.getString(R.styleable.ApronDetailField_fieldValue);
        if (value != null) {
            setValue(value);
        }

        style.recycle();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setValue(@StringRes int resId) {
        valueView.setText(resId);
    }

    public String getValue() {
        // While editing, the unsaved input text is returned rather than the last saved value.
        if (inputView.getVisibility() == View.VISIBLE) {
            return inputView.getText().toString();
        }

        return valueView.getText().toString();
    }

    /**
     * Sets only the input text and leaves visibility alone, so the text shows up in getValue only
     * while in edit mode.
     */
    public void setInputView(String value) {
        inputView.setText(value);
    }

    public void setEditMode() {
        valueView.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);

        // Runs on every call, so switching to edit mode again discards any input that was typed
        // but not saved.
        inputView.setText(valueView.getText().toString());
    }

    public void setViewMode(boolean saveInput) {
        valueView.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.GONE);

        if (saveInput) {
            valueView.setText(inputView.getText());
        }
    }
}
