/*
 * Describes a cup shape by id, two dimensions and minimum and maximum volumes in metric and US
 * units, and maps between cup id forms. normalizeId reduces a five- or six-digit id to its last
 * four digits. resolveId combines a four-digit cup id with a base id. cupIdForVolume picks a cup
 * id for a volume using fixed thresholds, and getName maps a normalized id to a name string. The
 * last three methods delegate unchanged to these.
 */
package drinks;

import android.text.TextUtils;

import units.UnitSystem;

public final class CupSize extends Cup {
    public static final int DEFAULT_HEIGHT_CUP_ID = 8020;
    public static final int DEFAULT_WEIGHT_CUP_ID = 3050;
    public static final int MIN_CUP_BEER_ID = 2040;

    public final int width;
    public final int height;
    public final long maxMetricVolume;
    public final long minMetricVolume;
    public final long maxUsVolume;
    public final long minUsVolume;

    public CupSize(int id,int width, int height, long maxMetricVolume, long minMetricVolume,
                   long maxUsVolume, long minUsVolume) {

        super(id);
        this.width = width;
        this.height = height;
        this.maxMetricVolume = maxMetricVolume;
        this.minMetricVolume = minMetricVolume;
        this.maxUsVolume = maxUsVolume;
        this.minUsVolume = minUsVolume;
    }

    /**
     * Works on the decimal digits: four digits return the id as is, five or six digits drop the
     * first two, and any other length gives defaultCup. A leading minus sign counts as a
     * character. Example: 501010 becomes "1010" and returns 1010, while an eight-digit id such as
     * 30501010 returns defaultCup.
     */
    public static int normalizeId(final int cupId, final int defaultCup) {

        String cupIdString = String.valueOf(cupId);
        if (!TextUtils.isEmpty(cupIdString) && cupIdString.length() >= 4 && cupIdString.length() <= 6) {
            if (cupIdString.length() == 4) {
                return cupId;
            } else {
                cupIdString = cupIdString.substring(2);
                return Integer.valueOf(cupIdString);
            }
        } else {
            return defaultCup;
        }
    }

    /**
     * The bounds are checked in ascending order, so the first bound the volume fits decides the
     * cup, and that cup id is passed through resolveId with cupBaseId. Example: metric volume
     * 250000000 is above 10000000 but at most 330000000, so cup 3050 is chosen.
     */
    public static int cupIdForVolume(final long volume, final UnitSystem unitSystem, final int cupBaseId, final int defaultCupId) {

        if (unitSystem == UnitSystem.METRIC) {
            // A zero or negative metric volume fails this test but passes the next one, so it maps
            // to 3050; the US branch has no lower bound and maps the same volume to 1010.
            if (volume > 0 && volume <= 10000000) {
                return resolveId(1010, cupBaseId, defaultCupId);
            }
            if (volume <= 330000000) {
                return resolveId(CupSize.DEFAULT_WEIGHT_CUP_ID, cupBaseId, defaultCupId);
            }
            if (volume <= 500000000) {
                return resolveId(CupSize.MIN_CUP_BEER_ID, cupBaseId, defaultCupId);
            }
            if (volume <= 2000000000) {
                return resolveId(6030, cupBaseId, defaultCupId);
            }
            if (volume <= 10000000000L) {
                return resolveId(CupSize.DEFAULT_HEIGHT_CUP_ID, cupBaseId, defaultCupId);
            }
        } else if (unitSystem == UnitSystem.US) {
            if (volume <= 29573529) {
                return resolveId(1010, cupBaseId, defaultCupId);
            }
            if (volume <= 354882348) {
                return resolveId(CupSize.DEFAULT_WEIGHT_CUP_ID, cupBaseId, defaultCupId);
            }
            if (volume <= 473176464) {
                return resolveId(CupSize.MIN_CUP_BEER_ID, cupBaseId, defaultCupId);
            }
            if (volume <= 2365882320l) {
                return resolveId(6030, cupBaseId, defaultCupId);
            }
            if (volume <= 30000000000L) {
                return resolveId(CupSize.DEFAULT_HEIGHT_CUP_ID, cupBaseId, defaultCupId);
            }

        }
        // Reached for a volume above the top bound or for a unit system other than METRIC and US;
        // the default is returned without going through resolveId.
        return defaultCupId;
    }

    /**
     * Ids that normalizeId rejects, and four-digit values without a case, give "empty". Five- or
     * six-digit ids are named by their last four digits, so 502040 gives "beer".
     */
    public static String getName(int cupId) {

        String cupName = "empty";
        if (CupSize.normalizeId(cupId, -1) == -1) {
            return cupName;
        }

        switch (CupSize.normalizeId(cupId, -1)) {
            case 1010:
                return "pimpette";
            case 1020:
                return "schnaps";
            case 2010:
                return "vine";
            case 2020:
                return "martini";
            case 2030:
                return "sect";
            case 2040:
                return "beer";
            case 2050:
                return "whiskey";
            case 2060:
                return "cocktail";
            case 3010:
                return "coffee";
            case 3030:
                return "slush";
            case 3040:
                return "coffe_to_go";
            case 3050:
                return "glass";
            case 3060:
                return "bowl";
            case 4010:
                return "chemie_round";
            case 4020:
                return "chemie_triangle";
            case 6010:
                return "bottle";
            case 6020:
                return "sport_bottle";
            case 6030:
                return "jug";
            case 7010:
                return "teacan";
            case 8010:
                return "bathtube";
            case 8020:
                return "overflow";
            default:
                break;
        }
        return cupName;
    }

    public static int resolveId(final int cupId, final int cupBaseId, final int defaultCupId) {
        // Base 10 means no prefix, so a four-digit id is returned as it is.
        if (cupBaseId == 10 && (cupId > 1000 && cupId < 9999)) {
            return cupId;
        }
        // The second condition compares cupBaseId with itself and is true for any positive
        // cupBaseId, so the test depends only on cupId.
        if (cupBaseId != 10 && (cupId > cupBaseId * 10000 && cupBaseId < cupBaseId * 10000 + 9999)) {
            // An id that already carries the base therefore passes through unchanged; with base
            // 3050, 30501010 is above 30500000 and is returned as is.
            return cupId;
        }
        // Under base 10, ids that are not four digits are normalized, and out-of-range lengths
        // fall back to defaultCupId.
        if (cupBaseId == 10) {
            return normalizeId(cupId, defaultCupId);
        }
        // Otherwise the result is cupBaseId * 10000 plus a four-digit id; for example, cupBaseId
        // 3050 and cupId 1010 give 30501010.
        return cupBaseId * 10000
                + ((cupId > 1000 && cupId < 9999)
                ? cupId : normalizeId(cupId, defaultCupId));
    }

    /** Same as getName; the name used for the analytics cup type. */
    public static String typeName(int cupId) {
        return getName(cupId);
    }

    /** Same as cupIdForVolume. */
    public static int resolveTypeId(final long volume, final UnitSystem unitSystem, final int cupBaseId, final int defaultCupId) {
        return cupIdForVolume(volume, unitSystem, cupBaseId, defaultCupId);
    }

    /** Same as resolveId. */
    public static int defaultTypeId(final int cupId, final int cupBaseId, final int defaultCupId) {
        return resolveId(cupId, cupBaseId, defaultCupId);
    }
}
