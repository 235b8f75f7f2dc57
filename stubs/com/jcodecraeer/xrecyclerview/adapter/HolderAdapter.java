/*
 * Stands in for XRecyclerView's HolderAdapter (com.jcodecraeer.xrecyclerview.adapter), which no
 * registry serves. Written from the app's calls: new HolderAdapter(list, itemLayoutId,
 * holderClass), setTagListener(id, value), setOnItemClickListener, clearData, addData, addItem,
 * removeItem, getData.
 */
package com.jcodecraeer.xrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * RecyclerView adapter over a list: each item view is inflated from one layout and shown by a
 * {@link BaseHolder} subclass created by reflection from its (View) constructor. The adapter works
 * on the list it was given, so the caller's list and the adapter's data are the same object.
 *
 * @param <T> type of the items
 */
public class HolderAdapter<T> extends RecyclerView.Adapter<BaseHolder<T>> {

    private final List<T> data;
    private final int itemLayoutId;
    private final Class<? extends BaseHolder> holderClass;

    /** Values put on every item view under their ids, for the holders to read. */
    private final SparseArray<Object> tags = new SparseArray<>();

    private OnItemClickListener onItemClickListener;

    public HolderAdapter(List<T> data, int itemLayoutId, Class<? extends BaseHolder> holderClass) {
        this.data = data;
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
    }

    /**
     * Puts value on every item view as the tag under id (View.setTag(id, value)), so that holders
     * reach the owning screen or a setting through itemView.getTag(id). Set it before the list is
     * shown: item views made earlier don't get it.
     *
     * @return this adapter, for chaining after the constructor
     */
    public HolderAdapter<T> setTagListener(int id, Object value) {
        tags.put(id, value);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Empties the data; call notifyDataSetChanged afterwards. */
    public void clearData() {
        data.clear();
    }

    /** Appends items (nothing for null); call notifyDataSetChanged afterwards. */
    public void addData(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
    }

    /** Appends one item; call notifyDataSetChanged afterwards. */
    public void addItem(T item) {
        data.add(item);
    }

    /** Removes the item at position; call notifyDataSetChanged afterwards. */
    public void removeItem(int position) {
        data.remove(position);
    }

    /** The adapter's data (the list given to the constructor). */
    public List<T> getData() {
        return data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public BaseHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        for (int i = 0; i < tags.size(); i++) {
            itemView.setTag(tags.keyAt(i), tags.valueAt(i));
        }
        BaseHolder<T> holder;
        try {
            Constructor<? extends BaseHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            holder = constructor.newInstance(itemView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName() + "(View)", e);
        }
        holder.initView();
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder<T> holder, final int position) {
        holder.bindData(data, position);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(v, position, data.get(position)));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
