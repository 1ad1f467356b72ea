/*
 * Handles a pick from the autocomplete field's own list popup: it works out the chosen item, puts
 * it in the field, tells the field's item listener and closes the popup.
 */
package app.ui.autocomplete;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * Item clicks of the field's own popup: the chosen item becomes the text, without filtering.
 */
public class DropDownItemClickListener implements AdapterView.OnItemClickListener {
    public final TextInputAutoCompleteView view;

    public DropDownItemClickListener(final TextInputAutoCompleteView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View itemView, int position, long id) {
        final ListPopupWindow popup = view.listPopup;
        // A position below 0 means a key chose the item, so the popup's selection is taken.
        final Object item;
        if (position < 0) {
            // The row view, position and id are replaced too, so the forwarded call describes the
            // selected row and not the -1 that came in.
            item = popup.getSelectedItem();
            itemView = popup.getSelectedView();
            position = popup.getSelectedItemPosition();
            id = popup.getSelectedItemId();
        } else {
            item = view.getAdapter().getItem(position);
        }
        // Sets the text straight from the item, so the field's filter does not run again on it.
        TextInputAutoCompleteView.setTextFromSelection(view, item);
        final AdapterView.OnItemClickListener listener = view.getOnItemClickListener();
        if (listener != null) {
            // The user's listener gets the popup's ListView as parent, matching what it would get
            // from the framework popup.
            listener.onItemClick(popup.getListView(), itemView, position, id);
        }
        // The popup is dismissed last, so the forwarded listener still sees it open.
        popup.dismiss();
    }
}
