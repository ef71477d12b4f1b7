/*
 * Runs a mode's game lifecycle on the server. Each of create, delete, join and disjoin takes the
 * transaction from TransactionManager, begins it, checks its rules against the game and player
 * stores, writes the rows and calls the game handler, then commits; a ModeException is rethrown
 * after rollback, a GameException is rolled back and wrapped in a ModeException, and any other
 * exception goes to rollback(e). Reads fetch games from the game store and complete them with host
 * accounts from the user adapter and player counts from the player store. The constructor's
 * adapters are held and handed out by the getters, and reportGame passes reports to the
 * overridable report.
 */
package com.elvovex.lib.play.mode.control;

import com.elvovex.lib.base.db.TransactionManager;
import com.elvovex.lib.base.db.UberTransaction;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.BitGroupList;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.cash.product.control.ProductAdapter;
import com.elvovex.lib.comm.mail.control.MailAdapter;
import com.elvovex.lib.data.event.control.EventAdapter;
import com.elvovex.lib.data.honor.control.HonorAdapter;
import com.elvovex.lib.data.property.control.PropertyAdapter;
import com.elvovex.lib.data.score.control.ScoreAdapter;
import com.elvovex.lib.data.value.control.ValueAdapter;
import com.elvovex.lib.disp.record.control.RecordAdapter;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.control.GameHandler;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.game.model.GamePlayer;
import com.elvovex.lib.play.game.model.GamePlayerList;
import com.elvovex.lib.play.game.model.GameReport;
import com.elvovex.lib.play.game.store.GameDao;
import com.elvovex.lib.play.game.store.PlayerDao;
import com.elvovex.lib.role.clan.control.ClanAdapter;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;
import java.util.Map;

/**
 * The logic of a mode on the server: creates, deletes, joins and leaves games over the game and
 * player stores, and hands each game's world to the game handler. In the direct mode the players
 * call it themselves; other modes build on it.
 */
public class ModeLogic {

	/** The bit of a game's condition that is on when no one may join any more. */
	public static final int CONDITION_BIT_CLOSED = 0;

	private GameHandler gameHandler;
	private UserAdapter userAdapter;
	private UserNotifier userNotifier;
	private ClanAdapter clanAdapter;
	private MailAdapter mailAdapter;
	private ProductAdapter productAdapter;
	/**
	 * Adapters keyed by an id; the matching getters return whatever the map gives for that id,
	 * null when it has no entry.
	 */
	private Map<Long,ValueAdapter> valueAdapters;
	private Map<Long,EventAdapter> eventAdapters;
	private Map<Long,ScoreAdapter> scoreAdapters;
	private Map<Long,HonorAdapter> honorAdapters;
	private RecordAdapter recordAdapter;
	private PropertyAdapter localAdapter;
	private PropertyAdapter globalAdapter;
	private GameDao gameDao;
	private PlayerDao playerDao;

	/**
	 * Stores each argument as given, with no checks or copies, so the maps are shared by reference
	 * with the caller.
	 */
	public ModeLogic(
			GameHandler gameHandler,
			UserAdapter userAdapter,
			UserNotifier userNotifier,
			ClanAdapter clanAdapter,
			MailAdapter mailAdapter,
			ProductAdapter productAdapter,
			Map<Long,ValueAdapter> valueAdapters,
			Map<Long,EventAdapter> eventAdapters,
			Map<Long,ScoreAdapter> scoreAdapters,
			Map<Long,HonorAdapter> honorAdapters,
			RecordAdapter recordAdapter,
			PropertyAdapter localAdapter,
			PropertyAdapter globalAdapter,
			GameDao gameDao,
			PlayerDao playerDao) {
		this.gameHandler = gameHandler;
		this.userAdapter = userAdapter;
		this.userNotifier = userNotifier;
		this.clanAdapter = clanAdapter;
		this.mailAdapter = mailAdapter;
		this.productAdapter = productAdapter;
		this.valueAdapters = valueAdapters;
		this.eventAdapters = eventAdapters;
		this.scoreAdapters = scoreAdapters;
		this.honorAdapters = honorAdapters;
		this.recordAdapter = recordAdapter;
		this.localAdapter = localAdapter;
		this.globalAdapter = globalAdapter;
		this.gameDao = gameDao;
		this.playerDao = playerDao;
	}

	/** The name of the mode, as its errors are recorded under. */
	public String getName() {
		// getSimpleName takes the runtime class, so a subclass reports its own name rather than
		// ModeLogic.
		return getClass().getSimpleName();
	}

	/** Creates a game without players; the password may be null. */
	public Game create(String name, String password, Account host, Object world) throws ModeException, IOException {
		// Delegates with empty account and status lists, so the player loop in the full create
		// runs zero times.
		return create(name, password, host, world, new AccountList(), new BitGroupList());
	}

