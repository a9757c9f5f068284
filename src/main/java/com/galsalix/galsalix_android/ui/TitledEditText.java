/*
 * A compound view that inflates a layout holding a title label and an editable text field. It
 * reads its XML attributes to set the title, value, hint, editability, a right-side drawable,
 * horizontal padding and input type, and its getters and setters pass straight through to those
 * two child views. When the view is made non-editable, the field stops taking keyboard input and
 * instead forwards clicks to the callback given to setOnValueClickListener. This lets a caller
 * open a picker instead of having the user type.
 */
package com.galsalix.galsalix_android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalix.galsalix_android.R;

public class TitledEditText extends LinearLayout {

    private TextView titleView;
    private AppCompatEditText inputView;
    private boolean editable = true;
    /**
     * Runs on a click of the field, but only while the view is non-editable; it may be null, in
     * which case clicks do nothing.
     */
    private Runnable onValueClickListener;

    public TitledEditText(Context context) {
        super(context);
        init(null);
    }

    public TitledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TitledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet set) {
        TypedArray ta = getContext().obtainStyledAttributes(set, R.styleable.TitledEditText);
        // customLayout picks the layout. A value of 0 means no attribute was given, so the
        // default layout is used.
        int layoutId = ta.getResourceId(R.styleable.TitledEditText_customLayout, 0);
        if (layoutId == 0) layoutId = R.layout.comp_titled_edit_text;
        // Inflates into this layout itself, so getChildAt(0) below is the inflated root.
        inflate(getContext(), layoutId, this);
        // Any custom layout must have a ViewGroup root whose first child is a TextView and whose
        // second is an AppCompatEditText, or these casts fail.
        titleView = (TextView) ((ViewGroup) getChildAt(0)).getChildAt(0);
        inputView = (AppCompatEditText) ((ViewGroup) getChildAt(0)).getChildAt(1);

        // apply titled attributes
        String title = ta.getString(R.styleable.TitledEditText_fieldTitle);
        if (title != null) {
            setTitle(title);
        }
        String value = ta.getString(R.styleable.TitledEditText_fieldValue);
        if (value != null) {
            setValue(value);
        }
        String hint = ta.getString(R.styleable.TitledEditText_hint);
        if (hint != null) {
            setHint(hint);
        }
        // Called even when the attribute is absent, with true as the default, so every instance
        // passes through setEditable.
        setEditable(ta.getBoolean(R.styleable.TitledEditText_editable, true));
        Drawable drawable = ta.getDrawable(R.styleable.TitledEditText_valueDrawableRight);
        if (drawable != null) {
            setValueRightDrawable(drawable);
        }
        // -1 marks an absent attribute. Otherwise the same pixel value becomes the left and right
        // padding and the top and bottom padding is set to 0. The cast truncates, so 10.5px
        // becomes 10.
        float padding = ta.getDimension(R.styleable.TitledEditText_valuePadding, -1);
        if (padding != -1) {
            inputView.setPadding((int) padding, 0, (int) padding, 0);
        }
        // Applied after setEditable, so an explicit inputType in XML replaces the TYPE_NULL set
        // for a non-editable field, while focusability stays off.
        int inputType = ta.getInt(R.styleable.TitledEditText_android_inputType, 0);
        if (inputType != 0) {
            inputView.setInputType(inputType);
        }

        // The TypedArray must be recycled after the last attribute has been read.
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
        return inputView.getText().toString();
    }

    public void setValue(String value) {
        inputView.setText(value);
    }

    public String getHint() {
        return inputView.getHint().toString();
    }

    public void setHint(String hint) {
        inputView.setHint(hint);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!this.editable) {
            // disable keyboard
            inputView.setInputType(InputType.TYPE_NULL);
            // With focus disabled the field cannot take the cursor, so a tap is delivered to the
            // click listener below.
            inputView.setFocusable(false);
            TitledEditText thisView = this;
            // The listener reads the callback field on each click, so a callback set after
            // setEditable(false) still takes effect.
            inputView.setOnClickListener(v -> {
                if (thisView.onValueClickListener != null) {
                    thisView.onValueClickListener.run();
                }
            });
        } else {
            // Turning editing back on only removes the click forwarding. The input type and
            // focusability set by the non-editable branch are left as they are.
            inputView.setOnClickListener(null);
        }
    }

    public void setValueRightDrawable(@DrawableRes int drawableRes) {
        // Loads the drawable from resources and hands it to the Drawable overload.
        setValueRightDrawable(getResources().getDrawable(drawableRes));
    }

    public void setValueRightDrawable(Drawable drawable) {
        // getCompoundDrawables returns left, top, right and bottom in that order; only the right
        // slot is replaced and the other three are kept.
        Drawable[] drawables = inputView.getCompoundDrawables();
        inputView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        inputView.addTextChangedListener(textWatcher);
    }

    public void setOnValueClickListener(Runnable callback) {
        this.onValueClickListener = callback;
    }

}
