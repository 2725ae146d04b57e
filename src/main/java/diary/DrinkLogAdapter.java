/*
 * Shows one day's drink entries in a RecyclerView, followed by a single footer row after the last
 * entry. The entries live in a SortedList. updateEntry inserts or replaces one entry by id, and
 * replaceEntries swaps in a whole collection along with the units used to format amounts.
 * onBindViewHolder draws each entry's amount, hydration factor, title or partner, cup picture and
 * time. The entry marked in pendingDeleteEntry is drawn instead as a coloured row with an undo
 * button. Taps go through EntryViewHolder to the hosting DiaryFragment, which reads and clears
 * pendingDeleteEntry and pendingUndoTask on this adapter. Tapping an entry opens CupActivity in
 * edit mode.
 */
package diary;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.PartnerEntry;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.ui.intake.CupActivity;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.joda.time.DateTime;

import analytics.StatisticQueries;
import app.firebase.util.SyncHelper;
import drinks.CupSize;
import drinks.DrinkCatalog;
import achievements.AchievementState;
import app.handlers.AppState;
import app.handlers.DeferredAction;
import units.AmountFormatter;
import units.UnitSystem;
import bratevel.PartnerInfo;
import bratevel.PartnerRegistry;
import util.Equality;
import dates.DateLabels;

/**
 * Positions 0 to entries.size() - 1 are entries and position entries.size() is the footer. Every
 * position check below relies on this layout.
 */
