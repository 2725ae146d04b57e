/*
 * Keeps a copy of the adapter's items while a non-empty constraint is set, and hands result lists
 * back to the adapter. performFiltering stores the constraint and takes the copy on first use; a
 * null or empty constraint returns that copy and drops it. publishResults passes the values to
 * adapter.setNewList, so adapter must be set first, as the ItemAdapter constructor does.
 */
package adapter;

import core.AdapterExtension;
import core.ListItem;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * a simple class used to filter our item adapter
 */
public final class ItemFilter<Model, Item extends ListItem> extends Filter {

    public ItemAdapter<?, Item> adapter;

    public CharSequence constraint;
    public ArrayList originalItems;

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // With no copy and no constraint there is nothing to restore, so values stays null and
        // publishResults changes nothing.
        if (originalItems == null && (constraint == null || constraint.length() == 0)) {
            return results;
        }

        for (AdapterExtension extension : (Iterable<AdapterExtension>) (Iterable) this.adapter.compositeAdapter.extensions.values()) {
            extension.beforeFiltering();
        }

        this.constraint = constraint;
        if (originalItems == null) {
            originalItems = new ArrayList<>((ArrayList) this.adapter.itemList.items);
        }

        List itemsToShow;
        if (constraint == null || constraint.length() == 0) {
            results.values = originalItems;
            results.count = originalItems.size();
            // Dropping the copy lets the next non-empty constraint take a fresh one.
            originalItems = null;
        }else {
            itemsToShow = new ArrayList<>();
            itemsToShow = (ArrayList) this.adapter.itemList.items;

            results.values = itemsToShow;
            results.count = itemsToShow.size();
        }

        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        if (results.values != null) {
            this.adapter.setNewList((List) results.values, false);
        }

    }
}
