/*
 * Tracks item selection for a FastAdapter, which must be attached through withAdapter before any
 * selection call dereferences it. toggleSelection either reduces selection to the clicked position
 * when no view is given, or flips the clicked item after rebuilding the selection set through
 * adapter walks. saveSelections writes the identifiers of selected items to a bundle under a
 * tag-suffixed key, and restoreSelections reselects items by those identifiers.
 */
package app.selection;

import adapter.AdapterExtension;
import adapter.FastAdapter;
import adapter.ItemViewHolder;
import adapter.PartnerInfo;

import callbacks.SelectionUpdate;

import collection.SelectionSet;

import helpers.SelectionHelper;

import predicates.ItemPredicate;

import android.os.Bundle;
import android.view.View;

import java.util.Iterator;

/** AdapterExtension that handles selection of items in the {@link FastAdapter} */
public final class SelectExtension<Item extends PartnerInfo>
    implements AdapterExtension<Item> {

  public FastAdapter<Item> adapter;
  public boolean selectable = true;
  public boolean selectEnabled = false;

  @Override
  public void onClick(int position, Item item, View v) {
  }

  @Override
  public void toggleSelection(int position, Item item, View v) {
    // Acts only when selection is enabled and the item is selectable. An unselected item always
    // proceeds, while a selected one is toggled only when selectable is true.
    if(selectEnabled && item.isSelectable() && (!item.isSelected() || selectable)) {
      boolean selected = item.isSelected();
      // Without a view, everything is cleared first, then the clicked position is deselected (with
      // a notify) or selected, so at most that one item ends up selected.
      if(v == null) {
        deselectAll();
        if(selected) {
          Item clickedItem = adapter.getItem(position);
          if(clickedItem != null) {
            deselectItem(clickedItem, position);
          }
        }
        else {
          selectPosition(position);
        }
      }
      else {
        // Collects current selections, removes the clicked item, applies the set back through
        // SelectionUpdate code 2, then flips the item's state and mirrors it on the view.
        SelectionSet<Item> selections = new SelectionSet<>();
        adapter.select(new QueryCallback(selections, 0), 0, false);
        selections.remove(item);
        adapter.select(new SelectionUpdate(2, this, selections, false), 0, false);
        selected = !selected;
        item.setSelected(selected);
        v.setSelected(selected);
      }
    }
  }

  public void deselectAll() {
    adapter.select(new ItemPredicate<Item>() {
      @Override
      public final boolean matches(ItemViewHolder holder, Item item, int position) {
        // Position -1 suppresses a notify per item; one notifyDataSetChanged covers the whole walk
        // afterwards.
        SelectExtension.this.deselectItem(item, -1);
        return false;
      }
    }, 0, false);
    adapter.notifyDataSetChanged();
  }

  public void deselectItem(PartnerInfo item, int position) {
    item.setSelected(false);
    // Negative positions skip the refresh, which deselectAll relies on to batch its updates.
    if(position >= 0) {
      adapter.notifyItemChanged(position);
    }
  }

  public void selectPosition(int position) {
    FastAdapter.ItemEntry<Item> entry = this.adapter.getItemEntry(position);
    Item item = entry.item;
    // Positions that hold no item are ignored.
    if(item == null) {
      return;
    }
    selectItem(entry.holder, item, position, false);
  }

  public void selectItem(ItemViewHolder holder, PartnerInfo item, int position, boolean fireEvent) {
    // Only event-driven calls check isSelectable; direct calls such as selectPosition select the
    // item either way.
    if(fireEvent) {
      if(!item.isSelectable()) {
        return;
      }
    }
    item.setSelected(true);
    adapter.notifyItemChanged(position);
    SelectionHelper selectionHelper = this.adapter.selectionHelper;
  }

  @Override
  public AdapterExtension<Item> withAdapter(FastAdapter<Item> adapter) {
    this.adapter = adapter;
    return null;
  }

  @Override
  public void restoreSelections(Bundle bundle, String tag) {
    if(bundle != null) {
      // The key is "bundle_selections" plus tag, matching saveSelections, so different tags keep
      // separate lists.
      long[] selections = bundle.getLongArray("bundle_selections".concat(tag));
      if(selections != null) {
        for (long identifier : selections) {
          // Runs one adapter walk per saved identifier, each with an IdentifierPredicate that
          // finds and selects the match.
          adapter.select((ItemPredicate<Item>) (ItemPredicate) new IdentifierPredicate(this, identifier), 0, true);
        }
      }
    }
  }

  /** Stores the identifiers of all currently selected items. */
  @Override
  public void saveSelections(Bundle bundle, String tag) {
    SelectExtension<Item> extension = adapter.selectExtension;
    SelectionSet selections = new SelectionSet<>();
    FastAdapter<Item> extensionAdapter = extension.adapter;
    QueryCallback collector = new QueryCallback(selections, 0);
    int index = 0;
    extensionAdapter.select(collector, 0, false);
    // The array is sized from the collected count and filled in iteration order. An empty
    // selection stores an empty array instead of removing the key.
    long[] identifiers = new long[selections.count];
    Iterator iterator = selections.iterator();
    while(iterator.hasNext()) {
      identifiers[index] = ((PartnerInfo) iterator.next()).getIdentifier();
      index++;
    }
    bundle.putLongArray("bundle_selections".concat(tag), identifiers);
  }

  @Override
  public void onItemRangeChanged(int position, int count) {
  }

  @Override
  public void onRelease() {
  }

  @Override
  public void onCleared() {
  }
}
