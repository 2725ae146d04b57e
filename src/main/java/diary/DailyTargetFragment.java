/*
 * Shows one day's drinking target split into a weight-and-age part, a lifestyle part, a weather
 * part and their sum, and lets the user change any of them. All data is read from a host that is
 * either the parent fragment or, when there is none, the activity. A click on a section opens a
 * dialog or activity under a request code; onActivityResult then saves the chosen value at once or
 * parks it in a pending field. onDataCleared later saves one parked value per call. Each save
 * method that gets past its no-change check rebuilds the day's record with TargetEntryBuilder,
 * hands it to TargetSaver.syncTarget and logs analytics, while refreshViews redraws every section
 * from the host's current data.
 */
package diary;

import bratevel.PartnerConnections;

import bratevel.PartnerInfo;

import bratevel.PartnerRegistry;

import app.handlers.AppState;

import app.notification.ReminderHelper;

import app.alarm.PeripheryUpdater;

import app.ui.StubFragment;

import database.ReminderScheduler;

import app.sync.LifestyleTask;

import app.sync.LifestyleTimerTask;

import app.sync.TargetSaver;

import app.sync.WeatherSaver;

import app.sync.WeightRepository;

import target.TargetEntryBuilder;

import dialogs.LifestyleChooserDialog;

import target.NumberPickerDialog;

import target.WeatherChooserDialog;

import dialogs.WeightChooserDialog;

import units.UnitSystem;

import units.AmountConverter;

import units.AmountFormatter;

import model.Gender;

import model.AmountSource;

import app.lifestyle.LifestyleCategory;

import weather.TemperatureLevel;

import com.valrato.water.alarm.weatherforecast.darksky.DarkSkyUtils;

import analytics.Analytics;

import analytics.AnalyticsEvents;

import com.google.firebase.database.DatabaseReference;

import menus.MenuTinter;

import achievements.AchievementState;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.DailyRecord;
import com.valrato.water.alarm.data.realtimedatabase.entities.DayLifestyle;
import com.valrato.water.alarm.data.realtimedatabase.entities.DrinkLog;
import com.valrato.water.alarm.data.realtimedatabase.entities.NursingState;
import com.valrato.water.alarm.data.realtimedatabase.entities.PregnancyState;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;
import com.valrato.water.alarm.data.realtimedatabase.entities.WeatherData;
import com.valrato.water.alarm.services.WeightCrudService;
import com.valrato.water.alarm.ui.firstuse.GoalCalculatorActivity;
import com.valrato.water.alarm.ui.pref.PrefActivityCurrentTarget;
import com.valrato.water.alarm.ui.pref.PrefActivityProfile;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.joda.time.DateTime;

/**
 * Shows the daily target and the amounts it is made of: weight and age,
 * lifestyle and weather.
 */
