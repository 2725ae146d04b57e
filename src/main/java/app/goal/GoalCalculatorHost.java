package app.goal;

import units.UnitSystem;
import model.Gender;
import app.lifestyle.LifestyleCategory;

/**
 * Host activity for the goal calculator pages; page fragments cast their activity to this type in
 * onCreate.
 */
public interface GoalCalculatorHost {
    UnitSystem getUnit();

    /** The entered weight in grams (pounds converted for US). */
    int getWeightInGrams();

    /** The entered weight in the unit's own measure (kg, or lb for US); -1 when none. */
    int getWeight();

    int getAge();

    Gender getGender();

    /** The day the goal is for; a day before 1900 means from the start (first use). */
    long getTargetMillis();

    LifestyleCategory getMode();

    /** True when the first page asks the gender (opened from a diary day). */
    boolean isGenderUsed();

    boolean next();

    void setWeight(int weight);
    void setAge(int age);

    void setUnit(UnitSystem unit);

    void setMode(LifestyleCategory mode);

    void setGender(Gender gender);

    void setChecked(boolean checked);
}
