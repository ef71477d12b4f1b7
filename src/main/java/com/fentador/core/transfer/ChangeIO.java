/*
 * Converts an EventList to and from a versioned binary stream, and write produces exactly the
 * layout that read consumes. The stream holds an int version that must be 1, then a bool that
 * tells a null list from a present one, then an int count. Each event follows as a one-byte type
 * tag, then that type's fields in a fixed order, and for entity events a trailing entity int. Enum
 * fields travel as ordinals and are decoded through the shared readValue bounds check. Both
 * directions throw IOException for a type they do not know, so a new event kind needs a matching
 * tag in both methods.
 */
package com.fentador.core.transfer;

import com.fentador.core.model.event.AdjustEvent;
import com.fentador.core.model.event.AnnounceEvent;
import com.fentador.core.model.event.BuildEvent;
import com.fentador.core.model.event.CancelEvent;
import com.fentador.core.model.event.DestroyEvent;
import com.fentador.core.model.event.DiplomacyEvent;
import com.fentador.core.model.event.DisbandEvent;
import com.fentador.core.model.event.EconomyEvent;
import com.fentador.core.model.event.EntityEvent;
import com.fentador.core.model.event.EspionageEvent;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.event.GatherEvent;
import com.fentador.core.model.event.IncomeEvent;
import com.fentador.core.model.event.InquiryEvent;
import com.fentador.core.model.event.MessageEvent;
import com.fentador.core.model.event.MoveEvent;
import com.fentador.core.model.event.PlagueEvent;
import com.fentador.core.model.event.PurchaseEvent;
import com.fentador.core.model.event.RecruitEvent;
import com.fentador.core.model.event.RulerEvent;
import com.fentador.core.model.event.SabotageEvent;
import com.fentador.core.model.event.SupportEvent;
import com.fentador.core.model.event.TradeEvent;
import com.fentador.core.model.event.UpdateEvent;
import com.fentador.core.model.talk.DiplomacyRequest;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Espionage;
import com.fentador.core.model.world.Sabotage;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;

import java.io.IOException;

/**
 * Keeps no fields, so each call depends only on the stream and list passed to it.
 */
public final class ChangeIO {
	
	private ChangeIO() {
		// not allowed instantiation
	}

	/**
	 * Maps an int from the stream to the constant at that index of values. This is the same order
	 * that ordinal() uses on write, so reordering or inserting enum constants changes what
	 * existing data decodes to. With three values, 0 to 2 are accepted, while 3 or -1 throw
	 * IOException instead of failing on the array access.
	 */
	private static <T> T readValue(Input input, T[] values) throws IOException {
		int ordinal = input.readInt();
		if (ordinal < 0 || ordinal >= values.length){
			throw new IOException("Illegal ordinal encountered: " + ordinal);
		}
		return values[ordinal];
	}

