package com.valrato.water.alarm.ui.intake;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valrato.water.alarm.R;
import com.valrato.water.alarm.core.intake.CupColorPicker;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserPreferences;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import achievements.AchievementState;
import achievements.WeightQueries;
import analytics.Analytics;
import analytics.StatisticQueries;
import app.alarm.DrinkLogCrudIntent;
import app.handlers.AppSession;
import app.handlers.AppState;
import app.handlers.DeferredAction;
import app.ui.BaseActivity;
import cups.JsonCopier;
import dates.DateFormats;
import dates.DateLabels;
import drinks.CupColors;
import drinks.CupDrawables;
import drinks.CupSize;
import drinks.DrinkCatalog;
import e.CrashLogger;
import remote.RemoteLogger;
import units.AmountConverter;
import units.AmountFormatter;
import units.UnitSystem;

/**
 * The cup screen: edits a drink of the diary (amount, time, cup, colour, hydration factor, title)
 * or a cup of the user (the same values but the time). The mode extra says which:
 * {@link #MODE_EDIT_DRINK_LOG} (from the diary's drink list, request 1009),
 * {@link #MODE_EDIT_CUP} and {@link #MODE_DUPLICATE_CUP} (the intake screen's cup menu, and the
 * cups list), {@link #MODE_NEW_CUP} (the cups list's add button). The values come as
 * {@code com.valrato.water.alarm.*} extras.
 *
 * <p>A drink is saved like the diary saves it: the drink and the day's new total in one update,
 * then an UPDATE_DRINK_LOG request (no database work) for partners, widgets and reminders;
 * deleting goes the DELETE_DRINK_LOG way of the diary. A cup is written to cps/&lt;id&gt;. The
 * result carries {@link #RESULT_RECREATE} when something was saved.
 */
