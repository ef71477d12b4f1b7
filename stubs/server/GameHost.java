/*
 * STAND-IN for the game server's turn host (part of server.GameServer, not the real server): it
 * keeps each game's world, changes and entries in memory, the game and its players in the mode's
 * stores, lets the game's rules (a TurnHandler) play the turns when the store asks for an update,
 * and answers the requests of TurnClientControl. A player joins with the option of the game's
 * coder: the index of the entity to play and of its team (-1 for none). When the game starts, its
 * players are set playing the first turn.
 */
package server;

import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.data.event.control.EventAdapter;
import com.elvovex.lib.data.honor.control.HonorAdapter;
import com.elvovex.lib.data.score.control.ScoreAdapter;
import com.elvovex.lib.data.value.control.ValueAdapter;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.control.GameHandler;
import com.elvovex.lib.play.game.control.impl.turn.TurnHandler;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GamePlayerList;
import com.elvovex.lib.play.game.model.GameReport;
import com.elvovex.lib.play.game.model.turn.TurnStore;
import com.elvovex.lib.play.game.store.GameDao;
import com.elvovex.lib.play.game.store.PlayerDao;
import com.elvovex.lib.play.game.transfer.GameIO;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.fentador.core.control.GameUtil;
import com.fentador.core.model.World;
import com.fentador.core.model.player.Entity;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameHost implements GameHandler {

	private TurnHandler handler;
	private GameDao gameDao;
	private PlayerDao playerDao;
	private UserAdapter userAdapter;
	private Map<Long, ScoreAdapter> scoreAdapters;
	private Map<Long, Store> stores = new HashMap<Long, Store>();
	private ScheduledExecutorService timer;

	/** The timer plays the turns when they are due; a rated game's end rates through the score adapters. */
	public GameHost(TurnHandler handler, GameDao gameDao, PlayerDao playerDao, UserAdapter userAdapter, Map<Long, ScoreAdapter> scoreAdapters, ScheduledExecutorService timer) {
		this.handler = handler;
		this.timer = timer;
		this.gameDao = gameDao;
		this.playerDao = playerDao;
		this.userAdapter = userAdapter;
		this.scoreAdapters = scoreAdapters;
	}

	public synchronized void create(Game game, Object world) throws GameException, IOException {
		Store store = new Store(game.getId());
		store.world = world;
		stores.put(game.getId(), store);
		handler.create(store, world);
	}

	public synchronized void delete(Game game) {
		stores.remove(game.getId());
	}

	public synchronized void join(Game game, Account account, Object option) throws GameException, IOException {
		Store store = store(game);
		World world = (World)store.world;
		Integer[] indices = (Integer[])option;
		if ((indices[0] < 0) || (indices[0] >= world.getEntityList().size()) || (world.getEntityList().get(indices[0]).getAccount() != null)) {
			throw new GameException("error.EntityTaken[i18n]: The nation is taken.");
		}
		Entity entity = world.getEntityList().get(indices[0]);
		entity.setAccount(account);
		if (indices[1] >= 0) {
			entity.setTeam(world.getTeamList().get(indices[1]));
		}
		handler.create(store, world);
	}

	public synchronized void disjoin(Game game, Account account) throws GameException, IOException {
		Store store = store(game);
		World world = (World)store.world;
		Entity entity = world.getEntityList().getEntity(account);
		if (entity != null) {
			entity.setAccount(null);
		}
		handler.create(store, world);
	}

	private Store store(Game game) throws GameException {
		Store store = stores.get(game.getId());
		if (store == null) {
			throw new GameException("error.GameNotFound[i18n]: The game does not exist.");
		}
		return store;
	}

	/**
	 * Answers one request of TurnClientControl: its method code, game and account, then the
	 * method's own fields; the reply is true and the result, or false and the error.
	 */
	public synchronized void handle(Input input, Output output) throws IOException {
		int method = input.readByte();
		if (method == 6) {
			output.writeBool(true);
			output.writeLong(System.currentTimeMillis());
			return;
		}
		Game game = GameIO.read(input);
		Account account = AccountIO.read(input);
		try {
			Store store = store(game);
			switch (method) {
			case 0:
				output.writeBool(true);
				GameIO.write(output, store.getGame());
				break;
			case 1:
				output.writeBool(true);
				handler.getCoder().encodeWorld(output, store.world);
				break;
			case 2: {
				Object change = store.changes.get(input.readInt());
				output.writeBool(true);
				handler.getCoder().encodeChange(output, change);
				break;
			}
			case 3:
				handler.submit(store, account, handler.getCoder().decodeEntry(input));
				output.writeBool(true);
				break;
			case 4:
				handler.reset(store, account);
				output.writeBool(true);
				break;
			case 5: {
				// once started, each player is playing the first turn, as after each turn
				handler.start(store, store.world);
				AccountList players = handler.getAccounts(store.world);
				for (int i = 0; i < players.size(); i++) {
					BitGroup status = store.getStatus(players.get(i));
					status.setOn(GameUtil.PLAYER_STATUS_BIT_PLAYING, true);
					store.updatePlayer(players.get(i), status);
				}
				output.writeBool(true);
				break;
			}
			default:
				throw new IOException("Method not implemented: " + method);
			}
		} catch (GameException e) {
			output.writeBool(false);
			output.writeString(e.getMessage());
		}
	}

	/** Plays the game's turn, if it is still hosted. */
	private synchronized void update(long id) {
		Store store = stores.get(id);
		if (store != null) {
			try {
				handler.update(store);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A game as the host keeps it: the world, changes and entries here, the game and its players'
	 * status in the mode's stores.
	 */
	private class Store implements TurnStore {

		private long id;
		private Object world;
		private TreeMap<Integer, Object> changes = new TreeMap<Integer, Object>();
		private Map<Account, Object> entries = new LinkedHashMap<Account, Object>();

		Store(long id) {
			this.id = id;
		}

		public Game getGame() throws IOException {
			return gameDao.get(id);
		}

		public void updateGame(String scenario, String objective, String statement, String setting) throws IOException {
			Game game = getGame();
			game.setScenario(scenario);
			game.setObjective(objective);
			game.setStatement(statement);
			game.setSetting(setting);
			gameDao.update(game);
		}

		public void updateGame(String progress, BitGroup condition) throws IOException {
			Game game = getGame();
			game.setProgress(progress);
			game.setCondition(condition);
			gameDao.update(game);
		}

		public AccountList getPlayers(BitGroup set, BitGroup mask) throws IOException {
			GamePlayerList players = playerDao.list(getGame(), set, mask, 0, Long.MAX_VALUE);
			AccountList accounts = new AccountList();
			for (int i = 0; i < players.size(); i++) {
				accounts.add(players.get(i).getAccount());
			}
			return accounts;
		}

		public BitGroup getStatus(Account account) throws IOException {
			BitGroup status = playerDao.get(getGame(), account) == null ? null : playerDao.get(getGame(), account).getStatus();
			return (status == null) ? new BitGroup() : status;
		}

		public void updatePlayer(Account account, BitGroup status) throws IOException {
			playerDao.update(getGame(), account, status);
		}

		/** The turn is played at the time (at once when it is past); null ends the game. */
		public void trigger(DateTime time) {
			if (time != null) {
				long delay = Math.max(0, time.getTimestamp() - System.currentTimeMillis());
				timer.schedule(() -> update(id), delay, TimeUnit.MILLISECONDS);
			}
		}

		public Object getWorld() {
			return world;
		}

		public void putWorld(Object world) {
			this.world = world;
		}

		public Object getChange(int turn) {
			return changes.get(turn);
		}

		public void putChange(int turn, Object change) {
			changes.put(turn, change);
		}

		public void clearChange(int turn) {
			changes.remove(turn);
		}

		public Map<Account, Object> getEntries() {
			return new LinkedHashMap<Account, Object>(entries);
		}

		public void putEntry(Account account, Object entry) {
			clearEntry(account);
			entries.put(account, entry);
		}

		public void clearEntry(Account account) {
			entries.keySet().removeIf(other -> other.getId() == account.getId());
		}

		public void clearEntries() {
			entries.clear();
		}

		public void reportGame(GameReport report) {
			// the stand-in keeps no reports
		}

		public UserAdapter getUserAdapter() {
			return userAdapter;
		}

		public UserNotifier getUserNotifier() {
			return null;
		}

		public ScoreAdapter getScoreAdapter(long id) {
			return scoreAdapters.get(id);
		}

		public ValueAdapter getValueAdapter(long id) {
			return null;
		}

		public HonorAdapter getHonorAdapter(long id) {
			return null;
		}

		public EventAdapter getEventAdapter(long id) {
			return null;
		}
	}
}
