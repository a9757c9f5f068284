/*
 * A read-only counterpart of the titled field. It inflates a layout with a title label and a value
 * label and fills both from the fieldTitle and fieldValue XML attributes. Its getters and setters
 * read and write those two labels directly.
 */
package com.galsalix.galsalix_android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalix.galsalix_android.R;

public class TitledTextView extends LinearLayout {

    private TextView titleView;
    private TextView valueView;

    public TitledTextView(Context context) {
        super(context);
        init(null);
    }

    public TitledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TitledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet set) {
        TypedArray ta = getContext().obtainStyledAttributes(set, R.styleable.TitledTextView);
        // customLayout picks the layout. Without it, comp_titled_text_view is used.
        int layoutId = ta.getResourceId(R.styleable.TitledTextView_customLayout, R.layout.comp_titled_text_view);
        inflate(getContext(), layoutId, this);
        // A custom layout must have a ViewGroup root whose first and second children are
        // TextViews, to match these casts.
        titleView = (TextView) ((ViewGroup) getChildAt(0)).getChildAt(0);
        valueView = (TextView) ((ViewGroup) getChildAt(0)).getChildAt(1);

        // apply titled attributes
        String title = ta.getString(R.styleable.TitledTextView_fieldTitle);
        // An absent attribute leaves whatever text the inflated layout already defines.
        if (title != null) {
            setTitle(title);
        }
        String value = ta.getString(R.styleable.TitledTextView_fieldValue);
        if (value != null) {
            setValue(value);
        }

        // Recycled only once all attributes have been read.
        ta.recycle();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(@StringRes int titleRes) {
        titleView.setText(titleRes);
    }

    public String getValue() {
        // Returns the shown text as a String, so callers get text even when the label holds styled
        // content.
        return valueView.getText().toString();
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

}
