/*
 * Gives the autocomplete popup for picking a college. Each query change makes onQuery filter the
 * static college list read from Login and pass the result to the inner Adapter. The Adapter binds
 * one row per CollegeInfo and, on a tap, passes that entry to dispatchClick. instantiateAdapter
 * must run before onQuery, which writes straight to the adapter field.
 */
package com.galvara.org.kohaopac;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.otaliastudios.autocomplete.RecyclerViewPresenter;

import java.util.ArrayList;
import java.util.List;

public class UserPresenter extends RecyclerViewPresenter<CollegeInfo> {

    protected Adapter adapter;

    public UserPresenter(Context context) {
        super(context);
    }

    @Override
    protected PopupDimensions getPopupDimensions() {
        // Fixed width of 800; the height wraps the rows shown.
        PopupDimensions dims = new PopupDimensions();
        dims.width = 800;
        dims.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return dims;
    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        adapter = new Adapter();
        return adapter;
    }

    @Override
    protected void onQuery(@Nullable CharSequence query) {
        List<CollegeInfo> collegeData= Login.collegeAndCodeData;
        // A null or empty query shows the whole list. Otherwise matching is a case-insensitive
        // substring test on name or code, so "abc" matches the name "Abc Institute" or the code
        // "XABC1".
        if (TextUtils.isEmpty(query)) {
            adapter.setData(collegeData);
        } else {
            String q = query.toString().toLowerCase();
            List<CollegeInfo> list = new ArrayList<>();
            for (CollegeInfo d : collegeData) {
                if (d.getCollegeName().toLowerCase().contains(q) || d.getCollegeCode().toLowerCase().contains(q)) {
                    list.add(d);
                }
            }
            adapter.setData(list);
            Log.e("UserPresenter", "found " + list.size() + " users for query " + q);
        }
        // setData only swaps the list reference, so the RecyclerView redraws only after this
        // notify.
        adapter.notifyDataSetChanged();
    }

    class Adapter extends RecyclerView.Adapter<Adapter.Holder> {

        private List<CollegeInfo> data;

        public void setData(List<CollegeInfo> data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            // Reports one row when there is no data, so the placeholder has a position to bind.
            return isEmpty() ? 1 : data.size();
        }


        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.user, parent, false));
        }

        private boolean isEmpty() {
            return data == null || data.isEmpty();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            if (isEmpty()) {
                holder.fullname.setText("College Not Found");
                holder.username.setText("Contact Librarian");
                // Clears a listener left on a recycled holder so the placeholder cannot dispatch a
                // stale college.
                holder.root.setOnClickListener(null);
                return;
            }

            final CollegeInfo collegeInfo = data.get(position);
            holder.fullname.setText(collegeInfo.getCollegeName());
            holder.username.setText("@" + collegeInfo.getCollegeCode());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(collegeInfo);
                }
            });
        }


        public class Holder extends RecyclerView.ViewHolder {

            private View root;
            private TextView fullname;
            private TextView username;

            public Holder(View root) {
                super(root);
                this.root = root;
                fullname = root.findViewById(R.id.fullname);
                username = root.findViewById(R.id.username);
            }
        }
    }
}
