package com.fentador.core.control;

import com.fentador.core.model.World;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.action.AdjustAction;
import com.fentador.core.model.action.EntityAction;
import com.fentador.core.model.action.InquiryAction;
import com.fentador.core.model.action.MoveAction;
import com.fentador.core.model.action.RecruitAction;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.player.Difficulty;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.talk.DiplomacyInquiry;
import com.fentador.core.model.talk.Inquiry;
import com.fentador.core.model.talk.Notice;
import com.fentador.core.model.talk.NoticeList;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.control.impl.turn.TurnHandler;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.play.game.model.turn.TurnStore;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;
import java.util.Random;

/**
 * Hosts a game on this device: it runs the world's rules (WorldUtil) and plays the computer
 * entities. A computer entity has an account with an id below 0 named after its difficulty.
 */
public class WorldMachine implements TurnHandler {

	/**
	 * Makes the world ready for one person against the computer: the entity goes to the person
	 * (account id 1), every other entity to the computer at the difficulty, or at a random one
	 * each when the difficulty is null.
	 */
	public static void setup(World world, Entity entity, Difficulty difficulty) {
		Random random = new Random();
		EntityList entities = world.getEntityList();
		for (int i = 0; i < entities.size(); i++) {
			Entity other = entities.get(i);
			if (other == entity) {
				// The person always gets account id 1, named after the entity.
				other.setAccount(new Account(1, entity.getName()));
			} else {
				// Without a difficulty, each computer entity draws its own level at random.
				Difficulty level = difficulty != null ? difficulty : Difficulty.values()[random.nextInt(Difficulty.values().length)];
				// An id of -1 - i is below 0 and unique per index, as in -1 for i = 0 and -4 for i
				// = 3, which isMachine relies on. The username is the level's name, which update()
				// reads back through Difficulty.find.
				other.setAccount(new Account(-1 - i, level.getName()));
			}
		}
	}

	/**
	 * Returns true for an entity the computer plays.
	 */
	public static boolean isMachine(Entity entity) {
		// An entity without an account counts as neither the computer nor a person.
		return entity.getAccount() != null && entity.getAccount().getId() < 0;
	}

	/**
	 * Returns the orders of a computer entity in the world (which they change). First it answers
	 * the inquiries it received in the turn before the one played (the world is already a turn on):
	 * a treaty is accepted unless the level is extreme or the sender is at war with it, anything
	 * else is declined. Each province attacks its weakest attackable neighbor once it has enough
	 * troops: twice the defence on easy, down to a tenth more on extreme. Then the money left is
	 * spent on troops where a foreign neighbor is near, half of it on easy, all of it on extreme.
	 */
	public static ActionList play(World world, Entity entity, Difficulty difficulty) {
		ActionList actions = new ActionList();
		// A null difficulty plays as 普通的. The level is the ordinal, so the formulas below follow
		// the enum's order.
		int level = (difficulty != null ? difficulty : Difficulty.普通的).ordinal();
		// Sequence numbers start at 1 and rise only for actions the world accepts.
		int sequence = 1;
		NoticeList notices = entity.getNoticeList();
		for (int i = 0; i < notices.size(); i++) {
			Notice notice = notices.get(i);
			// update() moves the world one turn on before calling this, so a world at turn 7
			// answers the inquiries sent to this entity in turn 5.
			if (notice instanceof Inquiry && notice.getRecipient() == entity && notice.getTurn() == world.getTurn() - 2) {
				// Only a diplomacy inquiry can be confirmed, and only below the 极端 level and when
				// the sender is not at war with this entity.
				boolean confirm = notice instanceof DiplomacyInquiry && level < Difficulty.极端.ordinal()
						&& entity.getDiplomacy().getRelation(notice.getSender()) != Relation.AT_WAR;
				sequence = enter(world, actions, InquiryAction.create(world, entity, sequence, (Inquiry)notice, confirm), sequence);
			}
		}
		// Skipped when the setup has no management.
		if (!world.getSetup().isNoManagement()) {
			// The first number rises by 5 per level: 20 at level 0, 35 at level 3.
			sequence = enter(world, actions, AdjustAction.create(world, entity, sequence, 20 + 5 * level, 30, 10), sequence);
		}
		ProvinceList provinces = world.getProvinces(entity);
		// The last province checked that borders an attackable one becomes the front.
		Province front = null;
		for (int i = 0; i < provinces.size(); i++) {
			Province source = provinces.get(i);
			Province weakest = null;
			for (int k = 0; k < source.getNeighbors().size(); k++) {
				Province target = source.getNeighbors().get(k);
				// Targets are neighbors that no one owns, or whose owner this entity may attack by
				// its diplomacy.
				if (target.getOwner() != entity && (target.getOwner() == null
						|| entity.getDiplomacy().getRelation(target.getOwner()).isAttackable())) {
					front = source;
					// On equal strength the first neighbor found stays the target.
					if (weakest == null || target.getStrength() < weakest.getStrength()) {
						weakest = target;
					}
				}
			}
			if (weakest != null) {
				// The troops needed are the defence times (20 - 3 * level) / 10, plus 1, in
				// integer math. A defence of 10 needs 21 at level 0 and 12 at level 3.
				int needed = weakest.getStrength() * (20 - 3 * level) / 10 + 1;
				if (source.getMilitary() >= needed) {
					// Each province attacks at most once. enter carries the move out on the world
					// at once, so later provinces see its result.
					sequence = enter(world, actions, MoveAction.create(world, entity, sequence, source, weakest, false, needed), sequence);
				}
			}
		}
		// Recruiting happens only when the front is still this entity's after the moves above.
		if (front != null && front.getOwner() == entity) {
			// The money is a long, and (level + 1) / 4 of it is spent: 1000 gives 500 at level 1
			// and all of it at level 3.
			long money = entity.getMoney() * (level + 1) / 4;
			// Troops are also capped at a tenth of the front's population, so a population of 900
			// allows at most 90.
			int military = (int)Math.min(money / world.getMarket().getRecruitingCost(1), front.getPopulation() / 10);
			if (military > 0) {
				enter(world, actions, RecruitAction.create(world, entity, sequence, front, military), sequence);
			}
		}
		return actions;
	}

