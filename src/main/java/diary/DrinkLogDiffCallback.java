/*
 * Supplies ordering and equality for the WaterIntake entries in a DrinkLogAdapter list. compare
 * sorts by intake time, with the direction chosen by settings.isEditable. areItemsTheSame matches
 * entries by id, and areContentsTheSame compares every field listed there. The base
 * DrinkAdapterObserver is built from the second adapter, while settings provides isEditable and
 * unitSystem.
 */
package diary;

import util.Equality;

import com.valrato.water.alarm.data.realtimedatabase.entities.WaterIntake;

public final class DrinkLogDiffCallback extends DrinkAdapterObserver {

    public final DrinkLogAdapter settings;

    public DrinkLogDiffCallback(DrinkLogAdapter settings, DrinkLogAdapter other) {
        super(other);
        this.settings = settings;
    }

    @Override
    public final int compare(Object a, Object b) {

        WaterIntake drinkLogA = (WaterIntake) a;
        WaterIntake drinkLogB = (WaterIntake) b;

        // A null entry or a missing intake time returns -1 whatever the argument order.
        if (drinkLogA == null || drinkLogB == null ||
                drinkLogA.getIntakeDateTime() == null ||
                drinkLogB.getIntakeDateTime() == null) {
            return -1;
        } else {
            // Editable lists sort oldest first and the others newest first. Example: A at 1000 ms
            // and B at 4000 ms give -3000 when editable and 3000 otherwise.
            return (int) ((settings.isEditable ? drinkLogA.getIntakeDateTime()
                    : drinkLogB.getIntakeDateTime()) - (settings.isEditable ?
                    drinkLogB.getIntakeDateTime() : drinkLogA.getIntakeDateTime()));
        }

    }

    @Override
    public final boolean areContentsTheSame(Object a, Object b) {
        WaterIntake drinkLogA = (WaterIntake) a;
        WaterIntake drinkLogB = (WaterIntake) b;
        // Amount and cup type depend on the adapter's unit system, and an amount that cannot be
        // read counts as 0.
        return Equality.areEqual(WaterIntake.getAmountOrFallback(drinkLogA, settings.unitSystem, 0),
                WaterIntake.getAmountOrFallback(drinkLogB, settings.unitSystem, 0)) &&
                Equality.areEqual
                        (WaterIntake.getColorSafely(drinkLogA),
                                WaterIntake.getColorSafely(drinkLogB)) &&
                Equality.areEqual(drinkLogA.getHydrationFactor(), drinkLogB.getHydrationFactor()) &&
                Equality.areEqual(drinkLogA.getTitle(), drinkLogB.getTitle()) &&
                Equality.areEqual(drinkLogA.getIntakeDateTime(), drinkLogB.getIntakeDateTime()) &&
                Equality.areEqual(drinkLogA.getCupThemeId(), drinkLogB.getCupThemeId()) &&
                Equality.areEqual(WaterIntake.getCupTypeIdSafely(drinkLogA, settings.unitSystem),
                        WaterIntake.getCupTypeIdSafely(drinkLogB, settings.unitSystem)) &&
                Equality.areEqual(drinkLogA.getMaxAmountUs(), drinkLogB.getMaxAmountUs()) &&
                Equality.areEqual(drinkLogA.getMaxAmountMetro(), drinkLogB.getMaxAmountMetro());
    }

    @Override
    public final boolean areItemsTheSame(Object a, Object b) {

        WaterIntake drinkLogA = (WaterIntake) a;
        WaterIntake drinkLogB = (WaterIntake) b;
        // Entries are the same item exactly when their ids are equal, even if their contents
        // differ.
        return Equality.areEqual(drinkLogA.getId(), drinkLogB.getId());

    }

}
