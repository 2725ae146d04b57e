package intakeflow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.ui.intake.IntakeActivity;

import java.util.ArrayList;

import app.handlers.AppSession;
import app.handlers.AppState;
import app.handlers.AuthStateListener;
import drinks.CupDrawables;
import units.AmountFormatter;
import units.UnitSystem;

/**
 * The cups grid of the intake screen: the user's cups in order of importance, each drawn full in
 * its colour with its amount, hydration factor and title, and in mode 1 a last tile (id -2) that
 * opens the cups list. The cups come from the session; {@link #loader} keeps the grid in step
 * with them while it is attached (AppState key "CupSizeAdapter").
 *
 * <p>The item layout's root carries the cup as its tag, for the action buttons (favourite
 * 2131362342, hydration factor 2131362343, menu 2131362344). In the picking modes (2 to 4 of
 * {@link IntakeActivity}) the chosen cups are marked.
 */
public class IntakeAdapter extends BaseAdapter {

    /** AppState key of the loader; the intake screen removes it to freeze the grid. */
    public static final String LOADER_KEY = "CupSizeAdapter";
    /** Item id of the tile that opens the cups list. */
    public static final long MANAGE_CUPS_ID = -2L;

    /**
     * The item layout must hold every view that getView looks up.
     */
    public final int layoutId;
    /**
     * True adds the manage tile as the last position.
     */
    public final boolean showManageTile;
    public final CupLoader loader = new CupLoader();
    /**
     * The loader replaces this list as a whole on each load.
     */
    public ArrayList<Cup> cups = new ArrayList<>();

    public IntakeAdapter(int layoutId, boolean showManageTile) {
        this.layoutId = layoutId;
        this.showManageTile = showManageTile;
    }

    /** Reloads the cups from the session and listens to their changes again. */
    public void refresh() {
        loader.attach();
        loader.load();
    }

    @Override
    public int getCount() {
        // The manage tile always comes after the last cup, so any position at or past cups.size()
        // is the tile.
        return cups.size() + (showManageTile ? 1 : 0);
    }

    /** The cup at the position; null for the manage tile. */
    @Override
    public Cup getItem(int position) {
        return position < cups.size() ? cups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // A cup's id is its position, so ids change when cups move; only the tile has a fixed id.
        return position < cups.size() ? position : MANAGE_CUPS_ID;
    }

