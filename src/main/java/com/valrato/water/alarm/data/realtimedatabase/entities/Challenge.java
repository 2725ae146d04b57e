/*
 * Holds one participant's challenge data for Firebase Realtime Database: a name, target, intake,
 * last-update time, quit flag, link suffix, image link and an achievement count, each mapped to a
 * short key through @PropertyName on the field and on its accessors. Static helpers take a
 * possibly null Challenge and return a usable value instead, falling back to false, null, a
 * caller-supplied default or a unit-based default target. userId is excluded from storage, so it
 * is attached in memory after reading.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import units.UnitSystem;
import util.Equality;

public class Challenge {

    /**
     * The keys below are the names each field is written under in the database. Changing one stops
     * data already stored under the old key from mapping back onto the field.
     */
    public static final String DID_QUIT_KEY = "quit";

    public static final String NAME_KEY = "nam";

    public static final String TARGET_KEY = "trgt";

    public static final String INTAKE_KEY = "drnk";

    public static final String LAST_UPDATED_AT_KEY = "at";

    public static final String SHORT_LINK_SUFFIX_KEY = "link";

    public static final String IMAGE_LINK = "img";

    public static final String TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT = "achGls";

    /**
     * Excluded from serialization, so it is never read from or written to the database. It stays
     * null on a freshly read object until it is set.
     */
    @Exclude
    private String userId = null;

    @PropertyName(DID_QUIT_KEY)
    private Boolean didQuit = null;

    @PropertyName(NAME_KEY)
    private String name = null;

    @PropertyName(TARGET_KEY)
    private Long target = null;

    @PropertyName(INTAKE_KEY)
    private Long intake = null;

    @PropertyName(LAST_UPDATED_AT_KEY)
    private Long lastUpdated = null;

    @PropertyName(SHORT_LINK_SUFFIX_KEY)
    private String shortLinkSuffix = null;

    @PropertyName(IMAGE_LINK)
    private String imageLink = null;

    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT)
    private Integer totalGoalsReachedForAchievement = null;

    /**
     * Compares only name, target, intake, lastUpdated and imageLink. didQuit, shortLinkSuffix,
     * totalGoalsReachedForAchievement and userId do not affect the result. A null argument is
     * treated as a challenge whose fields are all null, so each field of this object is compared
     * against null.
     */
    @Exclude
    public boolean areContentsTheSame(Challenge challenge) {
        return TextUtils.equals(name, challenge == null ? null : challenge.name)
            && Equality.areEqual(target, challenge == null ? null : challenge.target)
               && Equality.areEqual(intake, challenge == null ? null : challenge.intake)
                  && Equality.areEqual(lastUpdated, challenge == null ? null : challenge.lastUpdated)
                     && TextUtils.equals(imageLink, challenge == null ? null : challenge.imageLink);
    }

    /**
     * A null challenge and an unset flag both read as false.
     */
    @Exclude
    public static boolean getDidQuitSafely(Challenge challenge) {
        return challenge != null && challenge.getDidQuit() != null ? challenge.getDidQuit() : false;
    }

    /**
     * Returns null when there is no challenge or the suffix is null or empty. Otherwise the suffix
     * is appended without encoding to a fixed prefix and parsed.
     */
    @Exclude
    public static Uri getDynamicLinkOrNull(Challenge item) {
        if (item == null || TextUtils.isEmpty(item.getShortLinkSuffix())) {
            return null;
        }
        return Uri.parse("https://links.example/" + item.getShortLinkSuffix());
    }

    /**
     * defaultValueNl is returned only when the challenge or its intake is null. A stored 0 comes
     * back as 0 and is not replaced.
     */
    @Exclude
    public static long getIntakeSafely(Challenge challenge, long defaultValueNl) {
        return challenge != null && challenge.getIntake() != null ? challenge.getIntake() : defaultValueNl;
    }

    /**
     * An empty name collapses to null, so callers see a single "no name" value.
     */
    @Exclude
    public static String getNameSafely(Challenge challenge) {
        return challenge != null && !TextUtils.isEmpty(challenge.getName()) ? challenge.getName() : null;
    }

    /**
     * Falls back to DailyRecord's default daily target for the given unit system when the
     * challenge or its target is null.
     */
    @Exclude
    public static long getTargetSafely(Challenge challenge, UnitSystem unitSystem) {
        return challenge != null && challenge.getTarget() != null ? challenge.getTarget() : DailyRecord.getDefaultDailyTargetNl(unitSystem);
    }

    /**
     * Reads the count from UserPreferences, not from a Challenge. Null, zero and negative counts
     * all give 0, so the result is never negative.
     */
    @Exclude
    public static int getTotalGoalsReachedForAchievementSafely(UserPreferences flags) {
        return flags != null && flags.getTotalGoalsReachedForAchievement() != null && flags.getTotalGoalsReachedForAchievement() > 0
               ? flags.getTotalGoalsReachedForAchievement() : 0;
    }

    @PropertyName(DID_QUIT_KEY)
    public Boolean getDidQuit() {
        return this.didQuit;
    }

    @PropertyName(IMAGE_LINK)
    public String getImageLink() {
        return this.imageLink;
    }

    @PropertyName(INTAKE_KEY)
    public Long getIntake() {
        return this.intake;
    }

    @PropertyName(LAST_UPDATED_AT_KEY)
    public Long getLastUpdated() {
        return this.lastUpdated;
    }

    @PropertyName(NAME_KEY)
    public String getName() {
        return this.name;
    }

    @PropertyName(SHORT_LINK_SUFFIX_KEY)
    public String getShortLinkSuffix() {
        return this.shortLinkSuffix;
    }

    @PropertyName(TARGET_KEY)
    public Long getTarget() {
        return this.target;
    }

    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT)
    public Integer getTotalGoalsReachedForAchievement() {
        return this.totalGoalsReachedForAchievement;
    }

    @Exclude
    public String getUserId() {
        return this.userId;
    }

    @PropertyName(DID_QUIT_KEY)
    public void setDidQuit(Boolean didQuit) {
        this.didQuit = didQuit;
    }

    @PropertyName(IMAGE_LINK)
    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    @PropertyName(INTAKE_KEY)
    public void setIntake(Long intake) {
        this.intake = intake;
    }

    @PropertyName(LAST_UPDATED_AT_KEY)
    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @PropertyName(NAME_KEY)
    public void setName(String name) {
        this.name = name;
    }

    @PropertyName(SHORT_LINK_SUFFIX_KEY)
    public void setShortLinkSuffix(String shortLinkSuffix) {
        this.shortLinkSuffix = shortLinkSuffix;
    }

    @PropertyName(TARGET_KEY)
    public void setTarget(Long target) {
        this.target = target;
    }

    @PropertyName(TOTAL_GOALS_REACHED_FOR_ACHIEVEMENT)
    public void setTotalGoalsReachedForAchievement(Integer totalGoalsReachedForAchievement) {
        this.totalGoalsReachedForAchievement = totalGoalsReachedForAchievement;
    }

    @Exclude
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sets userId on this same instance and returns it, so it mutates rather than copies, and can
     * be chained straight after deserialization.
     */
    @Exclude
    public Challenge withUserId(String userId) {
        setUserId(userId);
        return this;
    }
}
