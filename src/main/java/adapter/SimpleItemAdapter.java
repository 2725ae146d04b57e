package adapter;

import core.ListItem;

/**
 * An item adapter whose models are the items themselves.
 */
public final class SimpleItemAdapter<Item extends ListItem> extends ItemAdapter<Item, Item> {

}