	/** Creates a game whose world already holds the given accounts, each with its status. */
	public Game create(String name, String password, Account host, Object world, AccountList accounts, BitGroupList stati) throws ModeException, IOException {
		// One transaction spans the name check, the store writes and the handler call, so a
		// failure in any of them rolls back the others.
		UberTransaction ut = TransactionManager.getUberTransaction();
		Game game = null;
		try {
			ut.begin();

			// validate:
			if (name.length() > 127) {
				// Names up to 127 chars pass; a 128-char name is refused.
				throw new ModeException("error.NameTooLongMax127Characters[i18n]: The name is too long (maximum 127 characters).");
			}
			// A null password means an open game and skips the length check.
			if (password != null && password.length() > 63) {
				throw new ModeException("error.PasswordTooLongMax63Characters[i18n]: The password is too long (maximum 63 characters).");
			}
			if (gameDao.get(name) != null) {
				throw new ModeException("error.NameAlreadyTaken[i18n]: The name is already taken.");
			}

			// store, then hand the world to the game:
			game = new Game();
			game.setName(name);
			// Game keeps only whether a password exists; the password itself goes to the store
			// through change below.
			game.setPassword(password != null);
			game.setHost(host);
			game.setCondition(new BitGroup());
			gameDao.create(game);
			// Must follow create, because the id is only set once the game is stored and is 0
			// before.
			gameDao.change(game.getId(), password);
			// Accounts and stati pair by index, account i taking stati.get(i), so stati needs at
			// least as many entries as accounts.
			for (int i = 0; i < accounts.size(); i++) {
				GamePlayer player = new GamePlayer();
				player.setGame(game);
				player.setAccount(accounts.get(i));
				player.setStatus(stati.get(i));
				playerDao.create(player);
			}
			// The handler gets the world only after the game and player rows exist; if it throws a
			// GameException, those rows roll back with it.
			gameHandler.create(game, world);

			ut.commit();
		} catch (ModeException e) {
			ut.rollback();
			throw e;
		} catch (GameException e) {
			ut.rollback();
			throw new ModeException(e);
		} catch (Exception e) {
			ut.rollback(e);
		}
		// Returns the game built here, carrying the id the store set.
		return game;
	}

