// Stand-in for androidx RecyclerView (an AAR, not served here): a vertical scrolling list that lays out
// every item of its adapter again whenever the adapter reports a change.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.layoutItems();
            }
        }

        /**
         * This rebuilds every item, where RecyclerView rebinds only the item at position.
         */
        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }
    }

    private final LinearLayout items;
    private Adapter<?> adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The layout manager is ignored here; RecyclerView uses it to place the items.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void setAdapter(Adapter<?> adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        layoutItems();
    }

    public void scrollToPosition(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < items.getChildCount()) {
                    scrollTo(0, items.getChildAt(position).getTop());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void layoutItems() {
        items.removeAllViews();
        Adapter<ViewHolder> all = (Adapter<ViewHolder>) adapter;
        for (int i = 0; i < all.getItemCount(); i++) {
            // The view type is always 0 here; RecyclerView passes the adapter's getItemViewType
            // for each position.
            ViewHolder holder = all.onCreateViewHolder(items, 0);
            all.onBindViewHolder(holder, i);
            items.addView(holder.itemView);
        }
    }
}
