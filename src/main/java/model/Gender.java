package model;

/**
 * The user's gender as stored in the profile ("gndr"): 1 female, 2 male, -1 not set.
 */
public enum Gender {
    /**
     * The ids are the stored values and must stay as they are.
     */
    NOT_SET(-1),
    FEMALE(1),
    MALE(2);

    public final int id;

    Gender(int id) {
        this.id = id;
    }

    /**
     * Unknown ids give NOT_SET.
     */
    public static Gender getById(int id) {
        for (Gender gender : values()) {
            if (gender.id == id) {
                return gender;
            }
        }
        // Any id other than 1 or 2, 0 for example, ends up here.
        return NOT_SET;
    }
}
