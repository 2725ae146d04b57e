/*
 * Maps one partner record in the realtime database to four nullable fields, each stored under the
 * short key held in its constant. The same key sits on the field, the getter and the setter, so
 * the mapper reads and writes the same child name whichever member it inspects.
 */
package com.valrato.water.alarm.data.realtimedatabase.entities;

import com.google.firebase.database.PropertyName;

public class PartnerEntry {

  public static final String PARTNER_KEY = "partnr";
  public static final String ENTRY_ID_KEY = "id";
  public static final String SEND_STATE_KEY = "sndStat";
  public static final String SEND_STATE_UPDATED_AT_KEY = "sndStatAt";
  @PropertyName(PARTNER_KEY)
  private String partner = null;
  @PropertyName(ENTRY_ID_KEY)
  private String entryId = null;
  @PropertyName(SEND_STATE_KEY)
  private Integer sendState = null;
  @PropertyName(SEND_STATE_UPDATED_AT_KEY)
  private Long sendStateUpdatedAt = null;

  /**
   * The mapper uses this constructor and then fills each field through the annotated setters; keys
   * missing from the snapshot leave their fields null.
   */
  public PartnerEntry() {
  }

  /**
   * Sets only the partner; the entry id and both send-state fields stay null until they are set.
   */
  public PartnerEntry(String partner) {
    this.partner = partner;
  }

  @PropertyName(ENTRY_ID_KEY)
  public String getEntryId() {
    return entryId;
  }

  @PropertyName(PARTNER_KEY)
  public String getPartner() {
    return partner;
  }

  @PropertyName(SEND_STATE_KEY)
  public Integer getSendState() {
    return sendState;
  }

  @PropertyName(SEND_STATE_UPDATED_AT_KEY)
  public Long getSendStateUpdatedAt() {
    return sendStateUpdatedAt;
  }

  @PropertyName(ENTRY_ID_KEY)
  public void setEntryId(String entryId) {
    this.entryId = entryId;
  }

  @PropertyName(PARTNER_KEY)
  public void setPartner(String partner) {
    this.partner = partner;
  }

  @PropertyName(SEND_STATE_KEY)
  public void setSendState(Integer sendState) {
    this.sendState = sendState;
  }

  @PropertyName(SEND_STATE_UPDATED_AT_KEY)
  public void setSendStateUpdatedAt(Long sendStateUpdatedAt) {
    this.sendStateUpdatedAt = sendStateUpdatedAt;
  }
}
