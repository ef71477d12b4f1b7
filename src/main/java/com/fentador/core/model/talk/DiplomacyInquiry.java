/*
 * Applies an accepted diplomacy request between the sender and recipient held by Inquiry, writing
 * the matching relation and duration into both players' Diplomacy so the two sides mirror each
 * other. Alliance and peace store a duration of 0. Vassalization first turns each existing
 * overlord link of the recipient into a three-turn cease fire and messages each old overlord, then
 * installs the new link. Any other request becomes a cease fire. isValid accepts every request,
 * and both getText methods build display strings from the request's text.
 */
package com.fentador.core.model.talk;

import com.fentador.core.model.World;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.elvovex.lib.text.translate.Translator;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A diplomacy inquiry.
 * 外交查询
 *
 */
public class DiplomacyInquiry extends Inquiry {

  // ## LOGGER
  private static Logger logger = Logger.getLogger("com.fentador.core");

  // ## PROPERTIES
  
  private DiplomacyRequest request;
  
  public DiplomacyInquiry() {
  }

  // # GETTER/SETTER
  
  public DiplomacyRequest getRequest() {
    return this.request;
  }

  public void setRequest(DiplomacyRequest request) {
    this.request = request;
  }

  // # METHODS
  
  @Override
  public void execute(World world) {
    // apply diplomatic change
    if (request == DiplomacyRequest.ALLIANCE) {
      
      // ALLIANCE
      this.sender.getDiplomacy().putRelation(this.recipient, Relation.ALLIANCE);
      // The 0 is stored, not removed, since putDuration only drops the entry for -1.
      this.sender.getDiplomacy().putDuration(this.recipient, 0);
      this.recipient.getDiplomacy().putRelation(this.sender, Relation.ALLIANCE);
      this.recipient.getDiplomacy().putDuration(this.sender, 0);
      
    } else if (request == DiplomacyRequest.PEACE) {
      
      // PEACE
      this.sender.getDiplomacy().putRelation(this.recipient, Relation.AT_PEACE);
      this.sender.getDiplomacy().putDuration(this.recipient, 0);
      this.recipient.getDiplomacy().putRelation(this.sender, Relation.AT_PEACE);
      this.recipient.getDiplomacy().putDuration(this.sender, 0);
      
    } else if (request == DiplomacyRequest.VASSALIZATION) {
      
      // VASSALIZATION
      // sender becomes master - recipient becomes vassal
      
      // release the recipient from its previous masters and notify them
      EntityList recipientMasters = this.recipient.getDiplomacy().getEntitiesForRelation(Relation.VASSAL_MASTER);
      // Every current overlord of the recipient is released, so afterwards the sender is its only
      // overlord and getVassalLevel follows the new chain.
      for (int i = 0; i < recipientMasters.size(); i++) {
        Entity master = recipientMasters.get(i);
        
        // replace the old vassalization with a cease fire
        master.getDiplomacy().putRelation(this.recipient, Relation.CEASE_FIRE);
        // Both sides get the same 3-turn cease fire, keeping the old pair's entries symmetric.
        master.getDiplomacy().putDuration(this.recipient, 3);
        this.recipient.getDiplomacy().putRelation(master, Relation.CEASE_FIRE);
        this.recipient.getDiplomacy().putDuration(master, 3);
        
        // message
        Message message = new Message();
        // Sent in the recipient's name, so the message goes into the recipient's outgoing list and
        // the old overlord's incoming list, dated one turn before world.getTurn().
        message.setRecipient(master);
        message.setSender(this.recipient);
        message.setText(/*i18n*/ Translator.getString("text.NotYourVassalAnymore[i18n]：我已经改变效忠对象。我不再是你的附庸了。"));
        message.setTurn(world.getTurn() - 1);
        message.getSender().getNoticeList().addOutgoing(message);
        message.getRecipient().getNoticeList().addIncoming(message);
      }

      // establish the new vassal relation
      this.sender.getDiplomacy().putRelation(this.recipient, Relation.VASSAL_SLAVE);
      this.sender.getDiplomacy().putDuration(this.recipient, 0);
      // The recipient now lists the sender as VASSAL_MASTER, the relation getVassalLevel counts,
      // while the sender holds VASSAL_SLAVE toward the recipient.
      this.recipient.getDiplomacy().putRelation(this.sender, Relation.VASSAL_MASTER);
      this.recipient.getDiplomacy().putDuration(this.sender, 0);
      
    } else {
      
      // Each cease fire stores one turn more than its constant's number, e.g. CEASE_FIRE_10 stores
      // 11 and CEASE_FIRE_25 stores 26.
      int duration = 1;
      if (request == DiplomacyRequest.CEASE_FIRE_2) {
        duration = 3;
      } else if (request == DiplomacyRequest.CEASE_FIRE_3) {
        duration = 4;
      } else if (request == DiplomacyRequest.CEASE_FIRE_4) {
        duration = 5;
      } else if (request == DiplomacyRequest.CEASE_FIRE_5) {
        duration = 6;
      } else if (request == DiplomacyRequest.CEASE_FIRE_6) {
        duration = 7;
      } else if (request == DiplomacyRequest.CEASE_FIRE_7) {
        duration = 8;
      } else if (request == DiplomacyRequest.CEASE_FIRE_8) {
        duration = 9;
      } else if (request == DiplomacyRequest.CEASE_FIRE_10) {
        duration = 11;
      } else if (request == DiplomacyRequest.CEASE_FIRE_12) {
        duration = 13;
      } else if (request == DiplomacyRequest.CEASE_FIRE_15) {
        duration = 16;
      } else if (request == DiplomacyRequest.CEASE_FIRE_20) {
        duration = 21;
      } else if (request == DiplomacyRequest.CEASE_FIRE_25) {
        duration = 26;
      } else {
        // A request matching no branch, null included, is logged, and execution still continues
        // below as a cease fire with duration 1.
        logger.log(Level.SEVERE, "Request not implemented: " + this.request);
      }
      
      // CEASE FIRE (durations: 2-25)
      this.sender.getDiplomacy().putRelation(this.recipient, Relation.CEASE_FIRE);
      this.sender.getDiplomacy().putDuration(this.recipient, duration);
      this.recipient.getDiplomacy().putRelation(this.sender, Relation.CEASE_FIRE);
      this.recipient.getDiplomacy().putDuration(this.sender, duration);
    }
  }

  @Override
  public boolean isValid(World world) {
    // Every inquiry of this type is reported valid, whatever the state of the world.
    return true;
  }

  @Override
  public String getText() {
    // Needs a request set, since its text is read and passed through Translator after the fixed
    // prefix.
    return Translator.getString(/*i18n*/ "请求") + ": " + Translator.getString(request.getText());
  }

  @Override
  public String getText(boolean confirm) {
    // confirm picks the accepted or the rejected prefix; either way the translated request text
    // follows the colon.
    return (confirm ? Translator.getString(/*i18n*/ "text.RequestAccepted[i18n]：请求已接受") : Translator.getString(/*i18n*/ "请求被拒绝")) + ": " + Translator.getString(this.request.getText());
  }

}
