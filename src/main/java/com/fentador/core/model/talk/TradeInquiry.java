/*
 * Swaps ownership of two provinces between the sender and recipient held by Inquiry. isValid
 * compares references to check that the sender owns the source and the recipient owns the target,
 * and execute performs the swap without checking ownership itself. getText names both provinces,
 * while getText(confirm) appends them only to the rejection text.
 */
package com.fentador.core.model.talk;

import com.fentador.core.model.World;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.world.Province;
import com.elvovex.lib.text.translate.Translator;

/**
 * A trade inquiry.
 *
 */
public class TradeInquiry extends Inquiry {

  // properties
  
  /**
   * Source, sender's province.
   */
  private Province source;

  /**
   * Target, recipient's province.
   */
  private Province target;
  
  // constructors
  
  public TradeInquiry() {
  }
  
  // getter/setter

  public Province getSource() {
    return this.source;
  }

  public void setSource(Province source) {
    this.source = source;
  }

  public Province getTarget() {
    return this.target;
  }

  public void setTarget(Province target) {
    this.target = target;
  }

  // methods
  
  @Override
  public void execute(World world) {
    // swap owners
    Entity sourceOwner = source.getOwner();
    // Both owners are read before either setOwner call; assigning first would lose the source's
    // original owner.
    Entity targetOwner = target.getOwner();
    this.source.setOwner(targetOwner);
    this.target.setOwner(sourceOwner);
  }

  @Override
  public boolean isValid(World world) {
    // source must be owned by sender
    // target must be owned by recipient
    return ((this.source.getOwner() == this.sender) && (this.target.getOwner() == this.recipient));
  }


  @Override
  public String getText() {
    return Translator.getString(/*i18n*/ "text.TradeRequested[i18n]：请求交易") + ": " + source.getName() + " <-> " + target.getName();
  }

  @Override
  public String getText(boolean confirm) {
    return confirm ? Translator.getString(/*i18n*/ "text.TradeAccepted[i18n]：已接受交易") : (Translator.getString(/*i18n*/ "text.TradeRejected[i18n]：交易被拒绝") + ": " + source.getName() + " <-> " + target.getName());
  }

}
