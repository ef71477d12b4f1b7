/*
 * Holds one player's state (finances, morale and rates, diplomacy, notices, status and rating
 * changes), mostly behind plain accessors, with some setters clamping or replacing their input
 * instead of storing it. Identity rests on the name alone: equals, hashCode and compareTo all
 * compare names, so Diplomacy's TreeMaps key entities by name. The name must therefore be set
 * before an entity is stored or compared. getTitle reads the vassal level from the diplomacy, so
 * it needs a diplomacy set first.
 */
package com.fentador.core.model.player;

import com.fentador.core.model.talk.NoticeList;
import com.fentador.core.model.world.Province;
import com.elvovex.lib.base.type.Gender;
import com.elvovex.lib.role.user.model.Account;

import java.io.Serializable;

/**
 * An entity represents a player in the game.
 * 代表游戏中的一个玩家。
 */
public class Entity implements Comparable, Serializable {

  private Account account;

  /**
   * Must be non-null before equals, hashCode or compareTo runs, since each dereferences it;
   * renaming an entity already used as a map key breaks lookups.
   */
  private String name;
  private int color; // 颜色
  private Team team;
  private long money;
  private int moves;
  private Diplomacy diplomacy;
  private NoticeList noticeList; // 消息列表
  
  private Province rulerPosition; // entity's ruler province

  /**
   * The entity's reputation / morale / citizen state
   * 声誉、士气、国民士气
   */
  private int morale;

  private int taxRate; // 税率
  private int spendingEconomy; // 经济开支
  private int spendingMilitary; // 军事开支

  // status
  private int deathTurn; // turn the player died

  // rating changes
  private double ratingOverallChange;
  private double ratingSeasonChange;
  
  // # GETTER/SETTER

  public Account getAccount() {
    return this.account;
  }

  public void setAccount(Account account) {
    this.account = account;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The title follows the vassal level from the diplomacy: 0 (no overlord) selects the first
   * string pair, 1 (an overlord with none above it) the second, and any other value the third;
   * gender only picks between the female string and the other one.
   */
  public String getTitle(Gender gender) {
    // greatest title
    String title;
    int vassalLevel = this.diplomacy.getVassalLevel();
    switch (vassalLevel) {
    case 0:
      /*i18n*/ title = (gender == Gender.FEMALE)? "皇后" : "国王";
      break;
    case 1:
      /*i18n*/ title = (gender == Gender.FEMALE)? "label.Duchess[i18n]：公爵夫人" :  "label.Duke[i18n]: 杜克";
      break;
    default:
      /*i18n*/ title = (gender == Gender.FEMALE)? "label.Countess[i18n]: 伯爵夫人" : "label.Count[i18n]：计数";
      break;
    }

   return title;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public Team getTeam() {
    return team;
  }

  public void setTeam(Team team) {
    this.team = team;
  }

  public long getMoney() {
    return money;
  }
  
  public void setMoney(long money) {
    // Debt floor with no upper bound: -2500000 is stored as -1000000, while -999999 is kept as
    // given.
    if (money < -1000000) {
      this.money = -1000000;
    } else {
      this.money = money;
    }
  }
  
  public int getMoves() {
    return moves;
  }

  public void setMoves(int moves) {
    this.moves = moves;
  }
  
  public Diplomacy getDiplomacy() {
    return diplomacy;
  }

  public void setDiplomacy(Diplomacy diplomacy) {
    this.diplomacy = diplomacy;
  }
  
  public NoticeList getNoticeList() {
    return noticeList;
  }

  public void setNoticeList(NoticeList noticeList) {
    this.noticeList = noticeList;
  }

  public Province getRulerPosition() {
    return rulerPosition;
  }

  public void setRulerPosition(Province rulerPosition) {
    this.rulerPosition = rulerPosition;
  }

  // # MORALE, RATING, TAX/SPENDING

  public int getMorale() {
    return this.morale;
  }

  /**
   * 玩家的声望
   * @param morale
   */
  public void setMorale(int morale) {
    // sanity check
    if (morale < 0) {
      // Morale stays within 0..100: -5 stores 0 and 140 stores 100.
      this.morale = 0;
    } else if (morale > 100) {
      this.morale = 100;
    } else {
      this.morale = morale;
    }
  }

  public int getTaxRate() {
    return this.taxRate;
  }

  public void setTaxRate(int taxRate) {
    // Values above 100 are replaced by 10 rather than clamped, so 150 stores 10; negatives are
    // kept.
    this.taxRate = (taxRate > 100) ? 10 : taxRate;
  }

  public int getSpendingEconomy() {
    return this.spendingEconomy;
  }

  public void setSpendingEconomy(int spendingEconomy) {
    // Values above 100 fall back to 80; the military setter below does the same.
    this.spendingEconomy = (spendingEconomy > 100) ? 80 : spendingEconomy;
  }

  public int getSpendingMilitary() {
    return this.spendingMilitary;
  }

  public void setSpendingMilitary(int spendingMilitary) {
    this.spendingMilitary = (spendingMilitary > 100) ? 80 : spendingMilitary;
  }

  // # STATUS

  public boolean isAlive() {
    // Zero means alive, so any nonzero death turn marks the entity dead.
    return deathTurn == 0;
  }

  public int getDeathTurn() {
    return deathTurn;
  }

  public void setDeathTurn(int deathTurn) {
    this.deathTurn = deathTurn;
  }
  
  // # RATING

  public double getRatingOverallChange() {
    return ratingOverallChange;
  }

  public void setRatingOverallChange(double ratingChange) {
    this.ratingOverallChange = ratingChange;
  }

  public double getRatingSeasonChange() {
    return ratingSeasonChange;
  }

  public void setRatingSeasonChange(double ratingChange) {
    this.ratingSeasonChange = ratingChange;
  }

  // # SERIALIZABLE

  @Override
  public String toString() {
    return getName();
  }

  public int hashCode() {
    // Uses the name only, matching equals.
    return this.name.hashCode();
  }
  
  public int compareTo(Object object) {
    // Orders by name alone, the ordering Diplomacy's TreeMaps use; a non-Entity argument throws
    // ClassCastException.
    Entity otherEntity = (Entity)object;
    return this.name.compareTo(otherEntity.getName());
  }

  public boolean equals(Object object) {
    if (object != null && object instanceof Entity) {
      Entity otherEntity = (Entity)object;
      // Two entities with the same name are equal whatever their other fields hold.
      return this.name.equals(otherEntity.getName());
    } else {
      return false;
    }
  }

}
