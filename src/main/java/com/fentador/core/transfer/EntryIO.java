/*
 * Converts an ActionList to and from the same versioned framing ChangeIO uses for events. The
 * stream holds an int version that must be 1, a bool telling null from present, and an int count.
 * Each action then follows as a one-byte tag, its fields, and two trailing ints for entity and
 * sequence. The sixteen tags 0x00 to 0x0F and their field orders match ChangeIO's, but every
 * action written must be an EntityAction, so every record ends with the entity and sequence pair.
 * Enum fields are sent as ordinals and bounds-checked by readValue when read back.
 */
package com.fentador.core.transfer;

import com.fentador.core.model.action.Action;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.action.AdjustAction;
import com.fentador.core.model.action.BuildAction;
import com.fentador.core.model.action.CancelAction;
import com.fentador.core.model.action.DestroyAction;
import com.fentador.core.model.action.DiplomacyAction;
import com.fentador.core.model.action.DisbandAction;
import com.fentador.core.model.action.EntityAction;
import com.fentador.core.model.action.EspionageAction;
import com.fentador.core.model.action.GatherAction;
import com.fentador.core.model.action.InquiryAction;
import com.fentador.core.model.action.MessageAction;
import com.fentador.core.model.action.MoveAction;
import com.fentador.core.model.action.PurchaseAction;
import com.fentador.core.model.action.RecruitAction;
import com.fentador.core.model.action.SabotageAction;
import com.fentador.core.model.action.SupportAction;
import com.fentador.core.model.action.TradeAction;
import com.fentador.core.model.talk.DiplomacyRequest;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Espionage;
import com.fentador.core.model.world.Sabotage;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;

import java.io.IOException;

public final class EntryIO {	
	
	private EntryIO() {
		// not allowed instantiation
	}

