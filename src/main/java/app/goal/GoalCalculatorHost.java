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

    int getHeight();

    int getWeight();

    int getAge();

    Gender getGender();

    long getTargetMillis();

    LifestyleCategory getMode();

    boolean isComplete();

    boolean next();

    void setWeight(int weight);
    void setAge(int age);

    void setUnit(UnitSystem unit);

    void setMode(LifestyleCategory mode);

    void setGender(Gender gender);

    void setChecked(boolean checked);
}