	/**
	 * Returns null when the presence flag is false, and a list, possibly empty, when it is true,
	 * so both null and empty survive a round trip through write. Fields are consumed in exactly
	 * the order write emits them; if one read is out of place, every later read is shifted.
	 */
	public static EventList read(Input input) throws IOException {
		// read version
		final int version = input.readInt();
		// Only version 1 is accepted, which is the only constant write emits.
		if (version != 1){
			throw new IOException("Illegal version encountered.");
		}
		
		// read events (if any)
		if (input.readBool()){
			EventList events = new EventList();
			// A count of zero or below skips the loop and yields an empty list.
			int count = input.readInt();
			for (int i = 0; i < count; i++){
				// read type
				byte type = input.readByte();
				
				// read event
				Event event = null;
				// The switch runs on a signed byte, so every tag constant must lie within 0x00 to
				// 0x7F to compile. Tags 0x00 to 0x0F use the same values and field orders as the
				// action tags in EntryIO.
				switch (type){
					case 0x00:
						AdjustEvent adjust = new AdjustEvent();
						// Field order here is tax rate, economy spending, then military spending,
						// and must match write's three writeInt calls.
						adjust.setTaxRate(input.readInt());
						adjust.setSpendingEconomy(input.readInt());
						adjust.setSpendingMilitary(input.readInt());
						event = adjust;
						break;
					case 0x01:
						MoveEvent move = new MoveEvent();
						// The ruler flag sits between the target and military ints, so it is read
						// with readBool at that exact position.
						move.setSource(input.readInt());
						move.setTarget(input.readInt());
						move.setRuler(input.readBool());
						move.setMilitary(input.readInt());
						event = move;
						break;
					case 0x02:
						BuildEvent build = new BuildEvent();
						build.setProvince(input.readInt());
						// The building arrives as an int ordinal and is range-checked by readValue
						// against the enum's length.
						build.setBuilding(readValue(input, Building.values()));
						event = build;
						break;
					case 0x03:
						DestroyEvent destroy = new DestroyEvent();
						destroy.setProvince(input.readInt());
						destroy.setBuilding(readValue(input, Building.values()));
						event = destroy;
						break;
					case 0x04:
						RecruitEvent recruit = new RecruitEvent();
						recruit.setProvince(input.readInt());
						recruit.setMilitary(input.readInt());
						event = recruit;
						break;
					case 0x05:
						DisbandEvent disband = new DisbandEvent();
						disband.setProvince(input.readInt());
						disband.setMilitary(input.readInt());
						event = disband;
						break;
					case 0x06:
						DiplomacyEvent diplomacy = new DiplomacyEvent();
						diplomacy.setRecipient(input.readInt());
						diplomacy.setRequest(readValue(input, DiplomacyRequest.values()));
						event = diplomacy;
						break;
					case 0x07:
						CancelEvent cancel = new CancelEvent();
						cancel.setRecipient(input.readInt());
						event = cancel;
						break;
					case 0x08:
						TradeEvent trade = new TradeEvent();
						trade.setRecipient(input.readInt());
						trade.setSource(input.readInt());
						trade.setTarget(input.readInt());
						event = trade;
						break;
					case 0x09:
						InquiryEvent inquiry = new InquiryEvent();
						inquiry.setInquiry(input.readInt());
						inquiry.setConfirm(input.readBool());
						event = inquiry;
						break;
					case 0x0A:
						MessageEvent message = new MessageEvent();
						message.setRecipient(input.readInt());
						message.setText(input.readString());
						event = message;
						break;
					case 0x0B:
						SupportEvent support = new SupportEvent();
						support.setRecipient(input.readInt());
						// Money fields use readLong, matching the writeLong calls for support and
						// gather in write.
						support.setMoney(input.readLong());
						event = support;
						break;
					case 0x0C:
						EspionageEvent espionage = new EspionageEvent();
						espionage.setObjective(input.readInt());
						espionage.setEspionage(readValue(input, Espionage.values()));
						event = espionage;
						break;
					case 0x0D:
						SabotageEvent sabotage = new SabotageEvent();
						sabotage.setObjective(input.readInt());
						sabotage.setSabotage(readValue(input, Sabotage.values()));
						event = sabotage;
						break;
					case 0x0E:
						GatherEvent gather = new GatherEvent();
						gather.setProvince(input.readInt());
						gather.setMoney(input.readLong());
						event = gather;
						break;
					case 0x0F:
						PurchaseEvent purchase = new PurchaseEvent();
						purchase.setProvince(input.readInt());
						event = purchase;
						break;
					// Update and income events carry no fields of their own, and write emits only
					// the tag for them.
					case 0x20:
						UpdateEvent update = new UpdateEvent();
						event = update;
						break;
					case 0x21:
						IncomeEvent income = new IncomeEvent();
						event = income;
						break;
					case 0x22:
						// The ruler event's entity is read here as the first of its own fields, in
						// the position write puts it, and not through the trailing entity read
						// below.
						RulerEvent ruler = new RulerEvent();
						ruler.setEntity(input.readInt());
						ruler.setActor(input.readInt());
						ruler.setReAssigned(input.readInt());
						event = ruler;
						break;
					case 0x40:
						AnnounceEvent announce = new AnnounceEvent();
						announce.setText(input.readString());
						event = announce;
						break;
					case 0x41:
						PlagueEvent plague = new PlagueEvent();
						// The plague effect is the only float in the format, read with readFloat
						// to match writeFloat.
						plague.setEffect(input.readFloat());
						event = plague;
						break;
					case 0x42:
						EconomyEvent economy = new EconomyEvent();
						economy.setAdjustment(input.readLong());
						event = economy;
						break;
					default:
						// An unknown tag aborts the whole read, and the events decoded so far in
						// this call are dropped along with the local list.
						throw new IOException("Event not implemented: " + type);
				}
				
				// read state
				if (event instanceof EntityEvent){
					EntityEvent ev = (EntityEvent)event;
					ev.setEntity(input.readInt());
				}
				
				// add event
				events.add(event);
			}
			
			return events;
		} else {
			// A false flag means write was given null, and no count or events follow it.
			return null;
		}
	}