	/**
	 * Decodes an enum stored by ordinal(), so values must be in declaration order, which
	 * Enum.values() gives. An index such as 5 against a four-element array throws IOException
	 * rather than failing on the array access.
	 */
	private static <T> T readValue(Input input, T[] values) throws IOException {
		int ordinal = input.readInt();
		if (ordinal < 0 || ordinal >= values.length){
			throw new IOException("Illegal ordinal encountered: " + ordinal);
		}
		return values[ordinal];
	}
	
	
	/**
	 * Mirrors write field for field. A null return means the writer had no list, while a present
	 * list with count 0 returns an empty ActionList.
	 */
	public static ActionList read(Input input) throws IOException {
		// read version
		final int version = input.readInt();
		// Rejects anything but version 1, the only constant write emits.
		if (version != 1){
			throw new IOException("Illegal version encountered.");
		}
		
		// read actions (if any)
		if (input.readBool()){
			ActionList actions = new ActionList();
			// A count of zero or below skips the loop and returns an empty list.
			int count = input.readInt();
			for (int i = 0; i < count; i++){
				// read type
				byte type = input.readByte();
				
				// read action
				Action action = null;
				// Tag constants are compared against a signed byte; the ones handled here all lie
				// in 0x00 to 0x0F, and any other byte reaches the default.
				switch (type){
					case 0x00:
						AdjustAction adjust = new AdjustAction();
						adjust.setTaxRate(input.readInt());
						adjust.setSpendingEconomy(input.readInt());
						adjust.setSpendingMilitary(input.readInt());
						action = adjust;
						break;
					case 0x01:
						MoveAction move = new MoveAction();
						move.setSource(input.readInt());
						move.setTarget(input.readInt());
						// The ruler flag is a single bool between the target and military ints,
						// matching write's writeBool position.
						move.setRuler(input.readBool());
						move.setMilitary(input.readInt());
						action = move;
						break;
					case 0x02:
						BuildAction build = new BuildAction();
						build.setProvince(input.readInt());
						build.setBuilding(readValue(input, Building.values()));
						action = build;
						break;
					case 0x03:
						DestroyAction destroy = new DestroyAction();
						destroy.setProvince(input.readInt());
						destroy.setBuilding(readValue(input, Building.values()));
						action = destroy;
						break;
					case 0x04:
						RecruitAction recruit = new RecruitAction();
						recruit.setProvince(input.readInt());
						recruit.setMilitary(input.readInt());
						action = recruit;
						break;
					case 0x05:
						DisbandAction disband = new DisbandAction();
						disband.setProvince(input.readInt());
						disband.setMilitary(input.readInt());
						action = disband;
						break;
					case 0x06:
						DiplomacyAction diplomacy = new DiplomacyAction();
						diplomacy.setRecipient(input.readInt());
						diplomacy.setRequest(readValue(input, DiplomacyRequest.values()));
						action = diplomacy;
						break;
					case 0x07:
						CancelAction cancel = new CancelAction();
						cancel.setRecipient(input.readInt());
						action = cancel;
						break;
					case 0x08:
						TradeAction trade = new TradeAction();
						trade.setRecipient(input.readInt());
						trade.setSource(input.readInt());
						trade.setTarget(input.readInt());
						action = trade;
						break;
					case 0x09:
						InquiryAction inquiry = new InquiryAction();
						inquiry.setInquiry(input.readInt());
						inquiry.setConfirm(input.readBool());
						action = inquiry;
						break;
					case 0x0A:
						MessageAction message = new MessageAction();
						message.setRecipient(input.readInt());
						message.setText(input.readString());
						action = message;
						break;
					case 0x0B:
						SupportAction support = new SupportAction();
						support.setRecipient(input.readInt());
						// Money is a long for support and gather, matching write's writeLong
						// calls.
						support.setMoney(input.readLong());
						action = support;
						break;
					case 0x0C:
						EspionageAction espionage = new EspionageAction();
						espionage.setObjective(input.readInt());
						espionage.setEspionage(readValue(input, Espionage.values()));
						action = espionage;
						break;
					case 0x0D:
						SabotageAction sabotage = new SabotageAction();
						sabotage.setObjective(input.readInt());
						sabotage.setSabotage(readValue(input, Sabotage.values()));
						action = sabotage;
						break;
					case 0x0E:
						GatherAction gather = new GatherAction();
						gather.setProvince(input.readInt());
						gather.setMoney(input.readLong());
						action = gather;
						break;
					case 0x0F:
						PurchaseAction purchase = new PurchaseAction();
						purchase.setProvince(input.readInt());
						action = purchase;
						break;
					default:
						// An unknown tag abandons the whole list, and nothing read so far in this
						// call is returned.
						throw new IOException("Action not implemented: " + type);
				}
				
				// read state
				if (action instanceof EntityAction){
					EntityAction ac = (EntityAction)action;
					ac.setEntity(input.readInt());
					ac.setSequence(input.readInt());
				}
				
				// add action
				actions.add(action);
			}
			
			return actions;
		} else {
			// A false flag means write was given null, and no count or actions follow it.
			return null;
		}
	}


