/*
 * Compound button view that inflates either its default layout or the one named by the
 * customLayout attribute, then fills an icon and a label from XML attributes. Every constructor
 * funnels into init, so the view behaves the same however it is created.
 */
package com.galsalix.galsalix_android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsalix.galsalix_android.R;

public class ActionButton extends RelativeLayout {
    public ActionButton(Context context) {
        super(context);
        init(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray style = getContext().obtainStyledAttributes(attrs, R.styleable.ActionButton);
        // customLayout can override the layout, and 0 (unset) falls back to comp_action_button.
        int customLayoutId = style.getResourceId(R.styleable.ActionButton_customLayout, 0);
        inflate(getContext(), customLayoutId == 0 ? R.layout.comp_action_button : customLayoutId, this);

        // Any custom layout must keep this shape: a root ViewGroup whose first child is a
        // ViewGroup holding the ImageView at index 0 and the TextView at index 1, or these casts
        // fail.
        ImageView iconView = (ImageView) ((ViewGroup) ((ViewGroup) getChildAt(0)).getChildAt(0)).getChildAt(0);
        TextView textRef = (TextView) ((ViewGroup) ((ViewGroup) getChildAt(0)).getChildAt(0)).getChildAt(1);

        // A resource id of 0 means the attribute is unset, and the layout's own icon or text is
        // kept.
        int iconResId = style.getResourceId(R.styleable.ActionButton_actionIcon, 0);
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        }

        int textResId = style.getResourceId(R.styleable.ActionButton_actionText, 0);
        if (textResId != 0) {
            textRef.setText(textResId);
        }

        // Recycled only after the last read, since a TypedArray cannot be used once it is
        // recycled.
        style.recycle();
    }
}
