/*
 * Root record of one user's stored data, mapping a profile, purchases, promo unlocks, preference
 * flags and two reminder settings objects to short Firebase keys. Entitlement is not read from
 * these fields: getHasProFeatures and getShowAds are excluded from storage and query PremiumStatus
 * for an active purchase on each call.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import java.util.HashMap;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.zipoapps.premiumhelper.PremiumStatus;

public class UserData {

    public static final String PROMO_UNLOCKED_PURCHASES_KEY = "promos";

    public static final String PROFILE_KEY = "prof";

    public static final String PURCHASES_KEY = "purchs";

    public static final String FLAGS_KEY = "flg";

    public static final String NOTIFICATION_KEY = "noti";

    public static final String REMINDER_KEY = "rmdr";

    private boolean purchasedUpgradeProToVip;

    @PropertyName(PROFILE_KEY)
    private UserProfile profile = null;

    /**
     * Purchases and promo unlocks are maps keyed by strings. This class does not copy those keys
     * into Purchase's sku.
     */
    @PropertyName(PURCHASES_KEY)
    private HashMap<String, Purchase> purchases = null;

    @PropertyName(PROMO_UNLOCKED_PURCHASES_KEY)
    private HashMap<String, UnlockRecord> promoUnlockedPurchases = null;

    @PropertyName(FLAGS_KEY)
    private UserPreferences flags = null;

    /**
     * ReminderSettings and ReminderSettings2 live under separate keys, so each is read and written
     * independently.
     */
    @PropertyName(NOTIFICATION_KEY)
    private ReminderSettings notification = null;

    @PropertyName(REMINDER_KEY)
    private ReminderSettings2 reminder = null;

    @PropertyName(FLAGS_KEY)
    public UserPreferences getFlags() {
        return this.flags;
    }

    /**
     * Excluded, so Firebase neither stores nor expects this value; it is computed on each call.
     */
    @Exclude
    public boolean getHasProFeatures() {
        return PremiumStatus.hasActivePurchase();
    }

    @PropertyName(NOTIFICATION_KEY)
    public ReminderSettings getNotification() {
        return this.notification;
    }

    @PropertyName(PROFILE_KEY)
    public UserProfile getProfile() {
        return this.profile;
    }

    @PropertyName(PROMO_UNLOCKED_PURCHASES_KEY)
    public HashMap<String, UnlockRecord> getPromoUnlockedPurchases() {
        return this.promoUnlockedPurchases;
    }

    @PropertyName(PURCHASES_KEY)
    public HashMap<String, Purchase> getPurchases() {
        return this.purchases;
    }

    @PropertyName(REMINDER_KEY)
    public ReminderSettings2 getReminder() {
        return this.reminder;
    }

    /**
     * Returns false when the first purchase check is true; otherwise it negates a second call to
     * the same check. Ads therefore show only when both calls report no active purchase.
     */
    @Exclude
    public boolean getShowAds() {
        return this.getHasProFeatures() ? false : !PremiumStatus.hasActivePurchase();
    }

    @PropertyName(FLAGS_KEY)
    public void setFlags(UserPreferences flags) {
        this.flags = flags;
    }

    @PropertyName(NOTIFICATION_KEY)
    public void setNotification(ReminderSettings notification) {
        this.notification = notification;
    }

    @PropertyName(PROFILE_KEY)
    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    @PropertyName(PROMO_UNLOCKED_PURCHASES_KEY)
    public void setPromoUnlockedPurchases(HashMap<String, UnlockRecord> promoUnlockedPurchases) {
        this.promoUnlockedPurchases = promoUnlockedPurchases;
    }

    @PropertyName(PURCHASES_KEY)
    public void setPurchases(HashMap<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    @PropertyName(REMINDER_KEY)
    public void setReminder(ReminderSettings2 reminder) {
        this.reminder = reminder;
    }
}
