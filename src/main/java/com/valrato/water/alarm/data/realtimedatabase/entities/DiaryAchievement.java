/*
 * Turns a diary day's goal count into display data for an achievement. The constructor finds the
 * matching achievement index and a level from tables in AchievementNames. It then resolves the
 * colour and image resource ids once, and the getters only return those stored values. The static
 * mappers can also be called alone with a level or index. Out-of-range input falls to the first
 * colour or image rather than failing.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.valrato.water.alarm.R;

import achievements.AchievementNames;

public class DiaryAchievement {

    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    private final String diaryDay;
    private final int goalsReached;
    private final int indexOfAchievement;
    private final int level;

    /**
     * These hold resource ids, not resolved values; the actual colour comes from
     * getBackgroundColor, which needs a Context.
     */
    final int titleStringRes;
    final int backgroundColorRes;
    final int imageDrawableRes;

    public DiaryAchievement(String diaryDay, int goalsReached) {

        this.diaryDay = diaryDay;
        this.goalsReached = goalsReached;

        // -1 when the goal count matches no achievement
        int indexOfAchievement = -1;
        // Reads the first 39 entries, so ACHIEVEMENT_GOALS must have at least that many or this
        // throws ArrayIndexOutOfBoundsException. On duplicate entries, the break keeps the first
        // matching index.
        for (int i = 0; i < 39; i++) {
            if (goalsReached == AchievementNames.ACHIEVEMENT_GOALS[i]) {
                indexOfAchievement = i;
                break;
            }
        }
        this.indexOfAchievement = indexOfAchievement;

        // first level whose threshold is above the goal count, else the top level
        int level = AchievementNames.TOP_LEVEL;
        // The comparison is strict, so a count equal to a threshold moves on to a later index.
        // When the first threshold already exceeds the count, level is 0. That value has no case
        // of its own and gets beige from the default branch. The loop reads eight entries, so
        // LEVEL_THRESHOLDS must have at least eight.
        for (int i = 0; i < 8; i++) {
            if (AchievementNames.LEVEL_THRESHOLDS[i] > goalsReached) {
                level = i;
                break;
            }
        }
        this.level = level;

        this.titleStringRes = R.string.achievement_1;
        this.backgroundColorRes = getBackgroundColorRes(level);
        this.imageDrawableRes = getImageRes(indexOfAchievement);
    }

    /**
     * Level 0, TOP_LEVEL when above 7, or any other unmatched value shares beige with level 1,
     * because default falls through into case 1.
     */
    public static int getBackgroundColorRes(int level) {
        switch (level) {
            default:
            case 1: return R.color.achv_beige;
            case 2: return R.color.achv_pink;
            case 3: return R.color.achv_blue;
            case 4: return R.color.achv_green;
            case 5: return R.color.achv_yellow;
            case 6: return R.color.achv_violet;
            case 7: return R.color.achv_white;
        }
    }

    /**
     * Index i maps to ic_(i+1); for example, 4 gives ic_5. The -1 from an unmatched goal count
     * falls through default into case 0, so it shows ic_1, the same as the first achievement.
     */
    public static int getImageRes(int indexOfAchievement) {
        switch (indexOfAchievement) {
            default:
            case 0: return R.drawable.ic_1;
            case 1: return R.drawable.ic_2;
            case 2: return R.drawable.ic_3;
            case 3: return R.drawable.ic_4;
            case 4: return R.drawable.ic_5;
            case 5: return R.drawable.ic_6;
            case 6: return R.drawable.ic_7;
            case 7: return R.drawable.ic_8;
            case 8: return R.drawable.ic_9;
            case 9: return R.drawable.ic_10;
            case 10: return R.drawable.ic_11;
            case 11: return R.drawable.ic_12;
            case 12: return R.drawable.ic_13;
            case 13: return R.drawable.ic_14;
            case 14: return R.drawable.ic_15;
            case 15: return R.drawable.ic_16;
            case 16: return R.drawable.ic_17;
            case 17: return R.drawable.ic_18;
            case 18: return R.drawable.ic_19;
            case 19: return R.drawable.ic_20;
            case 20: return R.drawable.ic_21;
            case 21: return R.drawable.ic_22;
            case 22: return R.drawable.ic_23;
            case 23: return R.drawable.ic_24;
            case 24: return R.drawable.ic_25;
            case 25: return R.drawable.ic_26;
            case 26: return R.drawable.ic_27;
            case 27: return R.drawable.ic_28;
            case 28: return R.drawable.ic_29;
            case 29: return R.drawable.ic_30;
            case 30: return R.drawable.ic_31;
            case 31: return R.drawable.ic_32;
            case 32: return R.drawable.ic_33;
            case 33: return R.drawable.ic_34;
            case 34: return R.drawable.ic_35;
            case 35: return R.drawable.ic_36;
            case 36: return R.drawable.ic_37;
            case 37: return R.drawable.ic_38;
            case 38: return R.drawable.ic_39;
        }
    }

    /**
     * Resolves the colour through the given Context each time it is called, so the result follows
     * that context's resources.
     */
    public int getBackgroundColor(Context context) {
        return ContextCompat.getColor(context, backgroundColorRes);
    }

    public String getDiaryDay() {
        return diaryDay;
    }

    public int getGoalsReached() {
        return goalsReached;
    }

    public int getImageDrawableRes() {
        return imageDrawableRes;
    }

    public int getIndexOfAchievement() {
        return indexOfAchievement;
    }

    public int getLevel() {
        return level;
    }

    public int getTitle() {
        return titleStringRes;
    }
}
