/*
 * Lists the signed-in session's cups and lets each tap either return the cup's id to the caller or
 * open the cup in CupActivity. onCreate starts the data load and onResume checks its state. Once
 * the data is loaded, onDataLoaded registers the adapter as the session's listener so it reloads
 * on later changes. The recreateNeeded flag collects "cups changed" results from CupActivity,
 * survives recreation through the saved state, and is reported when a cup is chosen or the screen
 * is left.
 */
package com.valrato.water.alarm.ui.intake;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;

import java.util.ArrayList;

import app.handlers.AppSession;
import app.handlers.AppState;
import app.handlers.AuthStateListener;
import app.ui.BaseActivity;
import drinks.CupDrawables;
import units.AmountFormatter;
import units.UnitSystem;

/**
 * The user's cups as a list. Tapping a cup opens it in {@link CupActivity} to edit it, and the add
 * button opens a new cup there; opened with {@link #EXTRA_START_CUP_ACTIVITY} false (to choose a
 * drink's cup), a tap returns the cup's id ({@link #RESULT_CUP_ID}) instead. The result tells with
 * {@link #RESULT_RECREATE} whether cups were changed.
 */
public class CupsActivity extends BaseActivity {

    /** false: a tapped cup is returned, not opened. */
    public static final String EXTRA_START_CUP_ACTIVITY = "cups.startcupactivity";
    /** Result extra: cups were changed. */
    public static final String RESULT_RECREATE = "cups.recreate";
    /** Result extra: the chosen cup's id. */
    public static final String RESULT_CUP_ID = "cups.cupid";
    /** AppState key of the list's session listener. */
    public static final String LISTENER_KEY = "CupsActivity";

    /**
     * Chosen in onCreate from the intent. No extras at all, or extras without the key, keep the
     * open-to-edit behaviour.
     */
    public boolean startCupActivity = true;
    /**
     * Only ever turns true in the shown code: a later CupActivity result without the flag never
     * clears an earlier change.
     */
    public boolean recreateNeeded = false;
    /**
     * Stays DEFAULT until onDataLoaded reads the session's system. Row amounts and the values
     * handed to CupActivity are read in it.
     */
    public UnitSystem unitSystem = UnitSystem.DEFAULT;
    public ListView listView;
    public final CupListAdapter adapter = new CupListAdapter();

