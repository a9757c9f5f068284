/*
 * A text view that reads a drawableTint colour from its XML attributes and applies it to its
 * compound drawables when it is constructed.
 */
package uk.co.syrodex.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewCompatTint extends AppCompatTextView {

    public TextViewCompatTint(Context context) {
        // Each shorter constructor passes down to the next, ending with the platform text view
        // style as the default style.
        this(context, null);
    }

    public TextViewCompatTint(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewCompatTint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewCompatTint, defStyleAttr, 0);

        if (a.hasValue(R.styleable.TextViewCompatTint_drawableTint)) {

            int color = a.getColor(R.styleable.TextViewCompatTint_drawableTint, 0);

            // Each non-null drawable is wrapped and mutated before tinting, so the colour does not
            // spread to other users of the same drawable resource.
            for (Drawable drawable : getCompoundDrawables()) {
                if (drawable != null) {
                    Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
                    DrawableCompat.setTint(wrapDrawable, color);
                }
            }
        }

        a.recycle();
    }
}
