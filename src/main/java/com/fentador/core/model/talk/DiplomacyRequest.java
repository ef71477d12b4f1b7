package com.fentador.core.model.talk;

/**
 * A request directed from one player to another.
 * 从一个玩家指向另一个玩家的请求
 *
 */
public enum DiplomacyRequest {

  // --- diplomatic requests ---
  ALLIANCE("联盟" /* i18n */),
  PEACE("和平" /* i18n */),
  VASSALIZATION("要求附属" /* i18n */),

  // --- cease fire requests ---
  CEASE_FIRE_2("2回合停火" /* i18n */),
  CEASE_FIRE_3("3回合停火" /* i18n */),
  CEASE_FIRE_4("4回合停火" /* i18n */),
  CEASE_FIRE_5("5回合停火" /* i18n */),
  CEASE_FIRE_6("6回合停火" /* i18n */),
  CEASE_FIRE_7("7回合停火" /* i18n */),
  CEASE_FIRE_8("8回合停火" /* i18n */),
  CEASE_FIRE_10("10回合停火" /* i18n */),
  CEASE_FIRE_12("12回合停火" /* i18n */),
  CEASE_FIRE_15("15回合停火" /* i18n */),
  CEASE_FIRE_20("20回合停火" /* i18n */),
  CEASE_FIRE_25("25回合停火" /* i18n */);

  private String text;

  /**
   * The text doubles as the translation key and as toString output.
   */
  private DiplomacyRequest(String text) {
    this.text = text;
  }

  public String getText() {
    return this.text;
  }

  public String toString() {
    return this.text;
  }

}
