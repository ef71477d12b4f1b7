/*
 * Serializes a World to a binary Output stream and rebuilds it from an Input stream, with read and
 * write mirroring each other field for field in the same order. Links between objects are stored
 * as positions in the world's water, province, team and entity lists. These links cover water and
 * province neighbors, teams, ruler positions, diplomacy partners, notice parties, owners and goal
 * provinces. Each list is therefore emitted before anything that points into it, and links within
 * one list are handled in a second pass. A leading version int lets read accept older layouts:
 * write always emits 4, while read fills defaults for fields that streams before versions 2, 3 and
 * 4 lack.
 */
package com.fentador.core.transfer;

import com.fentador.core.model.World;
import com.fentador.core.model.goal.DominationGoal;
import com.fentador.core.model.goal.Goal;
import com.fentador.core.model.goal.StandardGoal;
import com.fentador.core.model.goal.Stats;
import com.fentador.core.model.goal.TownBuilderGoal;
import com.fentador.core.model.goal.TownMasterGoal;
import com.fentador.core.model.goal.ZoneMasterGoal;
import com.fentador.core.model.player.Diplomacy;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.player.TeamList;
import com.fentador.core.model.setup.Setup;
import com.fentador.core.model.setup.TurnConstraint;
import com.fentador.core.model.talk.DiplomacyInquiry;
import com.fentador.core.model.talk.DiplomacyRequest;
import com.fentador.core.model.talk.Message;
import com.fentador.core.model.talk.Notice;
import com.fentador.core.model.talk.NoticeList;
import com.fentador.core.model.talk.TradeInquiry;
import com.fentador.core.model.trigger.AnnounceTrigger;
import com.fentador.core.model.trigger.EconomyTrigger;
import com.fentador.core.model.trigger.PlagueTrigger;
import com.fentador.core.model.trigger.Trigger;
import com.fentador.core.model.trigger.TriggerList;
import com.fentador.core.model.world.Market;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;
import com.fentador.core.model.world.Water;
import com.fentador.core.model.world.WaterList;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.list.FloatList;
import com.elvovex.lib.role.user.transfer.AccountIO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The I/O operations for a world.
 */
public final class WorldIO {

	/**
	 * Only static methods are offered; the private constructor keeps the class from being
	 * instantiated.
	 */
	private WorldIO() {
		// nothing to do
	}
	
