/*
 * Enumerates the seven diplomatic states one player can hold toward another, each carrying an
 * English name, a label for translation, an int colour and three flags, all read through plain
 * getters.
 */
package com.fentador.core.model.player;

import java.io.Serializable;

public enum Relation implements Serializable {

  /**
   * Only NEUTRAL and AT_WAR are attackable and informal; CEASE_FIRE is the one formal relation
   * that is not cancelable.
   */
  NEUTRAL("Neutral", /*i18n*/ "label.Neutral[i18n]：中性", 0xFFF8F8F8, false, false, true),
  ALLIANCE("Alliance", /*i18n*/ "联盟", 0xFF00FF00, true, true, false),
  AT_WAR("At War", /*i18n*/ "label.AtWar[i18n]：战争中", 0xFFFF0000, false, false, true),
  AT_PEACE("Peace Treaty", /*i18n*/ "和平条约", 0xFF00AEEF, true, true, false),
  CEASE_FIRE("Cease Fire", /*i18n*/ "停火", 0xFFF8F8F8, true, false, false),
  /**
   * An entity stores VASSAL_MASTER toward its overlord and VASSAL_SLAVE toward its vassal;
   * Diplomacy.getVassalLevel counts the former.
   */
  VASSAL_MASTER("Overlord", /*i18n*/ "霸主", 0xFF00AEEF, true, true, false),
  VASSAL_SLAVE("Vassal", /*i18n*/ "附庸", 0xFF00AEEF, true, true, false);

  private final String name;
  private final String i18n;
  private final int color;
  private boolean formal;
  private boolean cancelable;
  private boolean attackable;
  
  private Relation(String name, String i18n, int color, boolean formal, boolean cancelable, boolean attackable) {
    this.name = name;
    this.i18n = i18n;
    this.color = color;
    this.formal = formal;
    this.cancelable = cancelable;
    this.attackable = attackable;
  }

  public String getName() {
    return this.name;
  }

  public String geti18n() {
    return this.i18n;
  }

  public int getColor() {
    return this.color;
  }

  public boolean isFormal() {
    return this.formal;
  }

  public boolean isCancelable() {
    return this.cancelable;
  }

  public boolean isAttackable() {
    return this.attackable;
  }

}
