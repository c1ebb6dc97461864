/*
 * Binds a list of items to rows for subclasses. onBindViewHolder sets a click listener on the row,
 * then gives the subclass the item and the item before it. The list reference is kept as given, so
 * outside changes show only after a notify call such as updateData.
 */
package com.aldano.library.widget.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Adapter over a list (null counts as empty). Binds each row with its item and the item before it,
 * and reports row clicks by data position.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseRecyclerViewHolder, T>
        extends RecyclerView.Adapter<VH> {
    private List<T> dataList;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void updateData(List<T> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so dataList.get below is never reached with null.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // The listener is looked up at click time, so one set after binding still gets clicks. The
        // position reported is the one bound here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position, getItemId(position));
                }
            }
        });
        // preData is null for the first row.
        onBindViewHolder(holder, position, dataList.get(position), position > 0 ? dataList.get(position - 1) : null);
    }

    public abstract void onBindViewHolder(VH holder, int position, T data, T preData);

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
