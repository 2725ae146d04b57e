/*
 * Describes one unlock as stored in the realtime database: the campaign, promo code, time and
 * package name are mapped to short keys, while the sku is kept out of the mapping. Because the
 * mapper never reads or writes the sku, it has to be supplied separately, through a constructor,
 * setSku or the chaining withSku.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class UnlockRecord {

  public static final String CAMPAIGN_KEY = "cmpgn";
  public static final String UNLOCKED_AT_KEY = "at";
  public static final String USED_PROMO_CODE_KEY = "used";
  public static final String PACKAGE_NAME_AT_UNLOCK = "pkg";
  /**
   * Excluded from mapping, so a record read from a snapshot has a null sku until one is set.
   */
  @Exclude
  private String sku = null;
  /**
   * These annotations repeat the key constants as string literals, so any key change has to be
   * made in both places to keep reads and writes aligned.
   */
  @PropertyName("cmpgn")
  private String campaign = null;
  @PropertyName("used")
  private String usedPromoCode = null;
  @PropertyName("at")
  private Long unlockedAt = null;
  @PropertyName("pkg")
  private String packageNameAtUnlock = null;

  public UnlockRecord() {
  }

  /**
   * Each larger constructor adds one more field; any field a constructor does not take stays null.
   */
  public UnlockRecord(String sku, String campaign, Long unlockedAt) {
    this.sku = sku;
    this.campaign = campaign;
    this.unlockedAt = unlockedAt;
  }

  public UnlockRecord(
      String sku,
      String campaign,
      Long unlockedAt,
      String usedPromoCode
  ) {
    this.sku = sku;
    this.campaign = campaign;
    this.unlockedAt = unlockedAt;
    this.usedPromoCode = usedPromoCode;
  }

  public UnlockRecord(
      String sku,
      String campaign,
      Long unlockedAt,
      String usedPromoCode,
      String packageNameAtUnlock
  ) {
    this.sku = sku;
    this.campaign = campaign;
    this.unlockedAt = unlockedAt;
    this.usedPromoCode = usedPromoCode;
    this.packageNameAtUnlock = packageNameAtUnlock;
  }

  @PropertyName("cmpgn")
  public String getCampaign() {
    return campaign;
  }

  @PropertyName("pkg")
  public String getPackageNameAtUnlock() {
    return packageNameAtUnlock;
  }

  @PropertyName("at")
  public Long getUnlockedAt() {
    return unlockedAt;
  }

  @PropertyName("used")
  public String getUsedPromoCode() {
    return usedPromoCode;
  }

  @PropertyName("cmpgn")
  public void setCampaign(String campaign) {
    this.campaign = campaign;
  }

  @PropertyName("pkg")
  public void setPackageNameAtUnlock(String packageNameAtUnlock) {
    this.packageNameAtUnlock = packageNameAtUnlock;
  }

  @PropertyName("at")
  public void setUnlockedAt(Long unlockedAt) {
    this.unlockedAt = unlockedAt;
  }

  @PropertyName("used")
  public void setUsedPromoCode(String usedPromoCode) {
    this.usedPromoCode = usedPromoCode;
  }

  @Exclude
  public String getSku() {
    return sku;
  }

  @Exclude
  public void setSku(String sku) {
    this.sku = sku;
  }

  /**
   * Changes this instance and returns it for chaining, so a mapped record can get its sku in one
   * expression.
   */
  @Exclude
  public UnlockRecord withSku(String sku) {
    this.setSku(sku);
    return this;
  }
}
