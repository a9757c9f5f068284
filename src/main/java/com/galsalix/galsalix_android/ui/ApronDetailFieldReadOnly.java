/*
 * Variant of the titled field built on the same layout, where the value is not typed in place;
 * edit mode only arms a click handler instead. Taps on the title or value reach the listener set
 * through setListener only while canEdit is true, which is between setEditMode and setViewMode.
 * setViewMode also hides the input, optionally copies its text into the value, and disarms the
 * clicks. getValue still returns the input text whenever the input is visible.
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

public class ApronDetailFieldReadOnly extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private EditText inputView;

    private View.OnClickListener mListener;

    private boolean canEdit;

    public ApronDetailFieldReadOnly(Context context) {
        super(context);
        init(context, null);
    }

    public ApronDetailFieldReadOnly(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ApronDetailFieldReadOnly(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ApronDetailFieldReadOnly(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.comp_apron_detail_field, this);
        // Starts disarmed, so clicks do nothing until setEditMode is called.
        canEdit = false;

        // Same child order as the editable field: 0 for the title, 1 for the value, 2 for the
        // input.
        this.titleView = (TextView) ((ViewGroup)getChildAt(0)).getChildAt(0);
        this.valueView = (TextView) ((ViewGroup)getChildAt(0)).getChildAt(1);
        this.inputView = (EditText) ((ViewGroup)getChildAt(0)).getChildAt(2);

        // Reads its own styleable.
        TypedArray style = getContext().obtainStyledAttributes(attrs, R.styleable.ApronDetailFieldReadOnly);

        String title = style.getString(R.styleable.ApronDetailFieldReadOnly_fieldTitle);
        if (title != null) {
            setTitle(title);
        }

        String value = style.getString(R.styleable.ApronDetailFieldReadOnly_fieldValue);
        if (value != null) {
            setValue(value);
        }

        style.recycle();

        if (titleView != null) {
            // The wrapper checks the listener and canEdit at click time, so setListener and mode
            // changes take effect without rebinding.
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && canEdit) {
                        mListener.onClick(v);
                    }
                }
            });
        }

        if (valueView != null) {
            valueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && canEdit) {
                        mListener.onClick(v);
                    }
                }
            });
        }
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
        if (inputView.getVisibility() == View.VISIBLE) {
            return inputView.getText().toString();
        }

        return valueView.getText().toString();
    }

    /**
     * Sets the input text without showing the input; setViewMode(true) would then copy this text
     * into the value.
     */
    public void setInputView(String value) {
        inputView.setText(value);
    }

    /**
     * Unlike the editable field, this changes no visibility and copies no text; it only enables
     * the clicks.
     */
    public void setEditMode() {
        canEdit = true;
    }

    public void setViewMode(boolean saveInput) {
        valueView.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.GONE);

        if (saveInput) {
            valueView.setText(inputView.getText());
        }

        // Disarmed after any copy, so the listener cannot fire again until the next setEditMode.
        canEdit = false;
    }

    public View.OnClickListener getListener() {
        return mListener;
    }

    /**
     * Replaces any earlier listener, and null turns the clicks off whatever the mode.
     */
    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
