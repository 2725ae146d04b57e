/*
 * Holds one cup preset as a Firebase Realtime Database record. Each stored field is mapped to a
 * short key through @PropertyName, and the id is kept out of the record. The setters turn default
 * values (canvas colour, default theme, factor 100, favourite false) into null, so only values
 * that differ from the default are written. The static *Safely helpers do the reverse and fill
 * null or -1 with defaults. Changes to amount, use count or favourite rebuild intakeSort, a sort
 * string saved with the record. getImportanceSort builds a second, separate ordering string on
 * demand.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import android.graphics.Color;
import android.text.TextUtils;

import drinks.CupSize;
import drinks.DrinkCatalog;
import hydration.HydrationCalculator;
import units.UnitSystem;
import util.Equality;
import util.TextSanitizer;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.Locale;

public class Cup {

    /**
     * Each default maximum equals the default amount for the same unit system, so
     * getMaxAmountSafely and getAmountSafely fall back to the same value for a cup that has
     * nothing stored.
     */
    public static final long DEFAULT_CUP_MAX_AMOUNT_ML = 330000000;
    public static final long DEFAULT_CUP_MAX_AMOUNT_FL_OZ = 335000000;

    public static final long DEFAULT_CUP_AMOUNT_METRIC = 330000000;
    public static final long DEFAULT_CUP_AMOUNT_US = 335000000;

    /**
     * These short keys are the child names in the database; renaming one stops records already
     * stored under the old name from mapping onto the field.
     */
    public static final String AMOUNT_KEY = "amt";
    public static final String COLOR_KEY = "clr";
    public static final String CUP_THEME_ID_KEY = "cthm";
    public static final String CUP_TYPE_ID_KEY = "ctyp";
    public static final String HYDRATION_FACTOR_KEY = "fct";
    public static final String IS_FAVORIT_KEY = "fav";
    public static final String MAX_AMOUNT_METRO_KEY = "mxm";
    public static final String MAX_AMOUNT_US_KEY = "mxu";
    public static final String TITLE_KEY = "ttl";
    public static final String UNIT_TYPE_ID_KEY = "unit";
    public static final String USE_COUNT_KEY = "use";
    public static final String INTAKE_SORT_KEY = "srt";

    /**
     * Never set by the constructors and never serialised; only setId and withId write it.
     */
    @Exclude
    private String id = null;
    @PropertyName(TITLE_KEY)
    private String title = null; // nullable
    @PropertyName(AMOUNT_KEY)
    private Long amount = null; // nullable
    @PropertyName(COLOR_KEY)
    private Integer color = null; // nullable
    @PropertyName(CUP_THEME_ID_KEY)
    private Integer cupThemeId = null; // nullable
    @PropertyName(CUP_TYPE_ID_KEY)
    private Integer cupTypeId = null; // nullable
    @PropertyName(HYDRATION_FACTOR_KEY)
    private Integer hydrationFactor = null; // nullable
    @PropertyName(IS_FAVORIT_KEY)
    private Boolean isFavorite = null; // nullable
    @PropertyName(MAX_AMOUNT_US_KEY)
    private Long maxAmountUs = null; // nullable
    @PropertyName(MAX_AMOUNT_METRO_KEY)
    private Long maxAmountMetro = null; // nullable
    @PropertyName(UNIT_TYPE_ID_KEY)
    private Integer unitTypeId = null; // nullable
    @PropertyName(USE_COUNT_KEY)
    private Long useCount = null; // nullable
    /**
     * Derived from isFavorite, amount and useCount by updateIntakeSort; setIntakeSort only loads a
     * stored value, and the next change to any of those three fields overwrites it.
     */
    @PropertyName(INTAKE_SORT_KEY)
    private String intakeSort = null; // nullable

    @SuppressWarnings("unused")
    public Cup() {
    }

    public Cup(
            String title,
            Long amount,
            Integer color,
            Integer cupThemeId,
            Integer cupTypeId,
            Integer hydrationFactor,
            Boolean isFavorite,
            Long maxAmountUs,
            Long maxAmountMetro,
            Integer unitTypeId,
            Long useCount) {
        // The plain fields are assigned directly and the last four go through their setters so
        // that default values are stored as null; amount and useCount must be set before
        // setIsFavorite, because it rebuilds intakeSort from them.
        this.title = TextSanitizer.sanitize(title);
        this.amount = amount;
        this.cupTypeId = cupTypeId;
        this.maxAmountUs = maxAmountUs;
        this.maxAmountMetro = maxAmountMetro;
        this.unitTypeId = unitTypeId;
        this.useCount = useCount;
        setColor(color);
        setHydrationFactor(hydrationFactor);
        setCupThemeId(cupThemeId);
        setIsFavorite(isFavorite);
        updateIntakeSort();
    }

    @PropertyName(AMOUNT_KEY)
    public Long getAmount() {
        return amount;
    }

    @PropertyName(COLOR_KEY)
    public Integer getColor() {
        return color;
    }

    @PropertyName(CUP_THEME_ID_KEY)
    public Integer getCupThemeId() {
        return cupThemeId;
    }

    @PropertyName(CUP_TYPE_ID_KEY)
    public Integer getCupTypeId() {
        return cupTypeId;
    }

    @PropertyName(HYDRATION_FACTOR_KEY)
    public Integer getHydrationFactor() {
        return hydrationFactor;
    }

    @PropertyName(MAX_AMOUNT_METRO_KEY)
    public Long getMaxAmountMetro() {
        return maxAmountMetro;
    }

    @PropertyName(MAX_AMOUNT_US_KEY)
    public Long getMaxAmountUs() {
        return maxAmountUs;
    }

    @PropertyName(TITLE_KEY)
    public String getTitle() {
        return title;
    }

    @PropertyName(UNIT_TYPE_ID_KEY)
    public Integer getUnitTypeId() {
        return unitTypeId;
    }

    @PropertyName(USE_COUNT_KEY)
    public Long getUseCount() {
        return useCount;
    }

    @PropertyName(IS_FAVORIT_KEY)
    public Boolean getIsFavorite() {
        return isFavorite;
    }

    @PropertyName(INTAKE_SORT_KEY)
    public String getIntakeSort() {
        return intakeSort;
    }

    @PropertyName(AMOUNT_KEY)
    public void setAmount(Long amount) {
        this.amount = amount;
        // Keeps intakeSort in step with amount; assigning the field directly would leave a stale
        // sort string.
        updateIntakeSort();
    }

    @PropertyName(COLOR_KEY)
    public void setColor(Integer color) {
        // The canvas colour is stored as no colour
        if (color != null && color.intValue() == Cup.CANVAS_COLOR) {
            this.color = null;
        } else {
            this.color = color;
        }
    }

    @PropertyName(CUP_THEME_ID_KEY)
    public void setCupThemeId(Integer cupThemeId) {
        // The default cup theme is stored as no theme
        if (cupThemeId != null && cupThemeId.intValue() == CUP_DEFAULT_CUP_THEME_ID) {
            this.cupThemeId = null;
        } else  {
            this.cupThemeId = cupThemeId;
        }
    }

    @PropertyName(CUP_TYPE_ID_KEY)
    public void setCupTypeId(Integer cupTypeId) {
        this.cupTypeId = cupTypeId;
    }

    @PropertyName(HYDRATION_FACTOR_KEY)
    public void setHydrationFactor(Integer hydrationFactor) {
        // A hydration factor of 100 is stored as no custom hydration factor
        if (hydrationFactor != null && hydrationFactor.intValue() == 100) {
            this.hydrationFactor = null;
        } else {
            this.hydrationFactor = hydrationFactor;
        }
    }

    @PropertyName(MAX_AMOUNT_METRO_KEY)
    public void setMaxAmountMetro(Long maxAmountMetro) {
        this.maxAmountMetro = maxAmountMetro;
    }

    @PropertyName(MAX_AMOUNT_US_KEY)
    public void setMaxAmountUs(Long maxAmountUs) {
        this.maxAmountUs = maxAmountUs;
    }

    @PropertyName(TITLE_KEY)
    public void setTitle(String title) {
        this.title = TextSanitizer.sanitize(title);
    }

    @PropertyName(UNIT_TYPE_ID_KEY)
    public void setUnitTypeId(Integer unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    @PropertyName(USE_COUNT_KEY)
    public void setUseCount(Long useCount) {
        this.useCount = useCount;
        updateIntakeSort();
    }

    @PropertyName(IS_FAVORIT_KEY)
    public void setIsFavorite(Boolean isFavorite) {
        // false is stored as null, only favorite == true is kept
        if (isFavorite != null && !isFavorite) {
            this.isFavorite = null;
        } else {
            this.isFavorite = isFavorite;
        }
        updateIntakeSort();
    }

    @PropertyName(INTAKE_SORT_KEY)
    public void setIntakeSort(String intakeSort) {
        this.intakeSort = intakeSort;
    }

    /**
     * Any unit system other than US reads the metric maximum.
     */
    @Exclude
    public Long getMaxAmount(UnitSystem unitSystem) {
        return unitSystem == UnitSystem.US ? maxAmountUs : maxAmountMetro;
    }

    @Exclude
    public String getId() {
        return id;
    }

    @Exclude
    public void setId(String id) {
        this.id = id;
    }

    /**
     * setCupThemeId writes this id as null, and getCupThemeIdSafely turns null back into it, so
     * the two must stay paired.
     */
    private static final int CUP_DEFAULT_CUP_THEME_ID = 10;

    /**
     * CANVAS_COLOR and DEFAULT_COLOR_DARK are the same value, so a colour that setColor dropped to
     * null reads back as the default through getColorSafely.
     */
    private static final int CANVAS_COLOR = Color.CYAN;
    private static final int DEFAULT_COLOR_DARK = CANVAS_COLOR;
    // Further stored colours that are read as the default colour
    private static final int DEFAULT_COLOR_LIGHT = -14059009;
    private static final int DEFAULT_COLOR_UNTHEMED = -1464167;

    @SuppressWarnings("unused")
    @Exclude
    public static Cup createDefault(UnitSystem unitSystem, int colorInt, int cupTypeId) {
        DrinkCatalog catalog = DrinkCatalog.getInstance();
        CupSize cupSize = catalog.cupSizes.get(cupTypeId);
        long amount = unitSystem == UnitSystem.US ? cupSize.minUsVolume : cupSize.minMetricVolume;
        long maxAmount = UnitSystem.METRIC == UnitSystem.US ? cupSize.maxUsVolume : cupSize.maxMetricVolume;
        return createDefault(unitSystem, colorInt, cupSize, amount, cupSize.maxUsVolume, maxAmount);
    }

    @Exclude
    public static Cup createDefault(UnitSystem unitSystem, int colorInt, int cupTypeId, long amount, long maxAmountUs, long maxAmountMetro) {
        return createDefault(unitSystem, colorInt, DrinkCatalog.getInstance().cupSizes.get(cupTypeId), amount, maxAmountUs, maxAmountMetro);
    }

    @Exclude
    public static Cup createDefault(UnitSystem unitSystem, int colorInt, CupSize cupSize, long amount, long maxAmountUs, long maxAmountMetro) {
        // The default theme, factor 100 and false all hit the setters' default cases, so a default
        // cup stores null for theme, hydration factor and favourite, plus a null title; useCount
        // starts at 0, not null.
        return new Cup(null,
                amount,
                colorInt,
                CUP_DEFAULT_CUP_THEME_ID,
                cupSize.id,
                100,
                false,
                maxAmountUs,
                maxAmountMetro,
                unitSystem.id,
                0L);
    }

    @Exclude
    public static long getAmountOrFallback(Cup item, int fallback) {
        if (item == null || item.getAmount() == null || item.getAmount() == -1) {
            return fallback;
        } else {
            return item.getAmount();
        }
    }

    @Exclude
    public static long getAmountSafely(Cup item, UnitSystem unitSystem) {
        if (item == null || item.getAmount() == null || item.getAmount() == -1) {
            return getDefaultCupSizeAmount(unitSystem);
        } else {
            return item.getAmount();
        }
    }

    @Exclude
    public static long getAmountWithFactorOrFallback(Cup item, int fallback) {
        long amount = getAmountOrFallback(item, fallback);
        return HydrationCalculator.applyFactor(getHydrationFactorSafely(item), amount);
    }

    @Exclude
    public static long getAmountWithFactorSafely(Cup item, UnitSystem unitSystem) {
        long amount = getAmountSafely(item, unitSystem);
        return HydrationCalculator.applyFactor(getHydrationFactorSafely(item), amount);
    }

    @Exclude
    public static int getColorSafely(Cup item) {
        if (item == null || item.getColor() == null || item.getColor() == -1 || item.getColor() == DEFAULT_COLOR_LIGHT || item.getColor() == DEFAULT_COLOR_UNTHEMED) {
            return DEFAULT_COLOR_DARK;
        } else {
            return item.getColor();
        }
    }

    @Exclude
    public static int getCupThemeIdSafely(Cup item) {
        if (item == null || item.getCupThemeId() == null || item.getCupThemeId() == -1) {
            return CUP_DEFAULT_CUP_THEME_ID;
        } else {
            return item.getCupThemeId();
        }
    }

    @Exclude
    public static int getCupTypeIdSafely(Cup item, UnitSystem unitSystem) {
        if (item == null || item.getCupTypeId() == null || item.getCupTypeId() == -1) {
            long amount = getAmountSafely(item, unitSystem);
            int cupThemeId = getCupThemeIdSafely(item);
            return CupSize.cupIdForVolume(amount, unitSystem, cupThemeId, CupSize.resolveId(8020, cupThemeId, 8020));
        } else {
            int cupTypeId = item.getCupTypeId();
            int cupThemeId = getCupThemeIdSafely(item);
            return CupSize.resolveId(
                    cupTypeId,
                    cupThemeId,
                    CupSize.resolveId(8020, cupThemeId, 8020));
        }
    }

    @Exclude
    public static long getDefaultCupSizeAmount(UnitSystem unitSystem) {
        return unitSystem == UnitSystem.US ? DEFAULT_CUP_AMOUNT_US : DEFAULT_CUP_AMOUNT_METRIC;
    }

    @Exclude
    public static long getDefaultMaxCupSizeAmount(UnitSystem unitSystem) {
        return unitSystem == UnitSystem.US ? DEFAULT_CUP_MAX_AMOUNT_FL_OZ : DEFAULT_CUP_MAX_AMOUNT_ML;
    }

    @Exclude
    public static int getHydrationFactorSafely(Cup item) {
        if (item == null || item.getHydrationFactor() == null) {
            return 100;
        } else {
            return item.getHydrationFactor();
        }
    }

    @Exclude
    public static String getImportanceSort(Cup cup, UnitSystem unitSystem, String randomId) {
        // Go by the code, not the names: hasCustomThemeOrColor becomes "1" only when the colour
        // resolves to the default, and hasDefaultFactor becomes "1" only when the amount is one of
        // the presets below.
        String hasCustomThemeOrColor = "2";
        String isRandom = "2";
        String isFavorite = getIsFavoriteSafely(cup) ? "1" : "2";
        String hasDefaultFactor = "2";
        long itemAmount = getAmountOrFallback(cup, 0);
        // Common preset amounts sort first
        boolean isDefaultAmount = unitSystem == UnitSystem.US
                ? (itemAmount == 236588232L || itemAmount == 946352928L || itemAmount == 1182941160L || itemAmount == 1478676450L || itemAmount == 2365882320L)
                : (itemAmount == 250000000L || itemAmount == 500000000L || itemAmount == 750000000L || itemAmount == 1000000000L || itemAmount == 1500000000L || itemAmount == 2000000000L);
        if (isDefaultAmount) {
            hasDefaultFactor = "1";
        }
        // Cups with the default (cyan) colour sort first
        if (getColorSafely(cup) == DEFAULT_COLOR_DARK) {
            hasCustomThemeOrColor = "1";
        }

        // cup.getId() is reached whenever randomId is non-empty, so a null cup works only when
        // randomId is empty; every earlier step uses null-tolerant helpers.
        if (!TextUtils.isEmpty(randomId) && randomId.equals(cup.getId())) {
            isRandom = "1";
        }

        // Subtracting the use count from eighteen nines makes higher counts sort first. Example:
        // random cup, not favourite, useCount 5, default colour, metric amount 500000000 gives
        // "1-2-999999999999999994-1-1-000000500000000".
        String sortString = String.format(Locale.US,
                "%s-%s-%018d-%s-%s-%015d",
                isRandom,
                isFavorite,
                999999999999999999L - getUseCountSafely(cup),
                hasCustomThemeOrColor,
                hasDefaultFactor,
                getAmountOrFallback(cup, 0)
        );
        return sortString;
    }

    @Exclude
    public static boolean getIsFavoriteSafely(Cup item) {
        if (item == null || item.getIsFavorite() == null) {
            return false;
        } else {
            return item.getIsFavorite();
        }
    }

    @Exclude
    public static long getMaxAmountSafely(Cup item, UnitSystem unitSystem) {
        if (item == null) {
            return getDefaultMaxCupSizeAmount(unitSystem);
        } else {
            Long maxAmount = item.getMaxAmount(unitSystem);
            if (maxAmount == null || maxAmount == -1) {
                Long amount = item.getAmount();
                if (amount == null || amount == -1) {
                    return getDefaultMaxCupSizeAmount(unitSystem);
                } else  {
                    return item.getAmount();
                }
            } else {
                return maxAmount;
            }
        }
    }

    @Exclude
    public static Long getUseCountSafely(Cup item) {
        if (item == null || item.getUseCount() == null || item.getUseCount() == -1) {
            return 0L;
        } else {
            return item.getUseCount();
        }
    }

    @Exclude
    public boolean isSameExceptId(Cup o2) {
        if (o2 == null) {
            return false;
        }
        return Equality.equal(title, o2.title)
                && Equality.equal(amount, o2.amount)
                && Equality.equal(color, o2.color)
                && Equality.equal(cupThemeId, o2.cupThemeId)
                && Equality.equal(cupTypeId, o2.cupTypeId)
                && Equality.equal(hydrationFactor, o2.hydrationFactor)
                && Equality.equal(maxAmountUs, o2.maxAmountUs)
                && Equality.equal(maxAmountMetro, o2.maxAmountMetro)
                && Equality.equal(unitTypeId, o2.unitTypeId)
                && Equality.equal(useCount, o2.useCount)
                && Equality.equal(isFavorite, o2.isFavorite);
    }

    @Exclude
    public boolean isSameExceptUseCountAndIsFavoriteAndId(Cup o2) {
        if (o2 == null) {
            return false;
        }
        return Equality.equal(title, o2.title)
                && Equality.equal(amount, o2.amount)
                && Equality.equal(color, o2.color)
                && Equality.equal(cupThemeId, o2.cupThemeId)
                && Equality.equal(cupTypeId, o2.cupTypeId)
                && Equality.equal(hydrationFactor, o2.hydrationFactor)
                && Equality.equal(maxAmountUs, o2.maxAmountUs)
                && Equality.equal(maxAmountMetro, o2.maxAmountMetro)
                && Equality.equal(unitTypeId, o2.unitTypeId);
    }

    @Exclude
    private void updateIntakeSort() {
        this.intakeSort = String.format(Locale.US,
                "%s-%015d-%018d",
                isFavorite != null && isFavorite ? "1" : "2",
                amount == null ? 0 : amount,
                useCount == null ? 999999999999999999L : 999999999999999999L - useCount
        );
    }

    @Exclude
    public Cup withId(String id) {
        this.id = id;
        return this;
    }

    @Exclude
    public Cup withIncreasedUseCount() {
        if (useCount == null) {
            setUseCount(1L);
        } else {
            setUseCount(useCount + 1L);
        }
        return this;
    }

    @Exclude
    public Cup withIsFavorite(boolean isFavorite) {
        setIsFavorite(isFavorite);
        return this;
    }
}
