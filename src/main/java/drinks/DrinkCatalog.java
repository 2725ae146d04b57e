/*
 * Builds a shared, fixed catalog of cup sizes keyed by cup id and looks up a size by id. If the id
 * is unknown, it tries an id chosen by volume and then falls back to cup 3050. The constructor
 * fills a one-entry category map, twenty-one CupSize records, and a Cup array holding the same ids
 * in the same order. getCupSize reads only the size map and uses CupSize.cupIdForVolume and
 * resolveId to pick a fallback id.
 */
package drinks;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;

import units.UnitSystem;

public final class DrinkCatalog {
    public static volatile DrinkCatalog instance;
    
    /**
     * Creates the shared catalog on the first call and returns that same object afterwards.
     */
    public static synchronized DrinkCatalog getInstance() {

        if (instance == null) {
            synchronized (DrinkCatalog.class) {
                instance = new DrinkCatalog();
            }
        }
        return instance;
    }

    /**
     * Holds a single category under key 10.
     */
    public final SparseArray<DrinkCategory> cupTypes;
    /**
     * Each key equals that CupSize's own id; the volume arguments run max metric, min metric, max
     * US, min US.
     */
    public final SparseArray<CupSize> cupSizes;
    public final Cup[] drinkCups;
    public final ArrayList entries;

    public DrinkCatalog() {
        SparseArray<DrinkCategory> categories = new SparseArray();
        categories.append(10, new DrinkCategory(0));
        cupTypes = categories;

        SparseArray<CupSize> sizes = new SparseArray();
        // Width works out to 9063 - 2659 = 6404 and height to 9838 - 8329 = 1509. append with a
        // key lower than the last one falls back to an ordinary put, so the mixed key order still
        // stores every entry.
        sizes.append(1010, new CupSize(1010, 9063 - 2659, 9838 - 8329,  10000000, 10000000, 29573529, 29573529));
        sizes.append(1020, new CupSize(1020, 8333, 1667,  250000000, 250000000, 236588232, 236588232));

        sizes.append(2050, new CupSize(2050, 8333, 1667,  250000000, 250000000, 236588232, 236588232));
        sizes.append(2030, new CupSize(2030, 10938 - 1875, 6250 - 1562,  250000000, 250000000, 236588232, 236588232));
        sizes.append(2020, new CupSize(2020, 8846, 5903,  250000000, 250000000, 236588232, 236588232));
        sizes.append(2010, new CupSize(2010, 8846, 5769,  250000000, 250000000, 236588232, 236588232));
        sizes.append(2060, new CupSize(2060, 9063, 4063,  250000000, 250000000, 236588232, 236588232));
        // Unlike the 20xx cups above, 2040 spans a range, 250000000 to 500000000 metric and
        // 236588232 to 591470580 US.
        sizes.append(2040, new CupSize(2040, 8750, 1250, 500000000, 250000000, 591470580, 236588232));

        sizes.append(3060, new CupSize(3060, 8125, 1875, 250000000, 250000000, 236588232, 236588232));
        sizes.append(3010, new CupSize(3010, 8333, 1667,  250000000, 250000000, 236588232, 236588232));
        sizes.append(3050, new CupSize(3050, 8750, 1250,  250000000, 250000000, 236588232, 236588232));
        sizes.append(3040, new CupSize(3040, 7241, 1034,  250000000, 250000000, 236588232, 236588232));
        sizes.append(3030, new CupSize(3030, 6563, 938, 250000000, 250000000, 236588232, 236588232));

        sizes.append(4020, new CupSize(4020, 8929, 1071,  500000000, 250000000, 591470580, 236588232));
        sizes.append(4010, new CupSize(4010, 8929, 1071,  500000000, 250000000, 591470580, 236588232));

        sizes.append(6020, new CupSize(6020, 7500, 938,  1000000000, 500000000, 1182941160, 591470580));
        sizes.append(6010, new CupSize(6010, 9063, 938,  2000000000, 1000000000, 2365882320l, 1182941160));
        sizes.append(6030, new CupSize(6030, 9063, 938,  2000000000,1000000000, 2365882320l, 1182941160));

        sizes.append(7010, new CupSize(7010, 7391, 1304,  1000000000, 500000000, 1182941160, 591470580));

        sizes.append(8010, new CupSize(8010, 7200, 1600, 10000000000L, 1000000000, 10054999860l, 1182941160));
        // 8020 has height 0 and the largest maximums, and its volumes need long literals because
        // they exceed int range.
        sizes.append(8020, new CupSize(8020, 10000, 0,  10000000000L, 2000000000, 10054999860l, 2365882320l));
        cupSizes = sizes;

        drinkCups = new Cup[]{ new Cup(1010), new Cup(1020), new Cup(2050), new Cup(2030),
                new Cup(2020), new Cup(2010), new Cup(2060), new Cup(2040), new Cup(3060), new Cup(3010),
                new Cup(3050), new Cup(3040), new Cup(3030), new Cup(4020), new Cup(4010), new Cup(6020),
                new Cup(6010), new Cup(6030), new Cup(7010), new Cup(8010), new Cup(8020) };
        entries = new ArrayList();

        for(int i = 0; i < this.cupTypes.size(); ++i) {
            // Categories carry no name, so no entry is ever added.
            String category = null;
            if (!TextUtils.isEmpty(category)) {
                this.entries.add(category);
            }
        }
    }

    /**
     * The width argument is passed as the volume to cupIdForVolume. Lookup order is the exact id,
     * then the volume-chosen id, then 3050. Since 3050 is always in the map, the result is never
     * null.
     */
    public CupSize getCupSize(int cupId, UnitSystem unitSystem, Long width) {

        int cupIdForVolume = -1;
        CupSize cupSize = cupSizes.get(cupId);

        // The volume fallback runs only when the id is unknown and both width and unitSystem are
        // given; width is unboxed only after its null check.
        if (cupSize == null && (width != null && unitSystem != null)) {
            // The default passed here is resolveId(8020, 3050, 8020) = 3050 * 10000 + 8020 =
            // 30508020. Chosen ids get the same prefix, so 1010 comes back as 30501010.
            cupIdForVolume = CupSize.cupIdForVolume(width, unitSystem, CupSize.DEFAULT_WEIGHT_CUP_ID,
                    CupSize.resolveId(CupSize.DEFAULT_HEIGHT_CUP_ID, CupSize.DEFAULT_WEIGHT_CUP_ID, CupSize.DEFAULT_HEIGHT_CUP_ID));
        }

        // cupIdForVolume stays -1 when the volume fallback was skipped, so this lookup does not
        // run.
        if (cupIdForVolume > 0) {
            cupSize = cupSizes.get(cupIdForVolume);
        }

        if (cupSize == null) {
            cupSize = cupSizes.get(CupSize.DEFAULT_WEIGHT_CUP_ID);
        }
        return cupSize;
    }

    /** Same as getCupSize. */
    public CupSize findCup(int cupId, UnitSystem unitSystem, Long width) {
        return getCupSize(cupId, unitSystem, width);
    }
}
