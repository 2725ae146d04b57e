/*
 * Holds fixed integer lookup tables, each built once with mapOf and paired with a reversed table
 * that invert derives during object initialization, so editing a forward table updates its inverse
 * too. Because invert uses associate, a value shared by two keys would keep only the later key, so
 * a round trip works only while each table's values are distinct. Map.get returns null for a key
 * that is not in a table.
 */
package app.healthconnect.factory

/**
 * Integer code tables. Each table is paired with its inverse, which maps every value back to its key.
 */
object ValueTables {

    /**
     * Each entry maps a key to itself, so this table and its inverse hold the same pairs; the
     * out-of-order listing does not affect lookups.
     */
    val K_MENSTRUATION_FLOW: Map<Int, Int> = mapOf(
        5 to 5, 1 to 1, 2 to 2, 3 to 3, 4 to 4, 6 to 6,
    )
    val K_MENSTRUATION_FLOW_REVERSED: Map<Int, Int> = invert(K_MENSTRUATION_FLOW)

    val K_SKIN_TEMP_MEASURE: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4,
    )
    val K_SKIN_TEMP_MEASURE_REVERSED: Map<Int, Int> = invert(K_SKIN_TEMP_MEASURE)

    /**
     * Keys are sparse while the values 1 through 61 each appear once; for example, key 0 maps to
     * 58 and key 2 maps to 1, while keys such as 1 or 3 have no entry and look up as null.
     */
    val K_EXERCISE_TYPE: Map<Int, Int> = mapOf(
        0 to 58, 2 to 1, 4 to 2, 5 to 3, 8 to 4, 9 to 5, 10 to 6, 11 to 7, 13 to 8, 14 to 9,
        16 to 10, 25 to 60, 26 to 11, 27 to 12, 28 to 13, 29 to 14, 31 to 15, 32 to 16, 33 to 17,
        34 to 18, 35 to 19, 36 to 20, 37 to 21, 38 to 22, 39 to 23, 44 to 24, 46 to 25, 47 to 26,
        48 to 27, 50 to 28, 51 to 29, 52 to 30, 53 to 31, 54 to 61, 55 to 32, 56 to 33, 57 to 34,
        58 to 35, 59 to 36, 60 to 37, 61 to 38, 62 to 39, 63 to 40, 64 to 41, 65 to 42, 66 to 43,
        68 to 44, 69 to 59, 70 to 45, 71 to 46, 72 to 47, 73 to 48, 74 to 49, 75 to 50, 76 to 51,
        78 to 52, 79 to 53, 80 to 54, 81 to 55, 82 to 56, 83 to 57,
    )
    /**
     * Maps a value back to its key; for example, 58 gives 0 and 1 gives 2.
     */
    val K_EXERCISE_TYPE_REVERSED: Map<Int, Int> = invert(K_EXERCISE_TYPE)

    val K_ACTIVITY_INTENSITY: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4,
    )
    val K_ACTIVITY_INTENSITY_REVERSED: Map<Int, Int> = invert(K_ACTIVITY_INTENSITY)

    val K_SPO2: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4, 5 to 5,
    )
    val K_SPO2_REVERSED: Map<Int, Int> = invert(K_SPO2)

    val K_MENSTRUATION_PERIOD: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3,
    )
    val K_MENSTRUATION_PERIOD_REVERSED: Map<Int, Int> = invert(K_MENSTRUATION_PERIOD)

    val K_NUTRIENT_TYPE: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4, 5 to 5, 6 to 6, 7 to 7, 8 to 8, 9 to 9, 10 to 10,
    )
    val K_NUTRIENT_TYPE_REVERSED: Map<Int, Int> = invert(K_NUTRIENT_TYPE)

    val K_BLOOD_PRESSURE_BODY_POSITION: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4,
    )
    val K_BLOOD_PRESSURE_BODY_POSITION_REVERSED: Map<Int, Int> = invert(K_BLOOD_PRESSURE_BODY_POSITION)

    /**
     * Unlike the other small tables, this one also accepts 0 as a key.
     */
    val K_CERVICAL_POSITION: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 0 to 0,
    )
    val K_CERVICAL_POSITION_REVERSED: Map<Int, Int> = invert(K_CERVICAL_POSITION)

    val K_SEXUAL_ACTIVITY: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3,
    )
    val K_SEXUAL_ACTIVITY_REVERSED: Map<Int, Int> = invert(K_SEXUAL_ACTIVITY)

    val K_BLOOD_OXYGEN_MEASURE: Map<Int, Int> = mapOf(1 to 1, 2 to 2)
    val K_BLOOD_OXYGEN_MEASURE_REVERSED: Map<Int, Int> = invert(K_BLOOD_OXYGEN_MEASURE)

    val K_UV_INDEX_EXPOSURE_LEVEL: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4, 5 to 5, 6 to 6,
    )
    val K_UV_INDEX_EXPOSURE_LEVEL_REVERSED: Map<Int, Int> = invert(K_UV_INDEX_EXPOSURE_LEVEL)

    val K_MEAL_TYPE: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4,
    )
    val K_MEAL_TYPE_REVERSED: Map<Int, Int> = invert(K_MEAL_TYPE)

    val K_SLEEP_STAGE_TYPE: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3, 4 to 4, 5 to 5, 6 to 6, 7 to 7,
    )
    val K_SLEEP_STAGE_TYPE_REVERSED: Map<Int, Int> = invert(K_SLEEP_STAGE_TYPE)

    /**
     * Keys 1 through 67 map onto the values 1 through 67 with each value used once, so this table
     * is a permutation; for example, 1 maps to 26 and 4 maps to 1.
     */
    val K_PLANNED_EXERCISE_TYPE: Map<Int, Int> = mapOf(
        1 to 26, 2 to 27, 3 to 28, 4 to 1, 5 to 29, 6 to 2, 7 to 3, 8 to 4, 9 to 30, 10 to 31,
        11 to 32, 12 to 33, 13 to 5, 14 to 6, 15 to 7, 16 to 8, 17 to 34, 18 to 9, 19 to 10,
        20 to 11, 21 to 12, 22 to 13, 23 to 35, 24 to 62, 25 to 36, 26 to 37, 27 to 38, 28 to 39,
        29 to 40, 30 to 41, 31 to 42, 32 to 43, 33 to 44, 34 to 45, 35 to 46, 36 to 47, 37 to 48,
        38 to 64, 39 to 67, 40 to 14, 41 to 49, 42 to 50, 43 to 51, 44 to 66, 45 to 15, 46 to 16,
        47 to 17, 48 to 52, 49 to 53, 50 to 54, 51 to 55, 52 to 18, 53 to 19, 54 to 20, 55 to 57,
        56 to 58, 57 to 59, 58 to 56, 59 to 60, 60 to 21, 61 to 61, 62 to 22, 63 to 23, 64 to 24,
        65 to 63, 66 to 25, 67 to 65,
    )
    /**
     * Reverses that permutation; for example, 26 gives back 1 and 62 gives back 24.
     */
    val K_PLANNED_EXERCISE_TYPE_REVERSED: Map<Int, Int> = invert(K_PLANNED_EXERCISE_TYPE)

    val K_RELATION_TO_MEAL: Map<Int, Int> = mapOf(
        1 to 1, 2 to 2, 3 to 3,
    )
    /**
     * Derived from its forward table rather than written out, so the two cannot drift apart.
     */
    val K_RELATION_TO_MEAL_REVERSED: Map<Int, Int> = invert(K_RELATION_TO_MEAL)

    /** Builds the inverse table, mapping each value back to its key. */
    fun invert(map: Map<Int, Int>): Map<Int, Int> =
        map.entries.associate { (key, value) -> value to key }
}