	/** Deletes the game; only its host may, or no account at all for the mode itself. */
	public void delete(Game game, Account account) throws ModeException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		try {
			ut.begin();

			// Only the argument's id is read; everything after works on the stored game.
			Game stored = gameDao.get(game.getId());
			if (stored == null) {
				throw new ModeException("error.GameNotFound[i18n]: The game does not exist.");
			}
			// A null account skips the check; otherwise the account must match the host by id, so
			// a hostless game can be deleted only by the mode. Example: host 7 with account 9 is
			// refused, with account 7 it proceeds.
			if (account != null && (stored.getHost() == null || stored.getHost().getId() != account.getId())) {
				throw new ModeException("error.NoPermissionToDeleteGame[i18n]: No permission to delete the game.");
			}
			// Handler data goes first, then the player rows, then the game row, all in one
			// transaction.
			gameHandler.delete(stored);
			playerDao.clear(stored);
			gameDao.remove(stored);

			ut.commit();
		} catch (ModeException e) {
			ut.rollback();
			throw e;
		} catch (GameException e) {
			ut.rollback();
			throw new ModeException(e);
		} catch (Exception e) {
			ut.rollback(e);
		}
	}

	/** Joins the account to an open game; the game handler refuses when the game is full. */
	public void join(Game game, String password, Account account, Object option) throws ModeException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		try {
			ut.begin();

			Game stored = gameDao.get(game.getId());
			if (stored == null) {
				throw new ModeException("error.GameNotFound[i18n]: The game does not exist.");
			}
			// The password is checked before the closed bit and the duplicate join, so a wrong
			// password is reported even for a closed game.
			if (!gameDao.valid(stored.getId(), password)) {
				throw new ModeException("error.PasswordInvalid[i18n]: The password is invalid.");
			}
			// A null condition counts as open.
			if (stored.getCondition() != null && stored.getCondition().isOn(CONDITION_BIT_CLOSED)) {
				throw new ModeException("error.GameClosed[i18n]: The game is closed.");
			}
			if (playerDao.get(stored, account) != null) {
				throw new ModeException("error.AccountAlreadyJoined[i18n]: The account already joined.");
			}

			GamePlayer player = new GamePlayer();
			player.setGame(stored);
			player.setAccount(account);
			player.setStatus(new BitGroup());
			playerDao.create(player);
			// Runs after the player row is written; when the handler refuses, e.g. for a full
			// game, the GameException rolls that row back and reaches the caller as a
			// ModeException.
			gameHandler.join(stored, account, option);

			ut.commit();
		} catch (ModeException e) {
			ut.rollback();
			throw e;
		} catch (GameException e) {
			ut.rollback();
			throw new ModeException(e);
		} catch (Exception e) {
			ut.rollback(e);
		}
	}

	/** The account leaves the game. */
	public void disjoin(Game game, Account account) throws ModeException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		try {
			ut.begin();

			// The game is not reloaded here; the argument is passed to the store and the handler
			// as given.
			GamePlayer player = playerDao.get(game, account);
			if (player == null) {
				throw new ModeException("error.AccountNotJoined[i18n]: The account is not joined.");
			}
			// The handler is called before the row is removed; if it throws, the rollback keeps
			// the row.
			gameHandler.disjoin(game, account);
			playerDao.remove(player);

			ut.commit();
		} catch (ModeException e) {
			ut.rollback();
			throw e;
		} catch (GameException e) {
			ut.rollback();
			throw new ModeException(e);
		} catch (Exception e) {
			ut.rollback(e);
		}
	}

	public Game getGame(long id) throws IOException {
		// A missing game stays null through complete.
		return complete(gameDao.get(id));
	}

	public Game getGame(String name) throws IOException {
		return complete(gameDao.get(name));
	}

	public GameList getGameList(LongList ids) throws IOException {
		return complete(gameDao.list(ids));
	}

	public GameList getGameList(GameFilter filter, long start, long limit) throws IOException {
		return complete(gameDao.list(filter, start, limit));
	}

	/** The games of the account whose player status matches. */
	public GameList getGameList(Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		// start and limit page over the account's player rows, not over games; each row yields one
		// game id.
		GamePlayerList players = playerDao.list(account, statusSet, statusMask, start, limit);
		LongList ids = new LongList();
		for (int i = 0; i < players.size(); i++) {
			ids.add(players.get(i).getGame().getId());
		}
		// The games come back in whatever order gameDao.list gives for these ids.
		return getGameList(ids);
	}

	/** The status of the account in the game, null if it did not join. */
	public BitGroup getStatus(Game game, Account account) throws IOException {
		GamePlayer player = playerDao.get(game, account);
		// Null means not joined; a joined player with no status set also yields null.
		return (player != null ? player.getStatus() : null);
	}

	/** Fills in the host's account and the player count. */
	private Game complete(Game game) throws IOException {
		if (game != null) {
			if (game.getHost() != null) {
				// Replaces the stored host, read here only for its id, with the user adapter's
				// account.
				game.setHost(userAdapter.getAccount(game.getHost().getId()));
			}
			// The store's long count is narrowed to int to fit Game.players.
			game.setPlayers((int)playerDao.count(game));
		}
		return game;
	}

	/** Fills in the hosts' accounts, all looked up at once, and the player counts. */
	private GameList complete(GameList games) throws IOException {
		// Collects host ids in game order; a host of several games is added once per game, and
		// hostless games add none.
		LongList ids = new LongList();
		for (int i = 0; i < games.size(); i++) {
			if (games.get(i).getHost() != null) {
				ids.add(games.get(i).getHost().getId());
			}
		}
		// One lookup for all hosts instead of one per game.
		AccountList accounts = userAdapter.getAccountList(ids);
		for (int i = 0; i < games.size(); i++) {
			// Each game is matched against each returned account by id; a host the adapter did not
			// return keeps its stored account object. Example: hosts 5, 5, 7 with accounts 5 and 7
			// returned give the first two games account 5 and the third account 7.
			for (int k = 0; k < accounts.size(); k++) {
				if (games.get(i).getHost() != null && accounts.get(k).getId() == games.get(i).getHost().getId()) {
					games.get(i).setHost(accounts.get(k));
				}
			}
		}
		// sizes.get(i) is read for game i, so counts must give one count per game in the list's
		// order.
		LongList sizes = playerDao.counts(games);
		for (int i = 0; i < games.size(); i++) {
			games.get(i).setPlayers(sizes.get(i).intValue());
		}
		return games;
	}

	/** Takes the report of a game that ended. */
	public void reportGame(GameReport report) throws ModeException, IOException {
		// The public entry always delegates to report, which subclasses override; the base report
		// does nothing.
		report(report);
	}

	/** Processes a game's report; the direct mode keeps none. */
	protected void report(GameReport report) throws ModeException, IOException {
	}

	public UserAdapter getUserAdapter() {
		return userAdapter;
	}

	public UserNotifier getUserNotifier() {
		return userNotifier;
	}

	public ClanAdapter getClanAdapter() {
		return clanAdapter;
	}

	public MailAdapter getMailAdapter() {
		return mailAdapter;
	}

	public ProductAdapter getProductAdapter() {
		return productAdapter;
	}

	/**
	 * Map.get returns null for an id with no adapter, and the other three adapter getters below
	 * behave the same way.
	 */
	public ValueAdapter getValueAdapter(long id) {
		return valueAdapters.get(id);
	}

	public EventAdapter getEventAdapter(long id) {
		return eventAdapters.get(id);
	}

	public ScoreAdapter getScoreAdapter(long id) {
		return scoreAdapters.get(id);
	}

	public HonorAdapter getHonorAdapter(long id) {
		return honorAdapters.get(id);
	}

	public RecordAdapter getRecordAdapter() {
		return recordAdapter;
	}

	public PropertyAdapter getLocalAdapter() {
		return localAdapter;
	}

	public PropertyAdapter getGlobalAdapter() {
		return globalAdapter;
	}
}
