/*
 * Backs a RecyclerView with two lists: mObjects holds every item, and mObjectsFiltered holds the
 * items that are counted and bound. Mutators change both lists and send a notify call. The filter
 * swaps in the list returned by the subclass's filterData and redraws everything while leaving
 * mObjects as it was. Each displayed element is bound by passing it and its position to a
 * BaseViewHolder. Static helpers give the first rows a top margin on tablets.
 */
package com.ixlelio.gntutils.recycler;

import android.app.Activity;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.recycler.holder.BaseViewHolder;

import java.util.ArrayList;

/**
 * Adding applies the same index to mObjects and mObjectsFiltered; remove and set find the displayed
 * element in mObjects. Positions passed to the notify
 * calls always refer to mObjectsFiltered, which is the list that is displayed.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> implements Filterable {

    private static final String TAG = "com.ixlelio.gntutils.a.a";

    protected OnItemClickListener mItemClickListener;
    protected OnItemLongClickListener mItemLongClickListener;
    /**
     * Holds items hidden by the current filter as well; duplicates are checked against this list.
     */
    protected ArrayList<Object> mObjects = new ArrayList<>();
    /**
     * The adapter's visible contents; publishResults replaces this reference with each new filter
     * result.
     */
    public ArrayList<Object> mObjectsFiltered = new ArrayList<>();
    private Filter mFilter = new ObjectFilter();

    /**
     * Casts to RecyclerView.LayoutParams, so the view must already be laid out as a RecyclerView
     * child.
     */
    public static void removeTopMargin(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

        layoutParams.topMargin = 0;
        view.setLayoutParams(layoutParams);

    }

    /**
     * Acts only on tablets, where positions below limitCount get the default top margin and all
     * others get 0. Example: with limitCount 3, positions 0 to 2 get the margin and position 3
     * gets 0.
     */
    public static void setMargin(Activity activity, View view, boolean isTablet, int position,
                                 int limitCount) {
        if (isTablet) {
            if (position < limitCount) {
                setTopMargin(view, activity);

            } else {
                removeTopMargin(view);
            }

        }
    }

    /**
     * Same as the first overload, but uses the given pixel margin instead of the default; ctx is
     * not used.
     */
    public static void setMargin(Activity ctx, View view, boolean isTablet, int position,
                                 int margin, int limitCount) {
        if (isTablet) {
            if (position < limitCount) {
                setTopMargin(view, margin);

            } else {
                removeTopMargin(view);
            }

        }
    }

    /**
     * Passes isHomePage to DefaultSettings to choose which default top margin applies.
     */
    public static void setMargin(Activity activity, View view, boolean isTablet, int position,
                                 int limitCount, boolean isHomePage) {
        if (isTablet) {
            if (position < limitCount) {
                setTopMargin(view, activity, isHomePage);

            } else {
                removeTopMargin(view);
            }

        }
    }

    private static void setTopMargin(View view, int margin) {
        if (view != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

            layoutParams.topMargin = margin;
            view.setLayoutParams(layoutParams);
        }

    }

    /**
     * Does nothing if activity is null.
     */
    public static void setTopMargin(View view, Activity activity) {
        if (activity != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

            layoutParams.topMargin = DefaultSettings.getInstance().getTopMargin(activity);
            view.setLayoutParams(layoutParams);
        }

    }

    private static void setTopMargin(View view, Activity activity, boolean isHomePage) {
        if (activity != null) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();

            layoutParams.topMargin = DefaultSettings.getInstance().getTopMargin(activity, isHomePage);
            view.setLayoutParams(layoutParams);
        }

    }

    /**
     * Uses the same index in both lists, so position must be valid for each; an out-of-range index
     * throws from ArrayList.add. An object equal to one already in mObjects is silently skipped.
     */
    public void add(int position, Object object) {
        if (!mObjects.contains(object)) {
            mObjects.add(position, object);
            mObjectsFiltered.add(position, object);

            notifyItemInserted(position);

        }
    }

    /**
     * Appends to the end of each list and notifies the last displayed index.
     */
    public void add(Object object) {
        if (!mObjects.contains(object)) {
            mObjects.add(mObjects.size(), object);
            mObjectsFiltered.add(mObjectsFiltered.size(), object);

            notifyItemInserted(mObjectsFiltered.size() - 1);

        }

    }

    public void addAll(ArrayList<?> objects) {
        if (objects != null) {
            for (Object o : objects) {
                add(o);
            }

        }
    }

    /**
     * Removes displayed items from last to first, so every index stays valid as the list shrinks.
     * When the adapter is empty, the loop still calls remove(0), whose exception remove swallows.
     * The final mObjects.clear() drops items that were hidden by the filter and so were never
     * removed by the loop.
     */
    public void clear() {
        int i;

        if (mObjects.size() > 0) {
            i = mObjects.size() - 1;

        } else {
            i = 0;
        }

        for (; i >= 0; i--) {
            remove(i);
        }
        mObjects.clear();

    }

    public boolean contains(Object object) {
        return mObjectsFiltered.contains(object);
    }

    public abstract ArrayList<Object> filterData(String query);

    /**
     * Unchecked cast; an element that is not a T fails only where the caller uses it.
     */
    public T get(int position) {
        return (T) mObjectsFiltered.get(position);
    }

    /**
     * Returns mObjectsFiltered itself, so edits made through the result skip both mObjects and the
     * notify calls.
     */
    public ArrayList<T> getAll() {
        return (ArrayList<T>) (ArrayList<?>) mObjectsFiltered;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getItemCount() {
        if (mObjectsFiltered == null) {
            return 0;
        }

        return mObjectsFiltered.size();
    }

    public int indexOf(Object object) {
        return mObjectsFiltered.contains(object) ? mObjectsFiltered.indexOf(object) : -1;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int n) {
        holder.onBindViewHolder(mObjectsFiltered.get(n), n);

    }

    /**
     * Removes the first element of mObjects that equals the removed item. An out-of-range position
     * only swallows the exception, so nothing is notified.
     */
    public void remove(int position) {
        try {
            Object removed = mObjectsFiltered.remove(position);
            mObjects.remove(removed);

            notifyItemRemoved(position);

        } catch (Exception ignored) {
            // index out of bound exception
        }
    }

    /**
     * If the replaced element is not in mObjects, only the displayed list changes; an out-of-range
     * position throws here, because it is not caught.
     */
    public void set(int position, Object object) {
        Object previous = mObjectsFiltered.set(position, object);
        int index = mObjects.indexOf(previous);
        if (index >= 0) {
            mObjects.set(index, object);
        }

        notifyItemChanged(position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;

    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;

    }

    public interface ItemEventListener {
        void onActionEvent(View view, int position, int action, int actionValue, String actionMessage);

        void onItemClick(View view, int position);

    }

    public interface OnItemActionClickListener {
        void onItemActionClick(View view, int position, int action);

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);

    }

    final class ObjectFilter extends Filter {

        /**
         * Private, so the only instance is the one the adapter creates for mFilter.
         */
        private ObjectFilter() {

            // empty
        }

        /**
         * Runs on the Filter's worker thread; filterData must not return null, because size() is
         * called on its result.
         */
        @Override
        protected final Filter.FilterResults performFiltering(CharSequence charSequence) {
            Filter.FilterResults filterResults = new Filter.FilterResults();

            ArrayList<Object> filteredData = filterData(charSequence.toString());

            filterResults.values = filteredData;
            filterResults.count = filteredData.size();

            return filterResults;
        }

        /**
         * Runs on the main thread and replaces the displayed list with the filter result; later
         * add calls then append to that list.
         */
        @Override
        protected final void publishResults(CharSequence charSequence,
                                            Filter.FilterResults filterResults) {
            mObjectsFiltered = (ArrayList<Object>) filterResults.values;

            notifyDataSetChanged();
        }
    }
}