public final class DrinkLogAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Bound to the main looper. The undo click removes pendingUndoTask from this handler, so the
     * task must be posted here for that removal to take effect.
     */
    public final Handler mainHandler;
    /**
     * The scheduled action for the entry awaiting deletion, or null when nothing is scheduled.
     */
    public DeferredAction pendingUndoTask;
    /**
     * Matched by id through isPendingDelete. A replaced instance of the same drink therefore still
     * shows the undo state.
     */
    public WaterIntake pendingDeleteEntry;
    /**
     * Read once in the constructor, so a change to the device clock setting only applies to a new
     * adapter.
     */
    public final boolean is24HourFormat;
    public final Context appContext;
    public final DiaryFragmentHolder listener;
    /**
     * Null until replaceEntries first runs. onBindViewHolder uses it without a check, so
     * replaceEntries must run before any entry row is bound.
     */
    public AmountFormatter amountFormatter;
    public final LayoutInflater inflater;
    public final AchievementState dayState;
    public boolean isEditable;
    /**
     * True only for the duration of replaceEntries.
     */
    public boolean isUpdating;
    /**
     * Starts as DEFAULT and is replaced by replaceEntries. The same value is passed to every
     * amount and cup lookup when binding.
     */
    public UnitSystem unitSystem;
    /**
     * Sorted through DrinkLogDiffCallback; every mutation goes through this list so its callback
     * issues the RecyclerView notifications.
     */
    public final androidx.recyclerview.widget.SortedList<WaterIntake> entries;

    /**
     * Keeps the application context for string and drawable lookups. The inflater is built from
     * the given context.
     */
    public DrinkLogAdapter(AchievementState dayState, Context context, boolean isEditable, DiaryFragmentHolder listener) {
        unitSystem = UnitSystem.DEFAULT;
        mainHandler = new Handler(Looper.getMainLooper());
        pendingUndoTask = null;
        pendingDeleteEntry = null;
        isUpdating = false;
        appContext = context.getApplicationContext();
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        this.dayState = dayState;
        this.isEditable = isEditable;
        is24HourFormat = DateFormat.is24HourFormat(context);
        entries = new androidx.recyclerview.widget.SortedList<>(WaterIntake.class, new DrinkLogDiffCallback(this, this));
    }

    /**
     * Ignores entries with a null id, and entries whose amount in the current units is 0. For
     * those, a stored entry with the same id keeps its old values.
     */
    public final void updateEntry(WaterIntake intake) {
        androidx.recyclerview.widget.SortedList<WaterIntake> list;
        if (intake.getId() != null) {
            UnitSystem unitSystem = this.unitSystem;
            if (WaterIntake.getAmountOrFallback(intake, unitSystem, 0) != 0) {
                // Searches linearly by id rather than by object. For example, with ids [a, b, c]
                // and an incoming b, the index is 1 and the item at 1 is replaced.
                int index = -1;
                int position = 0;
                while (true) {
                    list = this.entries;
                    if (position >= list.size()) {
                        break;
                    }
                    if (Equality.areEqual(list.get(position).getId(), intake.getId())) {
                        index = position;
                        break;
                    }
                    position++;
                }
                // No stored entry has this id, so the intake is added. The list then places it by
                // its sort order.
                if (index == -1) {
                    list.add(intake);
                    return;
                }
                list.updateItemAt(index, intake);
            }
        }
    }

    /**
     * A negative position such as RecyclerView's NO_POSITION (-1) gives null. The footer position
     * (entries.size()) must not be passed here.
     */
    public final WaterIntake getEntryAt(int position) {
        if (position < 0) {
            return null;
        }
        androidx.recyclerview.widget.SortedList<WaterIntake> list = this.entries;
        return list.get(position);
    }

    /**
     * Adds one row for the footer. Three entries give 4 items with the footer at 3, and an empty
     * list still gives 1.
     */
    @Override
    public final int getItemCount() {
        androidx.recyclerview.widget.SortedList<WaterIntake> list = this.entries;
        return list != null ? 1 + list.size() : 0;
    }

    /**
     * The footer gets type 1 and entries get the default type 0, which onCreateViewHolder uses to
     * choose a layout.
     */
    @Override
    public final int getItemViewType(int position) {
        androidx.recyclerview.widget.SortedList<WaterIntake> list = this.entries;
        return (list == null || position != list.size()) ? super.getItemViewType(position) : 1;
    }

    /**
     * SortedList.indexOf also finds an item while replaceEntries is merging, in the already merged
     * prefix or in the unconsumed tail of the old data, and returns -1 when it is absent.
     */
    public final int indexOfEntry(WaterIntake waterIntake) {
        androidx.recyclerview.widget.SortedList<WaterIntake> list = this.entries;
        return list.indexOf(waterIntake);
    }

    /**
     * False when either side is null. Otherwise the two ids are compared.
     */
    public final boolean isPendingDelete(WaterIntake entry) {
        return this.pendingDeleteEntry != null && entry != null && Equality.areEqual(entry.getId(), this.pendingDeleteEntry.getId());
    }

    /**
     * False for the footer and for the entry awaiting deletion. True for a null entry and for one
     * without partner send states. Otherwise it is true only when no partner's send state equals
     * 10.
     */
    public final boolean isSettled(int position) {
        boolean state = true;
        androidx.recyclerview.widget.SortedList<WaterIntake> list = this.entries;
        // The && short-circuits, so getEntryAt never sees the footer position.
        if ((list == null || position != list.size()) && !isPendingDelete(getEntryAt(position))) {
            WaterIntake intake = getEntryAt(position);
            if (intake != null && intake.getPartnerConnectionSendState() != null) {
                Iterator<PartnerEntry> iterator = intake.getPartnerConnectionSendState().values().iterator();
                // Returns true once the iterator is exhausted. The loop falls through to false as
                // soon as one partner entry has send state 10.
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }
                } while (iterator.next().getSendState().intValue() != 10);
                return false;
            }
        } else {
            return false;
        }
        return state;
    }

    /**
     * Replaces the unit system and formatter, then replaces the list's entries with the collection.
     * isUpdating is true for the whole merge so callbacks can tell a bulk load from a single edit.
     * A null collection leaves the entries as they were but still refreshes with the new units.
     */
    public final void replaceEntries(Collection<WaterIntake> collection, UnitSystem unitSystem) {
        this.isUpdating = true;
        this.unitSystem = unitSystem;
        amountFormatter = new AmountFormatter(unitSystem);
        // Raw SortedList type, so addAll accepts the collection without a generic check.
        androidx.recyclerview.widget.SortedList list = this.entries;
        if (collection != null) {
            // Cleared first so entries missing from the new collection disappear instead of being
            // merged in.
            list.clear();
            // Sorts and de-duplicates the new items.
            list.addAll(collection);
        }
        this.isUpdating = false;
        // Rebinds every row, including after a null collection. Rows already on screen then pick
        // up the new formatter and units.
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        androidx.recyclerview.widget.SortedList<WaterIntake> list = this.entries;
        if (list == null) {
            return;
        }
        // The footer row has nothing to bind.
        if (list == null || position != list.size()) {
            EntryViewHolder entryViewHolder = (EntryViewHolder) holder;
            WaterIntake entry = getEntryAt(position);
            // The partner is looked up by the entry's source connection and may be null. Null
            // partner hides the partner icon and leaves the title as is.
            PartnerInfo partner = PartnerRegistry.find(entry.getFromPartnerConnection());
            // Returns early, so amount, title, cup and time are not set for the entry awaiting
            // deletion.
            if (isPendingDelete(entry)) {
                entryViewHolder.itemView.setBackgroundColor(-65536);
                entryViewHolder.bottomRow.setVisibility(View.GONE);
                entryViewHolder.undoButton.setVisibility(View.VISIBLE);
                return;
            }
            // Holders are recycled, so a row last drawn in the undo state must get its background,
            // bottom row and undo button reset here.
            entryViewHolder.itemView.setBackgroundResource(0);
            entryViewHolder.bottomRow.setVisibility(View.VISIBLE);
            entryViewHolder.undoButton.setVisibility(View.GONE);
            // The main text uses the amount with the factor applied. The factor line below shows
            // the plain amount.
            String amount = this.amountFormatter.format(WaterIntake.getAmountWithFactorOrFallback(entry, this.unitSystem, 0));
            entryViewHolder.amountText.setText(amount);
            int hydrationFactor = WaterIntake.getHydrationFactorSafely(entry);
            TextView factorText = entryViewHolder.factorText;
            Context context = this.appContext;
            // A factor of 100 hides the line. A factor of 80 gives text of the form "80% <label>
            // <plain amount>".
            if (hydrationFactor == 100) {
                factorText.setVisibility(View.GONE);
            } else {
                factorText.setText(hydrationFactor + "% " + context.getString(R.string.diary_label_hydration) + " " + this.amountFormatter.format(WaterIntake.getAmountOrFallback(entry, this.unitSystem, 0)));
                factorText.setVisibility(View.VISIBLE);
            }
            String title = entry.getTitle();
            TextView titleText = entryViewHolder.titleText;
            // Both title and partner show "title (partner name)". Only one of them shows that one,
            // and neither hides the view.
            if (TextUtils.isEmpty(title) && partner == null) {
                titleText.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(title) && partner != null) {
                    titleText.setText(title + " (" + partner.getDisplayName() + ")");
                } else if (partner != null) {
                    titleText.setText(partner.getDisplayName());
                } else if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }
                titleText.setVisibility(View.VISIBLE);
            }
            ImageView partnerIcon = entryViewHolder.partnerIcon;
            if (partner != null) {
                partnerIcon.setImageResource(partner.getIcon24dp());
                partnerIcon.setVisibility(View.VISIBLE);
            } else {
                partnerIcon.setVisibility(View.GONE);
            }
            int cupThemeId = WaterIntake.getCupThemeIdSafely(entry);
            int cupTypeId = WaterIntake.getCupTypeIdSafely(entry, unitSystem);
            long maxAmount = WaterIntake.getMaxAmountSafely(entry, unitSystem);
            long amountOrDefault = WaterIntake.getAmountOrDefault(entry, unitSystem);
            int color = WaterIntake.getColorSafely(entry);
            int themeId = cupThemeId;
            // A missing theme (-1) is drawn with theme 10. resolveTypeId below still receives the
            // original cupThemeId.
            if (cupThemeId == -1) {
                themeId = 10;
            }
            // Without a stored cup type, one is derived from the amount, the units and the theme.
            if (cupTypeId == -1) {
                cupTypeId = CupSize.resolveTypeId(amountOrDefault, unitSystem, cupThemeId, CupSize.defaultTypeId(8020, cupThemeId, 8020));
            }
            LayerDrawable drawable = drinks.CupDrawables.layered(context, drinks.CupDrawables.shapeKey(themeId, cupTypeId, false), drinks.CupDrawables.shapeKey(themeId, cupTypeId, true), unitSystem, cupTypeId, maxAmount, amountOrDefault, false, color);
            ImageView imageView = entryViewHolder.cupImage;
            imageView.setImageDrawable(drawable);
            CupSize cupSize = DrinkCatalog.getInstance().findCup(WaterIntake.getCupTypeIdSafely(entry, this.unitSystem), this.unitSystem, null);
            // The fill level comes from the cup's height and width and the ratio of amount to
            // maximum. It is applied as the drawable level of the cup image.
            int level = drinks.CupDrawables.fillLevel(cupSize.height, cupSize.width, WaterIntake.getMaxAmountSafely(entry, this.unitSystem), WaterIntake.getAmountOrFallback(entry, this.unitSystem, 0));
            imageView.setImageLevel(level);
            // An entry without an intake time shows the current time.
            String time = DateLabels.formatTime(WaterIntake.getIntakeTimeSafely(entry, System.currentTimeMillis()), this.is24HourFormat);
            entryViewHolder.timeText.setText(time);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = this.inflater;
        // Type 1 (the footer) needs no view lookups or click handling.
        if (viewType == 1) {
            return new FooterViewHolder(layoutInflater.inflate(R.layout.diaryday_footerentry, parent, false));
        }
        EntryViewHolder entryViewHolder = new EntryViewHolder(layoutInflater.inflate(R.layout.diaryday_entry, parent, false));
        entryViewHolder.listener = this.listener;
        View itemView = entryViewHolder.itemView;
        // Child views are looked up once per holder, and onBindViewHolder reuses them on every
        // bind.
        entryViewHolder.bottomRow = itemView.findViewById(R.id.diaryday_entry_bottom_row);
        entryViewHolder.amountText = (TextView) itemView.findViewById(R.id.diaryday_entry_amount);
        entryViewHolder.factorText = (TextView) itemView.findViewById(R.id.diaryday_entry_amount_factor);
        entryViewHolder.titleText = (TextView) itemView.findViewById(R.id.diaryday_entry_title);
        entryViewHolder.timeText = (TextView) itemView.findViewById(R.id.diaryday_entry_time);
        entryViewHolder.cupImage = (ImageView) itemView.findViewById(R.id.diaryday_entry_icon);
        entryViewHolder.undoButton = (Button) itemView.findViewById(R.id.diaryday_entry_undo_deletion);
        entryViewHolder.partnerIcon = (ImageView) itemView.findViewById(R.id.diaryday_entry_partner_icon);
        View bottomRow = entryViewHolder.bottomRow;
        // Both clickable views share one listener, which tells them apart by view id.
        bottomRow.setOnClickListener(entryViewHolder);
        entryViewHolder.undoButton.setOnClickListener(entryViewHolder);
        return entryViewHolder;
    }

    /**
     * Holds one entry row's views and handles its two clicks: the undo button and the bottom row.
     */
    public static final class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View bottomRow;
        public TextView amountText;
        public TextView factorText;
        public TextView titleText;
        public TextView timeText;
        public ImageView cupImage;
        public ImageView partnerIcon;
        public Button undoButton;
        public DiaryFragmentHolder listener;

        public EntryViewHolder(View view) {
            super(view);
        }

        @Override
        public final void onClick(View view) {
            DiaryFragmentHolder fragmentHolder = this.listener;
            // Holders created without a listener ignore clicks.
            if (fragmentHolder == null) {
                return;
            }

            int viewId = view.getId();
            final DiaryFragment fragment = fragmentHolder.fragment;
            if (viewId == R.id.diaryday_entry_undo_deletion) {
                // The position can be -1 while a layout is pending. getEntryAt then gives null and
                // the click does nothing.
                int pos = getBindingAdapterPosition();
                WaterIntake entry = fragment.drinkAdapter.getEntryAt(pos);
                if (entry != null) {
                    DrinkLogAdapter adapter = fragment.drinkAdapter;
                    // Removing the scheduled task keeps it from running after the user pressed
                    // undo, and clearing the marker ends the undo state.
                    if (adapter.isPendingDelete(entry)) {
                        DeferredAction pendingTask = adapter.pendingUndoTask;
                        if (pendingTask != null) {
                            adapter.mainHandler.removeCallbacks(pendingTask);
                        }
                        adapter.pendingDeleteEntry = null;
                    }
                    // The entry is taken off the list, then saved again as a copy without partner
                    // or id. The copy gets a fresh key generated under the user's day node.
                    adapter.entries.remove(entry);
                    WaterIntake sanitized = entry.copyWithoutPartnerAndId();
                    DateTime day = fragment.profile.day;
                    WaterIntake newIntake = sanitized.withId(SyncHelper.userDayRef(FirebaseAuth.getInstance().getCurrentUser(), day).push().getKey());
                    // The day's statistics are read once and handed to DrinkTotalRecorder together
                    // with the new entry.
                    StatisticQueries.forDay(fragment.profile.day).addListenerForSingleValueEvent(new DrinkTotalRecorder(fragmentHolder, newIntake));
                }
            } else {
                // Any other clicked view, in practice the bottom row, opens the editor.
                int pos = getBindingAdapterPosition();
                WaterIntake entry = fragment.drinkAdapter.getEntryAt(pos);
                if (entry != null) {
                    Context ctx = view.getContext();
                    AchievementState dayState = fragment.profile;
                    UnitSystem unit = AppState.getInstance().getUnitSystem();
                    Intent editIntent = new Intent(ctx, CupActivity.class);
                    // Every value the editor needs is passed as an extra, read with the same safe
                    // getters used when binding.
                    editIntent.putExtra("com.valrato.water.alarm.drinklogdiarydayday", dayState.day.getMillis());
                    editIntent.putExtra("com.valrato.water.alarm.drinklogid", entry.getId());
                    editIntent.putExtra("com.valrato.water.alarm.cuptypeid", WaterIntake.getCupTypeIdSafely(entry, unit));
                    editIntent.putExtra("com.valrato.water.alarm.themeid", WaterIntake.getCupThemeIdSafely(entry));
                    editIntent.putExtra("com.valrato.water.alarm.amount", WaterIntake.getAmountOrFallback(entry, AppState.getInstance().getUnitSystem(), 0));
                    editIntent.putExtra("com.valrato.water.alarm.maxamount", WaterIntake.getMaxAmountSafely(entry, unit));
                    editIntent.putExtra("com.valrato.water.alarm.hydrationfactor", WaterIntake.getHydrationFactorSafely(entry));
                    editIntent.putExtra("com.valrato.water.alarm.color", WaterIntake.getColorSafely(entry));
                    editIntent.putExtra("com.valrato.water.alarm.title", entry.getTitle());
                    // Unlike the row, which falls back to the current time, the editor receives
                    // CupActivity.NO_TIME when the entry has no time.
                    editIntent.putExtra("com.valrato.water.alarm.intaketime", WaterIntake.getIntakeTimeSafely(entry, CupActivity.NO_TIME));
                    editIntent.putExtra("com.valrato.water.alarm.mode", CupActivity.MODE_EDIT_DRINK_LOG);
                    // The shared-element transition pairs only with a view in the editor that
                    // carries the same transition name.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                            fragment.getActivity(),
                            view.findViewById(R.id.diaryday_entry_icon),
                            fragment.getResources().getString(R.string.diaryentry_transitionname_icon)
                    );
                    // The request code must match the code the activity checks when the editor
                    // returns its result.
                    fragment.getActivity().startActivityForResult(editIntent, CupActivity.REQUEST_CODE, options.toBundle());
                }
            }
        }
    }

    /**
     * The footer row takes no data. onBindViewHolder skips it and onCreateViewHolder only inflates
     * its layout.
     */
    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
}
