/*
 * Shows one day's drinks in a list with swipe-to-delete, an empty view that cross-fades with the
 * list, and a row of partner buttons in a container. onCreateView picks the host view (parent or
 * grandparent fragment) and takes the day state from it; onStubInflated later binds the views and
 * builds the adapter from both, so it must come after. Every DiaryView callback that touches views
 * returns early unless the fragment is both resumed and inflated. The swipe callback and divider
 * decoration draw with this fragment's shared drawables and sizes, and the sort order is cached in
 * AppSettings and stored in preferences.
 */
package diary;

import analytics.Analytics;
import app.ui.StubFragment;
import com.valrato.water.alarm.ui.components.DividerItemDecoration;
import androidx.appcompat.content.res.AppCompatResources;
import listeners.SharedClickHandler;
import bratevel.PartnerInfo;
import bratevel.PartnerRegistry;
import menus.MenuTinter;
import settings.AppSettings;
import achievements.AchievementState;
import units.UnitSystem;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public class DiaryFragment extends StubFragment implements DiaryView {
	/**
	 * DrinkTotalRecorder also logs its errors under this tag.
	 */
	public static final String TAG = Analytics.tagFor(DiaryFragment.class.getSimpleName());

	public RecyclerView recyclerView1;
	public View emptyView2;
	/**
	 * Red fill shared by DrinkSwipeCallback and DrinkDividerDecoration; each sets its bounds right
	 * before drawing it.
	 */
	public ColorDrawable swipeBackground;
	/**
	 * mutate() gives this fragment its own drawable state, apart from other drawables loaded from
	 * the same resource.
	 */
	public Drawable deleteIcon;
	public DrinkLogView host;
	public DrinkLogAdapter drinkAdapter;
	public ViewGroup container;
	public LinearLayoutManager layoutManager;
	/**
	 * Pixel gap between the row edge and the delete icon, used by DrinkSwipeCallback to place the
	 * icon.
	 */
	public int iconMargin;
	public int iconSize;
	/**
	 * Day state from the host; its day dates database paths and its interval tells whether the
	 * shown day contains now.
	 */
	public AchievementState profile;
	/**
	 * Added in onResume and removed in onPause; tells the host the list is off its top whenever
	 * the first visible row isn't 0, so a first visible row of 3 passes true.
	 */
	public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (DiaryFragment.this.resumed && DiaryFragment.this.stubInflated) {
				DiaryFragment.this.host.setEmptyState(DiaryFragment.this.layoutManager.findFirstVisibleItemPosition() != 0);
			}
		}
	};

	@Override
	public final void onDataCleared() {
	}

	@Override
	public final void onTransactionTypeChanged(String partner, boolean refreshPaymentOptions) {
		// The partner's button is added, updated or removed; refreshPaymentOptions becomes the
		// animate flag, which chooses the connect icon for a partner not yet connected.
		if (!resumed || !stubInflated) return;
		PartnerInfo info = PartnerRegistry.find(partner);
		addTransactionButton(info, refreshPaymentOptions);
	}

	@Override
	public final void onDaySelected() {

	}

	@Override
	public final boolean isSwipeEnabled() {
		return false;
	}

	@Override
	public final void onDrinkAdded(@NonNull WaterIntake entry) {
		// The adapter only refreshes this entry's row; the empty state is left as it is.
		if (!resumed || !stubInflated || !host.isTutorialShown()) return;

		drinkAdapter.updateEntry(entry);
	}

	@Override
	public final int getLayoutResource() {
		return R.layout.fragment_drink_log;
	}

	@Override
	public final void onStubInflated(View inflated) {
		recyclerView1 = inflated.findViewById(R.id.recyclerView1);
		emptyView2 = inflated.findViewById(R.id.emptyView2);
		container = inflated.findViewById(R.id.btn_container);
		swipeBackground = new ColorDrawable(Color.RED);
		// getDrawable can return null, which would throw at mutate().
		deleteIcon = AppCompatResources.getDrawable(inflated.getContext(), R.drawable.ic_delete_24dp).mutate();
		// A vertical list, the layout manager's default orientation.
		recyclerView1.setLayoutManager(layoutManager = new LinearLayoutManager(inflated.getContext()));
		iconMargin = getResources().getDimensionPixelSize(R.dimen.diary_history_edge_margin);
		iconSize = getResources().getDimensionPixelSize(R.dimen.diary_history_icon_size);
		// Declares that item changes never resize the list itself, so RecyclerView can skip a full
		// relayout on them.
		recyclerView1.setHasFixedSize(true);
		AppSettings settings = AppSettings.get(getContext());
		// Null means the preference was never read in this process; the stored value, default
		// false, is read once and cached.
		if (settings.reverseDiaryDrinksSortOrder == null) {
			settings.reverseDiaryDrinksSortOrder = settings.preferences.getBoolean("reverseDiaryDrinksSortOrder", false);
		}
		// The holder wrapping this fragment gives the adapter's callbacks access to its day state
		// and context.
		drinkAdapter = new DrinkLogAdapter(profile, inflated.getContext(), settings.reverseDiaryDrinksSortOrder, new DiaryFragmentHolder(this));
		recyclerView1.setAdapter(drinkAdapter);
		recyclerView1.addItemDecoration(new DividerItemDecoration(getContext(), null));
		// Swiping is handled by DrinkSwipeCallback, and DrinkDividerDecoration paints the gap
		// while rows slide after a delete.
		new ItemTouchHelper(new DrinkSwipeCallback(this)).attachToRecyclerView(recyclerView1);
		recyclerView1.addItemDecoration(new DrinkDividerDecoration(this));
		if (host.isTutorialShown()) {
			updateEmptyState(false);
		}
	}

	@Override
	public final void onRefresh() {
		if (!resumed || !stubInflated) return;
		// Partner buttons are rebuilt only when the shown day is the current one.
		if (profile.interval.containsNow()) {
			rebuildTransactionButtons();
		}
	}

	/**
	 * Rebuilds the partner buttons, reloads the adapter from the host's entries in the profile's
	 * unit system, then shows the list if there are entries or the empty view if not. Nothing
	 * changes when the right view is already visible; with animate the incoming view fades in over
	 * 250 ms while the outgoing one fades out and is set GONE at the end of its fade.
	 */
	public final void updateEmptyState(boolean animate) {
		if (!resumed || !stubInflated) return;
		rebuildTransactionButtons();
		drinkAdapter.replaceEntries(host.getEntriesByKey().values(), UserProfile.getUnitTypeSafely(host.getProfile()));

		showContent();
		if (host.getEntriesByKey().size() > 0) {
			if (recyclerView1.getVisibility() != View.VISIBLE) {
				if (animate) {
					// Alpha goes to 0 before the view is made visible, so the fade starts from
					// transparent without a flash.
					recyclerView1.setAlpha(0f);
					recyclerView1.setVisibility(View.VISIBLE);
					recyclerView1.animate()
							.alpha(1f)
							.setDuration(250)
							.setListener(null);
					if (emptyView2.getVisibility() != View.GONE) {
						emptyView2.animate()
								.alpha(0f)
								.setDuration(250)
								.setListener(new AnimatorListenerAdapter() {
									@Override
									public final void onAnimationEnd(Animator animation) {
										emptyView2.setVisibility(View.GONE);
									}
								});
					}
				} else {
					emptyView2.setVisibility(View.GONE);
					recyclerView1.setVisibility(View.VISIBLE);
					recyclerView1.setAlpha(1f);
				}
			}
		} else if (emptyView2.getVisibility() != View.VISIBLE) {
			if (animate) {
				emptyView2.setAlpha(0f);
				emptyView2.setVisibility(View.VISIBLE);
				emptyView2.animate()
						.alpha(1f)
						.setDuration(250)
						.setListener(null);
				if (recyclerView1.getVisibility() != View.GONE) {
					recyclerView1.animate()
							.alpha(0f)
							.setDuration(250)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public final void onAnimationEnd(Animator animation) {
									recyclerView1.setVisibility(View.GONE);
								}
							});
				}
			} else {
				recyclerView1.setVisibility(View.GONE);
				emptyView2.setVisibility(View.VISIBLE);
				emptyView2.setAlpha(1f);
			}
		}
	}

	@Override
	public final void onSortOrderToggled() {
		// Flips the cached sort flag, so false becomes true, stores it with apply(), sets the
		// adapter's isEditable to the new value and reloads the entries into the adapter.
		if (!resumed || !stubInflated || host == null || !host.isTutorialShown()) {
			return;
		}

		AppSettings settings = AppSettings.get(getContext());
		SharedPreferences preferences = settings.preferences;
		if (settings.reverseDiaryDrinksSortOrder == null) {
			settings.reverseDiaryDrinksSortOrder = preferences.getBoolean("reverseDiaryDrinksSortOrder", false);
		}
		boolean reversed = !settings.reverseDiaryDrinksSortOrder;
		settings.reverseDiaryDrinksSortOrder = reversed;
		preferences.edit().putBoolean("reverseDiaryDrinksSortOrder", settings.reverseDiaryDrinksSortOrder).apply();
		Collection<WaterIntake> entries = host.getEntriesByKey().values();
		UnitSystem unitType = UserProfile.getUnitTypeSafely(host.getProfile());
		drinkAdapter.isEditable = reversed;
		drinkAdapter.replaceEntries(entries, unitType);
	}

	@Override
	public final void onDrinksLoaded() {

	}

	@SuppressLint("InflateParams")
	public final void addTransactionButton(@NonNull PartnerInfo info, boolean animate) {
		// A partner counts as supported, and as enabled, if either transaction type 11 or type 10
		// qualifies.
		boolean isSupported = info.isTransactionTypeSupported(11);
		if (!isSupported) {
			isSupported = info.isTransactionTypeSupported(10);
		}
		boolean isEnabled = info.isTransactionTypeEnabledInSettings(getContext(), 11);
		if (!isEnabled) {
			isEnabled = info.isTransactionTypeEnabledInSettings(getContext(), 10);
		}
		boolean isConnected = host.hasPartnerConnection(info.getUniqueId());
		View view = container.findViewWithTag(info.getUniqueId());
		// The button shows only when the partner is both supported and enabled; an existing button
		// found by its tag is updated in place instead of being inflated again.
		if (isSupported && isEnabled) {
			boolean hasView = view != null;
			if (!hasView) {
				// With a null root the layout's own layout_ parameters are dropped, and addView
				// gives the button the container's defaults.
				view = getLayoutInflater().inflate(R.layout.partner_button, null);
			}
			// Tagging with the unique id lets findViewWithTag find this button on the next call.
			view.setTag(info.getUniqueId());
			view.findViewById(R.id.aiv_transaction_type).setTag(info.getUniqueId());
			((TextView) view.findViewById(R.id.view_title)).setText(info.getDisplayName());
			((ImageView) view.findViewById(R.id.iv_transaction_icon)).setImageResource(!isConnected && animate ? R.drawable.ic_connect_24dp : info.getIcon24dp());
			view.findViewById(R.id.iv_check).setVisibility(!isConnected ? View.INVISIBLE : View.VISIBLE);
			view.findViewById(R.id.aiv_transaction_type).setOnClickListener(new SharedClickHandler(this, 2));
			if (!hasView) {
				container.addView(view);
			}
		} else if (view != null) {
			container.removeView(view);
		}
	}

	public final void rebuildTransactionButtons() {
		// Clearing first leaves only the buttons of registered partners; animate is false, so the
		// connect icon never shows after a rebuild.
		container.removeAllViews();
		for (PartnerInfo info : PartnerRegistry.load(getContext())) {
			addTransactionButton(info, false);
		}
	}

	@Override
	public final void onTransactionsChanged(ArrayList<String> partnerIds) {
		// A partner counts as synced when its id is in the list; its button is refreshed on the
		// current day or when it was synced, with the synced flag passed as animate.
		if (!resumed || !stubInflated) return;
		for (PartnerInfo info : PartnerRegistry.load(getContext())) {
			boolean isConnected = false;
			for (String id : partnerIds) {
				if (id.equals(info.getUniqueId())) {
					isConnected = true;
				}
			}
			if (profile.interval.containsNow() || isConnected) {
				addTransactionButton(info, isConnected);
			}
		}
	}

	@Override
	public final void refresh() {
		if (!resumed || !stubInflated) {
			return;
		}
		updateEmptyState(false);
		showContent();
	}

	@Override
	public final void onDrinksCleared() {

	}

	@Override
	@Nullable
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// On a landscape tablet the host is the grandparent fragment, otherwise the parent; host
		// and profile are set here, before the stub's views are bound.
		this.host = (DrinkLogView) (inflater.getContext().getResources().getBoolean(R.bool.tablet_land) && MenuTinter.isLandscape(inflater.getContext()) ? getParentFragment().getParentFragment() : getParentFragment());
		this.profile = host.getDayState();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public final void onPause() {
		// Null until the stub is inflated, so a pause before that has no listener to remove.
		if (recyclerView1 != null) {
			recyclerView1.removeOnScrollListener(scrollListener);
		}
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (recyclerView1 != null) {
			recyclerView1.addOnScrollListener(scrollListener);
		}
		// Returning to the page reloads its list once the host's tutorial has been shown.
		if (host != null && host.isTutorialShown()) {
			refresh();
		}
	}

	@Override
	public final void onDrinkChanged(@NonNull WaterIntake entry) {
		if (!resumed || !stubInflated || !host.isTutorialShown()) return;
		// The drink pending delete was restored by undo: its timed removal is cancelled and its
		// row redrawn as a normal drink.
		if (drinkAdapter.isPendingDelete(entry)) {
			Runnable pendingRemoval = drinkAdapter.pendingUndoTask;
			if (pendingRemoval != null) {
				drinkAdapter.mainHandler.removeCallbacks(pendingRemoval);
			}
			drinkAdapter.pendingDeleteEntry = null;
			drinkAdapter.notifyItemChanged(drinkAdapter.indexOfEntry(entry));
		} else if (drinkAdapter.getItemCount() <= 1) {
			updateEmptyState(true);
		} else {
			drinkAdapter.updateEntry(entry);
		}
	}

	@Override
	public final void onDrinkUpdated(@Nullable WaterIntake entry, @NonNull WaterIntake oldEntry) {
		if (!resumed || !stubInflated || !host.isTutorialShown()) return;

		drinkAdapter.updateEntry(entry);
	}

	@Override
	public final void onDrinkRemoved(@NonNull WaterIntake entry) {
		if (!resumed || !stubInflated || !host.isTutorialShown()) return;

		// A drink pending delete only has its row redrawn, since the undo task removes it later;
		// at two items or fewer the list is rebuilt so the empty view can fade in.
		if (drinkAdapter.isPendingDelete(entry)) {
			drinkAdapter.notifyItemChanged(drinkAdapter.indexOfEntry(entry));
		} else if (drinkAdapter.getItemCount() <= 2) {
			updateEmptyState(true);
		} else {
			if (drinkAdapter.isPendingDelete(entry)) {
				Runnable pendingRemoval = drinkAdapter.pendingUndoTask;
				if (pendingRemoval != null) {
					drinkAdapter.mainHandler.removeCallbacks(pendingRemoval);
				}
				drinkAdapter.pendingDeleteEntry = null;
			}
			drinkAdapter.entries.remove(entry);
		}
	}
}