	/**
	 * Reads a world from the input stream.
	 * @param in the input stream.
	 * @return the world.
	 * @throws IOException an I/O error occurred during read.
	 */
	public static World read(Input in) throws IOException {
		// version
		int version = in.readInt();
		
		// world
		World world = new World();
		// The stream carries no field tags, so every value is found only by its position; adding,
		// removing or reordering any read here without the matching change in write shifts every
		// later value.
		world.setName(in.readString());
		world.setMap(in.readLong());
		{
			// setup
			Setup setup = new Setup();
			setup.setMap(in.readString());
			setup.setScenario(in.readString());
			setup.setDescription(in.readString());
			setup.setTeamPlay(in.readBool());
			setup.setLateJoinable(in.readBool());
			setup.setRated(in.readBool());
			// read max clan players (version 4)
			if (version >= 4) {
				// From version 4 on this byte is the clan player limit.
				setup.setMaxClanPlayers(in.readByte());
			} else {
				// skip old property
				in.readByte();
				// For streams older than version 4 the byte just read is consumed only to keep the
				// following fields aligned, and the limit is set to -1.
				setup.setMaxClanPlayers((byte)-1);
			}
			setup.setHumanOnly(in.readBool());
			setup.setRandomPlacement(in.readBool());
			setup.setRandomFill(in.readBool());
			setup.setRandomEvents(in.readBool());
			setup.setSeeAll(in.readBool());
			setup.setNoManagement(in.readBool());
			setup.setNoDiplomacy(in.readBool());
			setup.setNoMessaging(in.readBool());
			setup.setDeclareWar(in.readBool());
			setup.setFixedMoney(in.readLong());
			setup.setNoRuler(in.readBool());
			setup.setNoRulerAttacks(in.readBool());
			setup.setLimitedRecruiting(in.readBool());
			setup.setTransactions(in.readBool());
			setup.setNoTrading(in.readBool());
			setup.setNoLegacy(in.readBool());
			setup.setNoExtendedActions(in.readBool());
			setup.setNextTurn(in.readDateTime());
			// read turn constraint
			if (in.readBool()) {
				// create turn constraint
				TurnConstraint turnConstraint = new TurnConstraint();
				// A true flag means four ints follow, in the order duration, half-months, days,
				// hours. False leaves the setup's constraint unset, matching the null check in
				// write.
				turnConstraint.setDuration(in.readInt());
				turnConstraint.setHalfMonths(in.readInt());
				turnConstraint.setDays(in.readInt());
				turnConstraint.setHours(in.readInt());
				setup.setTurnConstraint(turnConstraint);
			}
			setup.setUpdateEarly(in.readBool());
			world.setSetup(setup);
		}
		world.setTurn(in.readInt());

		// water
		WaterList waterList = new WaterList();
		{
			// Waters are created in one loop and linked in a second, so a neighbor index may point
			// ahead. With size 3, water 0 can list index 2 before water 2's own links are read.
			int size = in.readInt();
			// create water list
			for (int i=0; i<size; i++) {
				Water water = new Water();
				// Each water gets its own empty neighbor list here, which the second loop fills.
				water.setNeighbors(new WaterList());
				waterList.add(water);
			}
			// define water
			for (int i=0; i<size; i++) {
				Water water = waterList.get(i);

				// read neighbors
				WaterList list = water.getNeighbors();
				int neighborsSize = in.readInt();
				for (int e=0; e<neighborsSize; e++) {
					// Each neighbor is stored as its position in waterList, as produced by indexOf
					// in write.
					list.add(waterList.get(in.readInt()));
				}
			}
			world.setWaterList(waterList);
		}
		
		// provinces
		ProvinceList provinceList = new ProvinceList();
		{
			// Provinces use the same two-pass scheme. The scalar properties of every province come
			// first, then the neighbor and water links, so a link may refer to any province index.
			int size = in.readInt();
			for (int i=0; i<size; i++) {
				Province province = new Province();
				// read the raw props
				province.setName(in.readString());
				province.setMilitary(in.readInt());
				province.setTown(in.readBool());
				province.setTower(in.readBool());
				province.setFortified(in.readBool());
				province.setPopulation(in.readInt());
				province.setEconomy(in.readInt());
				province.setVisible(in.readBool());
				// init other objects
				province.setNeighbors(new ProvinceList());
				province.setWaters(new WaterList());
				// add to list
				provinceList.add(province);
			}
			for (int i=0; i<size; i++) {
				ProvinceList list = provinceList.get(i).getNeighbors();
				// read neighbors
				int neighborsSize = in.readInt();
				for (int e=0; e<neighborsSize; e++) {
					list.add(provinceList.get(in.readInt()));
				}
				
				// read waters
				WaterList waters = provinceList.get(i).getWaters();
				// The counter variable is reused here; it now holds how many water indexes follow
				// for this province.
				neighborsSize = in.readInt();
				for (int e=0; e<neighborsSize; e++) {
					// Water indexes resolve against the waterList read above, which is why waters
					// precede provinces in the stream.
					waters.add(waterList.get(in.readInt()));
				}
			}
		}
		// Owners are not read yet because they reference entities, which come later; they get
		// their own pass after the entity section.
		world.setProvinceList(provinceList);
		
		// team
		TeamList teamList = new TeamList();
		{
			// Teams carry only a name; entities refer to them by their index in teamList.
			int size = in.readInt();
			for (int i=0; i<size; i++) {
				Team team = new Team();
				// read the raw props
				team.setName(in.readString());
				teamList.add(team);
			}
		}
		world.setTeamList(teamList);
		
		// entity
		EntityList entityList = new EntityList();
		{
			// first round
			int size = in.readInt();
			// The first pass reads per-entity fields only. Team and ruler references already
			// resolve because teams and provinces are complete, while references to other entities
			// wait for the second pass.
			for (int i=0; i<size; i++) {
				// create entity
				Entity entity = new Entity();
				// set props
				entity.setAccount(AccountIO.read(in));
				entity.setName(in.readString());
				entity.setColor(in.readInt());
				// read team if available
				if (in.readBool()) {
					// A flag followed by an index encodes an optional reference. False means no
					// team, and no index follows.
					entity.setTeam(teamList.get(in.readInt()));
				}
				entity.setMoney(in.readLong());
				entity.setMoves(in.readInt());
				// read ruler position if available
				if (in.readBool()) {
					entity.setRulerPosition(provinceList.get(in.readInt()));
				}
				entity.setMorale(in.readInt());
				entity.setTaxRate(in.readInt());
				entity.setSpendingEconomy(in.readInt());
				entity.setSpendingMilitary(in.readInt());
				// unused value
				@SuppressWarnings("unused")
				int materialDeprecated = in.readInt();
				entity.setDeathTurn(in.readInt());
				// Only the season rating change sits here; the overall rating change for each
				// entity comes at the very end of the stream from version 3 on.
				entity.setRatingSeasonChange(in.readDouble());
				// add to entity list
				entityList.add(entity);
			}
		}
		// second round (with entity references)
		for (int i=0; i<entityList.size(); i++) {
			// Every entity now exists in entityList, so diplomacy partners and notice parties can
			// be resolved by index in any order.
			Entity entity = entityList.get(i);
			{
				// diplomacy
				Diplomacy diplomacy = new Diplomacy();
				// read the raw props
				int size = in.readInt();
				for (int a=0; a<size; a++) {
					Entity diplomacyEntity = entityList.get(in.readInt());
					// read relation
					int relation = in.readInt();
					// Relations are stored by enum ordinal, so the declaration order of Relation
					// is part of the format. A stored 1 always maps to the second declared
					// constant, and reordering the enum changes what existing streams decode to.
					diplomacy.putRelation(diplomacyEntity, Relation.values()[relation]);
					// read duration
					int duration = in.readInt();
					// Relation and duration are both keyed by the partner entity, one pair per
					// entry.
					diplomacy.putDuration(diplomacyEntity, duration);
				}
				entity.setDiplomacy(diplomacy);
			}
			{
				// notice list
				NoticeList noticeList = new NoticeList();
				// read the stuff
				int size = in.readInt();
				for (int a=0; a<size; a++) {
					Notice notice = null;
					
					// read type
					byte type = in.readByte();
					// A leading type byte selects the notice subclass: 0 is a message, 1 a
					// diplomacy inquiry and 2 a trade inquiry. Any other value aborts the read
					// with an IOException.
					if (type == 0) {
						Message message = new Message();
						// message
						message.setSender(entityList.get(in.readInt()));
						message.setRecipient(entityList.get(in.readInt()));
						message.setText(in.readString());
						message.setTurn(in.readInt());
						
						notice = message;
					} else if (type == 1) {
						// The request is decoded by DiplomacyRequest ordinal, so that enum's order
						// is also part of the format.
						DiplomacyInquiry inquiry = new DiplomacyInquiry();
						// diplomacy inquiry
						inquiry.setRequest(DiplomacyRequest.values()[in.readInt()]);
						
						notice = inquiry;
					} else if (type == 2) {
						TradeInquiry inquiry = new TradeInquiry();
						// trade inquiry
						inquiry.setSource(provinceList.get(in.readInt()));
						// Source and target are indexes into the province list read earlier.
						inquiry.setTarget(provinceList.get(in.readInt()));
						
						notice = inquiry;
					} else {
						throw new IOException("Notice type not defined: " + type);
					}
					// set common props
					notice.setSender(entityList.get(in.readInt()));
					notice.setRecipient(entityList.get(in.readInt()));
					notice.setTurn(in.readInt());
					// add to list
					noticeList.add(notice);
				}
				entity.setNoticeList(noticeList);
			}
		}
		world.setEntityList(entityList);
		
		// finish provinces
		for (int i=0; i<provinceList.size(); i++) {
			// Each province gets one presence flag, in province order, and an entity index follows
			// only when the flag is true.
			Province province = provinceList.get(i);
			// read the owner
			if (in.readBool()) {
				province.setOwner(entityList.get(in.readInt()));
			}
		}
		
		// market
		world.setMarket(new Market());
		
		// goal
		{
			// read the type first
			byte type = in.readByte();
			// goal
			if (type == 0) {
				// standard goal
				StandardGoal goal = new StandardGoal();
				// The goal type byte works as follows: 0 standard, 1 domination, 2 zone master, 3
				// town master, 4 town builder. Types 0, 1 and 3 carry no data of their own before
				// the max turn.
				world.setGoal(goal);
			} else if (type == 1) {
				// domination goal
				DominationGoal goal = new DominationGoal();
				world.setGoal(goal);
			} else if (type == 2) {
				// zone master goal
				ZoneMasterGoal goal = new ZoneMasterGoal();

				// set zone
				goal.setZone(in.readString());
				// provinces
				ProvinceList list = new ProvinceList();
				// Zone provinces are a counted list of indexes into the world's province list.
				int size = in.readInt();
				for (int a=0; a<size; a++) {
					list.add(provinceList.get(in.readInt()));
				}
				goal.setProvinces(list);
				// continuous, occupation
				goal.setContinuous(in.readBool());
				goal.setOccupation(in.readInt());
				// the counts are kept per entity of the goal's world
				goal.setup(world);
				// entity list
				for (int a=0; a<entityList.size(); a++) {
					// One count int follows per entity, in entityList order and with no length
					// prefix, so the stream must hold as many counts as entities were read above.
					goal.setCountForEntity(entityList.get(a), in.readInt());
				}

				world.setGoal(goal);
			} else if (type == 3) {
				// town master goal
				TownMasterGoal goal = new TownMasterGoal();
				world.setGoal(goal);
			} else if (type == 4) {
				// town builder goal
				TownBuilderGoal goal = new TownBuilderGoal();

				// set towns
				goal.setTowns(in.readInt());
				// The town builder goal also calls setup before its per-entity counts are
				// assigned.
				goal.setup(world);
				// entity list
				for (int a=0; a<entityList.size(); a++) {
					goal.setCountForEntity(entityList.get(a), in.readInt());
				}

				// Whichever branch ran, the goal is set before this point, so the max turn read
				// next applies to every goal type.
				world.setGoal(goal);
			} else {
				// unknown
				throw new IOException("Goal type not defined: " + type);
			}
			// read max turn
			world.getGoal().setMaxTurn(in.readInt());
		}
		
		// triggers
		TriggerList triggerList = new TriggerList();
		{
			// Each trigger starts with an event byte: 0 is followed by announcement text, 1 by a
			// float plague effect and 2 by a long economy adjustment. Unknown bytes throw an
			// IOException.
			int size = in.readInt();
			for (int i=0; i<size; i++) {
				Trigger trigger;
				// read type first
				byte event = in.readByte();
				switch (event) {
				case 0:
					// announcement trigger
					AnnounceTrigger announcement = new AnnounceTrigger();
					announcement.setText(in.readString());
					trigger = announcement;
					break;
				case 1:
					// plague
					PlagueTrigger plague = new PlagueTrigger();
					plague.setEffect(in.readFloat());
					trigger = plague;
					break;
				case 2:
					// economy
					EconomyTrigger economy = new EconomyTrigger();
					economy.setAdjustment(in.readLong());
					trigger = economy;
					break;
				default:
					// not implemented
					throw new IOException("Event not implemented: " + event);
				}
				
				// set props
				trigger.setTurn(in.readInt());
				// Turn and random flag are common to all triggers and follow the type-specific
				// value.
				trigger.setRandom(in.readBool());
				triggerList.add(trigger);
			}
		}
		world.setTriggers(triggerList);
		
		// points (version 2)
		if (version >= 2) {
			// Version 2 and later carry stats: a begin turn, then a flag saying whether a points
			// table follows.
			Stats stats = new Stats();
			stats.setBeginTurn(in.readInt());
			// read points
			if (in.readBool()) {
				// points
				List<FloatList> points = new ArrayList<FloatList>();
				// Points form a list of float lists, each with its own count, so rows may differ
				// in length. For example, a size of 2 with row counts 3 and 1 reads four floats in
				// total.
				int size = in.readInt();
				for (int i=0; i<size; i++) {
					FloatList list = new FloatList();
					int count = in.readInt();
					for (int e=0; e<count; e++) {
						list.add(in.readFloat());
					}
					points.add(list);
				}
				// When the flag is false, setPoints is never called and the new Stats keeps its
				// initial points.
				stats.setPoints(points);
			}
			world.setStats(stats);
		} else {
			// Streams before version 2 carry no stats bytes, so nothing is read and the world
			// still receives a fresh Stats object.
			Stats stats = new Stats();
			world.setStats(stats);
		}
		
		// additional ratings (version 3)
		if (version >= 3) {
			// Version 3 appends one overall rating change per entity, in entity order with no
			// count; older streams default each to 0.
			for (int i=0; i<entityList.size(); i++) {
				Entity entity = entityList.get(i);
				entity.setRatingOverallChange(in.readDouble());
			}
		} else {
			// set defaults
			for (int i=0; i<entityList.size(); i++) {
				Entity entity = entityList.get(i);
				entity.setRatingOverallChange(0);
			}
		}
		
		// done
		return world;
	}
	
