/*
 * Models per-user preference values for the Firebase Realtime Database library, where each field
 * and its getter and setter carry the same @PropertyName so all three map to one short stored key.
 * Every field is a nullable wrapper that starts as null, so a key absent from the stored data
 * stays null after reading. The static "Safely" readers turn a missing holder or missing value
 * into a fixed default, so callers get primitives without null checks.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import com.google.firebase.database.PropertyName;

public class UserPreferences {

    /**
     * Each constant is the stored key for one property and is shared by the field and both
     * accessors; renaming one changes where that property is read and written.
     */
    public static final String RATING_DIALOG_SHOWN_AT_KEY = "rateAt";
    public static final String USER_WANTS_TO_PLAY_KEY = "wantPly";
    public static final String IS_MIGRATING_KEY = "v4mig";
    public static final String USE_TEAM = "useTeam";
    public static final String ACHIEVEMENTS_POPUP_ENABLED = "achPop";
    public static final String TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT = "achGls";
    public static final String LAST_SHOWN_GOALS_REACHED_FOR_ACHIEVEMENT = "achGlsSwn";

    @PropertyName(RATING_DIALOG_SHOWN_AT_KEY)
    private Long ratingDialogShownAt = null;

    @PropertyName(USER_WANTS_TO_PLAY_KEY)
    private Boolean userWantsToPlay = null;

    @PropertyName(IS_MIGRATING_KEY)
    private Boolean isMigrating = null;

    @PropertyName(USE_TEAM)
    private Boolean useTeam = null;

    @PropertyName(ACHIEVEMENTS_POPUP_ENABLED)
    private Boolean achievementsPopupEnabled = null;

    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT)
    private Integer totalGoalsReachedForAchievement = null;

    @PropertyName(LAST_SHOWN_GOALS_REACHED_FOR_ACHIEVEMENT)
    private Integer lastShownGoalsReachedForAchievement = null;

    /**
     * The no-argument constructor lets the database library create an instance before filling it
     * through the setters.
     */
    public UserPreferences() { }

    /**
     * Sets only the rating time and the play flag; every other preference stays null.
     */
    public UserPreferences(Long ratingDialogShownAt, Boolean userWantsToPlay) {
        this.ratingDialogShownAt = ratingDialogShownAt;
        this.userWantsToPlay = userWantsToPlay;
    }

    @PropertyName(RATING_DIALOG_SHOWN_AT_KEY)
    public Long getRatingDialogShownAt() {
        return ratingDialogShownAt;
    }

    @PropertyName(RATING_DIALOG_SHOWN_AT_KEY)
    public void setRatingDialogShownAt(Long ratingDialogShownAt) {
        this.ratingDialogShownAt = ratingDialogShownAt;
    }

    @PropertyName(USER_WANTS_TO_PLAY_KEY)
    public Boolean getUserWantsToPlay() {
        return userWantsToPlay;
    }

    @PropertyName(USER_WANTS_TO_PLAY_KEY)
    public void setUserWantsToPlay(Boolean userWantsToPlay) {
        this.userWantsToPlay = userWantsToPlay;
    }

    @PropertyName(IS_MIGRATING_KEY)
    public Boolean getIsMigrating() {
        return isMigrating;
    }

    @PropertyName(IS_MIGRATING_KEY)
    public void setIsMigrating(Boolean isMigrating) {
        this.isMigrating = isMigrating;
    }

    @PropertyName(USE_TEAM)
    public Boolean getUseTeam() {
        return useTeam;
    }

    @PropertyName(USE_TEAM)
    public void setUseTeam(Boolean useTeam) {
        this.useTeam = useTeam;
    }

    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT)
    public Integer getTotalGoalsReachedForAchievement() {
        return totalGoalsReachedForAchievement;
    }

    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT)
    public void setTotalGoalsReachedForAchievement(Integer totalGoalsReachedForAchievement) {
        this.totalGoalsReachedForAchievement = totalGoalsReachedForAchievement;
    }

    @PropertyName(LAST_SHOWN_GOALS_REACHED_FOR_ACHIEVEMENT)
    public Integer getLastShownGoalsReachedForAchievement() {
        return lastShownGoalsReachedForAchievement;
    }

    @PropertyName(LAST_SHOWN_GOALS_REACHED_FOR_ACHIEVEMENT)
    public void setLastShownGoalsReachedForAchievement(Integer lastShownGoalsReachedForAchievement) {
        this.lastShownGoalsReachedForAchievement = lastShownGoalsReachedForAchievement;
    }

    @PropertyName(ACHIEVEMENTS_POPUP_ENABLED)
    public Boolean getAchievementsPopupEnabled() {
        return achievementsPopupEnabled;
    }

    @PropertyName(ACHIEVEMENTS_POPUP_ENABLED)
    public void setAchievementsPopupEnabled(Boolean achievementsPopupEnabled) {
        this.achievementsPopupEnabled = achievementsPopupEnabled;
    }

    /**
     * A null holder and a null flag both read as false, so team use is off unless true is stored.
     */
    public static boolean getUseTeamSafely(UserPreferences userPreferences) {
        return userPreferences != null && userPreferences.getUseTeam() != null ? userPreferences.getUseTeam() : false;
    }

    public static boolean getUserWantsToPlaySafely(UserPreferences userPreferences) {
        return userPreferences != null && userPreferences.getUserWantsToPlay() != null ? userPreferences.getUserWantsToPlay() : false;
    }

    /**
     * Missing and non-positive counts both collapse to 0; for example a stored -3 returns 0 and a
     * stored 5 returns 5.
     */
    public static int getLastShownGoalsReachedForAchievementSafely(UserPreferences userPreferences) {
        return userPreferences != null && userPreferences.getLastShownGoalsReachedForAchievement() != null && userPreferences.getLastShownGoalsReachedForAchievement() > 0 ? userPreferences.getLastShownGoalsReachedForAchievement() : 0;
    }

    /**
     * Uses the same clamping as the last-shown count, so comparing the two never meets a null or
     * negative value.
     */
    public static int getTotalGoalsReachedForAchievementSafely(UserPreferences userPreferences) {
        return userPreferences != null && userPreferences.getTotalGoalsReachedForAchievement() != null && userPreferences.getTotalGoalsReachedForAchievement() > 0 ? userPreferences.getTotalGoalsReachedForAchievement() : 0;
    }

    /**
     * Unlike the other boolean readers this one defaults to true: a null holder or null flag
     * returns true, and only a stored false turns the popup off.
     */
    public static boolean getAchievementsPopupEnabledSafely(UserPreferences userPreferences) {
        return userPreferences == null || userPreferences.getAchievementsPopupEnabled() == null || userPreferences.getAchievementsPopupEnabled();
    }
}
