/*
 * Base for selectable list adapters: it keeps the item list and a SparseBooleanArray of selected
 * positions, and subclasses supply getView and read isSelected when binding. selectAll,
 * selectToggle and unselectAll change the set and then call notifyDataSetChanged so the list
 * redraws.
 */
package kr.co.fensaza.tourmaker.adapter;

import android.util.SparseBooleanArray;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SelectAdapter<T> extends BaseAdapter {
    public List<T> items;
    /**
     * Keys are positions; a key being present means selected, and the stored value is always true.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    public SelectAdapter(List<T> items) {
        this.items = items;
    }

    public void addAll(List<T> itemList) {
        // New items are appended, so existing positions and their selections stay the same; no
        // redraw is triggered here.
        items.addAll(itemList);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isAllSelected() {
        // Compares counts only, and an empty list is never all selected.
        return items.size() > 0 && items.size() == selectedItems.size();
    }

    public boolean isSelected(int position) {
        return selectedItems.indexOfKey(position) > -1;
    }

    public synchronized void selectAll() {
        selectedItems.clear();
        for (int i=0; i<items.size(); i++)
            selectedItems.put(i, true);
        notifyDataSetChanged();
    }

    public synchronized void selectToggle(int position) {
        // A present key is deleted and a missing one added, so toggling the same position twice
        // restores the earlier state.
        if (selectedItems.indexOfKey(position) > -1)
            selectedItems.delete(position);
        else
            selectedItems.put(position, true);
        notifyDataSetChanged();
    }

    public synchronized void unselectAll() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

}