public class CupActivity extends BaseActivity implements FactorDialog.Callback,
        CupColorPicker.ColorChangedListener {

    public static final String TAG = Analytics.tag("CupActivity");
    /** Request code the callers open the screen with. */
    public static final int REQUEST_CODE = 1009;
    /** Request code of the cups list opened to choose the drink's cup. */
    public static final int REQUEST_PICK_CUP = 1008;

    public static final String EXTRA_MODE = "com.valrato.water.alarm.mode";
    public static final String EXTRA_CUP_ID = "com.valrato.water.alarm.cupsizeid";
    public static final String EXTRA_DRINK_LOG_ID = "com.valrato.water.alarm.drinklogid";
    public static final String EXTRA_DIARY_DAY = "com.valrato.water.alarm.drinklogdiarydayday";
    public static final String EXTRA_CUP_TYPE_ID = "com.valrato.water.alarm.cuptypeid";
    public static final String EXTRA_THEME_ID = "com.valrato.water.alarm.themeid";
    public static final String EXTRA_AMOUNT = "com.valrato.water.alarm.amount";
    public static final String EXTRA_MAX_AMOUNT = "com.valrato.water.alarm.maxamount";
    public static final String EXTRA_HYDRATION_FACTOR = "com.valrato.water.alarm.hydrationfactor";
    public static final String EXTRA_COLOR = "com.valrato.water.alarm.color";
    public static final String EXTRA_TITLE = "com.valrato.water.alarm.title";
    public static final String EXTRA_INTAKE_TIME = "com.valrato.water.alarm.intaketime";
    /** Result extra: the caller's list should be rebuilt. */
    public static final String RESULT_RECREATE = "com.valrato.water.alarm.result.recreate";

    /** A new cup (the default without a mode extra). */
    public static final int MODE_NEW_CUP = 0;
    /** A drink of the diary's day, by its id. */
    public static final int MODE_EDIT_DRINK_LOG = 1;
    /** A stored cup, by its id. */
    public static final int MODE_EDIT_CUP = 2;
    /** A new cup made from the values of another. */
    public static final int MODE_DUPLICATE_CUP = 3;

    /** Caller code of the drink requests sent from here: the diary's, which opens the screen. */
    public static final int CALLER = 84;
    /** Time and day value meaning "none". */
    public static final long NO_TIME = -5364666000000L;
    /** Colours shown before "more colours" is pressed. */
    public static final int FIRST_COLORS = 12;

    public int mode = MODE_NEW_CUP;
    public String cupId;
    public String drinkLogId;
    /**
     * NO_TIME until given. A drink without a diary day uses the day of the current time in
     * onDataLoaded.
     */
    public long diaryDay = NO_TIME;
    /**
     * Values of 0 or less become the default cup type in onDataLoaded.
     */
    public int cupTypeId = -1;
    public int themeId = 10;
    /**
     * Values of 0 or less become the unit system's default cup amount in onDataLoaded.
     */
    public long amount = -1L;
    /**
     * Raised in onDataLoaded to at least the amount.
     */
    public long maxAmount = -1L;
    public int hydrationFactor = 100;
    public int color = Cup.getColorSafely(null);
    public String title;
    public long intakeTime = NO_TIME;
    public UnitSystem unitSystem = UnitSystem.DEFAULT;
    /** The drink's day (mode 1), once the session is loaded. */
    public AchievementState dayState;
    /** A save or delete is under way; the buttons stay disabled. */
    public boolean saving = false;
    /**
     * Not kept in saved state, so a recreated screen shows only the first colours again.
     */
    public boolean allColorsShown = false;
    /** The cups list reported changed cups. */
    public boolean recreateNeeded = false;

    public ImageView previewView;
    public EditText titleEdit;
    public TextView amountView;
    public SeekBar amountSeekBar;
    public TextView factorView;
    public CupColorPicker colorPicker;
    public Button moreColorsButton;
    public LinearLayout cupTypesRow;
    public TextView timeView;
    public Button saveButton;
    public Button deleteButton;

    public CupActivity() {
        super("CupActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cup);
        Toolbar toolbar = findViewById(R.id.cup_toolbar);
        previewView = findViewById(R.id.cup_preview);
        titleEdit = findViewById(R.id.cup_title);
        amountView = findViewById(R.id.cup_amount);
        amountSeekBar = findViewById(R.id.cup_amount_seekbar);
        factorView = findViewById(R.id.cup_factor);
        colorPicker = findViewById(R.id.cup_color_picker);
        moreColorsButton = findViewById(R.id.cup_more_colors);
        cupTypesRow = findViewById(R.id.cup_types);
        timeView = findViewById(R.id.cup_time);
        saveButton = findViewById(R.id.cup_save);
        deleteButton = findViewById(R.id.cup_delete);

        // Saved state first, then the launch extras.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // With no saved state and no extras, an empty bundle gives every default, which is a new
        // cup.
        readState(bundle != null ? bundle : new Bundle());
        // Only on first launch. After recreation the field keeps the text it had.
        if (savedInstanceState == null) {
            titleEdit.setText(title);
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(titleRes(mode));
        }
        boolean drinkLog = mode == MODE_EDIT_DRINK_LOG;
        findViewById(R.id.cup_drink_log_section).setVisibility(drinkLog ? View.VISIBLE : View.GONE);
        // Only a stored drink or a stored cup can be deleted; new and duplicated cups cannot.
        deleteButton.setVisibility(drinkLog || mode == MODE_EDIT_CUP ? View.VISIBLE : View.GONE);

        amountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags count, so setProgress in refreshViews does not loop back
                    // here. Progress 0 is lifted to one step, so the amount never becomes 0.
                    amount = amountForSteps(Math.max(1, progress));
                    refreshViews();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        findViewById(R.id.cup_factor_button).setOnClickListener(v ->
                FactorDialog.newInstance(hydrationFactor, amount, cupId)
                        .show(getSupportFragmentManager(), "cup.dialog.factor"));
        moreColorsButton.setOnClickListener(this::onMoreColorsClicked);
        findViewById(R.id.cup_time_button).setOnClickListener(v -> pickTime());
        findViewById(R.id.cup_choose_cup).setOnClickListener(v -> openCupsList());
        saveButton.setOnClickListener(v -> save());
        deleteButton.setOnClickListener(v -> delete());
        // Disabled until onDataLoaded has filled in the defaults.
        setButtonsEnabled(false);

        initDataLoad();
    }

    /** The screen's values from saved state or launch extras; -1 means "not given". */
    public void readState(Bundle bundle) {
        mode = bundle.getInt(EXTRA_MODE, MODE_NEW_CUP);
        cupId = bundle.getString(EXTRA_CUP_ID);
        drinkLogId = bundle.getString(EXTRA_DRINK_LOG_ID);
        diaryDay = bundle.getLong(EXTRA_DIARY_DAY, NO_TIME);
        cupTypeId = bundle.getInt(EXTRA_CUP_TYPE_ID, -1);
        themeId = bundle.getInt(EXTRA_THEME_ID, 10);
        amount = bundle.getLong(EXTRA_AMOUNT, -1L);
        maxAmount = bundle.getLong(EXTRA_MAX_AMOUNT, -1L);
        hydrationFactor = bundle.getInt(EXTRA_HYDRATION_FACTOR, 100);
        color = bundle.getInt(EXTRA_COLOR, Cup.getColorSafely(null));
        title = bundle.getString(EXTRA_TITLE);
        intakeTime = bundle.getLong(EXTRA_INTAKE_TIME, NO_TIME);
        recreateNeeded = bundle.getBoolean(RESULT_RECREATE, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_MODE, mode);
        outState.putString(EXTRA_CUP_ID, cupId);
        outState.putString(EXTRA_DRINK_LOG_ID, drinkLogId);
        outState.putLong(EXTRA_DIARY_DAY, diaryDay);
        outState.putInt(EXTRA_CUP_TYPE_ID, cupTypeId);
        outState.putInt(EXTRA_THEME_ID, themeId);
        outState.putLong(EXTRA_AMOUNT, amount);
        outState.putLong(EXTRA_MAX_AMOUNT, maxAmount);
        outState.putInt(EXTRA_HYDRATION_FACTOR, hydrationFactor);
        outState.putInt(EXTRA_COLOR, color);
        // The trimmed title, or null when it is blank.
        outState.putString(EXTRA_TITLE, titleText());
        outState.putLong(EXTRA_INTAKE_TIME, intakeTime);
        // Kept so a recreated screen still reports cups changed in the list.
        outState.putBoolean(RESULT_RECREATE, recreateNeeded);
    }

    public static int titleRes(int mode) {
        switch (mode) {
            case MODE_EDIT_DRINK_LOG:
                return R.string.cup_title_edit_drink;
            case MODE_EDIT_CUP:
                return R.string.cup_title_edit_cup;
            case MODE_DUPLICATE_CUP:
                return R.string.cup_title_duplicate_cup;
            default:
                // Unknown modes get the new-cup title.
                return R.string.cup_title_new_cup;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDataState();
    }

    /**
     * Values not given fall back to the unit system's defaults (a glass of the default cup size),
     * then the views are filled.
     */
    @Override
    public void onDataLoaded() {
        AppSession session = AppState.getInstance();
        unitSystem = session.getUnitSystem();
        if (cupTypeId <= 0) {
            cupTypeId = CupSize.DEFAULT_WEIGHT_CUP_ID;
        }
        if (amount <= 0) {
            amount = Cup.getDefaultCupSizeAmount(unitSystem);
        }
        if (maxAmount <= 0) {
            maxAmount = Math.max(amount, typeMaxAmount(cupTypeId));
        }
        // A given capacity below the amount is raised to it. For example, amount 300 with capacity
        // 250 gives capacity 300.
        maxAmount = Math.max(maxAmount, amount);
        if (mode == MODE_EDIT_DRINK_LOG) {
            DateTime day = new DateTime(diaryDay == NO_TIME ? System.currentTimeMillis() : diaryDay);
            // Needed for the drink's time, the day key of the writes and the today checks.
            dayState = WeightQueries.forDay(session.reminderSettings(), day);
        }
        fillColorPicker();
        refreshCups();
        refreshViews();
        // A drink can be saved or deleted only when its id is known. Cups can always be saved.
        setButtonsEnabled(mode != MODE_EDIT_DRINK_LOG || !TextUtils.isEmpty(drinkLogId));
    }

    @Override
    public void onDataLoadFailed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Cups changed in the cups list are passed on even when nothing is saved here.
        if (recreateNeeded) {
            Intent data = new Intent();
            data.putExtra(RESULT_RECREATE, true);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cup chosen in the list is handled here; other results go to super.
        if (requestCode == REQUEST_PICK_CUP && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra(CupsActivity.RESULT_RECREATE, false)) {
                recreateNeeded = true;
            }
            AppSession session = AppState.getInstance();
            // An unknown id changes nothing but the recreate flag.
            Cup cup = session == null ? null : session.findCup(data.getStringExtra(CupsActivity.RESULT_CUP_ID));
            if (cup != null) {
                applyCup(cup);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The drink takes the chosen cup's values; its time stays. */
    public void applyCup(Cup cup) {
        // All values are read for the screen's unit system, so amount and capacity are in that
        // system.
        cupTypeId = Cup.getCupTypeIdSafely(cup, unitSystem);
        themeId = Cup.getCupThemeIdSafely(cup);
        amount = Cup.getAmountSafely(cup, unitSystem);
        // The capacity is never below the amount.
        maxAmount = Math.max(amount, Cup.getMaxAmountSafely(cup, unitSystem));
        hydrationFactor = Cup.getHydrationFactorSafely(cup);
        color = Cup.getColorSafely(cup);
        titleEdit.setText(cup.getTitle());
        fillColorPicker();
        refreshCups();
        refreshViews();
    }

    // ---- views

    /** Amount step of the slider: 10 ml, or 1 fl oz in US units. */
    public long amountStep() {
        return unitSystem == UnitSystem.US ? AmountConverter.NL_PER_FL_OZ : 10 * AmountConverter.NL_PER_ML;
    }

    public int stepsForAmount(long value) {
        // Rounded to the nearest step. For example, 255 ml at 10 ml per step gives 26 steps.
        return (int) Math.round((double) value / amountStep());
    }

    public long amountForSteps(int steps) {
        // The product is a long because amountStep is a long.
        return steps * amountStep();
    }

    /** Capacity of a cup type in the unit system. */
    public long typeMaxAmount(int typeId) {
        CupSize size = DrinkCatalog.getInstance().getCupSize(CupSize.normalizeId(typeId,
                CupSize.DEFAULT_WEIGHT_CUP_ID), unitSystem, null);
        return unitSystem == UnitSystem.US ? size.maxUsVolume : size.maxMetricVolume;
    }

    /**
     * The capacity stored for a unit system: the one edited here for the screen's system; for
     * the other, the cup type's capacity in that system when the type's own capacity is used,
     * else the same volume.
     */
    public long maxAmountFor(UnitSystem target) {
        // A capacity that differs from the type's own is stored unchanged for both systems. Only
        // the type's own capacity is replaced by the type's capacity in the other system.
        if (target == unitSystem || maxAmount != typeMaxAmount(cupTypeId)) {
            return maxAmount;
        }
        CupSize size = DrinkCatalog.getInstance().getCupSize(CupSize.normalizeId(cupTypeId,
                CupSize.DEFAULT_WEIGHT_CUP_ID), target, null);
        return target == UnitSystem.US ? size.maxUsVolume : size.maxMetricVolume;
    }

    /** The preview, amount, factor and time shown for the current values. */
    public void refreshViews() {
        previewView.setImageDrawable(CupDrawables.layered(this,
                CupDrawables.shapeKey(themeId, cupTypeId, false),
                CupDrawables.shapeKey(themeId, cupTypeId, true),
                unitSystem, cupTypeId, maxAmount, amount, true, color));
        amountView.setText(new AmountFormatter(unitSystem).format(amount));
        // setMax comes before setProgress, so the progress is not clamped to the old maximum. The
        // maximum is at least 1 even for a zero capacity.
        amountSeekBar.setMax(Math.max(1, stepsForAmount(maxAmount)));
        amountSeekBar.setProgress(stepsForAmount(amount));
        factorView.setText(getString(R.string.cup_label_factor, hydrationFactor));
        if (mode == MODE_EDIT_DRINK_LOG) {
            // Shows "-" when the drink has no time.
            timeView.setText(getString(R.string.cup_label_time, intakeTime == NO_TIME ? "-"
                    : DateLabels.formatDate(this, intakeTime, true) + " "
                    + DateLabels.formatTime(intakeTime, this)));
        }
    }

    /** Same as {@link #refreshViews()}; the favourite colour picker's name. */
    public void refreshCupPreview() {
        refreshViews();
    }

    /** The colour picker's choice. */
    public void onCupColorSelected(int selectedColor) {
        color = selectedColor;
        // The cup type icons are drawn in the cup's colour.
        refreshCups();
    }

    /** Same as {@link #onCupColorSelected(int)}; the favourite colour picker's name. */
    public void setCupColor(int selectedColor) {
        onCupColorSelected(selectedColor);
    }

    /**
     * Fills the colour row: favourite and first colours (all after "more colours"), the cup's
     * own colour always among them, each a circle tagged with its colour whose check mark shows
     * the chosen one.
     */
    public void fillColorPicker() {
        List<Integer> all = CupColors.getInstance().getCupColors(this);
        // Copied into a new list, so adding the cup's colour below does not write into the list
        // CupColors returned.
        ArrayList<Integer> shown = new ArrayList<>(allColorsShown ? all
                : all.subList(0, Math.min(FIRST_COLORS, all.size())));
        if (!shown.contains(color)) {
            // A colour outside the shown ones is put first, so the cup's colour is always in the
            // row.
            shown.add(0, color);
        }
        int outer = getResources().getDimensionPixelSize(R.dimen.cup_picker_size_outer_ring);
        int inner = getResources().getDimensionPixelSize(R.dimen.cup_picker_size_inner_ring);
        int margin = getResources().getDimensionPixelSize(R.dimen.cup_picker_margin);
        // The row is rebuilt from scratch on every call.
        colorPicker.removeAllViews();
        for (Integer value : shown) {
            FrameLayout item = new FrameLayout(this);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(outer, outer);
            itemParams.setMarginEnd(margin);
            item.setLayoutParams(itemParams);
            item.setTag(value);
            // Clicks go to the picker. The item's tag carries its colour.
            item.setOnClickListener(colorPicker);

            View circle = new View(this);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(value);
            circle.setBackground(shape);
            item.addView(circle, new FrameLayout.LayoutParams(inner, inner, Gravity.CENTER));

            ImageView check = new ImageView(this);
            check.setId(R.id.cup_picker_item_icon);
            check.setImageResource(android.R.drawable.checkbox_on_background);
            // Every item has a check mark. Only the chosen colour's mark is opaque.
            check.setAlpha(value == color ? 1f : 0f);
            item.addView(check, new FrameLayout.LayoutParams(inner, inner, Gravity.CENTER));
            colorPicker.addView(item);
        }
        colorPicker.selectedColor = color;
        // Set on every fill, so a choice reaches onCupColorSelected.
        colorPicker.setOnColorChangedListener(this);
        moreColorsButton.setVisibility(allColorsShown ? View.GONE : View.VISIBLE);
    }

    /** "More colours": the row shows every colour. */
    @Override
    public void onMoreColorsClicked(View view) {
        allColorsShown = true;
        fillColorPicker();
    }

    /**
     * Redraws the cup type row: each type of the catalogue full, in the cup's colour, tagged with
     * its type id; the cup's type is marked.
     */
    public void refreshCups() {
        // 48 dp in pixels, for example 144 px at density 3.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        // Normalised the same way as in typeMaxAmount, so the marked type matches the capacity in
        // use.
        int selected = CupSize.normalizeId(cupTypeId, CupSize.DEFAULT_WEIGHT_CUP_ID);
        cupTypesRow.removeAllViews();
        for (drinks.Cup type : DrinkCatalog.getInstance().drinkCups) {
            ImageView view = new ImageView(this);
            view.setTag(type.id);
            view.setImageDrawable(CupDrawables.layered(this,
                    CupDrawables.shapeKey(themeId, type.id, false),
                    CupDrawables.shapeKey(themeId, type.id, true),
                    unitSystem, type.id, 1L, 1L, true, color));
            view.setSelected(type.id == selected);
            view.setBackgroundColor(type.id == selected ? 0x33000000 : 0);
            // Taps from the row pass fromUser as true.
            view.setOnClickListener(v -> handleCupClick(v, true));
            cupTypesRow.addView(view, new LinearLayout.LayoutParams(size, size));
        }
    }

    /**
     * A cup type of the row was tapped: the cup takes that type and its capacity, the amount kept
     * within it. fromUser redraws the row after the click.
     */
    public void handleCupClick(View view, boolean fromUser) {
        Object tag = view.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }
        cupTypeId = (Integer) tag;
        // Choosing a type replaces any custom capacity with the type's own.
        maxAmount = typeMaxAmount(cupTypeId);
        // The amount is cut down to the new capacity but never raised. For example, 400 in a type
        // holding 300 becomes 300.
        amount = Math.min(amount, maxAmount);
        refreshViews();
        if (fromUser) {
            // The row is rebuilt after this click has been handled, not from inside it.
            cupTypesRow.post(new DeferredAction(this, 4));
        }
    }

    public void setButtonsEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    public String titleText() {
        String text = titleEdit.getText() == null ? null : titleEdit.getText().toString().trim();
        // Blank or whitespace-only titles are stored as null.
        return TextUtils.isEmpty(text) ? null : text;
    }

    // ---- drink time and cup

    /** Picks the drink's time of day on its diary day. */
    public void pickTime() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens at the drink's time, or at the current time when the drink has none.
        calendar.setTimeInMillis(intakeTime == NO_TIME ? System.currentTimeMillis() : intakeTime);
        new TimePickerDialog(this, (picker, hourOfDay, minute) -> onTimePicked(hourOfDay, minute),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(this)).show();
    }

    /**
     * The picked time on the diary day; a time before the day's start belongs to the next
     * calendar day, for days that run past midnight.
     */
    public void onTimePicked(int hourOfDay, int minute) {
        // Only a drink has a day state. Without one, the picked time is dropped.
        if (dayState == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayState.day.getMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, on a day that starts at 04:00, 01:30 falls on the next calendar day.
        if (calendar.getTimeInMillis() < dayState.dayStart.getMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        intakeTime = calendar.getTimeInMillis();
        refreshViews();
    }

    /** Opens the cups list to choose the drink's cup; the list does not open a cup itself. */
    public void openCupsList() {
        Intent intent = new Intent(this, CupsActivity.class);
        intent.putExtra(CupsActivity.EXTRA_START_CUP_ACTIVITY, false);
        startActivityForResult(intent, REQUEST_PICK_CUP);
    }

    // ---- hydration factor

    @Override
    public void onFactorDialogDismissed() {
    }

    @Override
    public void onHydrationFactorSelected(int newFactor, int initialFactor, String id) {
        hydrationFactor = newFactor;
        refreshViews();
    }

    // ---- saving

    public void save() {
        // Ignored while a save runs or before the session is loaded, so a double tap writes only
        // once.
        if (saving || loadedSession == null) {
            return;
        }
        if (mode == MODE_EDIT_DRINK_LOG) {
            saveDrinkLog();
        } else {
            saveCup();
        }
    }

    public void delete() {
        if (saving || loadedSession == null) {
            return;
        }
        if (mode == MODE_EDIT_DRINK_LOG) {
            deleteDrinkLog();
        } else if (mode == MODE_EDIT_CUP) {
            deleteCup();
        }
    }

    /** The drink as edited here, with the id it is stored under. */
    public WaterIntake buildDrinkLog() {
        return new WaterIntake(titleText(), amount, color, themeId, cupTypeId,
                maxAmountFor(UnitSystem.US), maxAmountFor(UnitSystem.METRIC), hydrationFactor,
                intakeTime).withId(drinkLogId);
    }

    /**
     * Writes the cup: an edited cup keeps its id, use count and favourite mark, a new or
     * duplicated cup gets a new id.
     */
    public void saveCup() {
        saving = true;
        setButtonsEnabled(false);
        AppSession session = AppState.getInstance();
        // An edit without a cup id is written as a new cup.
        boolean edit = mode == MODE_EDIT_CUP && !TextUtils.isEmpty(cupId);
        Cup old = edit ? session.findCup(cupId) : null;
        // push().getKey() makes a new key on the device without writing anything.
        String id = edit ? cupId : RemoteLogger.currentUserRef().child("cps").push().getKey();
        Cup cup = new Cup(titleText(), amount, color, themeId, cupTypeId, hydrationFactor,
                Cup.getIsFavoriteSafely(old), maxAmountFor(UnitSystem.US),
                maxAmountFor(UnitSystem.METRIC), unitSystem.id,
                old == null ? 0L : Cup.getUseCountSafely(old)).withId(id);
        // The write is not awaited; the screen finishes at once.
        JsonCopier.cupRef(id).setValue(cup);
        CupColors.getInstance().addFavoriteColor(this, color);
        finishWithResult();
    }

    /** The reminder's cup cannot be deleted; any other cup is removed from cps. */
    public void deleteCup() {
        AppSession session = AppState.getInstance();
        if (TextUtils.equals(session.userId(), cupId)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(2131886408))
                    .setMessage(getString(2131886407))
                    .setCancelable(true)
                    .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
            return;
        }
        saving = true;
        setButtonsEnabled(false);
        JsonCopier.cupRef(cupId).setValue(null);
        finishWithResult();
    }

    /** Reads the stored drink (its partner data stays), then the day's total, then writes. */
    public void saveDrinkLog() {
        saving = true;
        setButtonsEnabled(false);
        // Nothing is written until both reads succeed. If either read fails, onSaveFailed runs and
        // nothing is written.
        readStoredDrinkLog(stored -> readDayTotal(total -> {
            WaterIntake updated = buildDrinkLog();
            // The partner fields come from the stored drink because this screen does not edit
            // them.
            updated.setFromPartnerConnection(stored.getFromPartnerConnection());
            updated.setPartnerConnectionResult(stored.getPartnerConnectionResult());
            updated.setPartnerConnectionSendStates(stored.getPartnerConnectionSendState());
            // The old drink's counted amount is taken out and the new one added. For example, a
            // total of 1500 with the stored drink counting 300 and the edited one 400 gives 1600.
            long newTotal = total - WaterIntake.getAmountWithFactorOrFallback(stored, unitSystem, 0)
                    + WaterIntake.getAmountWithFactorOrFallback(updated, unitSystem, 0);
            writeDrinkLog(updated, newTotal);
        }));
    }

    /**
     * One update writes the drink and the day's total (and the team total for today), the
     * session mirrors today's drink, and the update request tells partners, widgets and
     * reminders.
     */
    public void writeDrinkLog(WaterIntake updated, long newTotal) {
        String uid = RemoteLogger.currentUserId();
        String dayKey = DateFormats.dayKey(dayState.day);
        HashMap<String, Object> map = new HashMap<>();
        map.put("users/" + uid + "/drnk/" + dayKey + "/" + updated.getId(), updated);
        map.put("users/" + uid + "/drnk-i/" + dayKey, newTotal);
        putTeamTotal(map, uid, newTotal);
        // One updateChildren call applies all paths together, so the drink and the day's total
        // stay in step.
        FirebaseDatabase.getInstance().getReference().updateChildren(map);
        // Only drinks of the current day are mirrored in the session.
        if (dayState.interval.containsNow()) {
            AppState.getInstance().updateDrink(updated);
        }
        // The request carries the day and the drink. The database writes have already been made
        // above.
        newUpdateRequest(CALLER, dayState.day.getMillis(), unitSystem, updated).startService(this);
        finishWithResult();
    }

    /**
     * Removes the drink like the diary does: the drink, the day's new total and the pending
     * partner deletion in one update, then the delete request.
     */
    public void deleteDrinkLog() {
        saving = true;
        setButtonsEnabled(false);
        readStoredDrinkLog(stored -> readDayTotal(total -> {
            // For example, a total of 1500 minus a drink counting 300 leaves 1200.
            long newTotal = total - WaterIntake.getAmountWithFactorOrFallback(stored, unitSystem, 0);
            String uid = RemoteLogger.currentUserId();
            String dayKey = DateFormats.dayKey(dayState.day);
            HashMap<String, Object> map = new HashMap<>();
            // A null value in the update map removes that path.
            map.put("users/" + uid + "/drnk/" + dayKey + "/" + stored.getId(), null);
            map.put("users/" + uid + "/drnk-i/" + dayKey, newTotal);
            // The removed drink is kept as a pending partner deletion under the same day and id.
            map.put("users/" + uid + "/con-drnk-del-pen/" + dayKey + "/" + stored.getId(), stored);
            putTeamTotal(map, uid, newTotal);
            FirebaseDatabase.getInstance().getReference().updateChildren(map);
            if (dayState.interval.containsNow()) {
                AppState.getInstance().removeDrink(stored.getId());
            }
            DrinkLogCrudIntent.newDeleteRequest(CALLER, dayState.day.getMillis(), unitSystem, stored,
                    false).startService(this);
            finishWithResult();
        }));
    }

    /** Today's total goes to the team's public record when the team option is on. */
    public void putTeamTotal(HashMap<String, Object> map, String uid, long newTotal) {
        // Only for a day that contains the current time, and only when the team option is on.
        if (dayState.interval.containsNow()
                && UserPreferences.getUseTeamSafely(AppState.getInstance().preferences())) {
            map.put("pub/users/" + uid + "/drnk", newTotal);
            map.put("pub/users/" + uid + "/at", System.currentTimeMillis());
        }
    }

    /** An UPDATE_DRINK_LOG request for a drink already written here (no database work). */
    public static DrinkLogCrudIntent newUpdateRequest(int caller, long diaryDayTime,
                                                      UnitSystem unitSystem, WaterIntake drinkLog) {
        DrinkLogCrudIntent.ExtrasFiller filler = new DrinkLogCrudIntent.ExtrasFiller();
        filler.intent.setAction("hydrillo.action.UPDATE_DRINK_LOG");
        filler.intent.putExtra("drinklogcrud.caller", caller);
        // Marks the request as having no database work, because the drink is already written.
        filler.intent.putExtra("drinklogcrud.dodboperation", false);
        filler.intent.putExtra("drinklogcrud.drinklog.diarydayday", diaryDayTime);
        filler.putDrinkLogExtras(drinkLog, unitSystem);
        return new DrinkLogCrudIntent(filler.intent);
    }

    interface StoredDrinkLogHandler {
        void onLoaded(WaterIntake stored);
    }

    interface DayTotalHandler {
        void onLoaded(long total);
    }

    /** The drink as stored; a drink removed meanwhile ends the screen. */
    public void readStoredDrinkLog(StoredDrinkLogHandler handler) {
        DatabaseReference ref = RemoteLogger.currentUserRef().child("drnk")
                .child(DateFormats.dayKey(dayState.day)).child(drinkLogId);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                WaterIntake stored = snapshot.getValue(WaterIntake.class);
                // If the drink was removed meanwhile, nothing is written and the screen still
                // ends, reporting a change.
                if (stored == null) {
                    finishWithResult();
                    return;
                }
                // The snapshot value carries no id, so it is set from drinkLogId.
                handler.onLoaded(stored.withId(drinkLogId));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                onSaveFailed(error);
            }
        });
    }

    /** The day's stored total, drnk-i/&lt;day&gt;; none counts as 0. */
    public void readDayTotal(DayTotalHandler handler) {
        StatisticQueries.forDay(dayState.day).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Long total = snapshot.getValue(Long.class);
                // A day without a stored total counts as 0.
                handler.onLoaded(total == null ? 0L : total);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                onSaveFailed(error);
            }
        });
    }

    /** Nothing was written; the user can try again. */
    public void onSaveFailed(DatabaseError error) {
        CrashLogger.log("error reading the drink or day total when saving a drink");
        CrashLogger.logException(error.toException());
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
        // The buttons come back on, so the user can try again.
        saving = false;
        setButtonsEnabled(true);
    }

    public void finishWithResult() {
        Intent data = new Intent();
        // Every save and delete path reports a change, including a drink that had already been
        // removed.
        data.putExtra(RESULT_RECREATE, true);
        setResult(RESULT_OK, data);
        finish();
    }
}
