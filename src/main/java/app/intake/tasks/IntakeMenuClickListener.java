/*
 * Handles the popup menu of a single cup with four actions: delete, edit, pin a home-screen
 * shortcut and duplicate. Delete first removes the cup from the activity's selection state. It
 * then refuses with a dialog when the cup matches the activity's default cup; otherwise it clears
 * the cup's database node. The shortcut action draws an icon from the cup's drawable and asks
 * ShortcutManager to pin a shortcut labelled with the formatted amount. Duplicate opens
 * CupActivity with the cup's values as extras. The method returns true when it handles an item,
 * and false for other items or when pinning is unavailable.
 */
package app.intake.tasks;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import app.alarm.IconApplier;

import com.valrato.water.alarm.R;
import com.valrato.water.alarm.data.realtimedatabase.entities.Cup;
import com.valrato.water.alarm.ui.MainActivity;
import com.valrato.water.alarm.ui.SplashActivity;
import com.valrato.water.alarm.ui.intake.CupActivity;
import com.valrato.water.alarm.ui.intake.IntakeActivity;
import drinks.CupDrawables;

import cups.JsonCopier;
import util.Equality;
import units.AmountFormatter;
import units.UnitSystem;

public final class IntakeMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * The activity is reached through this listener rather than held directly.
     */
    public final IntakeActivity.CupOptionsClickListener listener;
    /**
     * The cup whose menu was opened; each action works on its id and values.
     */
    public final Cup entry;

    public IntakeMenuClickListener(IntakeActivity.CupOptionsClickListener listener, Cup entry) {
        this.listener = listener;
        this.entry = entry;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final int itemId = item.getItemId();
        final IntakeActivity activity = listener.activity;

        if (itemId == R.id.mi_delete) {
            // Under mode 3 the activity keeps a list of selected ids, and under mode 4 a single
            // selected id; the cup is dropped from whichever applies.
            if (activity.mode == 3) {
                if (activity.selectedCupIds.contains(entry.getId())) {
                    // Removal goes by position, so only the first matching id is taken out.
                    activity.selectedCupIds.remove(activity.selectedCupIds.indexOf(entry.getId()));
                }
            } else if (activity.mode == 4) {
                if (TextUtils.equals(activity.selectedCupId, entry.getId())) {
                    // The selection is cleared before the default-cup check below, so it is
                    // cleared even when deletion is then refused.
                    activity.selectedCupId = "-1";
                }
            }

            final String todayId = activity.defaultCupId;
            // A null defaultCupId skips the check, and any cup may then be deleted.
            if (todayId != null && Equality.matches(todayId, entry.getId())) {
                // the entry must not be deleted, only inform the user
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(2131886408))
                        .setMessage(activity.getString(2131886407))
                        .setCancelable(true)
                        .setPositiveButton(activity.getString(android.R.string.ok),
                                (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();
                // The dialog is shown and the database is left untouched.
                return true;
            }

            // In Firebase Realtime Database, writing null to a location deletes it.
            JsonCopier.getReference(entry.getId()).setValue(null);

            return true;
        }

        if (itemId == R.id.mi_edit) {
            IntakeActivity.editCup(activity, entry);

            return true;
        }

        // Pinning needs API 26 or later. When the manager is missing or pinning is unsupported,
        // control falls through the remaining checks and the method returns false.
        if (itemId == R.id.mi_create_shortcut) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final ShortcutManager shortcutManager =
                        activity.getSystemService(ShortcutManager.class);

                if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                    final UnitSystem unitSystem = activity.unitSystem;
                    final AmountFormatter formatter = new AmountFormatter(unitSystem);
                    // The formatted amount serves as both the short and the long label.
                    final String amountString = formatter.format(Cup.getAmountSafely(entry, unitSystem));

                    final Intent shortcutIntent = MainActivity.createIntent(activity, 121,
                            System.currentTimeMillis(), false, entry.getId());
                    shortcutIntent.putExtra("shortcut", true);

                    final ShortcutInfo.Builder shortcutBuilder =
                            new ShortcutInfo.Builder(activity, entry.getId()).setShortLabel(amountString)
                                    .setLongLabel(amountString)
                                    .setActivity(new ComponentName(activity, SplashActivity.class))
                                    .setIntent(shortcutIntent);

                    Drawable dropletDrawable =
                            CupDrawables.forCup(activity, entry, unitSystem, true);

                    // Without a drawable, no icon is set, but the shortcut is still requested.
                    if (dropletDrawable != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            final Resources resources = activity.getResources();
                            final int iconSize =
                                    resources.getDimensionPixelSize(R.dimen.adaptive_sc_icon_size);
                            // For the adaptive icon, the whole square is filled and the drawable
                            // is centred at its intrinsic size. For example, with iconSize 108 and
                            // a 48 by 60 drawable, the bounds are 30, 24, 78, 84.
                            final Bitmap bitmap = Bitmap.createBitmap(iconSize,
                                    iconSize, Bitmap.Config.ARGB_8888);
                            final Canvas canvas = new Canvas(bitmap);
                            final Paint paint = new Paint();
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(0xFF15171C);
                            canvas.drawRect(0, 0, iconSize, iconSize, paint);

                            final int dHeight = dropletDrawable.getIntrinsicHeight();
                            final int dWidth = dropletDrawable.getIntrinsicWidth();
                            final int dropletLeft = (int) ((iconSize - dWidth) / 2f);
                            final int dropletTop = (int) ((iconSize - dHeight) / 2f);
                            final int dropletRight = dropletLeft + dWidth;
                            final int dropletBottom = dropletTop + dHeight;
                            dropletDrawable.setBounds(dropletLeft, dropletTop, dropletRight,
                                    dropletBottom);
                            dropletDrawable.draw(canvas);

                            IconApplier.applyIcon(shortcutBuilder, Icon.createWithAdaptiveBitmap(bitmap));
                        } else {
                            final Resources resources = activity.getResources();
                            final int iconSize = resources.getDimensionPixelSize(R.dimen.shortcut_icon_size);
                            final int size = resources.getDimensionPixelSize(R.dimen.shortcut_icon_width_height);
                            final Bitmap bitmap = Bitmap.createBitmap(size,
                                    size,
                                    Bitmap.Config.ARGB_8888);
                            final Canvas canvas = new Canvas(bitmap);
                            final Paint paint = new Paint();
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(0xFF15171C);
                            canvas.drawCircle(size / 2f,
                                    size / 2f,
                                    iconSize / 2f,
                                    paint);

                            final int dHeight = (int) (dropletDrawable.getIntrinsicHeight() * 0.7f);
                            final int dWidth = (int) (dropletDrawable.getIntrinsicWidth() * 0.7f);
                            final int dropletLeft = (int) ((size - dWidth) / 2f);
                            final int dropletTop = (int) ((size - dHeight) / 2f);
                            final int dropletRight = dropletLeft + dWidth;
                            final int dropletBottom = dropletTop + dHeight;
                            dropletDrawable.setBounds(dropletLeft, dropletTop, dropletRight,
                                    dropletBottom);
                            dropletDrawable.draw(canvas);
                            IconApplier.applyIcon(shortcutBuilder, Icon.createWithBitmap(bitmap));
                        }
                    }

                    // A null IntentSender means the app gets no callback once the user confirms
                    // the pin.
                    shortcutManager.requestPinShortcut(shortcutBuilder.build(), null);

                    return true;
                }
            }
        }

        // The duplicate is prepared as a new cup in CupActivity; the result arrives under request
        // code 1009.
        if (itemId == R.id.mi_duplicate) {
            final UnitSystem unitSystem = activity.unitSystem;
            final Intent intent = new Intent(activity, CupActivity.class);
            intent.putExtra("com.valrato.water.alarm.cupsizeid", entry.getId());
            intent.putExtra("com.valrato.water.alarm.cuptypeid", Cup.getCupTypeIdSafely(entry, unitSystem));
            intent.putExtra("com.valrato.water.alarm.themeid", Cup.getCupThemeIdSafely(entry));
            // When the cup has no amount, 0 is passed.
            intent.putExtra("com.valrato.water.alarm.amount", Cup.getAmountOrFallback(entry, 0));
            intent.putExtra("com.valrato.water.alarm.maxamount", Cup.getMaxAmountSafely(entry, unitSystem));
            intent.putExtra("com.valrato.water.alarm.hydrationfactor", Cup.getHydrationFactorSafely(entry));
            intent.putExtra("com.valrato.water.alarm.color", Cup.getColorSafely(entry));
            intent.putExtra("com.valrato.water.alarm.title", entry.getTitle());
            intent.putExtra("com.valrato.water.alarm.mode", 3);
            activity.startActivityForResult(intent, 1009);

            return true;
        }

        // Returning false leaves the item unhandled by this listener.
        return false;
    }
}