public class DailyTargetFragment extends StubFragment
        implements DiaryView {

    /**
     * Source of every profile, weight, lifestyle, weather and target value shown or saved here;
     * assigned in onCreateView, so it is null before that and the callbacks test it first.
     */
    public DrinkLogView host;
    /**
     * When true the host is the activity and onStubInflated draws at once; when false, drawing
     * waits for a later callback such as refresh or onDaySelected.
     */
    public boolean ownsHost = false; // false means owned by the parent fragment.
    /**
     * Set by saveWeather when it writes a changed weather entry. While set, onDaySelected does
     * nothing and onDrinksCleared redraws once and clears it.
     */
    public boolean needsReload = false;

    /** Weight and age amount waiting to be saved */
    public Long pendingWeightAndAge = null;
    /** Weight waiting to be saved */
    public Integer pendingWeight = null;
    /** Lifestyle category waiting to be saved */
    public LifestyleCategory pendingLifestyle = null;
    /** Static activity amount waiting to be saved */
    public Long pendingLifestyleAmount = null;
    /** Weather data waiting to be saved */
    public WeatherData pendingWeather = null;
    /** Whether {@code pendingWeather} still has to be saved. */
    public boolean pendingWeatherSet = false;
    /** Static weather amount waiting to be saved */
    public Long pendingWeatherAmount = null;
    /** Sum amount waiting to be saved */
    public Long pendingSumAmount = null;

    /**
     * Day state taken from the host in onCreateView; its day and interval decide which day every
     * save writes to and whether reminders or analytics are involved.
     */
    public AchievementState dailyContext;

    /**
     * The view fields below are filled in onStubInflated and stay null until then, which is why
     * the drawing and saving paths check stubInflated. Several of them carry tags that
     * refreshViews sets and the click listener reads back.
     */
    public View profileContainer;
    public View setupPromptContainer;
    public TextView dailyAmountText;
    public TextView profileHintText;
    public TextView profileDetailText;
    public ImageView dailyAmountIcon;
    public TextView promptAmountText;
    public ImageView promptIcon;
    public TextView promptSumText;
    public TextView promptHintText;
    public ImageView promptSumIcon;
    public TextView weightLabelText;
    public TextView weightValueText;
    public ImageView weightIcon;
    public ImageView partnerIcon;
    public TextView lifestyleLabel;
    public TextView lifestyleAltText;
    public TextView lifestyleAmountText;
    public ImageView profileIcon;
    public ImageView lifestyleIcon;
    public ImageView lifestyleAmountIcon;
    public TextView weatherAmountText;
    public TextView weatherDescText;
    public TextView weatherHintText;
    public ImageView weatherAmountIcon;
    public ImageView weatherIcon;
    public TextView totalAmountText;

    /**
     * Opens a number picker seeded with the given amount; the value picked comes back through
     * onActivityResult under requestCode. The click listener uses this for codes 30, 31, 32, 33
     * and 34.
     */
    public static void showDialogFor(DailyTargetFragment fragment, long amount, int requestCode) {
        NumberPickerDialog dialog = NumberPickerDialog
                .newInstance(amount, fragment.getString(2131886378),
                        fragment.getString(2131886377), -1);
        // The target fragment and request code route the picker's result to this fragment's
        // onActivityResult instead of the activity's.
        dialog.setTargetFragment(fragment, requestCode);
        dialog.show(fragment.getFragmentManager(), null);
    }

    @Override
    public final int getLayoutResource() {
        // The layout that the stub inflates; onStubInflated expects to find all the ids it looks
        // up below inside it.
        return 2131558524;
    }

    @Override
    public final void onStubInflated(View contentView) {
        // Views are looked up section by section, each child inside its own container, so the same
        // id only has to be unique within its section.
        profileContainer = contentView.findViewById(R.id.ditt_profile_container);
        View dailyAmountContainer = profileContainer.findViewById(R.id.ditt_target_container);
        dailyAmountText = (TextView) dailyAmountContainer.findViewById(R.id.ditt_target_ml);
        dailyAmountIcon = (ImageView) dailyAmountContainer.findViewById(R.id.ditt_target_icon);
        View profileHeader = profileContainer.findViewById(R.id.ditt_header_container);
        profileIcon = (ImageView) profileHeader.findViewById(R.id.ditt_header_icon);
        profileHintText = (TextView) profileHeader.findViewById(R.id.ditt_header_hint);
        profileDetailText = (TextView) profileHeader.findViewById(R.id.ditt_lifestyle_desc);
        View weightInfoContainer = profileContainer.findViewById(R.id.ditt_weight_info_container);
        weightIcon = (ImageView) weightInfoContainer.findViewById(R.id.ditt_lifestyle_icon);
        partnerIcon = (ImageView) weightInfoContainer.findViewById(R.id.ditt_lifestyle_partner_icon);
        weightLabelText = (TextView) weightInfoContainer.findViewById(R.id.ditt_lifestyle_info_hint);
        weightValueText = (TextView) weightInfoContainer.findViewById(R.id.ditt_lifestyle_info_desc);

        // Setup prompt shown in place of the profile section when age or weight is missing;
        // refreshViews switches between the two.
        setupPromptContainer = contentView.findViewById(R.id.ditt_profile_new_container);
        View promptContainer = setupPromptContainer.findViewById(R.id.ditt_target_new_container);
        promptIcon = (ImageView) promptContainer.findViewById(R.id.ditt_target_new_icon);
        promptAmountText = (TextView) promptContainer.findViewById(R.id.ditt_target_new_ml);
        View promptSumContainer = setupPromptContainer.findViewById(R.id.ditt_sum_new_container);
        promptSumIcon = (ImageView) promptSumContainer.findViewById(R.id.ditt_sum_new_icon);
        promptSumText = (TextView) promptSumContainer.findViewById(R.id.ditt_sum_new_title);
        promptHintText = (TextView) promptSumContainer.findViewById(R.id.ditt_sum_new_hint);

        View activityContainer = contentView.findViewById(R.id.ditt_lifestyle_container);
        View activityDataContainer = activityContainer.findViewById(R.id.ditt_activity_container);
        lifestyleAmountIcon = (ImageView) activityDataContainer.findViewById(R.id.ditt_activity_icon);
        lifestyleAmountText = (TextView) activityDataContainer.findViewById(R.id.ditt_activity_ml);
        View activityHeader = activityContainer.findViewById(R.id.ditt_lifestyle_new_container);
        lifestyleIcon = (ImageView) activityHeader.findViewById(R.id.ditt_lifestyle_new_icon);
        lifestyleAltText = (TextView) activityHeader.findViewById(R.id.ditt_lifestyle_new_alt);
        lifestyleLabel = (TextView) activityHeader.findViewById(R.id.ditt_lifestyle_new_name);

        View weatherContainer = contentView.findViewById(R.id.ditt_weather_container);
        View weatherDataContainer = weatherContainer.findViewById(R.id.ditt_weather_container_old);
        weatherAmountIcon = (ImageView) weatherDataContainer.findViewById(R.id.ditt_weather_old_icon);
        weatherAmountText = (TextView) weatherDataContainer.findViewById(R.id.ditt_weather_old_ml);
        View weatherHeader = weatherContainer.findViewById(R.id.ditt_weather_container_new);
        weatherIcon = (ImageView) weatherHeader.findViewById(R.id.ditt_weather_new_icon);
        weatherHintText = (TextView) weatherHeader.findViewById(R.id.ditt_weather_new_hint);
        weatherDescText = (TextView) weatherHeader.findViewById(R.id.ditt_weather_new_title);

        View totalAmountContainer = contentView.findViewById(R.id.ditt_total_container);
        totalAmountText = (TextView) totalAmountContainer.findViewById(R.id.ditt_total_ml);

        // Every clickable container shares one listener, which branches on the view id; the ids of
        // these containers are exactly the cases in clickListener.
        dailyAmountContainer.setOnClickListener(clickListener);
        profileHeader.setOnClickListener(clickListener);
        weightInfoContainer.setOnClickListener(clickListener);
        promptContainer.setOnClickListener(clickListener);
        promptSumContainer.setOnClickListener(clickListener);
        activityDataContainer.setOnClickListener(clickListener);
        activityHeader.setOnClickListener(clickListener);
        weatherDataContainer.setOnClickListener(clickListener);
        weatherHeader.setOnClickListener(clickListener);
        totalAmountContainer.setOnClickListener(clickListener);

        // With the activity as host no parent fragment will ask for a redraw, so the first drawing
        // happens here.
        if (ownsHost) {
            refreshViews();
        }
    }

    @Override
    public final void onSortOrderToggled() {
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onDaySelected() {
        // needsReload is checked here because a weather save is waiting for onDrinksCleared, which
        // will do the redraw instead.
        if (!resumed || !stubInflated || host == null || needsReload) return;

        // Peripheral updates run only for a day at or after the latest stored target's day.
        // Example: if the latest target is for yesterday, choosing today or yesterday triggers
        // them and choosing an earlier day does not.
        if (dailyContext.day.getMillis() >= AppState.getInstance().latestTarget.getDay()) {
            // Schedules reminders, updates widgets and the permanent notification
            Bundle extras = new Bundle();
            extras.putBoolean("SCHEDULE_DRINK_REMINDER", true);
            extras.putBoolean("SCHEDULE_PERMA_DATA_UPDATE", true);
            extras.putBoolean("UPDATE_ALL_WIDGETS", true);
            extras.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            // PeripheryUpdater reads the four boolean extras to decide which of the listed updates
            // to run.
            PeripheryUpdater.handleAction(getContext(), extras, AppState.getInstance());
        }
        // The redraw runs whether or not the peripheral updates were triggered.
        refreshViews();
    }

    @Override
    public final void onDataCleared() {
        if (!resumed || !stubInflated || host == null) return;
        // The redraw comes first, so the screen shows stored data before any parked value is
        // saved.
        refreshViews();

        // This branch only runs when host.getEntries() returns null, since host was checked
        // non-null above. Only the first pending value found is saved on each call; the rest wait
        // for the next onDataCleared.
        if (host == null || host.getEntries() == null) {
            // save values that were chosen while the host was not ready
            if (pendingWeight != null) {
                // Each branch clears its pending field before saving, so a save that parks nothing
                // cannot be repeated by the next call.
                int weight = pendingWeight;
                pendingWeight = null;
                saveWeight(weight);
            } else if (pendingWeightAndAge != null) {
                long amount = pendingWeightAndAge;
                pendingWeightAndAge = null;
                saveWeightAndAgeAmount(amount);
            } else if (pendingLifestyle != null) {
                LifestyleCategory category = pendingLifestyle;
                pendingLifestyle = null;
                saveLifestyleCategory(category);
            } else if (pendingLifestyleAmount != null) {
                long amount = pendingLifestyleAmount;
                pendingLifestyleAmount = null;
                saveStaticLifestyleAmount(amount);
            } else if (pendingWeather != null && pendingWeatherSet) {
                WeatherData weather = pendingWeather;
                // Only the flag is cleared; pendingWeather keeps its object, and the false flag
                // alone stops the branch from running again.
                pendingWeatherSet = false;
                saveWeather(weather);
            } else if (pendingWeatherAmount != null) {
                long amount = pendingWeatherAmount;
                pendingWeatherAmount = null;
                saveWeatherAmount(amount);
            } else if (pendingSumAmount != null) {
                long amount = pendingSumAmount;
                pendingSumAmount = null;
                saveSumAmount(amount);
            }
        } else {
            // A null result from getMenuChecked (the one-shot auto-weather flag) counts as false, so the chooser opens
            // only on an explicit TRUE.
            Boolean openChooser = host.getEntries().getMenuChecked();
            if (openChooser != null && openChooser) {
                WeatherData weather = host.getCurrentEntry();
                // getWeightAndAgeAmount(-1) gives -1 when there is no amount, and that -1 is
                // handed to the chooser as its base amount.
                long baseAmount = host.getDailyRecord().getWeightAndAgeAmount(-1);
                boolean isStatic = host.getDailyRecord().getWeatherIsStatic();
                UnitSystem unit = UserProfile.getUnitTypeSafely(host.getProfile());
                AppState.getInstance().canUpdateWeather();
                // The last argument true lets the chooser fall back to automatic weather when the
                // current entry has no auto flag of its own.
                showWeatherChooser(weather, baseAmount, isStatic, unit, true);
            }
        }
    }

    @Override
    public final void refresh() {
        // Unlike the other callbacks, this one does not test stubInflated; onDataCleared and
        // refreshViews test it themselves.
        if (!resumed || host == null) return;
        // With a network the full path runs: redraw, then save one parked value or open the
        // weather chooser. Without one the host is asked to refresh instead.
        if (host.isNetworkAvailable()) {
            onDataCleared();
        } else {
            host.refresh();
        }
    }

    @Override
    public final boolean isSwipeEnabled() {
        // Returns true only while the weather chooser is showing; in every other case, including
        // before inflation or without a fragment manager, it returns false.
        if (!resumed || !stubInflated) return false;

        FragmentManager fm = getFragmentManager();
        if (fm == null) return false;
        // This tag must match the one showWeatherChooser uses when it shows the dialog.
        Fragment fragment = fm.findFragmentByTag("daily_target_setup_weather");
        if (fragment instanceof WeatherChooserDialog) {
            // getDialog is null before the dialog fragment has created its dialog, and then the
            // method returns false.
            Dialog dialog = ((WeatherChooserDialog) fragment).getDialog();
            if (dialog != null) {
                return dialog.isShowing();
            }
        }
        return false;
    }

    @Override
    public final void onDrinksCleared() {
        // Acts only when a weather save has set needsReload, so other drink-list clears do not
        // redraw this page.
        if (!resumed || !stubInflated || host == null || !needsReload) return;
        // The flag is cleared before redrawing so a second clear in a row does nothing.
        needsReload = false;
        refreshViews();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result handler saves at once only when the tutorial is done and the network is up.
        // Otherwise it parks the value in its pending field for onDataCleared. A missing extra
        // returns -1, and that value is dropped.
        if (requestCode == 25 && resultCode == Activity.RESULT_OK && data != null) {
            // Code 25 is the weight chooser opened from the weight row.
            int weight = data.getIntExtra("extra_key_daily_target_setup_weight", -1);
            if (weight == -1) return;
            if (host.isTutorialShown() && host.isNetworkAvailable()) {
                pendingWeight = null;
                saveWeight(weight);
            } else {
                pendingWeight = weight;
            }
        } else if (requestCode == 24 && resultCode == Activity.RESULT_OK && data != null) {
            // A missing lifestyle extra falls back to the default category id, so unlike the
            // amount branches this one never drops its result.
            LifestyleCategory category = LifestyleCategory.getById(data.getIntExtra(
                    "extra_key_daily_target_setup_lifestyle",
                    LifestyleCategory.DEFAULT.id));
            if (host.isTutorialShown() && host.isNetworkAvailable()) {
                pendingLifestyle = null;
                saveLifestyleCategory(category);
            } else {
                pendingLifestyle = category;
            }
        } else if (requestCode == 31 && resultCode == Activity.RESULT_OK && data!=null) {
            // Code 31 is the number picker on the lifestyle amount row; the typed amount becomes a
            // static lifestyle amount.
            long amount = data.getLongExtra(
                    "extra_key_daily_target_setup_static_ml", -1);
            if (amount == -1) return;
            if (host.isTutorialShown() && host.isNetworkAvailable()) {
                pendingLifestyleAmount = null;
                saveStaticLifestyleAmount(amount);
            } else {
                pendingLifestyleAmount = amount;
            }
        } else if (requestCode == 23 && resultCode == Activity.RESULT_OK && data != null) {
            // Code 23 is the weather chooser; readResult builds the weather for this fragment's
            // day, and a null result ends handling here.
            WeatherData weather = WeatherChooserDialog.readResult(
                    dailyContext.day, data);
            if (weather == null) return;
            if (host.isTutorialShown() && host.isNetworkAvailable()) {
                // Like the other branches, the direct path clears its pending field.
                pendingWeatherSet = false;
                saveWeather(weather);
            } else {
                pendingWeather = weather;
                pendingWeatherSet = true;
            }
        } else if (requestCode == 30 && resultCode == Activity.RESULT_OK && data!=null) {
            // Code 30 is the number picker on the weather amount row.
            long amount = data.getLongExtra(
                    "extra_key_daily_target_setup_static_ml", -1);
            if (amount == -1) return;
            if (host.isTutorialShown() && host.isNetworkAvailable()) {
                pendingWeatherAmount = null;
                saveWeatherAmount(amount);
            } else {
                pendingWeatherAmount = amount;
            }
        } else if ((requestCode == 32 || requestCode == 33) && resultCode == Activity.RESULT_OK && data!=null) {
            // Codes 32 and 33 come from the daily amount row and from the setup prompt's amount;
            // both store the picked value as a static weight-and-age amount.
            long amount = data.getLongExtra(
                    "extra_key_daily_target_setup_static_ml", -1);
            if (amount == -1) return;
            if (host.isTutorialShown() && host.isNetworkAvailable()) {
                pendingWeightAndAge = null;
                saveWeightAndAgeAmount(amount);
            } else {
                pendingWeightAndAge = amount;
            }
        } else if (requestCode == 26) {
            // Code 26 is the profile screen; it redraws whatever the result code, but only when
            // this fragment sits in PrefActivityCurrentTarget.
            if (getActivity() instanceof PrefActivityCurrentTarget) {
                refreshViews();
            }
        } else if (requestCode == 27
                && resultCode == Activity.RESULT_OK && data != null) {
            // Code 27 is the goal calculator; it redraws only on RESULT_OK with data, and again
            // only inside PrefActivityCurrentTarget.
            if (getActivity() instanceof PrefActivityCurrentTarget) {
                refreshViews();
            }
        } else if (requestCode == 34 && resultCode == Activity.RESULT_OK && data!=null) {
            // Code 34 is the number picker on the total row; the picked value becomes the day's
            // static sum.
            long amount = data.getLongExtra(
                    "extra_key_daily_target_setup_static_ml", -1);
            if (amount == -1) return;
            if (host.isTutorialShown() && host.isNetworkAvailable()) {
                pendingSumAmount = null;
                saveSumAmount(amount);
            } else {
                pendingSumAmount = amount;
            }
        }
        // The early returns above for a -1 amount or a null weather skip this call; every other
        // path reaches it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means the parent fragment, or failing that the activity, must implement
        // DrinkLogView, or a ClassCastException is thrown here.
        ownsHost = (host = (DrinkLogView) getParentFragment()) == null;
        if (ownsHost) {
            host = (DrinkLogView) getActivity();
        }
        // dailyContext is read from the host before the view is created, so the day is known
        // before any drawing or saving.
        dailyContext = host.getDayState();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Nothing is drawn or saved from here until the host reports the tutorial as shown.
        if (host != null && host.isTutorialShown()) {
            refresh();
        }
    }

    /**
     * The drink-list callbacks of DiaryView have no effect on this page and are left empty.
     */
    @Override
    public final void onTransactionsChanged(ArrayList transactions) { }
    @Override
    public final void onDrinksLoaded() { }
    @Override
    public final void onDrinkAdded(WaterIntake drink) { }
    @Override
    public final void onDrinkUpdated(WaterIntake drink, WaterIntake oldDrink) { }
    @Override
    public final void onDrinkChanged(WaterIntake drink) { }
    @Override
    public final void onDrinkRemoved(WaterIntake drink) { }

    @Override
    public final void onTransactionTypeChanged(String transactionType, boolean sortReversed) { }


    // Drawing and saving

    public final void refreshViews() {
        // Draws every section from the host's current data; it needs resumed, an inflated stub and
        // a host, and does nothing otherwise.
        if (!resumed || !stubInflated || host == null) return;

        // The formatter drops the unit suffix, so amounts are shown as bare numbers in the
        // profile's unit system.
        UnitSystem systemUnit = UserProfile.getUnitTypeSafely(host.getProfile());
        AmountFormatter formatter = new AmountFormatter(systemUnit);
        formatter.showUnit = false;

        UserProfile profile = host.getProfile();
        DrinkLog weightAndAgeRecord = host.getStats();
        DayLifestyle lifestyle = host.getCupList();
        WeatherData weather = host.getCurrentEntry();
        PregnancyState pregnancy = host.getPartnerInfo();
        NursingState nursing = host.getUserSettings();
        // Without a stored target the parts shown are those built for the day.
        DailyRecord target = host.getDailyRecord() != null ? host.getDailyRecord()
                : new TargetEntryBuilder(dailyContext, host).build();

        // The Safely getters accept null records; weight and age come back as Integer so that a
        // missing value can be seen as null.
        Integer weight = DrinkLog.getWeightSafely(weightAndAgeRecord);
        Integer age = UserProfile.getAgeSafely(profile);
        Gender gender = UserProfile.getGenderSafely(profile);
        LifestyleCategory category = DayLifestyle.getLifestyleCategorySafely(lifestyle);
        int weatherTemp = WeatherData.getCelsiusSafely(weather);
        // Nursing and pregnancy count only when the gender is FEMALE; for any other gender both
        // stay false whatever the stored states say.
        boolean isNursing = gender == Gender.FEMALE && NursingState.getNursingSafely(nursing);
        boolean isPregnant = gender == Gender.FEMALE && PregnancyState.getPregnantSafely(pregnancy);
        UnitSystem unit = UserProfile.getUnitTypeSafely(profile);

        AppState.getInstance().canUpdateWeather();
        // A missing age or weight hides the profile section and shows the setup prompt instead;
        // the choice is applied at the end of this method.
        boolean missingData = age == null || weight == null;
        if (missingData) {
            // The tag keeps the raw amount so the prompt click can open the number picker on it
            // under code 33.
            promptAmountText.setText(formatter.format(target.getWeightAndAgeAmount(0)));
            promptAmountText.setTag(target.getWeightAndAgeAmount(0));

            // A static sum is one the user typed in directly through saveSumAmount; while it is in
            // force the parts that would make it up are drawn in the disabled tint.
            if (target.getSumAmountIsStatic()) {
                MenuTinter.tintDisabled(promptSumIcon);
                MenuTinter.colorDisabled(promptSumText);
                MenuTinter.colorDisabled(promptHintText);
                MenuTinter.colorDisabled(promptAmountText);
                MenuTinter.tintDisabled(promptIcon);
            } else {
                MenuTinter.tintEnabled(promptSumIcon);
                promptSumText.setTextColor(Color.WHITE);
                // 0xb3ffffff is white at partial opacity, used for secondary text; primary text
                // uses full Color.WHITE.
                promptHintText.setTextColor(0xb3ffffff);
                promptAmountText.setTextColor(Color.WHITE);
                MenuTinter.tintEnabled(promptIcon);
            }

        } else {
            StringBuilder info = new StringBuilder();
            // The gender string is added only when a gender is set. Example: gender NOT_SET, age
            // 30, neither pregnant nor nursing gives "30", a space, then the closing string.
            if (gender != Gender.NOT_SET) {
                info.append(getString(gender == Gender.MALE ?
                        2131886583 : 2131886582));
                info.append(", ");
            }
            info.append(String.format(Locale.getDefault(), "%d", age));
            if (isPregnant) {
                info.append(", ").append(getString(2131886995));
            } else if (isNursing) {
                info.append(", ").append(getString(2131886993));
            }
            // The closing string is used only when neither pregnancy nor nursing text was added.
            if (!isPregnant && !isNursing) {
                info.append(" ");
                info.append(getString(2131887085));
            }
            profileDetailText.setText(info.toString());

            // partner connection the weight came from
            PartnerInfo partnerInfo = PartnerRegistry.fromConnection(weightAndAgeRecord.getFromPartnerConnection());
            boolean fromPartner = partnerInfo != null && weightAndAgeRecord.getPartnerConnectionResult() != null;

            StringBuilder weightText = new StringBuilder();
            // The stored weight is divided by 1000 to show whole kilograms or pounds. Example:
            // 70000 shows as 70 kg, and in US units 70000 / 0.4536 / 1000 = 154.3, shown as 154
            // lb.
            int displayedWeight = weight;
            if (unit == UnitSystem.US) {
                int lb = Math.round(displayedWeight / 0.4536f / 1000.0f);
                weightText.append(String.format(Locale.getDefault(), "%d %s", lb, "lb"));
            } else {
                int kg = Math.round(displayedWeight / 1000.0f);
                weightText.append(String.format(Locale.getDefault(), "%d %s", kg, "kg"));
            }
            if (fromPartner) weightText.append(" (").append(partnerInfo.getDisplayName()).append(")");
            weightValueText.setText(weightText.toString());
            // The tag holds the stored weight, not the rounded number shown.
            weightValueText.setTag(weight);
            if (fromPartner) {
                // When the weight-and-age amount is static the partner icon is turned grey by a
                // zero-saturation colour matrix; otherwise any earlier filter is removed.
                if (target.getWeightAndAgeIsStatic()) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorFilter filter = new ColorMatrixColorFilter(matrix);
                    partnerIcon.setColorFilter(filter);
                } else {
                    partnerIcon.clearColorFilter();
                }
                partnerIcon.setVisibility(View.VISIBLE);
                partnerIcon.setImageResource(partnerInfo.getIcon24dp());
            } else {
                partnerIcon.setVisibility(View.GONE);
            }

            // This tag is read back as a long when the daily amount row is clicked, giving code
            // 32.
            dailyAmountText.setText(formatter.format(target.getWeightAndAgeAmount(0)));
            dailyAmountText.setTag(target.getWeightAndAgeAmount(0));

            // The profile and weight rows are greyed if either their own amount or the whole sum
            // is static.
            if (target.getWeightAndAgeIsStatic() || target.getSumAmountIsStatic()) {
                MenuTinter.tintDisabled(profileIcon);
                MenuTinter.colorDisabled(profileDetailText);
                MenuTinter.colorDisabled(profileHintText);
                MenuTinter.tintDisabled(weightIcon);
                MenuTinter.colorDisabled(weightLabelText);
                MenuTinter.colorDisabled(weightValueText);
            } else {
                MenuTinter.tintEnabled(profileIcon);
                profileHintText.setTextColor(Color.WHITE);
                profileDetailText.setTextColor(0xb3ffffff);
                MenuTinter.tintEnabled(weightIcon);
                weightLabelText.setTextColor(Color.WHITE);
                weightValueText.setTextColor(0xb3ffffff);
            }

            if (target.getSumAmountIsStatic()) {
                MenuTinter.colorDisabled(dailyAmountText);
                MenuTinter.tintDisabled(dailyAmountIcon);
            } else {
                dailyAmountText.setTextColor(Color.WHITE);
                MenuTinter.tintEnabled(dailyAmountIcon);
            }
        }

        // The category id in the tag is read back as an int when the lifestyle row is clicked, to
        // preset the chooser.
        lifestyleLabel.setTag(category.id);
        switch (category) {
            case INACTIVE :
                lifestyleLabel.setText(2131886372);
                lifestyleIcon.setImageResource(2131231301);
                break;
            case NORMAL :
                lifestyleLabel.setText(2131886373);
                lifestyleIcon.setImageResource(2131231302);
                break;
            case ACTIVE :
                lifestyleLabel.setText(2131886371);
                lifestyleIcon.setImageResource(2131231300);
                break;
            case VERY_ACTIVE :
                lifestyleLabel.setText(2131886374);
                lifestyleIcon.setImageResource(2131231303);
                break;
            // A category outside the four cases leaves the label and icon as they were.
            default:
                break;
        }

        lifestyleAmountText.setText(formatter.format(target.getLifestyleAmount(0)));
        lifestyleAmountText.setTag(target.getLifestyleAmount(0));

        // The lifestyle row is greyed when its own amount or the sum is static; the amount row
        // below only follows the sum.
        if (target.getLifestyleIsStatic() || target.getSumAmountIsStatic()) {
            MenuTinter.tintDisabled(lifestyleIcon);
            MenuTinter.colorDisabled(lifestyleLabel);
            MenuTinter.colorDisabled(lifestyleAltText);
        } else {
            MenuTinter.tintEnabled(lifestyleIcon);
            lifestyleAltText.setTextColor(Color.WHITE);
            lifestyleLabel.setTextColor(0xb3ffffff);
        }

        if (target.getSumAmountIsStatic()) {
            MenuTinter.colorDisabled(lifestyleAmountText);
            MenuTinter.tintDisabled(lifestyleAmountIcon);
        } else {
            lifestyleAmountText.setTextColor(Color.WHITE);
            MenuTinter.tintEnabled(lifestyleAmountIcon);
        }

        weatherDescText.setTag(weatherTemp);

        // Live text with temperature and place is used only for automatic weather that has a
        // temperature and a location; anything else shows the text for the temperature level.
        if (WeatherData.getIsAutoSafely(weather) && weather.getTemperature() != null
                && weather.hasLocation()) {
            String weatherText = AmountConverter.formatTemperature(weather.getTemperature(), unit);
            // The place name is appended only when it is non-empty. Example: a formatted
            // temperature plus place name becomes the temperature, " - ", then the place.
            if (!TextUtils.isEmpty(weather.getPlaceName())) {
                weatherText = new StringBuilder(weatherText).append(" - ")
                        .append(weather.getPlaceName()).toString();
            }
            weatherDescText.setText(weatherText);

            // With no icon name the icon is left unchanged; with a name that gives no drawable,
            // the temperature-based icon is used instead.
            if (weather.getIconName() != null) {
                Drawable drawable = DarkSkyUtils.getWeatherDrawable24dp(getActivity(), weather.getIconName(), null);
                if (drawable != null) {
                    weatherIcon.setImageDrawable(drawable);
                } else {
                    weatherIcon.setImageResource(WeatherData.getWeather24dpIconFromTemperature(weatherTemp));
                }
            }
        } else {
            weatherDescText.setText(WeatherData.getWeatherTextFromCelsius(
                    TemperatureLevel.getByCelsius(weatherTemp)));
            weatherIcon.setImageResource(WeatherData.getWeather24dpIconFromTemperature(weatherTemp));
        }

        // The weather amount tag is read back when the weather amount row is clicked, giving code
        // 30.
        weatherAmountText.setText(formatter.format(target.getWeatherAmount(0)));
        weatherAmountText.setTag(target.getWeatherAmount(0));

        if (target.getWeatherIsStatic() || target.getSumAmountIsStatic()) {
            MenuTinter.tintDisabled(weatherIcon);
            MenuTinter.colorDisabled(weatherDescText);
            MenuTinter.colorDisabled(weatherHintText);
        } else {
            MenuTinter.tintEnabled(weatherIcon);
            weatherHintText.setTextColor(Color.WHITE);
            weatherDescText.setTextColor(0xb3ffffff);
        }

        if (target.getSumAmountIsStatic()) {
            MenuTinter.colorDisabled(weatherAmountText);
            MenuTinter.tintDisabled(weatherAmountIcon);
        } else {
            weatherAmountText.setTextColor(Color.WHITE);
            MenuTinter.tintEnabled(weatherAmountIcon);
        }

        // The total comes from getSumAmountSafely with the profile's unit; its tag feeds the total
        // row's picker under code 34.
        totalAmountText.setText(formatter.format(DailyRecord.getSumAmountSafely(target, unit)));
        totalAmountText.setTag(DailyRecord.getSumAmountSafely(target, unit));

        // Exactly one of the profile section and the setup prompt is visible after each redraw.
        profileContainer.setVisibility(missingData ? View.GONE : View.VISIBLE);
        setupPromptContainer.setVisibility(missingData ? View.VISIBLE : View.GONE);

        // The save methods call showProgress; this call at the end of every full redraw is the
        // matching step.
        showContent();
    }

    public final void saveWeight(int weight) {
        // No save is made when the weight equals the stored one and neither the weight-and-age
        // amount nor the sum is static. Picking the same weight while either is static still saves
        // and marks both as calculated again.
        if (host.getStats() != null && host.getStats().getWeight() != null &&
                weight == host.getStats().getWeight() &&
                !host.getDailyRecord().getWeightAndAgeIsStatic() && !host.getDailyRecord().getSumAmountIsStatic()) {
            return;
        }
        showProgress();

        // Parsed as "no last weight, or (last weight has a day and this day is not before it)".
        // Example: a last weight dated today with yesterday selected skips the analytics event.
        if (AppState.getInstance().lastWeight == null || AppState.getInstance().lastWeight.getDay()
                != null && dailyContext.day.getMillis() >= AppState.getInstance().lastWeight.getDay()) {
            AnalyticsEvents.logWeight(getContext(), weight);
        }
        // The new entry takes this page's day and the current time of day, not the time the day
        // began.
        DrinkLog weightEntry = new DrinkLog(dailyContext.day.getMillis(),
                weight, new DateTime().getMillisOfDay());
        // The weight entry is written before the target is built from it.
        WeightRepository.syncWeight(dailyContext, weightEntry, host.getStats());
        // The builder starts from the host's current data; overriding its weight makes the new
        // target use the chosen value rather than the stored one.
        TargetEntryBuilder builder = new TargetEntryBuilder(dailyContext, host);
        builder.weight = weightEntry;
        DailyRecord record = builder.record;
        // Both flags are set false so the saved record is marked as calculated, not as a typed
        // amount.
        record.setWeightAndAgeIsStatic(Boolean.FALSE);
        record.setSumAmountIsStatic(Boolean.FALSE);
        DailyRecord newTarget = builder.build();
        // The previous record is passed with the new one so TargetSaver gets both.
        TargetSaver.syncTarget(dailyContext, newTarget, host.getDailyRecord());
        if (dailyContext.day.getMillis() >= AppState.getInstance().latestTarget.getDay()) {
            Context context = getContext();
            AnalyticsEvents.logDailyTarget(DailyRecord.getSumAmountSafely(
                    newTarget, UserProfile.getUnitTypeSafely(host.getProfile())), context);
            AnalyticsEvents.logTargetSource(getContext(), newTarget.getSumAmountIsStatic() ? AmountSource.Custom : AmountSource.Calculated);
        }

        Context context = getActivity();
        // getActivity is null once the fragment is detached, and then the service is not started.
        if (context != null) {
            // The same entry is also handed to WeightCrudService with the database-operation extra
            // set false; the partner result and send states travel as separate extras.
            Intent weightIntent = new Intent();
            weightIntent.setAction("hydrillo.action.CREATE_WEIGHT");
            weightIntent.putExtra("weightcrud.caller", 80);
            weightIntent.putExtra("weightcrud.dodboperation", false);

            weightIntent.putExtra("weightcrud.day", weightEntry.getDay());
            weightIntent.putExtra("weightcrud.weight", weightEntry.getWeight());
            weightIntent.putExtra("weightcrud.millisofday", weightEntry.getMillisOfDay());
            weightIntent.putExtra("weightcrud.drinklog.frompartnerconnection", weightEntry.getFromPartnerConnection());
            PartnerConnections.putPartnerResultExtras(weightIntent, weightEntry.getPartnerConnectionResult());
            PartnerConnections.putPartnerSendStatesExtras(weightIntent, weightEntry.getPartnerConnectionSendStates());

            Intent intent = weightIntent.setClass(context, WeightCrudService.class);
            context.getApplicationContext().startService(intent);
        }
    }

    public final void saveWeightAndAgeAmount(long amount) {
        // No save when the typed amount equals the stored weight-and-age amount, that amount is
        // already static and the sum is not static.
        if (host.getDailyRecord() != null && host.getDailyRecord().getWeightAndAgeAmount() != null &&
                amount == host.getDailyRecord().getWeightAndAgeAmount() &&
                host.getDailyRecord().getWeightAndAgeIsStatic() && !host.getDailyRecord().getSumAmountIsStatic()) {
            return;
        }
        showProgress();
        TargetEntryBuilder builder = new TargetEntryBuilder(dailyContext, host);
        DailyRecord record = builder.record;
        // The typed amount replaces the part and marks it static, while the sum is marked
        // calculated so it is built from the parts.
        record.setWeightAndAgeAmount(amount);
        record.setWeightAndAgeIsStatic(Boolean.TRUE);
        record.setSumAmountIsStatic(Boolean.FALSE);
        DailyRecord newTarget = builder.build();
        TargetSaver.syncTarget(dailyContext, newTarget, host.getDailyRecord());
        // Unlike the other save methods, this check also logs when there is no latest target at
        // all.
        if (AppState.getInstance().latestTarget == null || dailyContext.day.getMillis() >= AppState.getInstance().latestTarget.getDay()) {
            Context context = getContext();
            AnalyticsEvents.logDailyTarget(DailyRecord.getSumAmountSafely(
                    newTarget, UserProfile.getUnitTypeSafely(host.getProfile())), context);
            AnalyticsEvents.logTargetSource(getContext(), newTarget.getSumAmountIsStatic() ? AmountSource.Custom : AmountSource.Calculated);
        }
    }

    public final void saveLifestyleCategory(LifestyleCategory category) {
        // Saves when anything could differ: no host, lifestyle or record, a different category, or
        // a lifestyle or sum that is static. Choosing the same category while its amount is static
        // therefore marks it as calculated again.
        if (host == null || host.getCupList() == null || host.getDailyRecord() == null ||
                category != host.getCupList().getLifestyleCategory()
                || host.getDailyRecord().getLifestyleIsStatic() || host.getDailyRecord().getSumAmountIsStatic()) {
            showProgress();

            // The lifestyle analytics event is sent only when there is no latest lifestyle or this
            // day is not before it.
            if (AppState.getInstance().latestLifestyle == null
                    || dailyContext.day.getMillis() >= AppState.getInstance().latestLifestyle.getDay()) {
                FirebaseAnalytics.getInstance(getContext()).logEvent(AnalyticsEvents.AnalyticsEvent.LIFESTYLE,
                        AnalyticsEvents.createParams(Analytics.lifestyleParam(category, null)));
            }

            DayLifestyle lifestyle = new DayLifestyle(dailyContext.day.getMillis(), category);

            // The lifestyle in force before this change is passed along so saveLifestyle can keep
            // it for the following day.
            saveLifestyle(dailyContext, host.getCupList(), lifestyle);

            TargetEntryBuilder builder = new TargetEntryBuilder(dailyContext, host);
            builder.lifestyle = lifestyle;
            DailyRecord record = builder.record;
            // Clearing the two static flags makes the target take its lifestyle part from the
            // chosen category.
            record.setLifestyleIsStatic(Boolean.FALSE);
            record.setSumAmountIsStatic(Boolean.FALSE);
            DailyRecord newTarget = builder.build();
            TargetSaver.syncTarget(dailyContext, newTarget, host.getDailyRecord());
            if (dailyContext.day.getMillis() >= AppState.getInstance().latestTarget.getDay()) {
                Context context = getContext();
                AnalyticsEvents.logDailyTarget(DailyRecord.getSumAmountSafely(
                        newTarget, UserProfile.getUnitTypeSafely(host.getProfile())), context);
                AnalyticsEvents.logTargetSource(getContext(), newTarget.getSumAmountIsStatic() ? AmountSource.Custom : AmountSource.Calculated);
            }
        }
    }

    /**
     * Stores the day's lifestyle, given the lifestyle in force before it (null when there is
     * none); the diary's target page and the goal calculator store theirs through it.
     */
    public static void saveLifestyle(AchievementState dailyContext, DayLifestyle oldLifestyle, DayLifestyle lifestyle) {
        // With no earlier lifestyle the category is written under the fixed date built from the
        // constant, not under this day; the header click uses the same constant as its day when
        // the interval contains now.
        final DateTime day = dailyContext.day;
        if (oldLifestyle == null) {
            DatabaseReference lifestyleReference = ReminderScheduler.getLifestyleRef(new DateTime(-5364666000000L).withTimeAtStartOfDay());
            lifestyleReference.setValue(lifestyle.getLifestyleCategory().id);
        } else {
            // Only for a day whose interval is over: the next day is set up to keep the earlier
            // category, then this day gets the new one.
            if (dailyContext.interval.isBeforeNow()) {
                // the following day keeps the previous category
                DateTime nextDay = day.plusDays(1);
                LifestyleCategory oldCategory = DayLifestyle.getLifestyleCategorySafely(oldLifestyle);
                // The timer and the listener share one LifestyleTask; the timer task is scheduled
                // only when the app is offline, and then fires after 500 ms.
                Timer timer = new Timer();
                DatabaseReference lifestyleReference = ReminderScheduler.getLifestyleRef(nextDay);
                LifestyleTask lifestyleTask = new LifestyleTask(timer, lifestyleReference, oldCategory);
                if (AppState.isOffline()) {
                    timer.schedule(new LifestyleTimerTask(timer, lifestyleReference, lifestyleTask, oldCategory), 500L);
                }
                // The listener is added after the optional timer is scheduled and before this
                // day's value is written.
                lifestyleReference.addValueEventListener(lifestyleTask);
            }
            // In this branch the new category is written under this page's own day.
            DatabaseReference lifestyleReference = ReminderScheduler.getLifestyleRef(day);
            lifestyleReference.setValue(lifestyle.getLifestyleCategory().id);
        }
    }

    public final void saveStaticLifestyleAmount(long amount) {
        // getDailyRecord is dereferenced without a null check, so a record must exist. No save
        // when the amount equals the stored one, it is already static and the sum is not.
        if (host.getDailyRecord().getLifestyleAmount() != null &&
                amount == host.getDailyRecord().getLifestyleAmount()
                && host.getDailyRecord().getLifestyleIsStatic() && !host.getDailyRecord().getSumAmountIsStatic()) {
            return;
        }
        showProgress();
        TargetEntryBuilder builder = new TargetEntryBuilder(dailyContext, host);
        DailyRecord record = builder.record;
        // The typed amount becomes a static lifestyle part, and the sum is marked calculated so it
        // is built from the parts.
        record.setLifestyleAmount(amount);
        record.setLifestyleIsStatic(Boolean.TRUE);
        record.setSumAmountIsStatic(Boolean.FALSE);
        DailyRecord newTarget = builder.build();
        TargetSaver.syncTarget(dailyContext, newTarget, host.getDailyRecord());
        if (dailyContext.day.getMillis() >= AppState.getInstance().latestTarget.getDay()) {
            Context context = getContext();
            AnalyticsEvents.logDailyTarget(DailyRecord.getSumAmountSafely(
                    newTarget, UserProfile.getUnitTypeSafely(host.getProfile())), context);
            AnalyticsEvents.logTargetSource(getContext(), newTarget.getSumAmountIsStatic() ? AmountSource.Custom : AmountSource.Calculated);
        }
    }

    public final void saveWeather(WeatherData weather) {
        // Weather updates are scheduled only when the day contains now, the new weather is
        // automatic and AppState allows an update; this runs even when the weather turns out
        // unchanged.
        if (dailyContext.interval.containsNow() && WeatherData.getIsAutoSafely(weather)
                && AppState.getInstance().canUpdateWeather()) {
            ReminderHelper.scheduleWeatherUpdate(getActivity(), AppState.getInstance()
                    .getWeatherConfig());
        }
        // Nothing else happens when the new weather equals the current entry according to isSame.
        if (!weather.isSame(host.getCurrentEntry())) {
            // Setting needsReload makes onDrinksCleared redraw once the change has come through,
            // and keeps onDaySelected from drawing stale data meanwhile.
            needsReload = true;
            if (AppState.getInstance().latestWeather == null ||
                    AppState.getInstance().latestWeather.getDay() != null &&
                    dailyContext.day.getMillis() >= AppState.getInstance().latestWeather.getDay()) {
                AnalyticsEvents.logTemperature(getContext(), TemperatureLevel.getByCelsius(WeatherData.getCelsiusSafely(weather)));
            }
            // The auto-mode event is logged when automatic mode differs from the latest stored
            // weather and this day is not before it.
            if (WeatherData.getIsAutoSafely(AppState.getInstance().latestWeather) != WeatherData.getIsAutoSafely(weather) &&
                    (AppState.getInstance().latestWeather == null ||
                            dailyContext.day.getMillis() >= AppState.getInstance().latestWeather.getDay())) {
                FirebaseAnalytics.getInstance(getContext()).logEvent(AnalyticsEvents.AnalyticsEvent.WEATHER_AUTO,
                        AnalyticsEvents.createParams(String.valueOf(WeatherData.getIsAutoSafely(weather))));
            }
            // The weather entry is written before the target is built from it.
            WeatherSaver.syncWater(dailyContext, weather, host.getCurrentEntry());

            TargetEntryBuilder builder = new TargetEntryBuilder(dailyContext, host);
            // The builder takes the new weather, and the cleared flags mark the weather part and
            // sum as calculated from it.
            builder.weather = weather;
            DailyRecord record = builder.record;
            record.setWeatherIsStatic(Boolean.FALSE);
            record.setSumAmountIsStatic(Boolean.FALSE);
            DailyRecord newTarget = builder.build();
            TargetSaver.syncTarget(dailyContext, newTarget, host.getDailyRecord());
            if (dailyContext.day.getMillis() >= AppState.getInstance().latestTarget.getDay()) {
                Context context = getContext();
                AnalyticsEvents.logDailyTarget(DailyRecord.getSumAmountSafely(
                        newTarget, UserProfile.getUnitTypeSafely(host.getProfile())), context);
                AnalyticsEvents.logTargetSource(getContext(), newTarget.getSumAmountIsStatic() ? AmountSource.Custom : AmountSource.Calculated);
            }
        }
    }

    public final void saveWeatherAmount(long amount) {
        // The stored record must exist. No save when the amount equals the stored weather amount,
        // it is already static and the sum is not.
        if (host.getDailyRecord().getWeatherAmount() != null &&
                amount == host.getDailyRecord().getWeatherAmount() &&
                host.getDailyRecord().getWeatherIsStatic() && !host.getDailyRecord().getSumAmountIsStatic()) {
            return;
        }
        showProgress();
        TargetEntryBuilder builder = new TargetEntryBuilder(dailyContext, host);
        DailyRecord record = builder.record;
        // The typed value becomes a static weather part and the sum is marked calculated so it is
        // built from the parts.
        record.setWeatherAmount(amount);
        record.setWeatherIsStatic(Boolean.TRUE);
        record.setSumAmountIsStatic(Boolean.FALSE);
        DailyRecord newTarget = builder.build();
        TargetSaver.syncTarget(dailyContext, newTarget, host.getDailyRecord());
        if (dailyContext.day.getMillis() >= AppState.getInstance().latestTarget.getDay()) {
            Context context = getContext();
            AnalyticsEvents.logDailyTarget(DailyRecord.getSumAmountSafely(
                    newTarget, UserProfile.getUnitTypeSafely(host.getProfile())), context);
            AnalyticsEvents.logTargetSource(getContext(), newTarget.getSumAmountIsStatic() ? AmountSource.Custom : AmountSource.Calculated);
        }
    }

    public final void saveSumAmount(long amount) {
        // No save when a sum is stored, the typed amount equals the stored sum as computed for
        // AppState's unit, and the sum is already static.
        if (host.getDailyRecord().getSumAmount() != null &&
                amount == DailyRecord
                        .getSumAmountSafely(host.getDailyRecord(), AppState.getInstance().getUnitType()) &&
                host.getDailyRecord().getSumAmountIsStatic()) {
            return;
        }
        showProgress();
        TargetEntryBuilder builder = new TargetEntryBuilder(dailyContext, host);
        DailyRecord record = builder.record;
        // Only the sum flag and amount are set; the static flags of the parts are left as the
        // builder has them.
        record.setSumAmountIsStatic(Boolean.TRUE);
        record.setSumAmount(amount);
        DailyRecord newTarget = builder.build();
        TargetSaver.syncTarget(dailyContext, newTarget, host.getDailyRecord());
        if (dailyContext.day.getMillis() >= AppState.getInstance().latestTarget.getDay()) {
            Context context = getContext();
            AnalyticsEvents.logDailyTarget(DailyRecord.getSumAmountSafely(
                    newTarget, UserProfile.getUnitTypeSafely(host.getProfile())), context);
            AnalyticsEvents.logTargetSource(getContext(), newTarget.getSumAmountIsStatic() ? AmountSource.Custom : AmountSource.Calculated);
        }
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks do nothing until the tutorial is shown and the network is up, the same
            // conditions under which results are saved at once.
            if (!host.isTutorialShown() || !host.isNetworkAvailable()) return;
            switch (v.getId()) {
                case R.id.ditt_target_container : {
                    // The tag must hold a Long, set by refreshViews; this row is visible only when
                    // the profile section is, and that branch sets the tag.
                    long amount = (long) dailyAmountText.getTag();
                    showDialogFor(DailyTargetFragment.this, amount, 32);
                    break;
                } case R.id.ditt_header_container : {
                    FragmentActivity activity = getActivity();
                    // For a day containing now the profile screen gets the fixed constant as its
                    // day, otherwise this day's millis; its result returns under code 26.
                    long day = dailyContext.interval.containsNow() ? -5364666000000L
                            : dailyContext.day.getMillis();
                    String key = PrefActivityProfile.TAG;
                    Intent intent = new Intent(activity, PrefActivityProfile.class);
                    intent.putExtra("pref.profile.caller", 81);
                    intent.putExtra("pref.profile.day", day);
                    startActivityForResult(intent, 26);
                    break;
                } case R.id.ditt_weight_info_container : {
                    // With no stored weight the chooser starts at 0; its result returns under code
                    // 25.
                    Integer currentWeight = host.getStats() == null
                            ? null : host.getStats().getWeight();
                    int weight = currentWeight == null ? 0 : currentWeight;
                    long day = dailyContext.day.getMillis();
                    WeightChooserDialog dialog = new WeightChooserDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("weight_chooser_day", day);
                    bundle.putInt("weight_chooser_weight", weight);
                    dialog.setArguments(bundle);
                    dialog.setTargetFragment(DailyTargetFragment.this, 25);
                    dialog.show(getFragmentManager(), "daily_target_setup_weight");
                    break;
                } case R.id.ditt_target_new_container : {
                    // The prompt's amount tag is set in the missing-data branch of refreshViews,
                    // which is the only case where the prompt is visible.
                    long amount = (long) promptAmountText.getTag();
                    showDialogFor(DailyTargetFragment.this, amount, 33);
                    break;
                } case R.id.ditt_sum_new_container : {
                    // The goal calculator gets the profile's unit id and this day; its result
                    // returns under code 27.
                    Context context = getContext();
                    UnitSystem unit = UserProfile.getUnitTypeSafely(host.getProfile());
                    long day = dailyContext.day.getMillis();
                    int mode = GoalCalculatorActivity.DEFAULT_VALUE;
                    Intent intent = new Intent(context, GoalCalculatorActivity.class);
                    intent.putExtra("goal_calc_unit", unit.id);
                    intent.putExtra("goal_calc_use_gender", true);
                    intent.putExtra("goal_calc_day", day);
                    startActivityForResult(intent, 27);
                    break;
                } case R.id.ditt_activity_container : {
                    long amount = (long) lifestyleAmountText.getTag();
                    showDialogFor(DailyTargetFragment.this, amount, 31);
                    break;
                } case R.id.ditt_lifestyle_new_container : {
                    // Without a record the base amount is -1; the static flag is false then as
                    // well.
                    long baseAmount = host.getDailyRecord() == null ? -1
                            : host.getDailyRecord().getWeightAndAgeAmount(-1);
                    boolean useStatic = host.getDailyRecord() != null
                            && host.getDailyRecord().getLifestyleIsStatic();
                    // The tag holds the category id that refreshViews set, read back as an int to
                    // preset the chooser.
                    int lifestyle = (int) lifestyleLabel.getTag();
                    LifestyleCategory category = LifestyleCategory
                            .getById(lifestyle);
                    UnitSystem unit = UserProfile.getUnitTypeSafely(host.getProfile());
                    long day = dailyContext.day.getMillis();

                    // Create and show the dialog.
                    LifestyleChooserDialog dialog = new LifestyleChooserDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("lifestyle_chooser_day", day);
                    bundle.putInt("lifestyle_chooser_lifestyle", category.id);
                    bundle.putLong("lifestyle_chooser_base_amount", baseAmount);
                    bundle.putBoolean("lifestyle_chooser_is_static", useStatic);
                    bundle.putInt("lifestyle_chooser_unit", unit.id);
                    dialog.setArguments(bundle);
                    // The lifestyle chooser's result returns under code 24.
                    dialog.setTargetFragment(DailyTargetFragment.this, 24);
                    dialog.show(getFragmentManager(), "daily_target_setup_activity");
                    break;
                } case R.id.ditt_weather_container_old : {
                    // Code 30 sends the picked value to saveWeatherAmount as a static weather
                    // part.
                    long amount = (long) weatherAmountText.getTag();
                    showDialogFor(DailyTargetFragment.this, amount, 30);
                    break;
                } case R.id.ditt_weather_container_new : {
                    WeatherData weather = host.getCurrentEntry();
                    long baseAmount = host.getDailyRecord() == null ? -1
                            : host.getDailyRecord().getWeightAndAgeAmount(-1);
                    boolean useStatic = host.getDailyRecord() != null
                            && host.getDailyRecord().getWeatherIsStatic();
                    UnitSystem unit = UserProfile.getUnitTypeSafely(host.getProfile());
                    AppState.getInstance().canUpdateWeather();

                    // Passing false means a weather entry without an auto flag opens the chooser
                    // in manual mode.
                    showWeatherChooser(weather, baseAmount, useStatic, unit, false);
                    break;
                } case R.id.ditt_total_container : {
                    // Code 34 sends the picked value to saveSumAmount as a static sum.
                    long amount = (long) totalAmountText.getTag();
                    showDialogFor(DailyTargetFragment.this, amount, 34);
                }
            }
        }
    };

    public final void showWeatherChooser(WeatherData weather,
            long baseAmount, boolean useStatic, UnitSystem unitType, boolean useDefault) {

        // Each weather field is passed on its own; with no weather every field is null except the
        // temperature from the safe getter. The stored auto flag wins, and useDefault is used only
        // when the weather or its flag is missing.
        WeatherChooserDialog dialog = WeatherChooserDialog
                .newInstance(dailyContext.day.getMillis(), unitType,
                        baseAmount, useStatic, true,
                        WeatherData.getCelsiusSafely(weather),
                        weather == null ? null : weather.getHumidity(),
                        weather == null ? null : weather.getIconName(),
                        weather == null ? null : weather.getPlaceName(),
                        weather == null ? null : weather.getLatitude(),
                        weather == null ? null : weather.getLongitude(),
                        weather == null || weather.getIsAuto() == null ?
                                useDefault : weather.getIsAuto());
        // The result returns under code 23, and the tag below is what isSwipeEnabled looks up.
        dialog.setTargetFragment(DailyTargetFragment.this, 23);
        dialog.show(getFragmentManager(), "daily_target_setup_weather");
    }
}