    @Override
    public int getViewTypeCount() {
        // Separate view types keep the tile's recycled view and the cups' recycled views apart.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < cups.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        View view = convertView;
        if (view == null) {
            // A recycled view keeps what its last bind set, so both branches below set every view
            // again.
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ImageView levelView = view.findViewById(2131362341);
        View favoriteButton = view.findViewById(2131362342);
        View factorButton = view.findViewById(2131362343);
        View menuButton = view.findViewById(2131362344);
        TextView amountView = view.findViewById(R.id.intake_cup_amount);
        TextView factorView = view.findViewById(R.id.intake_cup_factor);
        TextView titleView = view.findViewById(R.id.intake_cup_title);
        View checkView = view.findViewById(R.id.intake_cup_check);
        // Any other host gets no click listeners and no marks, and takes its units from the
        // session.
        IntakeActivity host = context instanceof IntakeActivity ? (IntakeActivity) context : null;

        Cup cup = getItem(position);
        if (cup == null) {
            // The manage tile: a plus sign and the label, no cup actions.
            view.setTag(null);
            levelView.setImageResource(android.R.drawable.ic_input_add);
            setVisible(favoriteButton, false);
            setVisible(factorButton, false);
            setVisible(menuButton, false);
            setVisible(checkView, false);
            factorView.setText(null);
            titleView.setText(null);
            amountView.setText(R.string.action_edit_cups);
            view.setEnabled(true);
            return view;
        }

        UnitSystem unitSystem = host != null ? host.unitSystem : sessionUnitSystem();
        // The action buttons find their cup through this tag. The tile clears the tag so a
        // recycled view carries no stale cup.
        view.setTag(cup);
        view.setEnabled(true);
        // The icon is drawn full for the cup's amount; tapping it empties it (level to 0).
        Drawable icon = CupDrawables.forCup(context, cup, unitSystem, true);
        levelView.setImageDrawable(icon);

        amountView.setText(new AmountFormatter(unitSystem).format(Cup.getAmountSafely(cup, unitSystem)));
        int factor = Cup.getHydrationFactorSafely(cup);
        // A factor of 100 shows nothing, so only drinks that count for more or less than their
        // amount are labelled.
        factorView.setText(factor == 100 ? null : factor + " %");
        titleView.setText(cup.getTitle());

        boolean favorite = Cup.getIsFavoriteSafely(cup);
        // The buttons are typed as View; a layout whose button is not an ImageView keeps its own
        // image.
        if (favoriteButton instanceof ImageView) {
            ((ImageView) favoriteButton).setImageResource(favorite
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
        if (factorButton instanceof ImageView) {
            ((ImageView) factorButton).setImageResource(android.R.drawable.ic_menu_info_details);
        }
        if (menuButton instanceof ImageView) {
            ((ImageView) menuButton).setImageResource(android.R.drawable.ic_menu_more);
        }
        setVisible(favoriteButton, true);
        setVisible(factorButton, true);
        setVisible(menuButton, true);
        if (host != null) {
            favoriteButton.setOnClickListener(host.cupActionClickListener);
            factorButton.setOnClickListener(host.cupActionClickListener);
            menuButton.setOnClickListener(host.cupActionClickListener);
        }
        // This is set on every bind so a recycled view does not keep the mark of the cup it showed
        // before.
        setVisible(checkView, host != null && isChosen(host, cup));
        return view;
    }

    /** Whether the picking screen has the cup chosen: the reminder's cup or a widget's cups. */
    public static boolean isChosen(IntakeActivity host, Cup cup) {
        String id = cup.getId();
        // A cup without an id can never match a chosen id.
        if (id == null) {
            return false;
        }
        // Mode 2 marks the default cup, 3 any of the selected cups and 4 the one selected cup;
        // other modes mark nothing.
        switch (host.mode) {
            case 2:
                return id.equals(host.defaultCupId);
            case 3:
                // A null selection marks nothing.
                return host.selectedCupIds != null && host.selectedCupIds.contains(id);
            case 4:
                return id.equals(host.selectedCupId);
            default:
                return false;
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static UnitSystem sessionUnitSystem() {
        AppSession session = AppState.getInstance();
        // Without a session, amounts use the default unit system.
        return session == null ? UnitSystem.DEFAULT : session.getUnitSystem();
    }

    /**
     * Keeps the grid's cups in step with the session: registered with AppState under
     * {@link #LOADER_KEY}, it reloads them when the session is ready and when its cups or
     * settings change.
     */
    public final class CupLoader implements AuthStateListener {

        /** Listens to the session again (AppState answers onReady at once when settled). */
        public void attach() {
            // refresh calls this before load, so a change that arrives between the two is not
            // missed.
            AppState.addListener(LOADER_KEY, this);
        }

        /** Stops listening; the grid keeps the cups it shows. */
        public void detach() {
            // Another grid's loader under the same key stays registered.
            AppSession session = AppState.getInstance();
            // Without a session there is nothing to compare, so the key is removed anyway.
            if (session == null || session.cache.get(LOADER_KEY) == this) {
                AppState.removeListener(LOADER_KEY);
            }
        }

        /** Reads the session's cups into the grid. */
        public void load() {
            AppSession session = AppState.getInstance();
            // With no session the grid is emptied rather than left with the cups it had.
            ArrayList<Cup> list = session == null ? new ArrayList<>() : session.getCups(Integer.MAX_VALUE);
            cups = list;
            notifyDataSetChanged();
        }

        @Override
        public void onReady() {
            load();
        }

        @Override
        public void onUserChanged() {
            load();
        }

        @Override
        public void onDataChanged(DataSnapshot snapshot) {
            String key = snapshot == null ? null : snapshot.getKey();
            // Only the cps and prf keys reload the grid; a null snapshot or any other key does
            // nothing.
            if ("cps".equals(key) || "prf".equals(key)) {
                load();
            }
        }

        @Override
        public void onSignedIn(FirebaseUser user) {
        }

        @Override
        public void onSignedOut(FirebaseUser lastUser) {
        }
    }
}
