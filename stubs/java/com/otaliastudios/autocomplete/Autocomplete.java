/*
 * Stand-in for the autocomplete library's popup (not served by any registry here): as the user
 * types in the EditText it calls the presenter's onQuery and shows the presenter's rows in a
 * popup under the field; a tapped row goes to the callback and closes the popup.
 */
package com.otaliastudios.autocomplete;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.PopupWindow;

public class Autocomplete<T> implements TextWatcher {

    public interface Callback<T> {
        void onPopupItemClicked(Editable editable, T item);
    }

    private final EditText source;
    private final RecyclerViewPresenter<T> presenter;
    private final Callback<T> callback;
    private final PopupWindow popup;
    private boolean picking;

    public Autocomplete(EditText source, RecyclerViewPresenter<T> presenter, Callback<T> callback) {
        this.source = source;
        this.presenter = presenter;
        this.callback = callback;
        presenter.autocomplete = this;
        RecyclerViewPresenter.PopupDimensions dims = presenter.getPopupDimensions();
        popup = new PopupWindow(presenter.getView(), dims.width, dims.height);
        popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popup.setOutsideTouchable(true);
        source.addTextChangedListener(this);
    }

    void pick(T item) {
        // the callback usually rewrites the field: that is no query
        picking = true;
        callback.onPopupItemClicked(source.getText(), item);
        picking = false;
        popup.dismiss();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (picking) {
            return;
        }
        presenter.onQuery(s);
        if (!popup.isShowing() && source.getWindowToken() != null) {
            popup.showAsDropDown(source);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
