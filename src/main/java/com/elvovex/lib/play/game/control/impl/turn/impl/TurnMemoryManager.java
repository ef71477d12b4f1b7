package com.elvovex.lib.play.game.control.impl.turn.impl;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.data.event.control.EventAdapter;
import com.elvovex.lib.data.honor.control.HonorAdapter;
import com.elvovex.lib.data.score.control.ScoreAdapter;
import com.elvovex.lib.data.value.control.ValueAdapter;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.control.impl.turn.TurnHandler;
import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameReport;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.play.game.model.turn.TurnStore;
import com.elvovex.lib.play.game.transfer.GameIO;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.transfer.AccountIO;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A game hosted in memory for one player on this device; the handler plays everyone else and runs
 * the turns. The player is the first account the handler finds in the world. A turn is played as
 * soon as update is called. The whole game can be saved and read back.
 */
public class TurnMemoryManager extends TurnManager {

	private TurnHandler handler;
	private TurnCoder coder;
	private Account account;
	private Store store = new Store();

	/**
	 * Hosts a new game with the given world; start begins it.
	 */
	public TurnMemoryManager(Object world, TurnHandler handler) throws GameException, IOException {
		// No control, user manager or wall: every method that would use them is overridden, and
		// getControl and getWallManager return null.
		super(null, null, new Game(), null);
		this.handler = handler;
		// The player is the first account the handler finds; the handler plays all the others.
		this.account = handler.getAccounts(world).get(0);
		this.coder = handler.getCoder();
		// Put in the store before create, so the handler finds it there.
		store.world = world;
		handler.create(store, world);
	}

	/**
	 * Hosts a game saved with save.
	 */
	public TurnMemoryManager(Input in, TurnHandler handler) throws IOException {
		// Read in the order save writes them: game, account, world, then changes.
		super(null, null, GameIO.read(in), null);
		this.handler = handler;
		this.account = AccountIO.read(in);
		this.coder = handler.getCoder();
		store.world = coder.decodeWorld(in);
		// A count, then each turn number followed by its change.
		int changes = in.readInt();
		for (int i = 0; i < changes; i++) {
			int turn = in.readInt();
			store.changes.put(turn, coder.decodeChange(in));
		}
	}

	/**
	 * Saves the game, its world and its changes (entries are not kept).
	 */
	public void save(Output out) throws IOException {
		GameIO.write(out, getGame());
		// Player statuses, entries and the accounts that gave them are not written, so a game read
		// back starts with none.
		AccountIO.write(out, getAccount());
		coder.encodeWorld(out, store.world);
		out.writeInt(store.changes.size());
		// The TreeMap yields changes in ascending turn order.
		for (Map.Entry<Integer, Object> entry : store.changes.entrySet()) {
			out.writeInt(entry.getKey());
			coder.encodeChange(out, entry.getValue());
		}
	}

	@Override
	public Account getAccount() {
		return account;
	}

	@Override
	public void refresh() {
		// the game in memory is always current
	}

	/**
	 * Returns a copy of the current world, which the caller may change.
	 */
	@Override
	public Object getWorld() throws IOException {
		// A round trip through the coder makes a deep copy, so the caller cannot change the stored
		// world.
		ByteArrayOutput out = new ByteArrayOutput();
		coder.encodeWorld(out, store.world);
		return coder.decodeWorld(new ByteArrayInput(out.toByteArray()));
	}

	/**
	 * Returns a copy of the turn's changes, which the caller may use up.
	 */
	@Override
	public Object getChange(Integer turn) throws IOException {
		// A turn with no change, or with a change stored as null, gives null.
		Object change = store.changes.get(turn);
		if (change == null) {
			return null;
		}
		ByteArrayOutput out = new ByteArrayOutput();
		coder.encodeChange(out, change);
		return coder.decodeChange(new ByteArrayInput(out.toByteArray()));
	}

	@Override
	public long getTime() {
		// The device's own clock stands in for the host's.
		return System.currentTimeMillis();
	}

	@Override
	public void submit(Object entry) throws GameException, IOException {
		handler.submit(store, getAccount(), entry);
	}

	@Override
	public void reset() throws GameException, IOException {
		handler.reset(store, getAccount());
	}

	@Override
	public void start() throws GameException, IOException {
		// Starts from the stored world; the handler puts the first turn in the store.
		handler.start(store, store.world);
	}