	/**
	 * Writes a world to the output stream. 
	 * @param out the output stream.
	 * @param world the world.
	 * @throws IOException an I/O error occurred during write.
	 */
	public static void write(Output out, World world) throws IOException {
		// version
		out.writeInt(4);
		
		// world
		out.writeString(world.getName());
		// Version 4 is always written, so read takes its newest branches for the clan limit, stats
		// and ratings. Every write below must stay in step with the matching read.
		out.writeLong(world.getMap());
		{
			// setup
			Setup setup = world.getSetup();
			out.writeString(setup.getMap());
			out.writeString(setup.getScenario());
			out.writeString(setup.getDescription());
			out.writeBool(setup.isTeamPlay());
			out.writeBool(setup.isLateJoinable());
			out.writeBool(setup.isRated());
			// The clan limit goes out as a single byte; read treats it as the limit only for
			// version 4 or later.
			out.writeByte(setup.getMaxClanPlayers());
			out.writeBool(setup.isHumanOnly());
			out.writeBool(setup.isRandomPlacement());
			out.writeBool(setup.isRandomFill());
			out.writeBool(setup.isRandomEvents());
			out.writeBool(setup.isSeeAll());
			out.writeBool(setup.isNoManagement());
			out.writeBool(setup.isNoDiplomacy());
			out.writeBool(setup.isNoMessaging());
			out.writeBool(setup.isDeclareWar());
			out.writeLong(setup.getFixedMoney());
			out.writeBool(setup.isNoRuler());
			out.writeBool(setup.isNoRulerAttacks());
			out.writeBool(setup.isLimitedRecruiting());
			out.writeBool(setup.isTransactions());
			out.writeBool(setup.isNoTrading());
			out.writeBool(setup.isNoLegacy());
			out.writeBool(setup.isNoExtendedActions());
			out.writeDateTime(setup.getNextTurn());
			// write turn constraint
			if (setup.getTurnConstraint() != null) {
				// An optional constraint is encoded as true plus four ints, or false alone.
				out.writeBool(true);
				// turn constraint
				TurnConstraint turnConstraint = setup.getTurnConstraint();
				out.writeInt(turnConstraint.getDuration());
				out.writeInt(turnConstraint.getHalfMonths());
				out.writeInt(turnConstraint.getDays());
				out.writeInt(turnConstraint.getHours());
			} else {
				out.writeBool(false);
			}
			out.writeBool(setup.isUpdateEarly());
		}
		out.writeInt(world.getTurn());

		// water
		WaterList waterList = world.getWaterList();
		{
			// raw props
			out.writeInt(waterList.size());
			// Only neighbor links are written for waters; read recreates each water empty, so the
			// count alone restores the list size.
			for (int i=0; i<waterList.size(); i++) {
				Water water = waterList.get(i);
				
				// write neighbors
				WaterList list = water.getNeighbors();
				out.writeInt(list.size());
				for (int e=0; e<list.size(); e++) {
					// indexOf turns each neighbor into its position in waterList, which read
					// resolves back with get.
					out.writeInt(waterList.indexOf(list.get(e)));
				}
			}
		}

		// provinces
		ProvinceList provinceList = world.getProvinceList();
		{
			// raw props
			out.writeInt(provinceList.size());
			// All province scalars are written before any province links, matching the two loops
			// in read.
			for (int i=0; i<provinceList.size(); i++) {
				Province province = provinceList.get(i);
				out.writeString(province.getName());
				out.writeInt(province.getMilitary());
				out.writeBool(province.isTown());
				out.writeBool(province.isTower());
				out.writeBool(province.isFortified());
				out.writeInt(province.getPopulation());
				out.writeInt(province.getEconomy());
				out.writeBool(province.isVisible());
			}
			for (int i=0; i<provinceList.size(); i++) {
				Province province = provinceList.get(i);

				// write neighbors
				ProvinceList list = province.getNeighbors();
				out.writeInt(list.size());
				for (int e=0; e<list.size(); e++) {
					out.writeInt(provinceList.indexOf(list.get(e)));
				}

				// write waters
				WaterList waters = provinceList.get(i).getWaters();
				out.writeInt(waters.size());
				for (int e=0; e<waters.size(); e++) {
					// Water links are positions in the world's water list written above.
					out.writeInt(waterList.indexOf(waters.get(e)));
				}
			}
		}
		
		// teams
		TeamList teamList = world.getTeamList();
		{
			// raw props
			out.writeInt(teamList.size());
			for (int i=0; i<teamList.size(); i++) {
				Team team = teamList.get(i);
				out.writeString(team.getName());
			}
		}

		// entity
		EntityList entityList = world.getEntityList();
		{
			// first round
			out.writeInt(entityList.size());
			// The field order of this first entity round mirrors the first entity loop in read.
			for (int i=0; i<entityList.size(); i++) {
				Entity entity = entityList.get(i);
				// AccountIO writes the account in its own format, which AccountIO.read consumes.
				AccountIO.write(out, entity.getAccount());
				out.writeString(entity.getName());
				out.writeInt(entity.getColor());
				// write team if available
				if (entity.getTeam() != null) {
					out.writeBool(true);
					out.writeInt(teamList.indexOf(entity.getTeam()));
				} else {
					out.writeBool(false);
				}
				out.writeLong(entity.getMoney());
				out.writeInt(entity.getMoves());
				// write ruler position if available
				if (entity.getRulerPosition() != null) {
					out.writeBool(true);
					out.writeInt(provinceList.indexOf(entity.getRulerPosition()));
				} else {
					out.writeBool(false);
				}
				out.writeInt(entity.getMorale());
				out.writeInt(entity.getTaxRate());
				out.writeInt(entity.getSpendingEconomy());
				out.writeInt(entity.getSpendingMilitary());
				// unused value
				out.writeInt(0);
				// A zero int precedes the death turn because read still consumes an int at that
				// position and discards it.
				out.writeInt(entity.getDeathTurn());
				out.writeDouble(entity.getRatingSeasonChange());
			}
		}
		// second round (with entity references)
		for (int i=0; i<entityList.size(); i++) {
			Entity entity = entityList.get(i);
			{
				// diplomacy
				Diplomacy diplomacy = entity.getDiplomacy();
				// raw properties
				EntityList list = diplomacy.getEntities();
				// Diplomacy is written as one entry per entity returned by getEntities: partner
				// index, relation ordinal, then duration.
				out.writeInt(list.size());
				for (int a=0; a<list.size(); a++) {
					Entity diplomacyEntity = list.get(a);
					out.writeInt(entityList.indexOf(diplomacyEntity));
					// ordinal() here pairs with Relation.values() in read.
					out.writeInt(diplomacy.getRelation(diplomacyEntity).ordinal());
					out.writeInt(diplomacy.getDuration(diplomacyEntity));
				}
			}
			{
				// notice list
				NoticeList list = entity.getNoticeList();
				out.writeInt(list.size());
				for (int a=0; a<list.size(); a++) {
					Notice notice = list.get(a);

					// persist each notice differently
					if (notice instanceof Message) {
						// The notice subclass is chosen by instanceof and written as the type byte
						// that read branches on. Any other Notice subclass throws an IOException
						// before its common fields are written.
						out.writeByte((byte)0);
						Message message = (Message)notice;
						// message
						out.writeInt(entityList.indexOf(message.getSender()));
						out.writeInt(entityList.indexOf(message.getRecipient()));
						out.writeString(message.getText());
						out.writeInt(message.getTurn());
					} else if (notice instanceof DiplomacyInquiry) {
						out.writeByte((byte)1);
						DiplomacyInquiry inquiry = (DiplomacyInquiry)notice;
						// diplomacy inquiry
						out.writeInt(inquiry.getRequest().ordinal());
					} else if (notice instanceof TradeInquiry) {
						out.writeByte((byte)2);
						TradeInquiry inquiry = (TradeInquiry)notice;
						// trade inquiry
						out.writeInt(provinceList.indexOf(inquiry.getSource()));
						out.writeInt(provinceList.indexOf(inquiry.getTarget()));
					} else {
						// not implemented notice
						throw new IOException("Notice not defined: " + notice);
					}
					// write common part
					out.writeInt(entityList.indexOf(notice.getSender()));
					out.writeInt(entityList.indexOf(notice.getRecipient()));
					out.writeInt(notice.getTurn());
				}
			}
		}
		
		// finish provinces
		for (int i=0; i<provinceList.size(); i++) {
			Province province = provinceList.get(i);
			// write the owner
			if (province.getOwner() != null) {
				out.writeBool(true);
				// Owners are written after all entities so that read can already resolve the
				// entity index.
				out.writeInt(entityList.indexOf(province.getOwner()));
			} else {
				out.writeBool(false);
			}
		}
		
		// goal
		Goal goal = world.getGoal();
		{
			// write the type first
			if (goal instanceof StandardGoal) {
				// standard goal
				out.writeByte((byte)0);
			} else if (goal instanceof DominationGoal) {
				// domination goal
				out.writeByte((byte)1);
			} else if (goal instanceof ZoneMasterGoal) {
				// The zone master layout is: type 2, zone string, counted province indexes,
				// continuous flag, occupation, then one count per entity with no prefix.
				ZoneMasterGoal zoneMasterGoal = (ZoneMasterGoal)goal;

				// zone master goal
				out.writeByte((byte)2);
				// write zone
				out.writeString(zoneMasterGoal.getZone());
				// provinces
				ProvinceList list = zoneMasterGoal.getProvinces();
				out.writeInt(list.size());
				for (int a=0; a<list.size(); a++) {
					out.writeInt(provinceList.indexOf(list.get(a)));
				}
				// continuous, occupation
				out.writeBool(zoneMasterGoal.isContinuous());
				out.writeInt(zoneMasterGoal.getOccupation());
				// entity list
				for (int a=0; a<entityList.size(); a++) {
					// Counts follow entityList order, the same order read passes to
					// setCountForEntity.
					out.writeInt(zoneMasterGoal.getCountForEntity(entityList.get(a)));
				}
			} else if (goal instanceof TownMasterGoal) {
				// town master goal
				out.writeByte((byte)3);
			} else if (goal instanceof TownBuilderGoal) {
				// The town builder layout is: type 4, towns, then one count per entity in list
				// order.
				TownBuilderGoal townBuilderGoal = (TownBuilderGoal)goal;

				// town builder goal
				out.writeByte((byte)4);
				// write towns
				out.writeInt(townBuilderGoal.getTowns());
				// entity list
				for (int a=0; a<entityList.size(); a++) {
					out.writeInt(townBuilderGoal.getCountForEntity(entityList.get(a)));
				}
			}
			// write max turn
			out.writeInt(goal.getMaxTurn());
		}

		// triggers
		TriggerList triggerList = world.getTriggers();
		{
			// raw props
			out.writeInt(triggerList.size());
			// Each trigger is written as its type byte and type-specific value, followed by its
			// turn and random flag.
			for (int i=0; i<triggerList.size(); i++) {
				Trigger trigger = triggerList.get(i);
				// write type first
				if (trigger instanceof AnnounceTrigger) {
					AnnounceTrigger announcement = (AnnounceTrigger)trigger;
					// event type
					out.writeByte((byte)0);
					out.writeString(announcement.getText());
				} else if (trigger instanceof PlagueTrigger) {
					PlagueTrigger plague = (PlagueTrigger)trigger;
					// event type
					out.writeByte((byte)1);
					out.writeFloat(plague.getEffect());
				} else if (trigger instanceof EconomyTrigger) {
					EconomyTrigger economy = (EconomyTrigger)trigger;
					// event type
					out.writeByte((byte)2);
					out.writeLong(economy.getAdjustment());
				}
				
				// common props
				out.writeInt(trigger.getTurn());
				out.writeBool(trigger.isRandom());
			}
		}
		
		// points (version 2)
		{
			// Stats are always written, since the version written is 4.
			Stats stats = world.getStats();
			out.writeInt(stats.getBeginTurn());
			// write points
			List<FloatList> points = stats.getPoints();
			// A null points list is encoded as a single false flag, which read answers by leaving
			// the points unset.
			if (points != null) {
				out.writeBool(true);
				// points
				out.writeInt(points.size());
				// Each row is written as its length followed by its floats, so rows of different
				// lengths round-trip.
				for (int i=0; i<points.size(); i++) {
					FloatList list = points.get(i);
					out.writeInt(list.size());
					for (int e=0; e<list.size(); e++) {
						out.writeFloat(list.get(e));
					}
				}
			} else {
				out.writeBool(false);
			}
		}
		
		// additional ratings (version 3)
		for (int i=0; i<entityList.size(); i++) {
			Entity entity = entityList.get(i);
			// One double per entity with no count prefix; read takes exactly entityList.size() of
			// them.
			out.writeDouble(entity.getRatingOverallChange());
		}
	}
	
}
