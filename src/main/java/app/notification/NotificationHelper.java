/*
 * Builds and posts the app's notifications: a reminder notification under id 0 on the
 * "drink-notification" channel, an ongoing status notification under id 1 on
 * "perma-notification-1", and a silent ongoing notification that a foreground service hands to
 * startForeground. On Android 8.0 and later, each show method first creates its channel if it is
 * missing. Channel settings are read only at creation, so later settings changes do not reach an
 * existing channel. Cup buttons and tiles carry PendingIntents that either open MainActivity or
 * send a drink-log create request to DrinkLogCrudService or NotificationActionReceiver. Reminder
 * taps pass caller code 10 and status taps pass 12, and every field of the DataGrouping argument
 * is read only after a call to its refresh(). Further helpers choose a playable notification sound
 * and build chooser intents that view or share an exported file.
 */
package app.notification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.alarm.DrinkLogCrudIntent;

import analytics.Analytics;

import dates.DayCounter;

import app.handlers.AppSession;
import app.handlers.AppState;
import handlers.CupComparator;

import images.DrawableConverter;

import grouping.DataGrouping;
import stats.ProgressCalculator;

import settings.AppSettings;

import types.ReminderType;
import types.StatusPosition;

import units.AmountFormatter;
import units.UnitSystem;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.FragmentActivity;

import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings;
import com.valrato.water.alarm.data.realtimedatabase.entities.UserProfile;
import com.valrato.water.alarm.data.realtimedatabase.entities.ReminderSettings2;
import com.valrato.water.alarm.receiver.DrinkReminderReceiver;
import com.valrato.water.alarm.receiver.NotificationActionReceiver;
import com.valrato.water.alarm.services.DrinkLogCrudService;
import com.valrato.water.alarm.services.UpdatePeripheryService;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.DrinkReminderPopupActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Final class with only static members. The deprecation warnings suppressed here come from
 * platform constants used below, such as Notification.PRIORITY_DEFAULT.
 */
@SuppressWarnings("deprecation")
public final class NotificationHelper {

