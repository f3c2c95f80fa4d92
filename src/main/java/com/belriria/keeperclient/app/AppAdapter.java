package com.belriria.keeperclient.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.belriria.keeperclient.base.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a data list the adapter owns; every change refreshes the list.
 */
public abstract class AppAdapter<T> extends BaseAdapter<BaseAdapter<?>.ViewHolder> {

    /**
     * Never null: callers clear it directly before loading the first page again.
     */
    private List<T> mData = new ArrayList<>();

    public AppAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    public int getCount() {
        return mData.size();
    }

    /**
     * Replaces the data with a copy of the list (null empties it).
     */
    public void setData(List<T> data) {
        // The adapter keeps its own copy, so later changes to the caller's list do not reach it
        // unnoticed.
        mData = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        // Returns the live list, not a copy. Changes made through it are not refreshed until the
        // caller notifies.
        return mData;
    }

    /**
     * Appends the list after the current data.
     */
    public void addData(List<T> data) {
        // null or an empty list changes nothing and triggers no refresh.
        if (data == null || data.isEmpty()) {
            return;
        }
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Throws for positions outside 0 to getCount() - 1.
        return mData.get(position);
    }

    public void addItem(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        // Removes only the first equal item, and refreshes only when one was found.
        if (mData.remove(item)) {
            notifyDataSetChanged();
        }
    }
}
