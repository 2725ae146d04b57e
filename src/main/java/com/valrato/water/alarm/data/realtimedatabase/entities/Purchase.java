/*
 * Records one purchase as stored in Firebase. The purchase time and the package name at purchase
 * are written under short keys, while the sku is excluded and must be attached in memory after
 * reading. withSku mutates and returns the same instance so it can be chained.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class Purchase {

    public static final String PURCHASED_AT_KEY = "at";

    public static final String PACKAGE_NAME_AT_PURCHASE = "pkg";

    /**
     * Not serialized, so it is null on freshly read objects until withSku or setSku is called.
     */
    @Exclude
    private String sku = null;

    @PropertyName(PURCHASED_AT_KEY)
    private Long purchasedAt = null;

    @PropertyName(PACKAGE_NAME_AT_PURCHASE)
    private String packageNameAtPurchase = null;

    /**
     * Needed by Firebase to create instances when reading.
     */
    public Purchase() {
    }

    public Purchase(String sku, Long purchasedAt, String packageNameAtPurchase) {
        this.sku = sku;
        this.purchasedAt = purchasedAt;
        this.packageNameAtPurchase = packageNameAtPurchase;
    }

    @PropertyName(PACKAGE_NAME_AT_PURCHASE)
    public String getPackageNameAtPurchase() {
        return packageNameAtPurchase;
    }

    @PropertyName(PURCHASED_AT_KEY)
    public Long getPurchasedAt() {
        return purchasedAt;
    }

    @Exclude
    public String getSku() {
        return sku;
    }

    @PropertyName(PACKAGE_NAME_AT_PURCHASE)
    public void setPackageNameAtPurchase(String packageNameAtPurchase) {
        this.packageNameAtPurchase = packageNameAtPurchase;
    }

    @PropertyName(PURCHASED_AT_KEY)
    public void setPurchasedAt(Long purchasedAt) {
        this.purchasedAt = purchasedAt;
    }

    @Exclude
    public void setSku(String sku) {
        this.sku = sku;
    }

    @Exclude
    public Purchase withSku(String sku) {
        setSku(sku);
        return this;
    }
}
