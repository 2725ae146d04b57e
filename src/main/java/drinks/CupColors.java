/*
 * Keeps one process-wide list of cup colors as ints, with the user's favorite colors first and
 * fixed default colors after them. getCupColors builds the list once from the favorites string set
 * in AppSettings and then returns the cached list. addFavoriteColor moves a color to the front of
 * both the in-memory name list and the cached int list, and writes the names back to preferences.
 * getCupColors must run before addFavoriteColor, because both lists start out null and only
 * getCupColors creates them.
 */
package drinks;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;

import settings.AppSettings;

public final class CupColors {
    public static volatile CupColors instance;
    
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static synchronized CupColors getInstance() {
        if (instance == null) {
            synchronized (CupColors.class) {
                instance = new CupColors();
            }
        }
        return instance;
    }

    /**
     * Favorite colors as decimal strings, with the newest addition at index 0; null until
     * getCupColors runs.
     */
    public ArrayList<String> favoriteColorNames;

    public final int[] colorPalette = { -12846, -1074534, -1739917, -769226, -2937041, -4776932, -7860657,
        -4056997, -1499549, -1023342, -749647, -476208, -1982745, -3238952, -4560696, -6543440, -8708190,
        -11922292, -13558894, -11457112, -10011977, -6982195, -5005861, -3029783, -3814679, -6313766,
        -8812853, -12627531, -13615201, -15064194, -15906911, -15108398, -16711681, -10177034, -7288071,
        -4464901, -4987396, -8268550, -11549705, -16537100, -16611119, -16689253, -16752540, -16738393,
        -16728876, -11677471, -8331542, -5051406, -5054501, -8336444, -11684180, -16738680, -16746133,
        -16757440, -14983648, -13070788, -11751600, -8271996, -5908825, -3610935, -2298424, -3808859,
        -5319295, -7617718, -9920712, -13407970, -8227049, -5262293, -3285959, -2300043, -1642852, -985917,
        -1596, -2659, -3722, -5317, -278483, -688361, -37120, -24576, -16121, -10929, -8062, -4941, -8014,
        -13184, -18611, -26624, -689152, -1683200, -4246004, -1684967, -43230, -30107, -21615, -13124,
        -2634552, -4412764, -6190977, -8825528, -10665929, -12703965, -14606047, -10395295, -6381922,
        -2039584, -3155748, -5194043, -7297874, -10453621, -12232092 };

    /**
     * Cached result of getCupColors; null means the list has not been built yet.
     */
    public ArrayList<Integer> cupColors = null;

    public void addFavoriteColor(Context context, int color) {
        // Removing any existing copy first keeps each color in the list once and moves it to the
        // front.
        if (favoriteColorNames.contains(String.valueOf(color))) {
            favoriteColorNames.remove(String.valueOf(color));
        }
        favoriteColorNames.add(0, String.valueOf(color));

        AppSettings appSettings = AppSettings.from(context);
        // Preferences store an unordered set, so the front-first order is kept only in memory and
        // is lost when the list is reloaded.
        HashSet<String> favoriteColors = new HashSet<>(favoriteColorNames);
        appSettings.favoriteCupColors = favoriteColors;
        appSettings.preferences.edit().putStringSet("favoriteCupColors", favoriteColors).apply();

        // indexOf returns a position, so the element is removed by index; passing the int color
        // straight to remove would call remove(int) and treat the color as a position.
        if (cupColors.contains(color)) {
            cupColors.remove(cupColors.indexOf(color));
        }
        cupColors.add(0, color);
    }

    public ArrayList<Integer> getCupColors(Context context) {
        // Later calls return the same cached list and ignore the context.
        if (cupColors != null) {
            return cupColors;
        }

        cupColors = new ArrayList<>();

        favoriteColorNames = new ArrayList<>();

        AppSettings appSettings = AppSettings.from(context);
        // The stored set is read only when AppSettings has none loaded; the empty-set default
        // leaves the favorites list empty.
        if (appSettings.favoriteCupColors == null) {
            appSettings.favoriteCupColors = appSettings.preferences.getStringSet("favoriteCupColors", new HashSet<>());
        }
        favoriteColorNames.addAll(appSettings.favoriteCupColors);

        for (String colorCode: favoriteColorNames) {
            // Integer.valueOf throws NumberFormatException if a stored string is not a decimal
            // int.
            cupColors.add(Integer.valueOf(colorCode));
        }

        // Twelve fixed colors follow the favorites, and each one is skipped if it is already a
        // favorite, so no color appears twice; with no favorites the list holds just these twelve.
        if (!cupColors.contains(0xFF00FFFF)) {
            cupColors.add(0xFF00FFFF);
        }
        if (!cupColors.contains(0xFF4CAF50)) {
            cupColors.add(0xFF4CAF50);
        }
        if (!cupColors.contains(0xFFFFC107)) {
            cupColors.add(0xFFFFC107);
        }
        if (!cupColors.contains(0xFFFF9800)) {
            cupColors.add(0xFFFF9800);
        }
        if (!cupColors.contains(0xFFF44336)) {
            cupColors.add(0xFFF44336);
        }
        if (!cupColors.contains(0xFF9C27B0)) {
            cupColors.add(0xFF9C27B0);
        }
        if (!cupColors.contains(0xFF673AB7)) {
            cupColors.add(0xFF673AB7);
        }
        if (!cupColors.contains(0xFF3F51B5)) {
            cupColors.add(0xFF3F51B5);
        }
        if (!cupColors.contains(0xFF009688)) {
            cupColors.add(0xFF009688);
        }
        if (!cupColors.contains(0xFF00BCD4)) {
            cupColors.add(0xFF00BCD4);
        }
        if (!cupColors.contains(0xFF9E9E9E)) {
            cupColors.add(0xFF9E9E9E);
        }
        if (!cupColors.contains(0xFF795548)) {
            cupColors.add(0xFF795548);
        }

        return cupColors;
    }
}