    /**
     * Removes only the notification posted with a null tag and id 0, which is the id that
     * showReminderNotification uses. The status notification under id 1 stays up.
     */
    public static void cancelNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(null, 0);
    }

    /**
     * Starts the service of the intent as a foreground service (Android 8.0 and later; a plain
     * service start before). The service must then show its notification with startForeground,
     * see {@link #createMiscellaneousNotification}.
     */
    public static void startForeground(Context context, Intent serviceIntent) {
        androidx.core.content.ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * Returns the notification without posting it; the caller passes it to startForeground. It is
     * ongoing, shows an indeterminate progress bar, and has a chronometer that counts up from the
     * moment it was built.
     */
    public static android.app.Notification createMiscellaneousNotification(Context context) {
        // On Android 8.0 and later a notification posted to a channel that does not exist is not
        // shown, so the channel is ensured before the builder names it.
        createMiscellaneousChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "miscellaneous-notification");
        builder.setContentTitle(context.getString(2131886252));
        builder.setContentText(context.getString(2131887189));
        // A local-only notification is not bridged to connected devices such as wearables.
        builder.setLocalOnly(true);
        // With the chronometer on, the "when" time set below is the start of the running count, so
        // the display shows elapsed time since this call.
        builder.setUsesChronometer(true);
        long time = System.currentTimeMillis();
        builder.setWhen(time);
        // When indeterminate is true, the max and progress values are ignored. Zero for both gives
        // a plain busy bar.
        builder.setProgress(0, 0, true);
        builder.setOngoing(true); //android.app.Notification.FLAG_ONGOING_EVENT
        builder.setSmallIcon(2131231455);
        return builder.build();
    }

    /**
     * Returns null if either argument is null or if no installed activity handles ACTION_VIEW for
     * text/csv. Otherwise it returns a chooser with no title that wraps the view intent.
     */
    @Nullable
    public static Intent createCsvViewIntent(@Nullable FragmentActivity activity, @Nullable Uri fileUri) {
        if (activity != null && fileUri != null) {
            Intent viewIntent = new Intent();
            viewIntent.setAction("android.intent.action.VIEW");
            // Value 1 is the read-URI grant flag named on the share intent below. setFlags
            // replaces any existing flags rather than adding to them.
            viewIntent.setFlags(1);
            viewIntent.setDataAndType(fileUri, "text/csv");
            // Checking resolveActivity first lets the caller receive null instead of hitting an
            // ActivityNotFoundException when it starts the intent.
            if (viewIntent.resolveActivity(activity.getPackageManager()) != null) {
                return Intent.createChooser(viewIntent, null);
            }
        }
        return null;
    }

    /**
     * Tries ACTION_SEND first. If no app can receive it, falls back to ACTION_VIEW as text/plain,
     * and returns null when neither resolves or an argument is null.
     */
    @Nullable
    public static Intent createShareIntent(@Nullable FragmentActivity activity, @Nullable Uri fileUri,
                                           @NonNull DateTime startDate, @NonNull DateTime endDate) {
        if (activity != null && fileUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.addFlags(1); //Intent.FLAG_GRANT_READ_URI_PERMISSION
            // The MIME type is asked from the content resolver for this URI rather than fixed, so
            // it follows whatever the file's provider reports.
            shareIntent.setDataAndType(fileUri, activity.getContentResolver().getType(fileUri));
            shareIntent.putExtra("android.intent.extra.STREAM", fileUri);
            shareIntent.putExtra("android.intent.extra.SUBJECT", activity.getString(2131887240));
            // The share text is a format resource filled with four arguments in this order: the
            // day count from DayCounter.daysBetween on the two dates, one more string resource,
            // and the start and end dates in the device's short date format. A new format resource
            // must accept the same argument order.
            shareIntent.putExtra("android.intent.extra.TEXT",
                    activity.getString(2131887231, String.valueOf(DayCounter.daysBetween(startDate.getMillis(),
                            endDate.getMillis())),
                            activity.getString(2131886396),
                            DateFormat.getDateFormat(activity).format(new Date(startDate.getMillis())),
                            DateFormat.getDateFormat(activity).format(new Date(endDate.getMillis()))));
            if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
                // The chooser title comes from a text resource. Only the fallback view intent
                // below uses a null title.
                return Intent.createChooser(shareIntent, activity.getResources().getText(2131886434));
            }
            // Fallback path: open the file directly as plain text if nothing accepts the send
            // intent.
            Intent viewIntent = new Intent();
            viewIntent.setAction("android.intent.action.VIEW");
            viewIntent.setFlags(1);
            viewIntent.setDataAndType(fileUri, "text/plain");
            if (viewIntent.resolveActivity(activity.getPackageManager()) != null) {
                return Intent.createChooser(viewIntent, null);
            }
        }
        return null;
    }

    /**
     * Returns one action button for a cup. The icon is picked from the cup's theme, type and fill
     * level, and the label is the formatted cup amount. When isCupFull is true, the button opens
     * MainActivity. Otherwise it asks DrinkLogCrudService to log the cup. Callers in this class
     * pass the negation of AppSession.isCupFilled() as isCupFull. The cup must not be null,
     * because getId and getAmount are called on it directly.
     */
    public static NotificationCompat.Action createCupActionNotification(Context context,
                                                  Cup cup,
                                                  UnitSystem unitSystem,
                                                  int requestCode,
                                                  boolean isCupFull,
                                                  int caller) {
        int iconId;
        int cupThemeId = Cup.getCupThemeIdSafely(cup);
        int cupTypeId = Cup.getCupTypeIdSafely(cup, unitSystem);
        long cupMaxAmount = Cup.getMaxAmountSafely(cup, unitSystem);
        double cupAmount = Cup.getAmountSafely(cup, unitSystem);
        int fillType;
        // Three fill levels are compared against the cup's maximum. Below half is level 1, below
        // five sixths is level 2, and anything else is level 3. With a maximum of 600, amounts
        // 250, 400 and 500 give levels 1, 2 and 3, because 500 is not below 500. A maximum of 0
        // with an amount of 0 gives level 3.
        if (cupAmount < (double) cupMaxAmount / 2) {
            fillType = 1; // 33%
        } else if (cupAmount < ((double) cupMaxAmount / 6) * 5) {
            fillType = 2; // 66%
        } else {
            fillType = 3; // 100%
        }
        // Only theme 10 has per-type icons. Any other theme, and any type id in theme 10 that is
        // not listed, falls back to the same id as type 3050's level 3 icon.
        if (cupThemeId == 10) {
            switch (cupTypeId) {
                // Each case follows the same pattern. A full cup gets its own icon whatever its
                // amount; otherwise levels 1, 2 and 3 choose among three further ids. A new cup
                // type needs a case with all four ids.
                case 1010: {
                    iconId = isCupFull ? 2131231165 :
                            (fillType == 1 ? 2131231082 :
                                    (fillType == 2 ? 2131231083 :
                                            2131231081));
                    break;
                }
                case 1020: {
                    iconId = isCupFull ? 2131231166 :
                            (fillType == 1 ? 2131231085 :
                                    (fillType == 2 ? 2131231086 :
                                            2131231084));
                    break;
                }
                case 2010:{
                    iconId = isCupFull ? 2131231167 :
                            (fillType == 1 ? 2131231088 :
                                    (fillType == 2 ? 2131231089 :
                                            2131231087));
                    break;
                }
                case 2020: {
                    iconId = isCupFull ? 2131231168 :
                            (fillType == 1 ? 2131231091 :
                                    (fillType == 2 ? 2131231092 :
                                            2131231090));
                    break;
                }
                case 2030: {
                    iconId = isCupFull ? 2131231169 :
                            (fillType == 1 ? 2131231094 :
                                    (fillType == 2 ? 2131231095 :
                                            2131231093));
                    break;
                }
                case 2040: {
                    iconId = isCupFull ? 2131231170 :
                            (fillType == 1 ? 2131231097 :
                                    (fillType == 2 ? 2131231098 :
                                            2131231096));
                    break;
                }
                case 2050: {
                    iconId = isCupFull ? 2131231171 :
                            (fillType == 1 ? 2131231100 :
                                    (fillType == 2 ? 2131231101 :
                                            2131231099));
                    break;
                }
                case 2060: {
                    iconId = isCupFull ? 2131231172 :
                            (fillType == 1 ? 2131231103 :
                                    (fillType == 2 ? 2131231104 :
                                            2131231102));
                    break;
                }
                case 3010: {
                    iconId = isCupFull ? 2131231173 :
                            (fillType == 1 ? 2131231106 :
                                    (fillType == 2 ? 2131231107 :
                                            2131231105));
                    break;
                }
                case 3030: {
                    iconId = isCupFull ? 2131231174 :
                            (fillType == 1 ? 2131231109 :
                                    (fillType == 2 ? 2131231110 :
                                            2131231108));
                    break;
                }
                case 3040: {
                    iconId = isCupFull ? 2131231175 :
                            (fillType == 1 ? 2131231112 :
                                    (fillType == 2 ? 2131231113 :
                                            2131231111));
                    break;
                }
                case 3050: {
                    iconId = isCupFull ? 2131231176 :
                            (fillType == 1 ? 2131231115 :
                                    (fillType == 2 ? 2131231116 :
                                            2131231114));
                    break;
                }
                case 3060: {
                    iconId = isCupFull ? 2131231177 :
                            (fillType == 1 ? 2131231118 :
                                    (fillType == 2 ? 2131231119 :
                                            2131231117));
                    break;
                }
                case 4010: {
                    iconId = isCupFull ? 2131231178 :
                            (fillType == 1 ? 2131231121 :
                                    (fillType == 2 ? 2131231122 :
                                            2131231120));
                    break;
                }
                case 4020: {
                    iconId = isCupFull ? 2131231179 :
                            (fillType == 1 ? 2131231124 :
                                    (fillType == 2 ? 2131231125 :
                                            2131231123));
                    break;
                }
                case 6010: {
                    iconId = isCupFull ? 2131231180 :
                            (fillType == 1 ? 2131231127 :
                                    (fillType == 2 ? 2131231128 :
                                            2131231126));
                    break;
                }
                case 6020: {
                    iconId = isCupFull ? 2131231181 :
                            (fillType == 1 ? 2131231130 :
                                    (fillType == 2 ? 2131231131 :
                                            2131231129));
                    break;
                }
                case 6030: {
                    iconId = isCupFull ? 2131231182 :
                            (fillType == 1 ? 2131231133 :
                                    (fillType == 2 ? 2131231134 :
                                            2131231132));
                    break;
                }
                case 7010: {
                    iconId = isCupFull ? 2131231183 :
                            (fillType == 1 ? 2131231136 :
                                    (fillType == 2 ? 2131231137 :
                                            2131231135));
                    break;
                }
                case 8010: {
                    iconId = isCupFull ? 2131231184 :
                            (fillType == 1 ? 2131231139 :
                                    (fillType == 2 ? 2131231140 :
                                            2131231138));
                    break;
                }
                case 8020: {
                    iconId = isCupFull ? 2131231185 :
                            (fillType == 1 ? 2131231142 :
                                    (fillType == 2 ? 2131231143 :
                                            2131231141));
                    break;
                }
                default: {
                    iconId = 2131231114;
                    break;
                }
            }
        } else {
            iconId = 2131231114;
        }
        // The formatter follows the given unit system, so the label below appears in that system's
        // format.
        AmountFormatter formatter = new AmountFormatter(unitSystem);
        PendingIntent pendingIntent;
        if (isCupFull) {
            // MainActivity.createPendingIntent receives the caller code and the request code. The
            // request code keeps each button's PendingIntent separate from the others.
            pendingIntent = MainActivity.createPendingIntent(context, caller, requestCode);
        } else {
            // The create request carries the caller, so the service can tell which notification the
            // drink was logged from.
            DrinkLogCrudIntent drinkLogCrudIntent =
                    DrinkLogCrudIntent.newDbCreateRequest(
                            caller,
                            cup.getId());
            // setClass makes the create request an explicit intent aimed at DrinkLogCrudService.
            drinkLogCrudIntent.intent.setClass(context, DrinkLogCrudService.class);
            // The system matches PendingIntents by request code plus intent equality, and intent
            // equality ignores extras. Two buttons whose intents differ only by cup id would
            // therefore share one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite the
            // extras, unless the request codes differ.
            pendingIntent = PendingIntent.getService(context, requestCode, drinkLogCrudIntent.intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The label formats cup.getAmount() directly, while the icon choice above uses the
        // unit-aware amount getters.
        return new NotificationCompat.Action.Builder(
                iconId,
                formatter.format(cup.getAmount()),
                pendingIntent)
                .build();
    }

    /**
     * Picks the notification sound by trying candidates in order and keeping the first one that
     * works. With a custom sound enabled, the order is the custom URI, then the system default
     * notification sound, then the app's bundled raw resource. Without it, the order is the
     * bundled resource, then the system default if RingtoneManager returns a Ringtone for it.
     * Returns null for a null context or when every candidate fails.
     */
    public static Uri getNotificationSoundUri(Context context) {
        if (context != null) {
            if (AppSettings.getInstance(context).isCustomSoundEnabled()) {
                String soundUri = AppSettings.getInstance(context).getCustomSoundUri();
                if (isPlayable(context, soundUri)) {
                    return Uri.parse(soundUri);
                }
                // Type 2 is the notification type, as the trailing comment names it. The default
                // URI is converted to a string so that the same isPlayable check applies.
                soundUri = RingtoneManager.getDefaultUri(2).toString(); //RingtoneManager.TYPE_NOTIFICATION
                if (isPlayable(context, soundUri)) {
                    return Uri.parse(soundUri);
                }
                soundUri = "android.resource://" + context.getPackageName() + "/" + 2131820551;
                if (isPlayable(context, soundUri)) {
                    return Uri.parse(soundUri);
                }
            } else {
                String soundUri = "android.resource://" + context.getPackageName() + "/" + 2131820551;
                if (isPlayable(context, soundUri)) {
                    return Uri.parse(soundUri);
                }
                // This branch checks the system default with its own Ringtone lookup instead of
                // isPlayable, and swallows any failure.
                Uri uri = RingtoneManager.getDefaultUri(2); //RingtoneManager.TYPE_NOTIFICATION
                if (uri != null) {
                    try {
                        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                        if (ringtone != null) {
                            return uri;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Whether the sound URI can be played: it is not empty and the RingtoneManager gives a
     * Ringtone for it. A failing lookup counts as not playable.
     */
    public static boolean isPlayable(Context context, String soundUri) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither one reaches the URI
        // parse.
        if (context == null || TextUtils.isEmpty(soundUri)) {
            return false;
        }
        try {
            return RingtoneManager.getRingtone(context, Uri.parse(soundUri)) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Creates the reminder channel only if it does not exist yet, and only on API 26 and later.
     * The LED, vibration and sound are taken from the reminder settings in AppState at that
     * moment. If the channel already exists, the method does nothing and the earlier settings
     * stay.
     */
    public static void createReminderChannel(Context context) {
        // Reminder channel for notifications from the app, new since Android Oreo.
        if (Build.VERSION.SDK_INT >= 26) {
            android.app.NotificationManager nm =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                if (nm.getNotificationChannel("drink-notification") == null) {
                    // Create the NotificationChannel
                    NotificationChannel reminderChannel = new NotificationChannel("drink-notification",
                            context.getString(2131886848), NotificationManager.IMPORTANCE_DEFAULT);
                    reminderChannel.setDescription(context.getString(2131886844));
                    reminderChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    reminderChannel.setShowBadge(true);
                    // -1 is treated as "no LED". Any other value is used as the light color.
                    int ledColor = ReminderSettings.getLedColorSafely(AppState.getInstance().getReminderSettings());
                    if (ledColor != -1) {
                        reminderChannel.enableLights(true);
                        reminderChannel.setLightColor(ledColor);
                    } else {
                        reminderChannel.enableLights(false);
                    }
                    if (ReminderSettings.getDoVibrateSafely(AppState.getInstance().getReminderSettings())) {
                        reminderChannel.enableVibration(true);
                        // In a vibration pattern the first value is the delay before vibrating and
                        // the second is how long to vibrate, so this pattern waits one second and
                        // then vibrates for one second.
                        reminderChannel.setVibrationPattern(new long[]{1000, 1000});
                    } else {
                        reminderChannel.enableVibration(false);
                    }
                    // A sound is attached only when reminders are not muted. If
                    // getNotificationSoundUri returns null, setSound is not called.
                    if (!ReminderSettings.getMuteReminderSafely(AppState.getInstance().getReminderSettings())) {
                        // Configure the notification channel sound.
                        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                .build();
                        Uri soundUri = getNotificationSoundUri(context);
                        if (soundUri != null) {
                            reminderChannel.setSound(soundUri, audioAttributes);
                        }
                    }
                    // Create the channel with the manager.
                    nm.createNotificationChannel(reminderChannel);
                }
            }
        }
    }

    /**
     * Creates, once, the low-importance channel used by createMiscellaneousNotification. It has no
     * sound, badge, lights or vibration.
     */
    public static void createMiscellaneousChannel(Context context) {
        // MiscellaneousChannel channel for notifications from the app, new since Android Oreo.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            android.app.NotificationManager nm =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                if (nm.getNotificationChannel("miscellaneous-notification") == null) {
                    // Create the NotificationChannel
                    NotificationChannel channel = new NotificationChannel("miscellaneous-notification",
                            context.getString(2131886842), NotificationManager.IMPORTANCE_LOW);
                    channel.setDescription(context.getString(2131886840));
                    // Passing null for both the URI and the attributes removes sound from the
                    // channel.
                    channel.setSound(null, null);
                    channel.setShowBadge(false);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    // Create the channel with the manager.
                    nm.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * The channel of the permanent notification and of the notice that replaces a notification
     * while its cup action runs (Android 8.0 and later).
     */
    public static void createPermanentChannel(Context context) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            android.app.NotificationManager nm =
                    (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same create-only-if-missing rule as the other channels. The settings below apply
            // only at first creation.
            if (nm != null && nm.getNotificationChannel("perma-notification-1") == null) {
                NotificationChannel channel = new NotificationChannel("perma-notification-1",
                        context.getString(2131886843), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(context.getString(2131886841));
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.enableLights(false);
                channel.enableVibration(false);
                // Create the channel with the manager.
                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Posts the reminder under id 0 when there is a user, a day log and reminders are enabled;
     * otherwise it does nothing. Three cases cancel the scheduled reminder through ReminderHelper
     * and return without posting: the grouping is disabled, the current time is outside its
     * schedule, or intake has reached its limit. Each field of dataGrouping is read only after a
     * call to refresh().
     */
    public static void showReminderNotification(Context context, AppSession appSession,
                                                @NonNull DataGrouping dataGrouping) {
        if (appSession.user != null && appSession.dayLog != null &&
                ReminderSettings.getUseReminderSafely(appSession.getReminderSettings())) {
            dataGrouping.refresh();
            if (dataGrouping.disabled) {
                dataGrouping.refresh();
                ReminderHelper.cancelReminder(dataGrouping.reminderId, context);
                return;
            }
            dataGrouping.refresh();
            // The schedule is tested against the current time in milliseconds. A time outside it
            // stops the reminder rather than just skipping this one notification.
            if (!dataGrouping.schedule.contains(dataGrouping.now.getMillis())) {
                dataGrouping.refresh();
                ReminderHelper.cancelReminder(dataGrouping.reminderId, context);
                return;
            }
            long intake = appSession.intake;
            dataGrouping.refresh();
            // The limit counts as reached when intake equals it. For example, a limit of 2000 with
            // intake 2000 cancels the reminder.
            if (intake >= dataGrouping.limit) {
                dataGrouping.refresh();
                ReminderHelper.cancelReminder(dataGrouping.reminderId, context);
                return;
            }
            // The channel must exist before notify on Android 8.0 and later. On the first call its
            // sound, LED and vibration come from the current settings.
            createReminderChannel(context);
            ReminderSettings reminderSettings = appSession.getReminderSettings();
            UnitSystem unitSystem = appSession.getUnitSystem();
            boolean isCupFull = appSession.isCupFilled();
            AmountFormatter formatter = new AmountFormatter(unitSystem);
            long currentIntake = appSession.intake;
            long goal = appSession.getGoal();
            // API 29 and later get different tile layouts in the expanded view and may get the
            // popup content intent at the end of the method.
            boolean isApi29 =
                    Build.VERSION.SDK_INT >= 29;
            NotificationCompat.Builder nBuilder =
                    new NotificationCompat.Builder(context, "drink-notification");
            nBuilder.setShowWhen(true);
            nBuilder.setAutoCancel(true); //android.app.Notification.FLAG_AUTO_CANCEL
            nBuilder.setSmallIcon(2131231286);
            nBuilder.setPriority(android.app.Notification.PRIORITY_DEFAULT); //NotificationCompat.PRIORITY_DEFAULT
            nBuilder.setCategory("reminder");
            int requestCode = DrinkReminderReceiver.DEFAULT_CODE;
            // The delete intent fires when the user dismisses or clears the notification. It
            // reaches DrinkReminderReceiver as a broadcast with the dismiss action, under request
            // code 1032, which no other PendingIntent in this class uses.
            Intent dismissIntent = new Intent(context, DrinkReminderReceiver.class);
            dismissIntent.setAction("hydrillo.action.DISMISSED_DRINK_NOTI");
            nBuilder.setDeleteIntent(
                    PendingIntent.getBroadcast(
                            context,
                            1032,
                            dismissIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            nBuilder.setColor(0xFF15171C);
            int ledColor = ReminderSettings.getLedColorSafely(reminderSettings);
            if (ledColor != -1) {
                // setLights with non-zero on and off times always leaves FLAG_SHOW_LIGHTS set.
                nBuilder.setLights(ledColor, 2000, 2000);
            }
            // From Android 8.0 on, the channel controls vibration and sound, so the
            // per-notification settings here apply only to older versions.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                // Vibration needs both the vibrate setting and unmuted reminders. The {0, 0}
                // pattern means no delay and zero duration, so nothing vibrates.
                boolean doVibrate = ReminderSettings.getDoVibrateSafely(reminderSettings)
                        && !ReminderSettings.getMuteReminderSafely(reminderSettings);
                // Use this instead to disable vibration.
                nBuilder.setVibrate(doVibrate ? new long[]{1000, 1000} : new long[]{0, 0});
            }
            // Below Android 8.0, the sound is set only when reminders are unmuted and the
            // grouping's position is not FIRST.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O &&
                    !ReminderSettings.getMuteReminderSafely(reminderSettings)) {
                dataGrouping.refresh();
                if (dataGrouping.position != StatusPosition.FIRST) {
                    Uri soundUri = getNotificationSoundUri(context);
                    if (soundUri != null) {
                        nBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
                    }
                }
            }
            // Set the Notification Title
            String notificationTitle = context.getString(2131886848);
            nBuilder.setContentTitle(notificationTitle);
            // Set the Notification Text.
            Locale.getDefault();
            // The text reads "label: intake | label: goal", with both amounts in the unit-aware
            // format. The status notification builds the same text.
            String dataText =
                    context.getString(2131886442) + ": " + formatter.format(currentIntake) +
                            " | " + context.getString(2131886437) +
                            ": " + formatter.format(goal);
            nBuilder.setContentText(dataText);
            // Configure actions.
            ArrayList<Cup> cups = appSession.getCups(4);
            // These actions go only to wearables. The phone-side buttons and tiles are added
            // separately in the version branches below.
            if (ReminderSettings.getShowActionsSafely(reminderSettings) && cups.size() > 0) {
                int maxActions = 3;
                // Actions for the wearable extension.
                ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
                // These actions use request codes 1023 to 1025.
                for (int i = 0; i < Math.min(maxActions, cups.size()); i++) {
                    Cup cup = cups.get(i);
                    // The wearable actions pass caller code 10, the same code the phone actions of
                    // this notification use.
                    actions.add(createCupActionNotification(context,
                            cup,
                            unitSystem,
                            1023 + i,
                            !isCupFull,
                            10));
                }
                // The actions go into the wearable bundle, which is merged into the builder's
                // extras and created on first use.
                new NotificationCompat.WearableExtender().addActions(actions).extend(nBuilder); //Notification.WearableExtender.EXTRA_WEARABLE_EXTENSIONS
            }
            // Below API 24, the notification uses the standard template with a subtext tip, up to
            // three action buttons and a big-text style. From API 24 on, it uses custom
            // RemoteViews inside DecoratedCustomViewStyle.
            if (Build.VERSION.SDK_INT < 24) {
                if (ReminderSettings.getShowTipsSafely(reminderSettings)) {
                    dataGrouping.refresh();
                    StatusPosition position = dataGrouping.position;
                    dataGrouping.refresh();
                    long statusEdgeValue = dataGrouping.deltaAmount;
                    dataGrouping.refresh();
                    long currentValue = (long) dataGrouping.currentVolume;
                    // No subtext when the position is FIRST or the edge value is not positive.
                    // Otherwise, one format string is used when the current volume is at or below
                    // the edge, and another when it is above. With an edge of 500, a current
                    // volume of 300 takes the first string and 700 takes the second, both filled
                    // with the formatted 500.
                    if (position == StatusPosition.FIRST || statusEdgeValue <= 0) {
                        nBuilder.setSubText(null);
                    } else if (currentValue <= statusEdgeValue) {
                        String statusText = String.format(
                                context.getString(2131886850), new AmountFormatter(unitSystem).format(statusEdgeValue));
                        nBuilder.setSubText(statusText);
                    } else {
                        String statusText = String.format(
                                context.getString(2131886849), new AmountFormatter(unitSystem).format(statusEdgeValue));
                        nBuilder.setSubText(statusText);
                    }
                }
                // Determine app activity on notification click.
                int reqCode = 10;
                // Code 10 here matches the caller code passed to the cup actions, which separates
                // reminder taps from the status notification's code 12.
                nBuilder.setContentIntent(
                        MainActivity.notificationPendingIntent(context, reqCode));
                if (ReminderSettings.getShowActionsSafely(reminderSettings)) {
                    if (cups.size() > 0) {
                        // Maximal 3 actions are displayed in collapsed view for API < 24.
                        int maxActions = 3;
                        // The collapsed buttons use request codes 1010 to 1012. The API 24+ branch
                        // uses 1010+i for its logging tiles, but only one of the two branches runs
                        // for a given device.
                        for (int i = 0; i < Math.min(maxActions, cups.size()); i++) {
                            // Build and attach collapsed view action buttons (API < 24).
                            Cup cup = cups.get(i);
                            if (cup != null) {
                                NotificationCompat.Action action =
                                        createCupActionNotification(
                                                context,
                                                cup,
                                                unitSystem,
                                                1010 + i,
                                                !isCupFull,
                                                reqCode);
                                nBuilder.addAction(action);
                            }
                        }
                    }
                }

                if (ReminderSettings.getShowTipsSafely(reminderSettings)) {
                    // The big view repeats the title and the intake and goal text, and uses the
                    // same text as the summary.
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.setBigContentTitle(notificationTitle);
                    style.bigText(dataText);
                    style.setSummaryText(dataText);
                    nBuilder.setStyle(style);
                }
            } else {
                // DecoratedCustomViewStyle keeps the system header and icon around the custom
                // views set below.
                nBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                // The collapsed view shows the title and the intake and goal text. Tapping its
                // panel opens MainActivity through notificationPendingIntent with code 10.
                RemoteViews collapsedContentView =
                        new RemoteViews(context.getPackageName(),
                                2131558714); //R.layout.notification_layout_collapsed
                collapsedContentView.setTextViewText(2131363080, notificationTitle); //R.id.noti_itle
                collapsedContentView.setTextViewText(2131363055, dataText); //R.id.reminder_text
                collapsedContentView.setOnClickPendingIntent(
                        2131362107,
                        MainActivity.notificationPendingIntent(context, 10)); //R.id.parentPanel
                nBuilder.setCustomContentView(collapsedContentView);

                // The expanded view is built only when tips or actions are enabled; otherwise only
                // the collapsed custom view is set.
                if (ReminderSettings.getShowTipsSafely(reminderSettings) ||
                        ReminderSettings.getShowActionsSafely(reminderSettings)) {
                    RemoteViews expandedContentView =
                            new RemoteViews(context.getPackageName(),
                                    2131558715);  //R.layout.notification_layout_expanded
                    expandedContentView.setTextViewText(2131363080, notificationTitle); //R.id.noti_itle
                    expandedContentView.setTextViewText(2131363055, dataText); //R.id.reminder_text
                    expandedContentView.setOnClickPendingIntent(
                            2131362107,
                            MainActivity.notificationPendingIntent(context, 10)); //R.id.parentPanel
                    if (ReminderSettings.getShowActionsSafely(reminderSettings)) {
                        if (cups.size() > 0) {
                            // The expanded view holds up to four cup tiles, one more than the
                            // older action path allows.
                            int maxActions = 4;
                            for (int i = 0; i < Math.min(maxActions, cups.size()); i++) {
                                Cup cup = cups.get(i);
                                if (cup != null) {
                                    RemoteViews extraContentView;
                                    // Tile kind follows the session's cup-filled flag. When the
                                    // cup is not filled, the tile shows a tinted cup image and an
                                    // extra image, and tapping it opens MainActivity with request
                                    // codes 1019 to 1022. When the cup is filled, the tile's
                                    // button logs that cup as a drink.
                                    if (!isCupFull) {
                                        extraContentView =
                                                new RemoteViews(context.getPackageName(),
                                                        isApi29 ?
                                                                2131558711 : //R.layout.noti_reminder_value
                                                                2131558710); //R.layout.noti_reminder_value11
                                        // RemoteViews cannot carry a Drawable, so the cup drawable
                                        // is rendered to a bitmap before it is attached.
                                        LayerDrawable cupDrawable = drinks.CupDrawables.forCup(context, cup,
                                                unitSystem, true);
                                        // The tint 0x80FFFFFF is white with alpha 0x80, which is
                                        // 128 of 255, or about half opacity.
                                        androidx.core.graphics.drawable.DrawableCompat.setTint(cupDrawable, 0x80FFFFFF);
                                        Bitmap cupBitmap = DrawableConverter.toBitmap(cupDrawable);
                                        extraContentView.setImageViewBitmap(2131362382, cupBitmap); //R.id.cupImage
                                        extraContentView.setImageViewResource(2131362384, 2131230995); // R.id.exclImage
                                        extraContentView.setTextViewText(
                                                2131363063,
                                                formatter.format(Cup.getAmountWithFactorSafely(cup,
                                                        unitSystem))); //R.id.cupAmount
                                        extraContentView.setOnClickPendingIntent(
                                                2131361853, //R.id.action_btn
                                                MainActivity.createPendingIntent(context,
                                                        10,
                                                        1019 + i));
                                    } else {
                                        extraContentView =
                                                new RemoteViews(context.getPackageName(),
                                                        isApi29 ?
                                                                2131558713 : //R.layout.noti_suggestions_value
                                                                2131558709); //R.layout.noti_suggestions_value11
                                        LayerDrawable cupDrawable = drinks.CupDrawables.forCup(context, cup,
                                                unitSystem, true);
                                        Bitmap cupBitmap = DrawableConverter.toBitmap(cupDrawable);
                                        extraContentView.setImageViewBitmap(2131362382, cupBitmap); //R.id.cupImage
                                        extraContentView.setTextViewText(
                                                2131363063,
                                                formatter.format(Cup.getAmountWithFactorSafely(cup,
                                                        unitSystem))); //R.id.cupAmount

                                        // Build and attach action button for this cup amount.
                                        DrinkLogCrudIntent drinkLogCrudIntent =
                                                DrinkLogCrudIntent.newDbCreateRequest(
                                                        10,
                                                        cup.getId());
                                        PendingIntent pendingIntent;
                                        // Android 8.0 limits starting services from the
                                        // background, so on those versions the tap goes through a
                                        // broadcast receiver. Older versions start
                                        // DrinkLogCrudService directly.
                                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                            drinkLogCrudIntent.intent.setClass(context, NotificationActionReceiver.class);
                                            // The extra carries 0, which is the id this method
                                            // posts under. The status notification passes 1 in the
                                            // same extra.
                                            drinkLogCrudIntent.intent.putExtra("noti_action.noti_id", 0);
                                            pendingIntent =
                                                    PendingIntent.getBroadcast(
                                                            context,
                                                            1010 + i,
                                                            drinkLogCrudIntent.intent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                        } else {
                                            drinkLogCrudIntent.intent.setClass(context, DrinkLogCrudService.class);
                                            pendingIntent =
                                                    PendingIntent.getService(
                                                            context,
                                                            1010 + i,
                                                            drinkLogCrudIntent.intent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                        }
                                        extraContentView.setOnClickPendingIntent(
                                                2131361853, // R.id.action_btn
                                                pendingIntent);
                                    }
                                    // addView appends each tile to the container, so tiles appear
                                    // in list order.
                                    expandedContentView.addView(2131361864, extraContentView); //R.id.extra_info_layout
                                    // Link an horizontal divider in between them.
                                    if (i + 1 < cups.size()) {
                                        RemoteViews dividerView =
                                                new RemoteViews(context.getPackageName(),
                                                        2131558712); //R.layout.divider_due_notification
                                        expandedContentView.addView(2131361864, dividerView);
                                    }
                                }
                            }
                        }
                    }
                    nBuilder.setCustomBigContentView(expandedContentView);
                }
            }
            // Log analytics events.
            Analytics.getInstance(context);
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putInt("cup_actions_count", cups.size());
            Analytics.addReminderParams(bundle, reminderSettings);
            // The show event is logged on every post, after the content is built and before
            // notify.
            Analytics.logEvent("drink_noti_show");
            // Only API 29 and later can use the popup. With popups and reminders both on, and the
            // reminder not off by time at the schedule's start, the content intent becomes one
            // that opens DrinkReminderPopupActivity under request code 1200. The custom views keep
            // their own panel tap intent to MainActivity.
            if (isApi29 && ReminderSettings.getShowPopupSafely(appSession.getReminderSettings()) &&
                    ReminderSettings.getUseReminderSafely(appSession.getReminderSettings())) {
                ReminderSettings2 reminderSettings2 = appSession.getReminderSettings2();
                dataGrouping.refresh();
                // Skip the popup while the reminder is off by time.
                boolean showPopup =
                        !ReminderSettings2.isReminderOffByTime(reminderSettings2, dataGrouping.schedule.getStart());
                if (showPopup) {
                    Analytics.getInstance(context);
                    ReminderSettings popupSettings = appSession.getReminderSettings();
                    android.os.Bundle settingsBundle =
                            new android.os.Bundle();
                    Analytics.addPopupParams(settingsBundle, popupSettings);
                    Analytics.logEvent("drink_popup_show");
                    // Open the reminder popup when the notification is clicked.
                    int reqCode = 1200;
                    Intent popupIntent = new Intent(context, DrinkReminderPopupActivity.class);
                    PendingIntent pendingShowPopup =
                            PendingIntent.getActivity(context,
                                    reqCode,
                                    popupIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    nBuilder.setContentIntent(pendingShowPopup);
                }
            }
            // Build the NotificationManager and show notification to user.
            NotificationManagerCompat.from(context).notify(0, nBuilder.build());
        }
    }

    /**
     * Posts the ongoing status notification under id 1 whenever there is a user and a day log. The
     * title shows the percentage of the goal reached and the amount remaining. Below API 24 it
     * carries a mute toggle and a single cup action; from API 24 on it carries custom views with
     * up to four cup tiles. Each call replaces the previous notification with the same id.
     */
    public static void showPermanentNotification(Context context, AppSession appSession,
                                                 @NonNull DataGrouping dataGrouping) {
        if (appSession.user != null && appSession.dayLog != null) {
            // Calculations for API level 26 (notification channels).
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                android.app.NotificationManager nm =
                        (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    // Delete the old permanent channel once, so that it gets created again.
                    AppSettings appSettings = AppSettings.getInstance(context);
                    // permaChannelFixed is a cached Boolean. Null means it has not been read from
                    // preferences yet.
                    if (appSettings.permaChannelFixed == null) {
                        appSettings.permaChannelFixed =
                                appSettings.preferences.getBoolean("permaNotiChannelImportanceBugFixed", false);
                    }
                    // Runs once per install. The flag is set in memory and in preferences, with
                    // apply writing asynchronously, and then the older "perma-notification"
                    // channel is deleted if present. The channel created next uses the different
                    // id "perma-notification-1".
                    if (!appSettings.permaChannelFixed) {
                        AppSettings freshSettings = AppSettings.getInstance(context);
                        freshSettings.permaChannelFixed = Boolean.TRUE;
                        freshSettings.preferences.edit().putBoolean("permaNotiChannelImportanceBugFixed", true).apply();
                        NotificationChannel channel = nm.getNotificationChannel("perma-notification");
                        if (channel != null) {
                            nm.deleteNotificationChannel("perma-notification");
                        }
                    }
                    // Called on every post, but it creates the channel only when it is missing.
                    createPermanentChannel(context);
                }
            }
            // The integer id of this notification (here 1).
            final int notificationId = 1;
            // The default notification intent to call when a user clicks it.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 3, MainActivity.createWidgetIntent(context, 12),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ArrayList<Cup> cups = appSession.getCups(4);
            boolean isCupFull = appSession.isCupFilled();
            Cup smartCup = null;
            UnitSystem unitSystem = UserProfile.getUnitTypeSafely(appSession.getUserProfile());
            long currentIntake = appSession.intake;
            long goal = appSession.getGoal();
            // Remaining is clamped at zero. A goal of 2000 with intake 2300 gives -300, which
            // becomes 0.
            long remaining = goal - currentIntake;
            if (remaining < 0) {
                remaining = 0;
            }
            AmountFormatter formatter = new AmountFormatter(unitSystem);
            // With showUnit off, every amount from this formatter appears without a unit,
            // including the title, the text and the cup tile amounts below.
            formatter.showUnit = false;
            boolean isApi29 = Build.VERSION.SDK_INT >= 29; //android.os.Build.VERSION_CODES.Q;
            int percentage = ProgressCalculator.calculate(appSession.intake, appSession.getGoal());
            // For example, 45 percent with 1100 remaining gives "45% | label: 1100". The %d%%
            // sequence prints the number followed by a literal percent sign.
            String notificationTitle = String.format(Locale.getDefault(), "%d%% | %s: %s",
                    percentage,
                    context.getString(2131886443),
                    formatter.format(remaining));
            // Set the Notification Text.
            Locale.getDefault();
            String dataText =
                    context.getString(2131886442) + ": " + formatter.format(currentIntake) +
                            " | " + context.getString(2131886437) +
                            ": " + formatter.format(goal);
            // The effective accent color depends on the API level. Below API 24 it is the
            // grouping's target level color. On 24 and 25 it is cyan. From 26 on, the later
            // setColor call overrides it with 0xFF15171C.
            int notificationColor;
            if (Build.VERSION.SDK_INT >= 24) {
                notificationColor = 0xFF00FFFF; //Cyan
            } else {
                dataGrouping.refresh();
                notificationColor = dataGrouping.targetLevelColor;
            }
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, "perma-notification-1");
            // This is the builder's own action list, so adding to it puts actions on the
            // notification without going through addAction.
            ArrayList<NotificationCompat.Action> actions = mBuilder.mActions;
            mBuilder.setCategory("alarm");
            mBuilder.setColor(notificationColor);
            mBuilder.setPriority(android.app.Notification.PRIORITY_DEFAULT); //NotificationCompat.PRIORITY_DEFAULT
            mBuilder.setContentTitle(notificationTitle);
            mBuilder.setContentText(dataText);
            int smallIcon;
            dataGrouping.refresh();
            int percent = dataGrouping.percent;
            // The small icon changes in steps of five points, and each upper bound is inclusive. A
            // percent of 0 or below takes the first icon, 5 takes the ≤5 icon, 6 takes the ≤10
            // icon, 37 takes the ≤40 icon, and anything above 95 takes the last icon.
            if (percent <= 0) {
                smallIcon = 2131231320;
            } else if (percent <= 5) {
                smallIcon = 2131231330;
            } else if (percent <= 10) {
                smallIcon = 2131231321;
            } else if (percent <= 15) {
                smallIcon = 2131231323;
            } else if (percent <= 20) {
                smallIcon = 2131231324;
            } else if (percent <= 25) {
                smallIcon = 2131231325;
            } else if (percent <= 30) {
                smallIcon = 2131231326;
            } else if (percent <= 35) {
                smallIcon = 2131231327;
            } else if (percent <= 40) {
                smallIcon = 2131231328;
            } else if (percent <= 45) {
                smallIcon = 2131231329;
            } else if (percent <= 50) {
                smallIcon = 2131231331;
            } else if (percent <= 55) {
                smallIcon = 2131231332;
            } else if (percent <= 60) {
                smallIcon = 2131231333;
            } else if (percent <= 65) {
                smallIcon = 2131231334;
            } else if (percent <= 70) {
                smallIcon = 2131231335;
            } else if (percent <= 75) {
                smallIcon = 2131231336;
            } else if (percent <= 80) {
                smallIcon = 2131231337;
            } else if (percent <= 85) {
                smallIcon = 2131231338;
            } else if (percent <= 90) {
                smallIcon = 2131231339;
            } else if (percent <= 95) {
                smallIcon = 2131231340;
            } else {
                smallIcon = 2131231322;
            }
            mBuilder.setSmallIcon(smallIcon);
            mBuilder.setContentIntent(contentIntent);
            // No timestamp. Ongoing means the user cannot swipe it away, and with auto-cancel off
            // it stays after a tap.
            mBuilder.setShowWhen(false);
            mBuilder.setOngoing(true); //android.app.Notification.FLAG_ONGOING_EVENT
            mBuilder.setAutoCancel(false); //android.app.Notification.FLAG_AUTO_CANCEL
            if (Build.VERSION.SDK_INT >= 26) {
                mBuilder.setColor(0xFF15171C);
            }
            // Create the big view with the notification actions.
            if (Build.VERSION.SDK_INT < 24) {
                if (TextUtils.isEmpty(null)) {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(dataText);
                    mBuilder.setStyle(style);
                } else {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(dataText + "\n" + null);
                    mBuilder.setStyle(style);
                }
                // "Mute" / "Unmute" action button.
                String actionLabel;
                int actionIcon;
                // The mute toggle's label and icon are chosen from the current mute setting. The
                // service receives the same toggle request in both cases.
                if (ReminderSettings.getMuteReminderSafely(appSession.getReminderSettings())) {
                    actionLabel =
                            context.getString(2131886838);
                    actionIcon = 2131231444;
                } else {
                    actionLabel =
                            context.getString(2131886839);
                    actionIcon = 2131231443;
                }
                // The bundle asks UpdatePeripheryService to toggle muting. Request code 9 keeps
                // this PendingIntent apart from the cup actions.
                Bundle muteNotificationBundle = new Bundle();
                muteNotificationBundle.putBoolean("TOGGLE_MUTE_NOTIFICATION", true);
                int requestCode = 9;
                PendingIntent pendingMuteIntent =
                        PendingIntent.getService(context,
                                requestCode,
                                UpdatePeripheryService
                                        .createIntent(context,
                                                muteNotificationBundle),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                actions.add(new NotificationCompat.Action.Builder(
                        actionIcon,
                        actionLabel,
                        pendingMuteIntent)
                        .build());
                // A smart cup is looked up only for the SMART reminder type. If none is found, or
                // for any other type, the fallback below is tried.
                if (ReminderSettings2.getReminderTypeSafely(appSession.getReminderSettings2()) ==
                        ReminderType.SMART) {
                    smartCup = appSession.getSmartCup();
                }
                if (smartCup == null) {
                    // After smart cup option has been tried, use first cup from collections cup list.
                    ArrayList collectionList =
                            new ArrayList<Cup>(appSession.cups.values());
                    // Sorting a list of one or zero cups would change nothing, so it is skipped.
                    // The first cup after CupComparator ordering is the candidate.
                    if (collectionList.size() > 1) {
                        Collections.sort(collectionList, new CupComparator());
                    }
                    if (collectionList.size() > 0) {
                        Cup cup = (Cup) collectionList.get(0);
                        // Never use a cup with zero use count.
                        if (Cup.getUseCountSafely(cup) != 0) {
                            smartCup = cup;
                        }
                    }
                }
                // Without a usable cup, only the mute button is shown. Request code 1015 also
                // belongs to the first logging tile of the API 24+ branch, which never runs
                // together with this one.
                if (smartCup != null) {
                    int actionNr = 1015;
                    NotificationCompat.Action cupAction = createCupActionNotification(
                            context,
                            smartCup,
                            appSession.getUnitSystem(),
                            actionNr,
                            !appSession.isCupFilled(),
                            12);
                    actions.add(cupAction);
                }
            } else {
                // The API 24+ layout uses the same collapsed and expanded custom views as the
                // reminder, but with code 12 for taps.
                mBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
                RemoteViews collapsedContentView =
                        new RemoteViews(context.getPackageName(),
                                2131558714); //R.layout.notification_layout_collapsed
                collapsedContentView.setTextViewText(2131363080, notificationTitle); //R.id.noti_itle
                collapsedContentView.setTextViewText(2131363055, dataText); //R.id.reminder_text
                collapsedContentView.setOnClickPendingIntent(
                        2131362107,
                        MainActivity.notificationPendingIntent(context, 12)); //R.id.parentPanel
                mBuilder.setCustomContentView(collapsedContentView);

                // API level >= 24
                // Show up to 4 cups in the notification.
                RemoteViews expandedContentView;
                expandedContentView =
                        new RemoteViews(context.getPackageName(),
                                2131558715);  //R.layout.notification_layout_expanded
                expandedContentView.setTextViewText(2131363080, notificationTitle); //R.id.noti_itle
                if (TextUtils.isEmpty(null)) {
                    expandedContentView.setTextViewText(2131363055, dataText); //R.id.reminder_text
                } else {
                    expandedContentView.setTextViewText(2131363055, dataText + "\n" + null); //R.id.reminder_text
                }
                // The container is hidden in the collapsed view when there are no cups. The tiles
                // themselves are added only to the expanded view.
                collapsedContentView.setViewVisibility(2131361864, //R.id.extra_info_layout
                        cups.size() > 0 ? View.VISIBLE : View.GONE);
                // The expanded panel tap also goes to MainActivity with code 12, the same as the
                // collapsed panel.
                expandedContentView.setOnClickPendingIntent(
                        2131362107,
                        MainActivity.notificationPendingIntent(context, 12)); //R.id.parentPanel

                // API level >= 24
                // Add a remote view for each cup.
                if (cups.size() > 0) {
                    // Up to four tiles. Tiles for a cup that is not filled open MainActivity with
                    // request codes 1033 to 1036. Tiles for a filled cup log the drink with
                    // request codes 1015 to 1018, which differ from the reminder's 1010 to 1013,
                    // so both notifications can be visible without their PendingIntents replacing
                    // each other.
                    int maxActions = 4;
                    for (int i = 0; i < Math.min(maxActions, cups.size()); i++) {
                        Cup cup = cups.get(i);
                        if (cup != null) {
                            RemoteViews extraContentView;
                            if (!isCupFull) {
                                extraContentView =
                                        new RemoteViews(context.getPackageName(),
                                                isApi29 ?
                                                        2131558711 : //R.layout.noti_reminder_value
                                                        2131558710); //R.layout.noti_reminder_value11
                                LayerDrawable cupDrawable = drinks.CupDrawables.forCup(context, cup,
                                        unitSystem, true);
                                // Same half-opacity white tint as the reminder tiles, applied
                                // before the drawable is rendered to a bitmap.
                                androidx.core.graphics.drawable.DrawableCompat.setTint(cupDrawable, 0x80FFFFFF);
                                Bitmap cupBitmap = DrawableConverter.toBitmap(cupDrawable);
                                extraContentView.setImageViewBitmap(2131362382, cupBitmap); //R.id.cupImage
                                extraContentView.setImageViewResource(2131362384, 2131230995); //R.id.exclImage
                                extraContentView.setTextViewText(
                                        2131363063,
                                        formatter.format(Cup.getAmountWithFactorSafely(cup,
                                                unitSystem))); //R.id.cupAmount
                                extraContentView.setOnClickPendingIntent(
                                        2131361853, //R.id.action_btn
                                        MainActivity.createPendingIntent(context,
                                                12,
                                                1033 + i));
                            } else {
                                extraContentView =
                                        new RemoteViews(context.getPackageName(),
                                                isApi29 ?
                                                        2131558713 : //R.layout.noti_suggestions_value
                                                        2131558709); //R.layout.noti_suggestions_value11
                                LayerDrawable cupDrawable = drinks.CupDrawables.forCup(context, cup,
                                        unitSystem, true);
                                Bitmap cupBitmap = DrawableConverter.toBitmap(cupDrawable);
                                extraContentView.setImageViewBitmap(2131362382, cupBitmap); //R.id.cupImage
                                extraContentView.setTextViewText(
                                        2131363063,
                                        formatter.format(Cup.getAmountWithFactorSafely(cup,
                                                unitSystem))); //R.id.cupAmount

                                // Build and attach action button for this cup amount.
                                DrinkLogCrudIntent drinkLogCrudIntent =
                                        DrinkLogCrudIntent.newDbCreateRequest(
                                                12,
                                                cup.getId());
                                PendingIntent pendingIntent;
                                // API 26 equals Android 8.0, the same split as in the reminder. A
                                // broadcast to NotificationActionReceiver is used there, and
                                // DrinkLogCrudService is started directly on older versions.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    drinkLogCrudIntent.intent.setClass(context, NotificationActionReceiver.class);
                                    // The extra carries 1, the id under which this notification is
                                    // posted below.
                                    drinkLogCrudIntent.intent.putExtra("noti_action.noti_id", 1);
                                    pendingIntent =
                                            PendingIntent.getBroadcast(
                                                    context,
                                                    1015 + i,
                                                    drinkLogCrudIntent.intent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                } else {
                                    drinkLogCrudIntent.intent.setClass(context, DrinkLogCrudService.class);
                                    pendingIntent =
                                            PendingIntent.getService(
                                                    context,
                                                    1015 + i,
                                                    drinkLogCrudIntent.intent,
                                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                }
                                extraContentView.setOnClickPendingIntent(
                                        2131361853, // R.id.action_btn
                                        pendingIntent);
                            }
                            expandedContentView.addView(2131361864, extraContentView); //R.id.extra_info_layout
                            // Link an horizontal divider in between them.
                            if (i + 1 < cups.size()) {
                                RemoteViews dividerView =
                                        new RemoteViews(context.getPackageName(),
                                                2131558712); //R.layout.divider_due_notification
                                expandedContentView.addView(2131361864, dividerView);
                            }
                        }
                    }
                }
                // The expanded view is set even when the cup list is empty; it then shows only the
                // title and text.
                mBuilder.setCustomBigContentView(expandedContentView);
            }
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(context);
            // Build the notification and show that notification to the user
            android.app.Notification notification = mBuilder.build();
            // The notification id 1 does not clash with the reminder's id 0, so the two
            // notifications coexist and cancelNotification leaves this one in place.
            notificationManager.notify(notificationId, notification);
        }
    }
}
