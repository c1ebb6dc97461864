/*
 * Wraps whatever adapter setAdapter receives in WrapAdapter, which lists header views, then the
 * inner items, then footer views. Each header and footer gets its own view type, so
 * onCreateViewHolder can return the stored view. Binding passes only inner rows through, with the
 * header count subtracted. Headers and footers can be added before or after setAdapter; after it,
 * the list refreshes.
 */
package com.aldano.library.widget.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header views above and footer views below the adapter's items. The adapter
 * given to setAdapter keeps its own positions; its change notices refresh the whole list.
 */
public class WrapRecyclerView extends RecyclerView {
    /**
     * Header types count up from Integer.MIN_VALUE and footer types from half of it. The inner
     * adapter's own view types must stay outside these ranges.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private WrapAdapter wrapAdapter;

    public WrapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(fullWidth(view));
        // Before setAdapter there is nothing to notify; the new view appears once an adapter is
        // set.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footers.add(fullWidth(view));
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    private View fullWidth(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call builds a new wrapper, which registers an observer on the given adapter.
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            // These four kinds of inner notice become a full refresh, since inner positions differ
            // from wrapper positions by the header count.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // With 2 headers, 5 items and 1 footer, the list has 8 rows.
            return headers.size() + inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return TYPE_HEADER + position;
            }
            position -= headers.size();
            if (position < inner.getItemCount()) {
                return inner.getItemViewType(position);
            }
            // In that example, position 7 becomes 5 after the headers, which is footer index 0, so
            // the type is TYPE_FOOTER.
            return TYPE_FOOTER + position - inner.getItemCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The ranges read the index back out of the type: TYPE_HEADER + 1 is the second
            // header.
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
                // The stored view itself becomes the holder's item view; an anonymous subclass is
                // needed because ViewHolder is abstract.
                return new ViewHolder(headers.get(viewType - TYPE_HEADER)) {
                };
            }
            if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
                return new ViewHolder(footers.get(viewType - TYPE_FOOTER)) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            position -= headers.size();
            // Header and footer rows need no binding.
            if (position >= 0 && position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
