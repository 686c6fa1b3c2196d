/*
 * Lists FAQ titles as padded TextViews built in code. update and clear change the list and redraw
 * it whole, and every row shares the one click listener passed in.
 */
package net.garrimex.ui.adapter.faq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FaqAlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final View.OnClickListener listener;
    private final List<String> titles = new ArrayList<>();

    public FaqAlertAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows the titles, in place of the current ones when replace is set. */
    public void update(List<String> newTitles, boolean replace) {
        if (replace) {
            titles.clear();
        }
        // Without replace, the new titles go after the old ones and duplicates are kept: after
        // ["A"], update(["A","B"], false) shows A, A, B.
        titles.addAll(newTitles);
        notifyDataSetChanged();
    }

    public void clear() {
        titles.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView title = new TextView(context);
        title.setPadding(24, 12, 24, 12);
        // onClick receives the row's TextView, not its position, so a handler reads the title from
        // the view.
        title.setOnClickListener(listener);
        return new RecyclerView.ViewHolder(title) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(titles.get(position));
    }
}