	/**
	 * Carries the action out on the world and keeps it when the world allows it; returns the next
	 * sequence.
	 */
	private static int enter(World world, ActionList actions, EntityAction action, int sequence) {
		// An action the world rejects yields no events; it is not kept and its sequence number is
		// reused.
		EventList events = action.create(world);
		if (events.size() > 0) {
			actions.add(action);
			return sequence + 1;
		}
		return sequence;
	}

	@Override
	public TurnCoder getCoder() {
		return new WorldCoder();
	}

	@Override
	public void create(TurnStore store, Object world) throws GameException, IOException {
		WorldUtil.create(store, world);
	}

	@Override
	public void start(TurnStore store, Object world) throws GameException, IOException {
		WorldUtil.start(store, (World)world);
	}

	@Override
	public void submit(TurnStore store, Account account, Object entry) throws GameException, IOException {
		WorldUtil.submit(store, account, entry);
	}

	@Override
	public void reset(TurnStore store, Account account) throws GameException, IOException {
		WorldUtil.reset(store, account);
	}

	/**
	 * Enters the orders of the living computer entities, given on the world as the turn finds it,
	 * then plays the turn.
	 */
	@Override
	public void update(TurnStore store) throws GameException, IOException {
		// The computer plays on a copy, so the stored world is not changed here. The copy first
		// gets the current turn's change and then the next turn number, as play() expects.
		World world = ((World)store.getWorld()).clone();
		EventList change = (EventList)store.getChange(world.getTurn());
		if (change != null) {
			change.execute(world);
		}
		world.setTurn(world.getTurn() + 1);
		EntityList entities = world.getEntityList();
		for (int i = 0; i < entities.size(); i++) {
			Entity entity = entities.get(i);
			// Dead computer entities enter no orders.
			if (isMachine(entity) && entity.isAlive()) {
				store.putEntry(entity.getAccount(), play(world, entity, Difficulty.find(entity.getAccount().getUsername())));
			}
		}
		// Runs after every computer entry has been stored.
		WorldUtil.update(store);
	}

	/**
	 * Returns the accounts of the people (not the computer) in the world.
	 */
	@Override
	public AccountList getAccounts(Object world) {
		AccountList accounts = new AccountList();
		EntityList entities = ((World)world).getEntityList();
		for (int i = 0; i < entities.size(); i++) {
			// Entities without an account and computer entities are left out.
			if (entities.get(i).getAccount() != null && !isMachine(entities.get(i))) {
				accounts.add(entities.get(i).getAccount());
			}
		}
		return accounts;
	}

}
