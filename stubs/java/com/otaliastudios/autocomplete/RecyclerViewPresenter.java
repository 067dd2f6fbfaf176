/*
 * Stand-in for the autocomplete library's RecyclerViewPresenter (not served by any registry here):
 * a RecyclerView of suggestions, filled by the subclass's adapter and onQuery, that Autocomplete
 * shows in a popup under its EditText.
 */
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class RecyclerViewPresenter<T> {
    private final Context context;
    private RecyclerView recycler;
    Autocomplete<T> autocomplete;

    public RecyclerViewPresenter(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected PopupDimensions getPopupDimensions() {
        return new PopupDimensions();
    }

    protected abstract RecyclerView.Adapter instantiateAdapter();

    /** Called with the field's text each time the user types. */
    protected abstract void onQuery(@Nullable CharSequence query);

    /** Hands a tapped row to the Autocomplete, which passes it to its callback. */
    protected final void dispatchClick(T item) {
        if (autocomplete != null) {
            autocomplete.pick(item);
        }
    }

    RecyclerView getView() {
        if (recycler == null) {
            recycler = new RecyclerView(context);
            recycler.setLayoutManager(new LinearLayoutManager(context));
            recycler.setAdapter(instantiateAdapter());
        }
        return recycler;
    }

    public static class PopupDimensions {
        public int width = ViewGroup.LayoutParams.MATCH_PARENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