	/**
	 * Emits version, presence flag and count, then each event. Entity events are dispatched in the
	 * inner chain and followed by their entity int, while the remaining kinds go through the outer
	 * chain and write no trailing entity. If an event's class matches no branch, IOException is
	 * thrown after the header and any earlier events have already been passed to output.
	 */
	public static void write(Output output, EventList events) throws IOException {
		// write version
		output.writeInt(1);
		
		// write if events are present
		if (events != null){
			// write events
			output.writeBool(true);
			
			// write number of events
			int count = events.size();
			output.writeInt(count);
			
			// write each event
			for (int i = 0; i < count; i++){
				Event event = events.get(i);
				// Branches are tried in order, so the first instanceof match decides the tag. An
				// EntityEvent whose class is none of the sixteen listed kinds reaches the inner
				// else and throws before any tag is written for it.
				if (event instanceof EntityEvent){
					EntityEvent ev = (EntityEvent)event;
	
					// write type
					if (ev instanceof AdjustEvent){
						output.writeByte((byte)0x00);
						
						// write data
						AdjustEvent adjust = (AdjustEvent)ev;
						output.writeInt(adjust.getTaxRate());
						output.writeInt(adjust.getSpendingEconomy());
						output.writeInt(adjust.getSpendingMilitary());
					} else if (ev instanceof MoveEvent){
						output.writeByte((byte)0x01);
						
						// write data
						MoveEvent move = (MoveEvent)ev;
						output.writeInt(move.getSource());
						output.writeInt(move.getTarget());
						output.writeBool(move.isRuler());
						output.writeInt(move.getMilitary());
					} else if (ev instanceof BuildEvent){
						output.writeByte((byte)0x02);
						
						// write data
						BuildEvent build = (BuildEvent)ev;
						output.writeInt(build.getProvince());
						// ordinal() is called directly on the building, so it must be set; the
						// same holds for the request, espionage and sabotage fields below.
						output.writeInt(build.getBuilding().ordinal());
					} else if (ev instanceof DestroyEvent){
						output.writeByte((byte)0x03);
						
						// write data
						DestroyEvent destroy = (DestroyEvent)ev;
						output.writeInt(destroy.getProvince());
						output.writeInt(destroy.getBuilding().ordinal());
					} else if (ev instanceof RecruitEvent){
						output.writeByte((byte)0x04);
						
						// write data
						RecruitEvent recruit = (RecruitEvent)ev;
						output.writeInt(recruit.getProvince());
						output.writeInt(recruit.getMilitary());
					} else if (ev instanceof DisbandEvent){
						output.writeByte((byte)0x05);
						
						// write data
						DisbandEvent disband = (DisbandEvent)ev;
						output.writeInt(disband.getProvince());
						output.writeInt(disband.getMilitary());
					} else if (ev instanceof DiplomacyEvent){
						output.writeByte((byte)0x06);
						
						// write data
						DiplomacyEvent diplomacy = (DiplomacyEvent)ev;
						output.writeInt(diplomacy.getRecipient());
						output.writeInt(diplomacy.getRequest().ordinal());
					} else if (ev instanceof CancelEvent){
						output.writeByte((byte)0x07);
						
						// write data
						CancelEvent cancel = (CancelEvent)ev;
						output.writeInt(cancel.getRecipient());
					} else if (ev instanceof TradeEvent){
						output.writeByte((byte)0x08);
						
						// write data
						TradeEvent trade = (TradeEvent)ev;
						output.writeInt(trade.getRecipient());
						output.writeInt(trade.getSource());
						output.writeInt(trade.getTarget());
					} else if (ev instanceof InquiryEvent){
						output.writeByte((byte)0x09);
						
						// write data
						InquiryEvent inquiry = (InquiryEvent)ev;
						output.writeInt(inquiry.getInquiry());
						output.writeBool(inquiry.isConfirm());
					} else if (ev instanceof MessageEvent){
						output.writeByte((byte)0x0A);
						
						// write data
						MessageEvent message = (MessageEvent)ev;
						output.writeInt(message.getRecipient());
						output.writeString(message.getText());
					} else if (ev instanceof SupportEvent){
						output.writeByte((byte)0x0B);
						
						// write data
						SupportEvent support = (SupportEvent)ev;
						output.writeInt(support.getRecipient());
						output.writeLong(support.getMoney());
					} else if (ev instanceof EspionageEvent){
						output.writeByte((byte)0x0C);
						
						// write data
						EspionageEvent espionage = (EspionageEvent)ev;
						output.writeInt(espionage.getObjective());
						output.writeInt(espionage.getEspionage().ordinal());
					} else if (ev instanceof SabotageEvent){
						output.writeByte((byte)0x0D);
						
						// write data
						SabotageEvent sabotage = (SabotageEvent)ev;
						output.writeInt(sabotage.getObjective());
						output.writeInt(sabotage.getSabotage().ordinal());
					} else if (ev instanceof GatherEvent){
						output.writeByte((byte)0x0E);
						
						// write data
						GatherEvent gather = (GatherEvent)ev;
						output.writeInt(gather.getProvince());
						output.writeLong(gather.getMoney());
					} else if (ev instanceof PurchaseEvent){
						output.writeByte((byte)0x0F);
						
						// write data
						PurchaseEvent purchase = (PurchaseEvent)ev;
						output.writeInt(purchase.getProvince());
					} else {
						throw new IOException("Event not implemented: " + ev);
					}
					
					// write data
					output.writeInt(ev.getEntity());
				} else if (event instanceof UpdateEvent){
					// Tag-only record: read's 0x20 case reads no fields for it.
					output.writeByte((byte)0x20);
				} else if (event instanceof IncomeEvent){
					output.writeByte((byte)0x21);
				} else if (event instanceof RulerEvent){
					output.writeByte((byte)0x22);
					
					// write data
					RulerEvent ruler = (RulerEvent)event;
					// Entity comes first among the ruler's own fields, then actor and reassigned,
					// matching the setter order in read's 0x22 case.
					output.writeInt(ruler.getEntity());
					output.writeInt(ruler.getActor());
					output.writeInt(ruler.getReAssigned());
				} else if (event instanceof AnnounceEvent){
					output.writeByte((byte)0x40);
					
					// write data
					AnnounceEvent announce = (AnnounceEvent)event;
					output.writeString(announce.getText());
				} else if (event instanceof PlagueEvent){
					output.writeByte((byte)0x41);
					
					// write data
					PlagueEvent plague = (PlagueEvent)event;
					output.writeFloat(plague.getEffect());
				} else if (event instanceof EconomyEvent){
					output.writeByte((byte)0x42);
					
					// write data
					EconomyEvent economy = (EconomyEvent)event;
					output.writeLong(economy.getAdjustment());
				} else {
					// Reached by any event that is neither an EntityEvent nor one of the six kinds
					// in the outer chain.
					throw new IOException("Event not implemented: " + event);
				}
			}
		} else {
			// no events
			output.writeBool(false);
		}		
	}
	
}
