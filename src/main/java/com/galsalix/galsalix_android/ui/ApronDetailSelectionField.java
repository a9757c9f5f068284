/*
 * Titled field whose value is chosen from a spinner instead of typed. The chosen position lives in
 * selectedOption. setSelectedOption, the spinner's selection callback and state restore write it,
 * and getValue and setViewMode read it. The spinner learns the position only when setOptions or
 * setSelectedOption calls setSelection. setOptions must run before getValue or setViewMode(true),
 * since both read the spinner's adapter. Edit mode shows the spinner and view mode shows the text
 * value, and the position survives configuration changes through SavedState.
 */
package com.galsalix.galsalix_android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsalix.galsalix_android.R;

import java.util.List;

public class ApronDetailSelectionField extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private AppCompatSpinner selectionView;

    private ArrayAdapter adapter;

    private OnOptionSelectedListener onOptionSelectedListener = null;
    /**
     * Index into the options list; starts at 0, the first option.
     */
    private int selectedOption = 0;

    public ApronDetailSelectionField(Context context) {
        super(context);
        init(context, null);
    }

    public ApronDetailSelectionField(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ApronDetailSelectionField(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ApronDetailSelectionField(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent's state is wrapped, so View state saving still restores the base View state
        // alongside the selection.
        Parcelable superState = super.onSaveInstanceState();
        ApronDetailSelectionField.SavedState savedSate = new ApronDetailSelectionField.SavedState(superState);

        savedSate.selectedOption = selectedOption;
        return savedSate;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        ApronDetailSelectionField.SavedState savedState = (ApronDetailSelectionField.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // Only the field is restored; the spinner moves to that position at the next setOptions or
        // setSelectedOption call.
        selectedOption = savedState.selectedOption;
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.comp_apron_detail_selection_field, this);

        this.titleView = (TextView) ((ViewGroup)getChildAt(0)).getChildAt(0);
        this.valueView = (TextView) ((ViewGroup)getChildAt(0)).getChildAt(1);
        this.selectionView = (AppCompatSpinner) ((ViewGroup)getChildAt(0)).getChildAt(2);

        // Reads the ApronDetailField styleable.
        TypedArray style = getContext().obtainStyledAttributes(attrs, R.styleable.ApronDetailField);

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

    /**
     * Needs setOptions first. It reads the item at selectedOption, which changes through
     * setSelectedOption, restore and picks in the spinner.
     */
    public Object getValue() {
        return selectionView.getAdapter().getItem(selectedOption);
    }

    public void setOptions(List<Object> options) {
        // Each call builds a new raw ArrayAdapter over the given list, using the same platform
        // item layout for the closed spinner and its drop-down.
        adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        selectionView.setAdapter(adapter);
        // Applies the remembered position to the new adapter, which is how a restored or preset
        // selection reaches the spinner.
        selectionView.setSelection(selectedOption);
        selectionView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedOption = position;
                if (onOptionSelectedListener != null) {
                    onOptionSelectedListener.onOptionSelected(position, adapter.getItem(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Records the index and moves the spinner; setOptions also applies this stored index later.
     */
    public void setSelectedOption(int selectedOption) {
        this.selectedOption = selectedOption;
        selectionView.setSelection(this.selectedOption);
    }

    /**
     * Reads the spinner's position.
     */
    public int getSelectedOption() {
        // This can differ from selectedOption. Before setOptions the spinner has no items and
        // reports -1, while selectedOption may hold a restored index.
        return selectionView.getSelectedItemPosition();
    }

    public void setEditMode() {
        valueView.setVisibility(View.GONE);
        selectionView.setVisibility(View.VISIBLE);
    }

    public void setViewMode(boolean save) {
        valueView.setVisibility(View.VISIBLE);
        selectionView.setVisibility(View.GONE);

        // With options ["A", "B", "C"] and position 2 picked, the value text becomes "C" through
        // the item's toString; without save the earlier text stays.
        if (save) {
            valueView.setText(selectionView.getAdapter().getItem(selectedOption).toString());
        }
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
        this.onOptionSelectedListener = onOptionSelectedListener;
    }

    /**
     * Callback receiving the picked position and its item from the adapter.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int position, Object object);
    }

    /**
     * Holds selectedOption in the saved View state; the int is written after the parent's data and
     * read back from the same place.
     */
    public static class SavedState extends BaseSavedState {
        private int selectedOption;

        public SavedState(Parcel source) {
            super(source);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Both createFromParcel variants end in the two-argument constructor, the only one that
         * reads selectedOption back.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                return new SavedState(source, loader);
            }

                @Override
                public SavedState createFromParcel(Parcel source) {
                    return createFromParcel(source, null);
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };

        /**
         * super(source) must consume the parent's data first, so the next readInt lands on
         * selectedOption.
         */
        public SavedState(Parcel source, ClassLoader loader) {
            super(source);
            selectedOption = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedOption);
        }
    }
}
