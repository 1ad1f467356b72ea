package app.ui.autocomplete;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.draritro.simpleapplocker.R;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import java.util.Locale;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.ListPopupWindow;

/**
 * Auto-complete field meant to sit inside a TextInputLayout. Besides the inherited drop-down it
 * keeps its own modal ListPopupWindow, which is used when touch exploration is on.
 */
public class TextInputAutoCompleteView extends AppCompatAutoCompleteTextView {
    public final Rect dropDownPadding;
    public final AccessibilityManager accessibilityManager;
    public final ListPopupWindow listPopup;

    public TextInputAutoCompleteView(final Context context, final AttributeSet set) {
        // The context is wrapped with a theme overlay before it reaches super, so getContext()
        // below returns the themed context used for the attributes and the popup.
        super(MaterialThemeOverlay.wrap(context, set, R.attr.autoCompleteTextViewStyle, 0), set, R.attr.autoCompleteTextViewStyle);
        this.dropDownPadding = new Rect();
        final Context themedContext = this.getContext();
        final TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, set, R.styleable.MaterialAutoCompleteTextView, R.attr.autoCompleteTextViewStyle, R.style.Widget_AppCompat_AutoCompleteTextView);
        // An input type of TYPE_NULL turns off typing into the field
        if (attributes.hasValue(R.styleable.MaterialAutoCompleteTextView_android_inputType) && attributes.getInt(R.styleable.MaterialAutoCompleteTextView_android_inputType, InputType.TYPE_NULL) == InputType.TYPE_NULL) {
            this.setKeyListener(null);
        }
        this.accessibilityManager = (AccessibilityManager)themedContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.listPopup = new ListPopupWindow(themedContext, null, R.attr.listPopupWindowStyle, 0);
        this.listPopup.setModal(true);
        this.listPopup.setAnchorView(this);
        // INPUT_METHOD_NOT_NEEDED, so the popup does not interact with the soft
        // keyboard.
        this.listPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        // This copies the adapter set so far; setAdapter keeps the popup's adapter in step
        // afterwards.
        this.listPopup.setAdapter(this.getAdapter());
        this.listPopup.setOnItemClickListener(new DropDownItemClickListener(this));
        // Recycled only after the last read of the attributes.
        attributes.recycle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends ListAdapter & Filterable> void setTextFromSelection(final TextInputAutoCompleteView textInputAutoCompleteView, final Object selection) {
        if (Build.VERSION.SDK_INT >= 17) {
            // Passing false sets the text without filtering, so choosing an item does not reopen
            // the drop-down.
            textInputAutoCompleteView.setText(textInputAutoCompleteView.convertSelectionToString(selection), false);
        }
        else {
            // Here the adapter is removed while the text is set, so the change cannot trigger
            // filtering. The same adapter is then restored.
            final ListAdapter adapter = textInputAutoCompleteView.getAdapter();
            textInputAutoCompleteView.setAdapter(null);
            textInputAutoCompleteView.setText(textInputAutoCompleteView.convertSelectionToString(selection));
            textInputAutoCompleteView.setAdapter((T) adapter);
        }
    }

    @Override
    public CharSequence getHint() {
        final TextInputLayout textInputLayout = this.getTextInputLayout();
        CharSequence charSequence;
        // When the enclosing layout has its hint enabled, the layout's hint is reported instead of the
        // field's own hint.
        if (textInputLayout != null && textInputLayout.isHintEnabled()) {
            charSequence = textInputLayout.getHint();
        }
        else {
            charSequence = super.getHint();
        }
        return charSequence;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final TextInputLayout textInputLayout = this.getTextInputLayout();
        // Locale.ENGLISH keeps the lowercasing independent of the default locale. Only for the
        // matched manufacturer, and only when the layout has its hint enabled and the field has no hint, a
        // null hint becomes an empty one.
        if (textInputLayout != null && textInputLayout.isHintEnabled() && super.getHint() == null && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("meizu")) {
            this.setHint("");
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only in AT_MOST mode is the width widened to fit the widest
        // item, capped at the spec size.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST) {
            final int measuredWidth = this.getMeasuredWidth();
            final ListAdapter adapter = this.getAdapter();
            final TextInputLayout textInputLayout = this.getTextInputLayout();
            int contentWidth = 0;
            if (adapter != null && textInputLayout != null) {
                // UNSPECIFIED, so each item reports its natural width.
                final int itemWidthSpec = View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED);
                final int itemHeightSpec = View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
                // Measure at most 15 items ending near the current selection
                final int selected = Math.max(0, this.listPopup.isShowing() ? this.listPopup.getSelectedItemPosition() : -1);
                // Example: with 40 items and selection 30, end is 40 and items 25 to 39 are
                // measured. With no popup showing, items 0 to 14 are measured.
                final int end = Math.min(adapter.getCount(), selected + 15);
                View view = null;
                int viewType = 0;
                int maxItemWidth = 0;
                int position = Math.max(0, end - 15);
                while (position < end) {
                    final int itemViewType = adapter.getItemViewType(position);
                    // A convert view is reused only between items of the same view type.
                    if (itemViewType != viewType) {
                        view = null;
                        viewType = itemViewType;
                    }
                    final View itemView = adapter.getView(position, view, textInputLayout);
                    if (itemView.getLayoutParams() == null) {
                        // Measuring needs layout params to be set.
                        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    itemView.measure(itemWidthSpec, itemHeightSpec);
                    view = itemView;
                    maxItemWidth = Math.max(maxItemWidth, itemView.getMeasuredWidth());
                    ++position;
                }
                final Drawable background = this.listPopup.getBackground();
                int width = maxItemWidth;
                if (background != null) {
                    // The popup background's padding is added so the widest item still fits inside
                    // it.
                    background.getPadding(this.dropDownPadding);
                    width = maxItemWidth + (this.dropDownPadding.left + this.dropDownPadding.right);
                }
                // The end icon's width is added because it shares the row with the text.
                contentWidth = width + textInputLayout.findViewById(R.id.text_input_end_icon).getMeasuredWidth();
            }
            // The result is never narrower than the default measure and never wider than the spec
            // allows.
            this.setMeasuredDimension(Math.min(Math.max(measuredWidth, contentWidth), View.MeasureSpec.getSize(widthMeasureSpec)), this.getMeasuredHeight());
        }
    }

    public final TextInputLayout getTextInputLayout() {
        // Walks up the ancestors, so the nearest
        // TextInputLayout or null is returned.
        for (ViewParent parent = this.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                return (TextInputLayout)parent;
            }
        }
        return null;
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(final T adapter) {
        super.setAdapter(adapter);
        this.listPopup.setAdapter(this.getAdapter());
    }

    @Override
    public void showDropDown() {
        // TYPE_NULL is what a null key listener leaves, meaning the field is not editable. Only
        // then, with touch exploration on, the own popup is shown instead.
        if (this.getInputType() == InputType.TYPE_NULL) {
            if (this.accessibilityManager != null && this.accessibilityManager.isTouchExplorationEnabled()) {
                this.listPopup.show();
                return;
            }
        }
        super.showDropDown();
    }
}