	/**
	 * Unlike ChangeIO, there is no branch for non-entity records. An action that is not an
	 * EntityAction is rejected before its tag is written, but only after the header and any
	 * earlier actions have already been passed to output.
	 */
	public static void write(Output output, ActionList actions) throws IOException {
		// write version
		output.writeInt(1);
		
		// write if actions are present
		if (actions != null){
			// write actions
			output.writeBool(true);
			
			// write number of actions
			int count = actions.size();
			output.writeInt(count);
			
			// write each action
			for (int i = 0; i < count; i++){
				Action action = actions.get(i);
				// This check ensures that every action that gets a tag can also be given the
				// entity and sequence trailer below.
				if (!(action instanceof EntityAction)){
					throw new IOException("Action not implemented: " + action);
				}
				EntityAction ac = (EntityAction)action;				

				// write type
				if (ac instanceof AdjustAction){
					output.writeByte((byte)0x00);
					
					// write data
					AdjustAction adjust = (AdjustAction)ac;
					output.writeInt(adjust.getTaxRate());
					output.writeInt(adjust.getSpendingEconomy());
					output.writeInt(adjust.getSpendingMilitary());
				} else if (ac instanceof MoveAction){
					output.writeByte((byte)0x01);
					
					// write data
					MoveAction move = (MoveAction)ac;
					output.writeInt(move.getSource());
					output.writeInt(move.getTarget());
					output.writeBool(move.isRuler());
					output.writeInt(move.getMilitary());
				} else if (ac instanceof BuildAction){
					output.writeByte((byte)0x02);
					
					// write data
					BuildAction build = (BuildAction)ac;
					output.writeInt(build.getProvince());
					// ordinal() is invoked directly, so the building must be set; the same applies
					// to the diplomacy request, espionage and sabotage fields.
					output.writeInt(build.getBuilding().ordinal());
				} else if (ac instanceof DestroyAction){
					output.writeByte((byte)0x03);
					
					// write data
					DestroyAction destroy = (DestroyAction)ac;
					output.writeInt(destroy.getProvince());
					output.writeInt(destroy.getBuilding().ordinal());
				} else if (ac instanceof RecruitAction){
					output.writeByte((byte)0x04);
					
					// write data
					RecruitAction recruit = (RecruitAction)ac;
					output.writeInt(recruit.getProvince());
					output.writeInt(recruit.getMilitary());
				} else if (ac instanceof DisbandAction){
					output.writeByte((byte)0x05);
					
					// write data
					DisbandAction disband = (DisbandAction)ac;
					output.writeInt(disband.getProvince());
					output.writeInt(disband.getMilitary());
				} else if (ac instanceof DiplomacyAction){
					output.writeByte((byte)0x06);
					
					// write data
					DiplomacyAction diplomacy = (DiplomacyAction)ac;
					output.writeInt(diplomacy.getRecipient());
					output.writeInt(diplomacy.getRequest().ordinal());
				} else if (ac instanceof CancelAction){
					output.writeByte((byte)0x07);
					
					// write data
					CancelAction cancel = (CancelAction)ac;
					output.writeInt(cancel.getRecipient());
				} else if (ac instanceof TradeAction){
					output.writeByte((byte)0x08);
					
					// write data
					TradeAction trade = (TradeAction)ac;
					output.writeInt(trade.getRecipient());
					output.writeInt(trade.getSource());
					output.writeInt(trade.getTarget());
				} else if (ac instanceof InquiryAction){
					output.writeByte((byte)0x09);
					
					// write data
					InquiryAction inquiry = (InquiryAction)ac;
					output.writeInt(inquiry.getInquiry());
					output.writeBool(inquiry.isConfirm());
				} else if (ac instanceof MessageAction){
					output.writeByte((byte)0x0A);
					
					// write data
					MessageAction message = (MessageAction)ac;
					output.writeInt(message.getRecipient());
					output.writeString(message.getText());
				} else if (ac instanceof SupportAction){
					output.writeByte((byte)0x0B);
					
					// write data
					SupportAction support = (SupportAction)ac;
					output.writeInt(support.getRecipient());
					output.writeLong(support.getMoney());
				} else if (ac instanceof EspionageAction){
					output.writeByte((byte)0x0C);
					
					// write data
					EspionageAction espionage = (EspionageAction)ac;
					output.writeInt(espionage.getObjective());
					output.writeInt(espionage.getEspionage().ordinal());
				} else if (ac instanceof SabotageAction){
					output.writeByte((byte)0x0D);
					
					// write data
					SabotageAction sabotage = (SabotageAction)ac;
					output.writeInt(sabotage.getObjective());
					output.writeInt(sabotage.getSabotage().ordinal());
				} else if (ac instanceof GatherAction){
					output.writeByte((byte)0x0E);
					
					// write data
					GatherAction gather = (GatherAction)ac;
					output.writeInt(gather.getProvince());
					output.writeLong(gather.getMoney());
				} else if (ac instanceof PurchaseAction){
					output.writeByte((byte)0x0F);
					
					// write data
					PurchaseAction purchase = (PurchaseAction)ac;
					output.writeInt(purchase.getProvince());
				} else {
					// Reached by an EntityAction whose class none of the sixteen branches names.
					throw new IOException("Action not implemented: " + action);
				}
				
				// write data
				output.writeInt(ac.getEntity());
				output.writeInt(ac.getSequence());
			}
		} else {
			// no actions
			output.writeBool(false);
		}		
	}
	
}