    public CupsActivity() {
        super("CupsActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cups);
        Toolbar toolbar = findViewById(R.id.cups_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.cups_title);
        }
        Bundle extras = getIntent().getExtras();
        startCupActivity = extras == null || extras.getBoolean(EXTRA_START_CUP_ACTIVITY, true);
        if (savedInstanceState != null) {
            // Without this restore, a change reported before a rotation would be lost and the
            // caller told nothing.
            recreateNeeded = savedInstanceState.getBoolean(RESULT_RECREATE, false);
        }
        listView = findViewById(R.id.cups_list);
        listView.setAdapter(adapter);
        // getItemId returns the position, not a cup id, so the cup is looked up by position.
        listView.setOnItemClickListener((parent, view, position, id) -> onCupClicked(adapter.getItem(position)));
        findViewById(R.id.cups_add).setOnClickListener(v -> {
            Intent intent = new Intent(this, CupActivity.class);
            intent.putExtra(CupActivity.EXTRA_MODE, CupActivity.MODE_NEW_CUP);
            startActivityForResult(intent, CupActivity.REQUEST_CODE);
        });
        // The list stays empty (cups starts as an empty list) until onDataLoaded fills it.
        initDataLoad();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(RESULT_RECREATE, recreateNeeded);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    @Override
    public void onDataLoaded() {
        unitSystem = AppState.getInstance().getUnitSystem();
        // The list follows the session's cups from now on.
        AppState.addListener(LISTENER_KEY, adapter);
        // Reads the cups at once instead of waiting for the first listener event.
        adapter.load();
    }

    @Override
    public void onDataLoadFailed() {
        // Without loaded data there is nothing to list, so the screen closes.
        finish();
    }

    @Override
    public void onDestroy() {
        AppSession session = AppState.getInstance();
        // An entry under LISTENER_KEY registered by another instance is left in place; only this
        // adapter's own entry is removed, or the key outright when there is no session.
        if (session == null || session.cache.get(LISTENER_KEY) == adapter) {
            AppState.removeListener(LISTENER_KEY);
        }
        super.onDestroy();
    }

    /** Returns the cup (choosing) or opens it to edit (mode 2). */
    public void onCupClicked(Cup cup) {
        if (cup == null) {
            return;
        }
        if (!startCupActivity) {
            // Choosing mode: the id and the change flag go back together, so a caller learns of
            // edits made before the choice.
            Intent data = new Intent();
            data.putExtra(RESULT_CUP_ID, cup.getId());
            data.putExtra(RESULT_RECREATE, recreateNeeded);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        Intent intent = new Intent(this, CupActivity.class);
        intent.putExtra(CupActivity.EXTRA_MODE, CupActivity.MODE_EDIT_CUP);
        intent.putExtra(CupActivity.EXTRA_CUP_ID, cup.getId());
        // Each value is read in the current unitSystem, so CupActivity opens with amounts in the
        // user's units.
        intent.putExtra(CupActivity.EXTRA_CUP_TYPE_ID, Cup.getCupTypeIdSafely(cup, unitSystem));
        intent.putExtra(CupActivity.EXTRA_THEME_ID, Cup.getCupThemeIdSafely(cup));
        intent.putExtra(CupActivity.EXTRA_AMOUNT, Cup.getAmountSafely(cup, unitSystem));
        intent.putExtra(CupActivity.EXTRA_MAX_AMOUNT, Cup.getMaxAmountSafely(cup, unitSystem));
        intent.putExtra(CupActivity.EXTRA_HYDRATION_FACTOR, Cup.getHydrationFactorSafely(cup));
        intent.putExtra(CupActivity.EXTRA_COLOR, Cup.getColorSafely(cup));
        intent.putExtra(CupActivity.EXTRA_TITLE, cup.getTitle());
        startActivityForResult(intent, CupActivity.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data counts. Other results go on to the superclass.
        if (requestCode == CupActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra(CupActivity.RESULT_RECREATE, false)) {
                recreateNeeded = true;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed so the change flag is reported
            // there as well.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With no changes no result is set, and the caller gets the activity's default,
        // RESULT_CANCELED.
        if (recreateNeeded) {
            Intent data = new Intent();
            data.putExtra(RESULT_RECREATE, true);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    /** The cups in order of importance, each with its icon, amount and title. */
    public final class CupListAdapter extends BaseAdapter implements AuthStateListener {

        public ArrayList<Cup> cups = new ArrayList<>();

        public void load() {
            AppSession session = AppState.getInstance();
            // The list is replaced, not merged; with no session it becomes empty, and getCount
            // then returns 0.
            cups = session == null ? new ArrayList<>() : session.getCups(Integer.MAX_VALUE);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cups.size();
        }

        @Override
        public Cup getItem(int position) {
            return cups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is refilled rather than inflated again.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.cups_item, parent, false);
            Cup cup = getItem(position);
            ImageView icon = view.findViewById(R.id.cups_item_icon);
            TextView text = view.findViewById(R.id.cups_item_text);
            icon.setImageDrawable(CupDrawables.forCup(parent.getContext(), cup, unitSystem, true));
            String amount = new AmountFormatter(unitSystem).format(Cup.getAmountSafely(cup, unitSystem));
            // With amount text A and title "Tea" the row reads "A · Tea"; a null or empty title
            // shows A alone.
            text.setText(TextUtils.isEmpty(cup.getTitle()) ? amount : amount + " · " + cup.getTitle());
            return view;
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
            // Only a snapshot keyed "cps" reloads the list; changes to other nodes leave it as it
            // is.
            if (snapshot != null && "cps".equals(snapshot.getKey())) {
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
