/*
 * Matches the item whose identifier equals the stored one, and selects it through the extension as
 * a side effect.
 */
package app.selection;

import adapter.ItemViewHolder;
import adapter.PartnerInfo;

import predicates.ItemPredicate;

/** Selects the item whose identifier matches the stored one. */
public final class IdentifierPredicate implements ItemPredicate<PartnerInfo> {
  public final long identifier;
  public final SelectExtension selectExtension;

  public IdentifierPredicate(SelectExtension selectExtension, long identifier) {
    this.selectExtension = selectExtension;
    this.identifier = identifier;
  }

  @Override
  public final boolean matches(ItemViewHolder holder, PartnerInfo item, int position) {
    if(item.getIdentifier() == identifier) {
      // With fireEvent true, selectItem skips items that are not selectable, but true is still
      // returned.
      selectExtension.selectItem(holder, item, position, true);
      return true;
    }
    return false;

  }
}
