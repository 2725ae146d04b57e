package adapter;

import app.work.dependency.ListHolder;

import callbacks.RangeCallback;

import core.AbstractItemAdapter;
import core.AdapterExtension;
import core.CompositeAdapter;
import core.Defaults;
import core.ItemInterceptor;
import core.ItemListSource;
import core.ListItem;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This adapter contains a list of items
 */
public class ItemAdapter<Model, Item extends ListItem> extends AbstractItemAdapter<Item> implements ItemListSource<Model, Item> {
    // this is the internal array of all of our items
    public final ListHolder itemList;
    // when set, new items are handed to the range callback
    public final boolean notifyOnChange = true;
    // optional range callback; the default one is used when this is null
    public RangeCallback extensionManager;
    // passes every model through unchanged as its item
    public final ItemInterceptor.Identity itemFactory = ItemInterceptor.IDENTITY;
    // set our filter implementation
    public final ItemFilter<Model, Item> filter = new ItemFilter<>();

    /**
     * The filter needs its back-reference to this adapter before any filtering runs.
     */
    public ItemAdapter() {
        ListHolder holder = new ListHolder();
        holder.items = new ArrayList<>();
        this.itemList = holder;
        this.order = -1;
        filter.adapter = this;
    }

    /**
     * Removes up to {@code count} items of this adapter, starting at the given global position
     */
    @Override
    public final ItemAdapter removeItems(int position, int count) {
        CompositeAdapter helper = compositeAdapter;

        int firstItemPosition = 0;

        // adapterOffsets is keyed by the first global position of each section. For a missing key,
        // ~index - 1 selects the nearest lower key. For example, with keys 0 and 10, position 13
        // resolves to key 10 and local position 3.
        if (helper != null && helper.adapterCount != 0) {
            SparseArray sectionArray = helper.adapterOffsets;
            int index = sectionArray.indexOfKey(position);
            firstItemPosition = sectionArray.keyAt(index >= 0 ? index : ~index - 1);
        }
        int localPosition = position - firstItemPosition;
        // The count is clamped to the end of the list. With 5 items, local position 3 and count
        // 10, only 2 are removed. Each removal at the same index shifts the next item into place.
        int removeCount = Math.min(count, ((ArrayList) itemList.items).size() - localPosition);
        for(int i = 0; i < removeCount; ++i) {
            ((ArrayList) itemList.items).remove(localPosition);
        }
        // The notifier is set by setHelper. It is given the global position, not the local one.
        CompositeAdapter notifier = (CompositeAdapter) itemList.notifier;
        if (notifier != null) {
            notifier.notifyRangeRemoved(position, removeCount);
        }

        return this;
    }

    @Override
    public final int getItemCount() {
        return ((ArrayList) itemList.items).size();
    }

    @Override
    public final Item getItem(int position) {
        return (Item) ((ArrayList) itemList.items).get(position);
    }

    /**
     * Sets our helper class, which is used to handle our notifyAdapter*Changed methods
     *
     * @return this
     */
    @Override
    public final ItemAdapter setHelper(CompositeAdapter helper) {
        if (itemList != null) {
            itemList.notifier = helper;
        }

        super.compositeAdapter = helper;
        return this;
    }

    /**
     * Adds the given models as items at the position of this adapter's section.
     *
     * @param models      the models to add
     *
     * @return this
     */
    @SafeVarargs
    public final ItemAdapter setItems(Model... models) {
        // Null models are dropped before the callbacks and the insertion. Every other model must
        // be a ListItem, or the cast fails.
        List items = filterNonNull(Arrays.asList(models));
        if (notifyOnChange) {
            if (extensionManager == null) {
                Defaults.RANGE_CALLBACK.process(items);
            }else {
                extensionManager.process(items);
            }
        }
        CompositeAdapter helper = compositeAdapter;
        // With a helper, items go in at the count of items before this adapter's order. Without
        // one, they go in at index 0.
        if (helper != null) {
            itemList.addAll(helper.getItemCountBefore(super.order), items);
        } else {
            itemList.addAll(0, items);
        }
        registerTypes(items);
        return this;
    }

    public final ArrayList filterNonNull(List list) {
        ArrayList result = new ArrayList<>(list.size());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            // the identity interceptor hands every model back as its item
            ListItem item = (ListItem) iterator.next();
            if (item == null) {
                continue;
            }

            result.add(item);
        }
        return result;
    }

    /**
     * Replaces all items of this adapter and notifies the composite adapter about the changed ranges
     */
    public final void setNewList(List items, boolean removeFilter) {
        // The range callback sees the new items before they are stored.
        if (this.notifyOnChange) {
            if (this.extensionManager == null) {
                Defaults.RANGE_CALLBACK.process(items);
            }else {
                this.extensionManager.process(items);
            }
        }
        // Filtering with a null constraint drops any stored snapshot, so old unfiltered items do
        // not replace this list later.
        if (removeFilter && this.filter.constraint != null) {
            this.filter.performFiltering(null);
        }
        for (AdapterExtension extension : (Iterable<AdapterExtension>) (Iterable) this.compositeAdapter.extensions.values()) {
            extension.beforeNewList();
        }

        this.registerTypes((List)items);
        int position = this.compositeAdapter.getItemCountBefore(this.order);
        int newSize = items.size();
        // The old size must be read before the contents are replaced, because the notifications
        // below compare it with the new size.
        int oldSize = ((ArrayList) this.itemList.items).size();
        ArrayList current = (ArrayList) this.itemList.items;
        // The caller may pass the holder's own list. Clearing it first would also empty the
        // source.
        if (items != current) {
            if (!current.isEmpty()) {
                ((ArrayList) this.itemList.items).clear();
            }
            ((ArrayList) this.itemList.items).addAll(items);
        }
        CompositeAdapter notifier = (CompositeAdapter) this.itemList.notifier;
        if (notifier != null) {
            // Example: from 3 items to 5, rows position..position+2 change and 2 rows are inserted
            // at position+3. From 0 items, only the insertion is sent.
            if (newSize > oldSize) {
                if (oldSize > 0) {
                    notifier.notifyRangeChanged(position, oldSize);
                }
                notifier.notifyRangeInserted(position + oldSize, newSize - oldSize);
                return;
            }
            // An empty new list removes every old row.
            if (newSize <= 0) {
                if (newSize == 0) {
                    notifier.notifyRangeRemoved(position, oldSize);
                    return;
                }
                notifier.notifyAllItemsChanged();
                return;
            }
            // Example: from 5 items to 3, 3 rows change and 2 are removed at position+3.
            notifier.notifyRangeChanged(position, newSize);
            if (newSize < oldSize) {
                notifier.notifyRangeRemoved(position + newSize, oldSize - newSize);
            }
        }
    }

}
