/*
 * Represents one logged drink as a database entity: short-keyed stored fields for amount, cup,
 * color, hydration factor and time, plus partner-connection data, and an id kept only in memory.
 * The setters for color, cup theme and hydration factor each turn one specific value into null,
 * and the static "Safely" readers turn null back into that same value, so those defaults are held
 * as null yet read back unchanged. The with... methods mutate and return the same instance, while
 * the static helpers read amounts per UnitSystem through AmountConverter and fall back to Cup
 * defaults when values are missing.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.HashMap;

import hydration.HydrationCalculator;
import units.AmountConverter;
import units.UnitSystem;
import util.Equality;
import util.TextSanitizer;

public class WaterIntake {

    public static final String TITLE_KEY = "ttl";
    public static final String AMOUNT_KEY = "amt";
    public static final String COLOR_KEY = "clr";
    public static final String CUP_THEME_ID_KEY = "cthm";
    public static final String CUP_TYPE_ID_KEY = "ctyp";
    public static final String MAX_AMOUNT_US_KEY = "mxu";
    public static final String MAX_AMOUNT_METRO_KEY = "mxm";
    public static final String HYDRATION_FACTOR_KEY = "fct";
    public static final String INTAKE_DATE_TIME_KEY = "at";
    public static final String FROM_PARTNER_CONNECTION_KEY = "conFrm";
    public static final String PARTNER_CONNECTION_RESULT_KEY = "conRes";
    public static final String PARTNER_CONNECTION_SEND_STATES_KEY = "conSnd";

    /**
     * Excluded from serialization, so the id lives only on the in-memory object; it is set through
     * withId or setId and takes part in isSameExceptPartnerConnection.
     */
    @Exclude
    private String id = null;

    @PropertyName(TITLE_KEY)
    private String title = null;

    @PropertyName(AMOUNT_KEY)
    private Long amount = null;

    @PropertyName(COLOR_KEY)
    private Integer color = null;

    @PropertyName(CUP_THEME_ID_KEY)
    private Integer cupThemeId = null;

    @PropertyName(CUP_TYPE_ID_KEY)
    private Integer cupTypeId = null;

    @PropertyName(MAX_AMOUNT_US_KEY)
    private Long maxAmountUs = null;

    @PropertyName(MAX_AMOUNT_METRO_KEY)
    private Long maxAmountMetro = null;

    @PropertyName(HYDRATION_FACTOR_KEY)
    private Integer hydrationFactor = null;

    @PropertyName(INTAKE_DATE_TIME_KEY)
    private Long intakeDateTime = null;

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    private String fromPartnerConnection = null;

    /**
     * Read by getPartnerEntryId when the requested partner equals fromPartnerConnection.
     */
    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    private ValueChange partnerConnectionResult = null;

    /**
     * Keyed by partner and filled by putPartnerConnectionSendState; null until the first entry is
     * put.
     */
    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    private HashMap<String, PartnerEntry> partnerConnectionSendStates = null;

    /**
     * Needed by the database library to create an instance before calling the setters.
     */
    public WaterIntake() {
    }

    /**
     * Color, cup theme and hydration factor go through their setters, so the constructor applies
     * the same null-for-default rule as deserialization; for example passing hydrationFactor 100
     * stores null.
     */
    public WaterIntake(String title, Long amount, Integer color, Integer cupThemeId, Integer cupTypeId, Long maxAmountUs, Long maxAmountMetro, Integer hydrationFactor, Long intakeDateTime) {
        this.title = TextSanitizer.sanitize(title);
        this.amount = amount;
        this.cupTypeId = cupTypeId;
        this.maxAmountUs = maxAmountUs;
        this.maxAmountMetro = maxAmountMetro;
        this.intakeDateTime = intakeDateTime;

        setColor(color);
        setCupThemeId(cupThemeId);
        setHydrationFactor(hydrationFactor);
    }

    @PropertyName(AMOUNT_KEY)
    public Long getAmount() {
        return amount;
    }

    @PropertyName(AMOUNT_KEY)
    public void setAmount(Long amount) {
        this.amount = amount;
    }

    @PropertyName(COLOR_KEY)
    public Integer getColor() {
        return color;
    }

    @PropertyName(COLOR_KEY)
    public void setColor(Integer color) {
        // This value is the one getColorSafely returns for a missing color, so storing it as null
        // loses nothing when read through that helper.
        if(color != null && color == -16711681) {
            this.color = null;
        } else {
            this.color = color;
        }
    }

    @PropertyName(CUP_THEME_ID_KEY)
    public Integer getCupThemeId() {
        return cupThemeId;
    }

    @PropertyName(CUP_THEME_ID_KEY)
    public void setCupThemeId(Integer cupThemeId) {
        // Theme 10 is what getCupThemeIdSafely returns for null, so dropping it to null
        // round-trips.
        if(cupThemeId != null && cupThemeId == 10) {
            this.cupThemeId = null;
        } else {
            this.cupThemeId = cupThemeId;
        }
    }

    @PropertyName(CUP_TYPE_ID_KEY)
    public Integer getCupTypeId() {
        return cupTypeId;
    }

    @PropertyName(CUP_TYPE_ID_KEY)
    public void setCupTypeId(Integer cupPhotoId) {
        this.cupTypeId = cupPhotoId;
    }

    @PropertyName(MAX_AMOUNT_US_KEY)
    public Long getMaxAmountUs() {
        return maxAmountUs;
    }

    @PropertyName(MAX_AMOUNT_US_KEY)
    public void setMaxAmountUs(Long maxAmountUs) {
        this.maxAmountUs = maxAmountUs;
    }

    @PropertyName(MAX_AMOUNT_METRO_KEY)
    public Long getMaxAmountMetro() {
        return maxAmountMetro;
    }

    @PropertyName(MAX_AMOUNT_METRO_KEY)
    public void setMaxAmountMetro(Long maxAmountMetro) {
        this.maxAmountMetro = maxAmountMetro;
    }

    @PropertyName(HYDRATION_FACTOR_KEY)
    public Integer getHydrationFactor() {
        return hydrationFactor;
    }

    @PropertyName(HYDRATION_FACTOR_KEY)
    public void setHydrationFactor(Integer hydrationFactor) {
        // Same pattern: 100 is stored as null, and getHydrationFactorSafely returns 100 for null.
        if(hydrationFactor != null && hydrationFactor == 100) {
            this.hydrationFactor = null;
        } else {
            this.hydrationFactor = hydrationFactor;
        }
    }

    @PropertyName(INTAKE_DATE_TIME_KEY)
    public Long getIntakeDateTime() {
        return intakeDateTime;
    }

    @PropertyName(INTAKE_DATE_TIME_KEY)
    public void setIntakeDateTime(Long intakeDateTime) {
        this.intakeDateTime = intakeDateTime;
    }

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    public String getFromPartnerConnection() {
        return fromPartnerConnection;
    }

    @PropertyName(FROM_PARTNER_CONNECTION_KEY)
    public void setFromPartnerConnection(String fromPartnerIdsConnection) {
        this.fromPartnerConnection = fromPartnerIdsConnection;
    }

    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    public ValueChange getPartnerConnectionResult() {
        return partnerConnectionResult;
    }

    @PropertyName(PARTNER_CONNECTION_RESULT_KEY)
    public void setPartnerConnectionResult(ValueChange partnerConnectionResult) {
        this.partnerConnectionResult = partnerConnectionResult;
    }

    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    public HashMap<String, PartnerEntry> getPartnerConnectionSendState() {
        return partnerConnectionSendStates;
    }

    @PropertyName(PARTNER_CONNECTION_SEND_STATES_KEY)
    public void setPartnerConnectionSendStates(HashMap<String, PartnerEntry> partnerConnectionSendStates) {
        this.partnerConnectionSendStates = partnerConnectionSendStates;
    }

    /**
     * Compares every stored field except the partner fields, and includes the in-memory id.
     * Amounts are compared after getAmountOrNull, so a zero and a missing amount both become null
     * and count as alike, and both sides go through the same unit conversion. A null other gives
     * false.
     */
    @Exclude
    public boolean isSameExceptPartnerConnection(WaterIntake otherWaterIntake, UnitSystem unitSystem) {
        if(otherWaterIntake == null) {
            return false;
        }

        return Equality.areEqual(this.id, otherWaterIntake.id) &&
                Equality.areEqual(this.title, otherWaterIntake.title) &&
                Equality.areEqual(WaterIntake.getAmountOrNull(this, unitSystem), WaterIntake.getAmountOrNull(otherWaterIntake, unitSystem)) &&
                Equality.areEqual(this.color, otherWaterIntake.color) &&
                Equality.areEqual(this.cupThemeId, otherWaterIntake.cupThemeId) &&
                Equality.areEqual(this.cupTypeId, otherWaterIntake.cupTypeId) &&
                Equality.areEqual(this.maxAmountUs, otherWaterIntake.maxAmountUs) &&
                Equality.areEqual(this.maxAmountMetro, otherWaterIntake.maxAmountMetro) &&
                Equality.areEqual(this.hydrationFactor, otherWaterIntake.hydrationFactor) &&
                Equality.areEqual(this.intakeDateTime, otherWaterIntake.intakeDateTime);
    }

    /**
     * Builds through the full constructor, so id and all partner fields start null; the title is
     * sanitized again and the already normalized color, theme and factor pass through their
     * setters unchanged.
     */
    @Exclude
    public WaterIntake copyWithoutPartnerAndId() {
        return new WaterIntake(this.getTitle(),
                this.getAmount(),
                this.getColor(),
                this.getCupThemeId(),
                this.getCupTypeId(),
                this.getMaxAmountUs(),
                this.getMaxAmountMetro(),
                this.getHydrationFactor(),
                this.getIntakeDateTime());
    }

    /**
     * Overwrites the cup-derived fields in place from a non-null cup and returns this same object;
     * id, intake time and partner data are kept, and the normalizing setters run as in the
     * constructor.
     */
    @Exclude
    public WaterIntake withCupSize(Cup cup) {
        this.title = TextSanitizer.sanitize(cup.getTitle());
        this.amount = cup.getAmount();
        this.cupTypeId = cup.getCupTypeId();
        this.maxAmountUs = cup.getMaxAmountUs();
        this.maxAmountMetro = cup.getMaxAmountMetro();
        this.setHydrationFactor(cup.getHydrationFactor());
        this.setColor(cup.getColor());
        this.setCupThemeId(cup.getCupThemeId());
        return this;
    }

    @Exclude
    public WaterIntake withId(String sqliteId) {
        this.id = sqliteId;
        return this;
    }

    @Exclude
    public WaterIntake withIntakeDateTime(long intakeDateTime) {
        this.intakeDateTime = intakeDateTime;
        return this;
    }

    /**
     * Picks the US max for UnitSystem.US and the metric max for any other system; the intake must
     * be non-null and the result may be null.
     */
    @Exclude
    public static Long getMaxAmount(WaterIntake waterIntake, UnitSystem unitSystem) {
        return unitSystem == UnitSystem.US ? waterIntake.getMaxAmountUs() : waterIntake.getMaxAmountMetro();
    }

    /**
     * When forPartner is the partner this intake came from, the id comes only from
     * partnerConnectionResult, with no fallback to the send-state map; for any other partner the
     * send state under that key is used. An empty or null partner, or a missing entry, gives null.
     */
    @Exclude
    public String getPartnerEntryId(String forPartner) {
        if(TextUtils.isEmpty(forPartner)) {
            return null;
        }

        PartnerEntry partnerSendState = null;

        if(!TextUtils.isEmpty(this.getFromPartnerConnection()) && forPartner.equals(this.getFromPartnerConnection())) {
            ValueChange partnerConnectionResult = this.getPartnerConnectionResult();

            if(partnerConnectionResult != null) {
                return TextSanitizer.sanitize(partnerConnectionResult.getId());
            }
        } else {
            partnerSendState = this.getPartnerConnectionSendState(forPartner);

            if (partnerSendState != null) {
                return TextSanitizer.sanitize(partnerSendState.getEntryId());
            }
        }

        return null;
    }

    /**
     * Looks only in the send-state map, whichever partner the intake came from.
     */
    @Exclude
    public String getPartnerEntryIdFromSendState(String forPartner) {
        if(TextUtils.isEmpty(forPartner)) {
            return null;
        }

        PartnerEntry partnerSendState = this.getPartnerConnectionSendState(forPartner);

        if(partnerSendState != null) {
            return TextSanitizer.sanitize(partnerSendState.getEntryId());
        }

        return null;
    }

    /**
     * Entries are keyed by their own partner value, so a second entry for the same partner
     * replaces the first; a null entry is ignored and the map is created on first use.
     */
    @Exclude
    public void putPartnerConnectionSendState(PartnerEntry partnerEntry) {
        if(partnerEntry == null) {
            return;
        }
        if(this.partnerConnectionSendStates == null) {
            this.partnerConnectionSendStates = new HashMap<>();
        }
        this.partnerConnectionSendStates.put(partnerEntry.getPartner(), partnerEntry);
    }

    /**
     * Returns null both when the map does not exist yet and when it lacks the partner.
     */
    @Exclude
    public PartnerEntry getPartnerConnectionSendState(String forPartner) {
        if(this.partnerConnectionSendStates != null) {
            return this.partnerConnectionSendStates.get(forPartner);
        }

        return null;
    }

    @PropertyName(TITLE_KEY)
    public String getTitle() {
        return title;
    }

    /**
     * Titles set here, including during deserialization, are sanitized like constructor titles.
     */
    @PropertyName(TITLE_KEY)
    public void setTitle(String title) {
        this.title = TextSanitizer.sanitize(title);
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
     * Lists only the non-partner fields, so partner connection data never appears in this text.
     */
    @Override
    @Exclude
    public String toString() {
        return "id: " + id +
                " - title: " + title +
                " - amount: " + amount +
                " - color: " + color +
                " - cupThemeId: " + cupThemeId +
                " - cupTypeId: " + cupTypeId +
                " - maxAmountUs: " + maxAmountUs +
                " - maxAmountMetro: " + maxAmountMetro +
                " - hydrationFactor: " + hydrationFactor +
                " - intakeDateTime: " + intakeDateTime;
    }

    /**
     * A missing holder, a missing type id or -1 means no stored type, so the id is derived from
     * the amount through cupIdForVolume under the resolved theme; otherwise the stored id goes to
     * resolveId with that theme. Both paths pass the same resolved fallback id.
     */
    @Exclude
    public static int getCupTypeIdSafely(WaterIntake historyItem, UnitSystem unitSystem) {
        if(historyItem == null || historyItem.getCupTypeId() == null || historyItem.getCupTypeId() == -1) {
            return drinks.CupSize.cupIdForVolume(getAmountOrDefault(historyItem, unitSystem), unitSystem, getCupThemeIdSafely(historyItem), drinks.CupSize.resolveId(8020, getCupThemeIdSafely(historyItem), 8020));
        } else {
            return drinks.CupSize.resolveId(historyItem.getCupTypeId(), getCupThemeIdSafely(historyItem), drinks.CupSize.resolveId(8020, getCupThemeIdSafely(historyItem), 8020));
        }
    }

    @Exclude
    public static int getHydrationFactorSafely(WaterIntake historyItem) {
        // Returns 100 for a null holder or null factor, the value setHydrationFactor stores as
        // null.
        return historyItem == null || historyItem.getHydrationFactor() == null ? 100 : historyItem.getHydrationFactor();
    }

    @Exclude
    public static WaterIntake getDefault(UnitSystem unitSystem) {
        return getDefault(unitSystem, null);
    }

    /**
     * Takes the catalog cup size for id -1 and the given amount; with no amount, the cup's minimum
     * volume for the unit system is used. The color, theme 10 and factor 100 passed in are exactly
     * the values the setters turn to null, so the result stores null for all three and carries the
     * current time.
     */
    @Exclude
    public static WaterIntake getDefault(UnitSystem unitSystem, Long defaultAmount) {
        drinks.CupSize cupSize = drinks.DrinkCatalog.getInstance().getCupSize(-1, unitSystem, defaultAmount);
        return new WaterIntake(null,
                defaultAmount == null ? (unitSystem == UnitSystem.US ? cupSize.minUsVolume : cupSize.minMetricVolume) : defaultAmount,
                -16711681,
                10,
                cupSize.id,
                cupSize.maxUsVolume,
                cupSize.maxMetricVolume,
                100,
                System.currentTimeMillis());
    }

    @Exclude
    public static long getIntakeTimeSafely(WaterIntake waterIntake, long fallbackTime) {
        // A missing holder, a missing time and one specific stored timestamp all fall back to
        // fallbackTime.
        return waterIntake == null || waterIntake.getIntakeDateTime() == null || waterIntake.getIntakeDateTime() == -5364666000000L ? fallbackTime : waterIntake.getIntakeDateTime();
    }

    @Exclude
    public static long getAmountOrDefault(WaterIntake historyItem, UnitSystem unitSystem) {
        // A null holder or amount gives the unit system's default cup amount from Cup; a stored 0
        // is still converted and returned.
        if(historyItem == null || historyItem.getAmount() == null) {
            return Cup.getDefaultCupSizeAmount(unitSystem);
        } else {
            return AmountConverter.convert(unitSystem, historyItem.getAmount());
        }
    }

    @Exclude
    public static Long getAmountOrNull(WaterIntake historyItem, UnitSystem unitSystem) {
        // Unlike getAmountOrDefault, a stored 0 also counts as missing here.
        if(historyItem == null || historyItem.getAmount() == null || historyItem.getAmount() == 0) {
            return null;
        } else {
            return AmountConverter.convert(unitSystem, historyItem.getAmount());
        }
    }

    @Exclude
    public static long getAmountOrFallback(WaterIntake historyItem, UnitSystem unitSystem, int fallback) {
        if(historyItem == null || historyItem.getAmount() == null) {
            return fallback;
        } else {
            return AmountConverter.convert(unitSystem, historyItem.getAmount());
        }
    }

    @Exclude
    public static Long getAmountWithFactorOrNull(WaterIntake historyItem, UnitSystem unitSystem) {
        // The factor is applied only to a present non-zero amount; a null factor acts as 100
        // through getHydrationFactorSafely.
        Long amountOrNull = getAmountOrNull(historyItem, unitSystem);

        return amountOrNull == null ? null : HydrationCalculator.applyFactor(getHydrationFactorSafely(historyItem), amountOrNull.longValue());
    }

    @Exclude
    public static long getAmountWithFactorOrFallback(WaterIntake historyItem, UnitSystem unitSystem, int fallback) {
        // Passing 0 as the inner fallback makes a null amount come out as 0, like a 0 after
        // conversion, and either selects the caller's fallback; for example a null holder with
        // fallback 250 returns 250 with no factor applied.
        long amount = getAmountOrFallback(historyItem, unitSystem, 0);

        return amount == 0 ? fallback : HydrationCalculator.applyFactor(getHydrationFactorSafely(historyItem), amount);
    }

    @Exclude
    public static int getCupThemeIdSafely(WaterIntake waterIntake) {
        // -1 is treated like null and mapped to theme 10, the same value the setter drops to null.
        return waterIntake == null || waterIntake.getCupThemeId() == null || waterIntake.getCupThemeId() == -1 ? 10 : waterIntake.getCupThemeId();
    }

    @Exclude
    public static int getColorSafely(WaterIntake waterIntake) {
        // Null, -1 and two other specific values all map to the default color that setColor stores
        // as null.
        return waterIntake == null || waterIntake.getColor() == null || waterIntake.getColor() == -1 || waterIntake.getColor() == -14059009 || waterIntake.getColor() == -1464167 ? -16711681 : waterIntake.getColor();
    }

    @Exclude
    public static long getMaxAmountSafely(WaterIntake waterIntake, UnitSystem unitSystem) {
        // With no intake at all the default max size is returned directly, skipping the amount
        // fallback.
        if (waterIntake == null) {
            return Cup.getDefaultMaxCupSizeAmount(unitSystem);
        }

        // Without a stored max amount, fall back to the amount and then to the default max size.
        Long result = WaterIntake.getMaxAmount(waterIntake, unitSystem);
        if (result == null) {
            result = WaterIntake.getAmountOrNull(waterIntake, unitSystem);
            if (result == null) {
                result = Cup.getDefaultMaxCupSizeAmount(unitSystem);
            }
        }

        return result;
    }
}
