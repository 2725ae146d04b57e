/*
 * Records one change of a numeric value, along with its previous value, the time it was received,
 * an id and whether the user was notified, each stored under a short key.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import com.google.firebase.database.PropertyName;

/**
 * No constructor is declared, so the class gets the implicit no-argument one that the mapper needs
 * to build it.
 */
public class ValueChange {

  public static final String VALUE_KEY = "val";
  public static final String OLD_VALUE_KEY = "oldVal";
  public static final String RECEIVED_AT_KEY = "at";
  public static final String NOTIFIED_USER_KEY = "noti";
  public static final String ID_KEY = "id";
  /**
   * All fields are boxed and start null, so a key missing from the snapshot stays null rather than
   * becoming zero or false.
   */
  @PropertyName(ID_KEY)
  private String id;
  @PropertyName(VALUE_KEY)
  private Long value;
  @PropertyName(OLD_VALUE_KEY)
  private Long oldValue;
  @PropertyName(RECEIVED_AT_KEY)
  private Long receivedAt;
  @PropertyName(NOTIFIED_USER_KEY)
  private Boolean notifiedUser;

  /**
   * Each key sits on the field, the getter and the setter alike, so the mapper uses the same child
   * name whichever member it resolves.
   */
  @PropertyName(ID_KEY)
  public String getId() {
    return id;
  }

  @PropertyName(NOTIFIED_USER_KEY)
  public Boolean getNotifiedUser() {
    return notifiedUser;
  }

  @PropertyName(OLD_VALUE_KEY)
  public Long getOldValue() {
    return oldValue;
  }

  @PropertyName(RECEIVED_AT_KEY)
  public Long getReceivedAt() {
    return receivedAt;
  }

  @PropertyName(VALUE_KEY)
  public Long getValue() {
    return value;
  }

  @PropertyName(ID_KEY)
  public void setId(String id) {
    this.id = id;
  }

  @PropertyName(NOTIFIED_USER_KEY)
  public void setNotifiedUser(Boolean notifiedUser) {
    this.notifiedUser = notifiedUser;
  }

  @PropertyName(OLD_VALUE_KEY)
  public void setOldValue(Long oldValue) {
    this.oldValue = oldValue;
  }

  @PropertyName(RECEIVED_AT_KEY)
  public void setReceivedAt(Long receivedAt) {
    this.receivedAt = receivedAt;
  }

  @PropertyName(VALUE_KEY)
  public void setValue(Long value) {
    this.value = value;
  }

}