	/**
	 * Plays the turn.
	 */
	@Override
	public void update() throws GameException, IOException {
		// Played at once on the calling thread; nothing is scheduled, since trigger does nothing.
		handler.update(store);
	}

	/**
	 * The store of the game in memory. Players are the handler's accounts of the world.
	 */
	private class Store implements TurnStore {

		private Object world;
		private TreeMap<Integer, Object> changes = new TreeMap<Integer, Object>();
		/**
		 * Holds the account object given with each entry, so that getEntries can hand accounts
		 * back by id.
		 */
		private Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
		/**
		 * In order of first entry; a second entry for the same id replaces the first without
		 * moving it.
		 */
		private Map<Long, Object> entries = new LinkedHashMap<Long, Object>();
		/**
		 * Accounts that were never updated have status 0.
		 */
		private Map<Long, BitGroup> statuses = new TreeMap<Long, BitGroup>();

		@Override
		public Game getGame() {
			return TurnMemoryManager.this.getGame();
		}

		@Override
		public void updateGame(String scenario, String objective, String statement, String setting) {
			getGame().setScenario(scenario);
			getGame().setObjective(objective);
			getGame().setStatement(statement);
			getGame().setSetting(setting);
		}

		@Override
		public void updateGame(String progress, BitGroup condition) {
			getGame().setProgress(progress);
			getGame().setCondition(condition);
		}

		@Override
		public AccountList getPlayers(BitGroup set, BitGroup mask) {
			AccountList players = new AccountList();
			// Players are always the handler's accounts of the current world, whether or not they
			// gave an entry.
			AccountList all = handler.getAccounts(world);
			for (int i = 0; i < all.size(); i++) {
				int bits = getStatus(all.get(i)).getBits();
				// Keeps accounts whose bits under mask equal set's; e.g. with mask 0b11 and set
				// 0b01, status 0b01 and 0b101 are kept, 0b11 is not.
				if ((bits & mask.getBits()) == (set.getBits() & mask.getBits())) {
					players.add(all.get(i));
				}
			}
			return players;
		}

		@Override
		public BitGroup getStatus(Account account) {
			BitGroup status = statuses.get(account.getId());
			// A new BitGroup on every call, so a caller changing it leaves the stored status as it
			// was.
			return new BitGroup(status == null ? 0 : status.getBits());
		}

		@Override
		public void updatePlayer(Account account, BitGroup status) {
			// Stored as given, not copied.
			statuses.put(account.getId(), status);
		}

		@Override
		public void trigger(DateTime time) {
			// turns are played when update is called
		}

		@Override
		public Object getWorld() {
			return world;
		}

		@Override
		public void putWorld(Object world) {
			this.world = world;
		}

		@Override
		public Object getChange(int turn) {
			return changes.get(turn);
		}

		@Override
		public void putChange(int turn, Object change) {
			changes.put(turn, change);
		}

		@Override
		public void clearChange(int turn) {
			changes.remove(turn);
		}

		@Override
		public Map<Account, Object> getEntries() {
			Map<Account, Object> result = new LinkedHashMap<Account, Object>();
			for (Map.Entry<Long, Object> entry : entries.entrySet()) {
				// Every id in entries is also in accounts, because putEntry always adds to both.
				result.put(accounts.get(entry.getKey()), entry.getValue());
			}
			return result;
		}

		@Override
		public void putEntry(Account account, Object entry) {
			accounts.put(account.getId(), account);
			entries.put(account.getId(), entry);
		}

		@Override
		public void clearEntry(Account account) {
			// Only the entry is dropped; the account is kept, and a later entry replaces it.
			entries.remove(account.getId());
		}

		@Override
		public void clearEntries() {
			entries.clear();
		}

		@Override
		public void reportGame(GameReport report) {
			// nothing is kept of a game played in memory
		}

		@Override
		public UserAdapter getUserAdapter() {
			// The notifier and every adapter are null, as a game in memory reaches no other
			// service.
			return null;
		}

		@Override
		public UserNotifier getUserNotifier() {
			return null;
		}

		@Override
		public ScoreAdapter getScoreAdapter(long id) {
			return null;
		}

		@Override
		public ValueAdapter getValueAdapter(long id) {
			return null;
		}

		@Override
		public HonorAdapter getHonorAdapter(long id) {
			return null;
		}

		@Override
		public EventAdapter getEventAdapter(long id) {
			return null;
		}

	}

}
