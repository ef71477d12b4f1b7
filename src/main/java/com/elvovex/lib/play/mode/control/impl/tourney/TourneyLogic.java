/*
 * Runs tournaments on top of the generic game mode. It stores tourneys, their players, games,
 * world objects, update triggers and wall messages through DAOs, and hands each lifecycle step to
 * a TourneyEngine. Each mutating entry point (create, delete, join, disjoin, and the update tick)
 * runs inside the shared UberTransaction: begin, then DAO writes and the engine call, then commit.
 * A ModeException rolls back and is rethrown; any other exception goes to rollback(e). The engine
 * works through a TourneyStoreImpl bound to one Tourney, whose calls come back to private helpers
 * here. Read methods load rows, then complete them with host accounts and player counts.
 */
package com.elvovex.lib.play.mode.control.impl.tourney;

import com.elvovex.lib.base.db.TransactionManager;
import com.elvovex.lib.base.db.UberTransaction;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.BitGroupList;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.LongList;
import com.elvovex.lib.cash.product.control.ProductAdapter;
import com.elvovex.lib.comm.mail.control.MailAdapter;
import com.elvovex.lib.comm.wall.control.WallAdapter;
import com.elvovex.lib.comm.wall.control.WallException;
import com.elvovex.lib.comm.wall.model.WallMessage;
import com.elvovex.lib.data.event.control.EventAdapter;
import com.elvovex.lib.data.honor.control.HonorAdapter;
import com.elvovex.lib.data.property.control.PropertyAdapter;
import com.elvovex.lib.data.score.control.ScoreAdapter;
import com.elvovex.lib.data.value.control.ValueAdapter;
import com.elvovex.lib.disp.picture.model.Picture;
import com.elvovex.lib.disp.record.control.RecordAdapter;
import com.elvovex.lib.exec.trigger.store.TriggerDao;
import com.elvovex.lib.play.game.control.GameHandler;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameList;
import com.elvovex.lib.play.game.model.GameReport;
import com.elvovex.lib.play.game.store.GameDao;
import com.elvovex.lib.play.game.store.PlayerDao;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.ModeLogic;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.play.mode.model.tourney.TourneyCoder;
import com.elvovex.lib.play.mode.model.tourney.TourneyEngine;
import com.elvovex.lib.play.mode.model.tourney.TourneyFilter;
import com.elvovex.lib.play.mode.model.tourney.TourneyGame;
import com.elvovex.lib.play.mode.model.tourney.TourneyGameList;
import com.elvovex.lib.play.mode.model.tourney.TourneyList;
import com.elvovex.lib.play.mode.model.tourney.TourneyPlayer;
import com.elvovex.lib.play.mode.model.tourney.TourneyPlayerList;
import com.elvovex.lib.play.mode.model.tourney.TourneyStore;
import com.elvovex.lib.play.mode.store.TourneyDao;
import com.elvovex.lib.play.mode.store.TourneyGameDao;
import com.elvovex.lib.play.mode.store.TourneyPlayerDao;
import com.elvovex.lib.play.mode.store.TourneyWorldDao;
import com.elvovex.lib.role.clan.control.ClanAdapter;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;

import java.io.IOException;
import java.util.Map;

/** The tournament logic. */
public class TourneyLogic extends ModeLogic {

	/**
	 * Holds the tournament rules, and getCoder also returns it as a TourneyCoder, so one object
	 * serves both roles.
	 */
	private TourneyEngine engine;
	
	/**
	 * Wall keyed by tourney id; deleteTourney clears it and appendMessage writes to it.
	 */
	private WallAdapter tourneyWallAdapter;
	
	private TourneyDao tourneyDao;
	private TourneyPlayerDao tourneyPlayerDao;
	private TourneyGameDao tourneyGameDao;
	private TourneyWorldDao tourneyWorldDao;
	/**
	 * Keeps one due time per tourney id; getTourneyUpdateList reads the entries due now, and the
	 * engine can reset them through TourneyStore.trigger.
	 */
	private TriggerDao tourneyTriggerDao;

	public TourneyLogic(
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
			PlayerDao playerDao,
			TourneyEngine engine,
			TourneyDao tourneyDao,
			TourneyPlayerDao tourneyPlayerDao,
			TourneyGameDao tourneyGameDao,
			TourneyWorldDao tourneyWorldDao,
			TriggerDao tourneyTriggerDao,
			WallAdapter tourneyWallAdapter) {
		
		// The shared adapters and game DAOs live in ModeLogic; getUserAdapter, create, delete,
		// join and disjoin used below come from there.
		super(gameHandler, userAdapter, userNotifier, clanAdapter, mailAdapter, productAdapter, valueAdapters, eventAdapters, scoreAdapters, honorAdapters, recordAdapter, localAdapter, globalAdapter, gameDao, playerDao);
		this.engine = engine;		
		this.tourneyWallAdapter = tourneyWallAdapter;
		
		this.tourneyDao = tourneyDao; 
		this.tourneyPlayerDao = tourneyPlayerDao;
		this.tourneyGameDao = tourneyGameDao; 		
		this.tourneyWorldDao = tourneyWorldDao;
		this.tourneyTriggerDao = tourneyTriggerDao;  
	}
	
	public TourneyCoder getCoder() {
		return engine;
	}
	
	/**
	 * Builds a new store per call around the given Tourney instance, so store methods that call
	 * setters change that same object before persisting it.
	 */
	private TourneyStore getStore(Tourney tourney) {
		return new TourneyStoreImpl(this, tourney);
	}
	
	/**
	 * Validates, then in one transaction writes the tourney row, its password, its world and its
	 * first trigger at start, and then calls engine.create. If the engine fails, all of those
	 * writes roll back. name must be non-null, and password may be null for an open tourney.
	 */
	public void createTourney(String name, String password, Account host, Object world, Picture icon, Picture image, String description, String website, String parameter, DateTime start) throws ModeException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		
		try {
			// start:
			ut.begin();
			
			// validate:
			final int maxCharacters = 127;
			// Length is counted in Java chars, so a name of exactly 127 chars passes and 128
			// fails.
			if (name.length() > maxCharacters) {
				throw new ModeException("error.NameTooLongMax127Characters[i18n]: The name is too long (maximum 127 characters).");
			}
			// A null password skips this check and later sets the password flag to false.
			if (password != null && password.length() > 63) {
				throw new ModeException("error.PasswordTooLongMax63Characters[i18n]: The password is too long (maximum 63 characters).");
			}
			
			// verify name:
			if (tourneyDao.get(name) != null) {
				throw new ModeException("error.NameAlreadyTaken[i18n]: The name is already taken.");
			}
			
			// create tourney:
			Tourney tourney = new Tourney();
			// Reaching this point means tourneyDao.get(name) returned null, so no existing tourney
			// has this exact name.
			tourney.setName(name);
			// Only whether a password exists is kept on the model; the secret itself is written
			// separately through tourneyDao.change.
			tourney.setPassword(password != null);
			tourney.setHost(host);
			tourney.setIcon(icon);
			tourney.setImage(image);
			tourney.setDescription(description);
			tourney.setWebsite(website);
			tourney.setParameter(parameter);
			tourney.setStart(start);
			
			// store:
			tourneyDao.create(tourney);
			// Runs after create because the password is stored under tourney.getId(), which is
			// read from the object create has just written.
			tourneyDao.change(tourney.getId(), password);
			// The world object is stored apart from the tourney row and read back by getWorld,
			// including through the store.
			tourneyWorldDao.put(tourney, world);
			
			// set trigger and hand-over to engine:
			tourneyTriggerDao.set(tourney.getId(), start);
			// Runs last, inside the transaction, so the engine sees the rows and trigger written
			// above, and its failure undoes them.
			engine.create(getStore(tourney), name, password, host, world);
			
			// commit:
			ut.commit();
			
		} catch (ModeException e) {
			// Validation errors roll back and reach the caller unchanged, so callers can show the
			// i18n message.
			ut.rollback();
			throw e;
		} catch (Exception e) {
			// Any other failure, such as an IOException from a DAO, is handed to rollback(e), and
			// what follows depends on that method.
			ut.rollback(e);
		}
	}
	
	/**
	 * Tells the engine first, while games, players and wall still exist, and then tears data down
	 * from the leaves up. Games go first, then trigger, world, game links and player rows, then
	 * the wall, and the tourney row last.
	 */
	public void deleteTourney(Tourney tourney, Account account) throws ModeException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		
		try {
			// start:
			ut.begin();
			
			// delete tourney in engine:
			engine.delete(getStore(tourney), account);
		    
			// cleanup games:
			GameList games = getGameList(tourney, 0, Integer.MAX_VALUE);
			// Uses every game of the tourney, since the list was read with start 0 and limit
			// Integer.MAX_VALUE; each goes through deleteGame so both the base game and its link
			// row are removed.
			for(int i=0; i<games.size(); i++) {
				deleteGame(tourney, games.get(i));
			}
			
			// delete all tourney-data:
			tourneyTriggerDao.remove(tourney.getId());
			tourneyWorldDao.remove(tourney);
		    tourneyGameDao.clear(tourney);
			tourneyPlayerDao.clear(tourney);
			
			try {
				tourneyWallAdapter.clearMessages(tourney.getId());
			} catch (WallException e) {
				// Turned into a ModeException so it takes the rollback-and-rethrow path instead of
				// the generic one.
				throw new ModeException(e);
			}
		    
			// delete tourney:
		    tourneyDao.remove(tourney);
		    
			// commit:
			ut.commit();
			
		} catch (ModeException e) {
			ut.rollback();
			throw e;
		} catch (Exception e) {
			ut.rollback(e);
		}
	}
	
	/**
	 * Checks the password, refuses a second join, then writes the player row with an empty status
	 * before engine.join, so the engine can already read and update that player through the store.
	 */
	public void joinTourney(Tourney tourney, String password, Account account, Object option) throws ModeException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		
		try {
			// start:
			ut.begin();
			
			// check password:
			if (!tourneyDao.valid(tourney.getId(), password)) {
				// tourneyDao.valid decides with the stored password; the given password may be
				// null, and its handling is up to the DAO.
				throw new ModeException("error.PasswordInvalid[i18n]: The password is invalid.");
			}
			
			// check not already joined:
			TourneyPlayer player = tourneyPlayerDao.get(tourney, account);
			// At most one player row per tourney and account; a duplicate join fails and rolls
			// back.
			if (player != null) {
				throw new ModeException("error.AccountAlreadyJoined[i18n]: The account already joined.");
			}

			// create:
			TourneyPlayer newPlayer = new TourneyPlayer();
			newPlayer.setTourney(tourney);
			newPlayer.setAccount(account);
			newPlayer.setOption(option);
			// An empty BitGroup is the starting status; the engine sets bits later through
			// updatePlayer.
			newPlayer.setStatus(new BitGroup());
			tourneyPlayerDao.create(newPlayer);
			
			engine.join(getStore(tourney), account, option);
			
			// commit:
			ut.commit();
			
		} catch (ModeException e) {
			ut.rollback();
			throw e;
		} catch (Exception e) {
			ut.rollback(e);
		}
	}
	
	public void disjoinTourney(Tourney tourney, Account account) throws ModeException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		
		try {
			// start:
			ut.begin();
			
			// get(verify):
			TourneyPlayer player = tourneyPlayerDao.get(tourney, account);
			// Disjoining an account that never joined fails before the engine is touched.
			if (player == null) {
				throw new ModeException("error.AccountNotJoined[i18n]: The account is not joined.");
			}
			
			// Calls the engine before the player row is removed, so the engine can still read the
			// player's status and option.
			engine.disjoin(getStore(tourney), account);
			
			// disjoin:
			tourneyPlayerDao.remove(player);
			
			// commit:
			ut.commit();
			
		} catch (ModeException e) {
			ut.rollback();
			throw e;
		} catch (Exception e) {
			ut.rollback(e);
		}
	}

	public Object getWorld(Tourney tourney) throws IOException {
		return tourneyWorldDao.get(tourney);
	}

	public Tourney getTourney(long id) throws IOException {
		// complete passes null through, so an unknown id returns null.
		return complete(tourneyDao.get(id));
	}
	
	public Tourney getTourney(String name) throws IOException {
		return complete(tourneyDao.get(name));
	}
	
	protected TourneyList getTourneyList(LongList ids) throws IOException {
		return complete(tourneyDao.list(ids));
	}
	
	public TourneyList getTourneyList(Account account, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		// Pages over the account's player rows whose status matches the set and mask, not over
		// tourneys, so start and limit count memberships.
		TourneyPlayerList players = tourneyPlayerDao.list(account, statusSet, statusMask, start, limit);
		LongList ids = new LongList();
		for(int i=0; i<players.size(); i++) {
			ids.add(players.get(i).getTourney().getId());
		}
		// The ids follow the order of the player rows; the order of the returned tourneys is
		// whatever tourneyDao.list(ids) gives.
		return complete(tourneyDao.list(ids));
	}
	
	public long getTourneySize(Account account, BitGroup statusSet, BitGroup statusMask) throws IOException {
		// Counts the account's matching player rows, which pairs with the paging of the list
		// method above.
		return tourneyPlayerDao.size(account, statusSet, statusMask);
	}
	
	public TourneyList getTourneyList(long start, long limit) throws IOException {
		return complete(tourneyDao.list(start, limit));
	}
	
	public long getTourneySize() throws IOException {
		return tourneyDao.size();
	}
	
	/**
	 * Loads one filtered page, then drops any tourney the excluded account has joined. A page can
	 * therefore hold fewer than limit entries.
	 */
	public TourneyList getTourneyList(TourneyFilter filter, long start, long limit) throws IOException {
		TourneyList tourneyList = tourneyDao.list(filter, start, limit);
		
		// handle the exclusion:
		if (filter!=null && filter.getExclusion()!=null) {
			// All of the exclusion's entries are read, so any tourney the account is in can be
			// removed from the page.
			TourneyPlayerList playerTourneys = tourneyPlayerDao.list(filter.getExclusion(), 0, Integer.MAX_VALUE);
			// For each match the tourney is removed and i is stepped back, so the element that
			// slid into slot i is checked next. Example: page [A,B,C] with the account in B: at
			// i=1, B is removed, i becomes 0, then 1 again, and C is checked.
			for(int i=0; i<tourneyList.size(); i++) {
				Tourney tourney = tourneyList.get(i);
				for(int k=0; k<playerTourneys.size(); k++) {
					if (tourney.getId()==playerTourneys.get(k).getTourney().getId()) {
						tourneyList.remove(i);
						// Removing the matched membership and setting k to the size ends the inner
						// loop and shrinks later scans.
						playerTourneys.remove(k);
						i--;
						k = playerTourneys.size();
					}
				}
			}
		}
		
		return complete(tourneyList);
	}
	
	public long getTourneySize(TourneyFilter filter) throws IOException {
		long size = tourneyDao.size(filter);
		
		// handle the exclusion:
		if (filter!=null && filter.getExclusion()!=null) {
			// Subtracts the number of player rows of the excluded account, taken from
			// tourneyPlayerDao.size without the filter.
			size -= tourneyPlayerDao.size(filter.getExclusion());
		}
		
		return size;
	}
	
	/**
	 * Replaces the host, of which only the id is read, with the full account from the user
	 * adapter, and sets the player count; a null tourney is returned as null.
	 */
	private Tourney complete(Tourney tourney) throws IOException {
		if (tourney != null) {
			// add the host account data:
			tourney.setHost(getUserAdapter().getAccount(tourney.getHost().getId()));
            // add player count:
			tourney.setPlayers(tourneyPlayerDao.count(tourney));

		} else {
			tourney = null;
		}
		return tourney;
	}
	
	/**
	 * Batch form of the method above: one account query for all hosts and one count query for all
	 * tourneys, instead of two queries per tourney.
	 */
	private TourneyList complete(TourneyList tourneys) throws IOException {
		// get all host ids:
		LongList ids = new LongList();
		for(int i=0; i<tourneys.size(); i++) {
			// ids is kept index-aligned with tourneys, so ids.get(i) below is the host id of
			// tourneys.get(i).
			ids.add(tourneys.get(i).getHost().getId());
		}
		
		// get accounts all at once:
		AccountList accounts = getUserAdapter().getAccountList(ids);
		
		// add the host account data:
		for(int i=0; i<tourneys.size(); i++) {
			// get id:
			long id = ids.get(i);
			
			// find account:
			Account host = null;
			// Linear scan over the fetched accounts; if the adapter returns no account for the id,
			// host stays null and the tourney gets a null host.
			for(int k=0; k<accounts.size(); k++) {
				if (accounts.get(k).getId() == id) {
					host = accounts.get(k);
				}
			}
			
            // set host account:
			tourneys.get(i).setHost(host);
		}
			
		// get player counts:
		LongList sizes = tourneyPlayerDao.counts(tourneys);
		// sizes.get(i) is taken as the count of tourneys.get(i), so counts must give one value per
		// tourney in the same order.
		for(int i=0; i<tourneys.size(); i++) {
            // add player number:
			tourneys.get(i).setPlayers(sizes.get(i));
		}
		
		return tourneys;
	}
	
	/**
	 * Pages player rows matching the status set and mask, then loads their accounts in one call;
	 * the order of the result is the user adapter's.
	 */
	public AccountList getPlayerList(Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		// list:
		TourneyPlayerList players = tourneyPlayerDao.list(tourney, statusSet, statusMask, start, limit);
		
		// get accounts:
		LongList ids = new LongList();
		for(int i=0; i<players.size(); i++) {
			ids.add(players.get(i).getAccount().getId());
		}
		
		return getUserAdapter().getAccountList(ids);
	}
	
	public long getPlayerSize(Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException {
		return tourneyPlayerDao.size(tourney, statusSet, statusMask);
	}
	
	/**
	 * Creates the base game with ModeLogic.create and links it to the tourney; used by the store
	 * when the engine makes a game without a starting roster.
	 */
	private Game createGame(Tourney tourney, String name, Account host, Object world) throws ModeException, IOException {
		// create the game:
		Game game = create(name, null, host, world);
		
		createGame(tourney, game);
		
		return game;
	}

	/**
	 * Same as the private variant, but the base game starts with the given accounts and their
	 * status groups, passed in as parallel lists.
	 */
	public Game createGame(Tourney tourney, String name, Account host, Object world, AccountList accounts, BitGroupList stati) throws ModeException, IOException {
		// create the game:
		Game game = create(name, null, host, world, accounts, stati);
		
		createGame(tourney, game);
		
		return game;
	}
	
	/**
	 * The link row starts with an empty status; getStatus and updateGame read and write it later.
	 */
	private void createGame(Tourney tourney, Game game) throws IOException {
		// create the tourney-game:
		TourneyGame tourneyGame = new TourneyGame();
		tourneyGame.setTourney(tourney);
		tourneyGame.setGame(game);
		tourneyGame.setStatus(new BitGroup());
		tourneyGameDao.create(tourneyGame);
	}
	
	private void deleteGame(Tourney tourney, Game game) throws ModeException, IOException {
		// delete game:
		delete(game, null);
		
		// remove tourney-game:
		TourneyGame tourneyGame = tourneyGameDao.get(game);
		tourneyGameDao.remove(tourneyGame);
	}
	
	private void joinGame(Tourney tourney, Game game, Account account, Object option) throws ModeException, IOException {
		// Joins through the base mode with null as the second argument; no tourney row is written
		// here.
		join(game, null, account, option);
	}

	private void disjoinGame(Tourney tourney, Game game, Account account) throws ModeException, IOException {
		disjoin(game, account);
	}
	
	/**
	 * Follows the game's link row to the tourney id and reloads the tourney. The result is not
	 * completed, so host and player count are as stored.
	 */
	public Tourney getTourney(Game game) throws IOException {
		return tourneyDao.get(tourneyGameDao.get(game).getTourney().getId());
	}

	/**
	 * Crosses every game of the tourney with every game of the account. The result keeps the
	 * tourney-game order and holds the Game objects from the account's list.
	 */
	public GameList getGameList(Tourney tourney, Account account) throws IOException {
		TourneyGameList tourneyGames = tourneyGameDao.list(tourney, 0, Integer.MAX_VALUE);
		GameList playerGames = getGameList(account, null, null, 0, Integer.MAX_VALUE);
		
		GameList games = new GameList();
		
		for(int i=0; i<tourneyGames.size(); i++) {
			long id = tourneyGames.get(i).getGame().getId();
			
			for(int k=0; k<playerGames.size(); k++) {
				if (playerGames.get(k).getId() == id) {
					games.add(playerGames.get(k));
				}
				
			}
		}

		return games;
	}
	
	public GameList getGameList(Tourney tourney, long start, long limit) throws IOException {
		// Pages the link rows, then loads all games in one call by id.
		TourneyGameList tourneyGames = tourneyGameDao.list(tourney, start, limit);

		// get all games at once:
		LongList ids = new LongList();
		for(int i=0; i<tourneyGames.size(); i++){
			ids.add(tourneyGames.get(i).getGame().getId());
		}
		return getGameList(ids);
	}

	public long getGameSize(Tourney tourney) throws IOException {
		return tourneyGameDao.size(tourney);
	}

	public GameList getGameList(Tourney tourney, BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
		// Like the paging variant above, but only link rows whose status matches the set and mask
		// are listed.
		TourneyGameList tourneyGames = tourneyGameDao.list(tourney, statusSet, statusMask, start, limit);

		// get all games at once:
		LongList ids = new LongList();
		for(int i=0; i<tourneyGames.size(); i++){
			ids.add(tourneyGames.get(i).getGame().getId());
		}
		return getGameList(ids);
	}

	public long getGameSize(Tourney tourney, BitGroup statusSet, BitGroup statusMask) throws IOException {
		return tourneyGameDao.size(tourney, statusSet, statusMask);
	}

	private BitGroup getStatus(Tourney tourney, Game game) throws IOException {
		// The link row is found by game alone; the returned status is what the engine stored
		// through updateGame.
		return tourneyGameDao.get(game).getStatus();
	}
	
	private void updateGame(Tourney tourney, Game game, BitGroup status) throws IOException {
		tourneyGameDao.update(game, status);
	}
	
	private final void changeTourney(Tourney tourney, String password) throws IOException {
		// Writes the password by tourney id, the same way createTourney stores it.
		tourneyDao.change(tourney.getId(), password);
	}
	
	private final void updateTourney(Tourney tourney) throws IOException {
		// Persists the whole Tourney object, so every field currently set on it is written.
		tourneyDao.update(tourney);
	}
	
	public BitGroup getStatus(Tourney tourney, Account account) throws IOException {
        TourneyPlayer player = tourneyPlayerDao.get(tourney, account);
		// null means the account has not joined this tourney.
		return (player!=null? player.getStatus(): null);
	}
	
	private final void updatePlayer(Tourney tourney, Account account, BitGroup status) throws IOException {
		tourneyPlayerDao.update(tourney, account, status);
	}

	private Object getOption(Tourney tourney, Account account) throws IOException {
		TourneyPlayer player = tourneyPlayerDao.get(tourney, account);
		// Returns the option given at join time, or set later, and null when the account has not
		// joined.
		return (player!=null? player.getOption(): null);
	}

	public void updatePlayer(Tourney tourney, Account account, Object option) throws IOException {
		tourneyPlayerDao.update(tourney, account, option);
	}

	/**
	 * Stamps the message with the current time and stores it on the tourney's wall. WallException
	 * is wrapped as the cause of an IOException so the method fits the store's IOException-only
	 * signature.
	 */
	final protected void appendMessage(Tourney tourney, Account account, String message) throws IOException {
		WallMessage wallMessage = new WallMessage();
		wallMessage.setAccount(account);
		wallMessage.setDateTime(new DateTime());
		wallMessage.setText(message);
		try {
			tourneyWallAdapter.appendMessage(tourney.getId(), wallMessage);
		} catch (WallException e) {
			throw (IOException)new IOException().initCause(e);
		}
	}
	
	private void trigger(Tourney tourney, DateTime dateTime) throws IOException {
		// A null tourney is ignored, so nothing is scheduled.
		if (tourney != null) {
			tourneyTriggerDao.set(tourney.getId(), dateTime);
		}
	}
	
	public TourneyList getTourneyInactiveList() throws IOException {
		// Passes the current time and no paging limit to the DAO; which tourneys match that time
		// is decided by tourneyDao.list.
		return tourneyDao.list(new DateTime(), 0, Integer.MAX_VALUE);
	}

	/** Ticks an update. */
	void update(Tourney tourney) throws ModeException, IOException {
		// One engine tick for a tourney in its own transaction, with the same rollback rules as
		// the other entry points. The engine can schedule the next tick through
		// TourneyStore.trigger.
		UberTransaction ut = TransactionManager.getUberTransaction();
		
		try {
			// start:
			ut.begin();
			
			// update:
			engine.update(getStore(tourney));
			
			// commit:
			ut.commit();
			
		} catch (ModeException e) {
			ut.rollback();
			throw e;
		} catch (Exception e) {
			ut.rollback(e);
		}
	}
	
	/** Gets the list of tourneys that need an update. */
	TourneyList getTourneyUpdateList() throws IOException {
		// Reads every trigger entry due at the current time as tourney ids, then loads and
		// completes those tourneys.
		return getTourneyList(tourneyTriggerDao.list(new DateTime(), 0, Integer.MAX_VALUE));
	}
	
	/** Processes a report. */
	@Override protected final void report(GameReport report) throws ModeException, IOException {
		// Finds the tourney that owns the reported game through its link row and passes the report
		// to the engine with a store for that tourney.
		engine.report(getStore(getTourney(report.getGame())), report);
	}

	/**
	 * TourneyStore bound to one Tourney. It adds that tourney to each call and forwards it to
	 * TourneyLogic, including its private helpers, which a nested class may call. It holds the
	 * caller's Tourney instance, not a copy.
	 */
	static class TourneyStoreImpl implements TourneyStore {
		
		private TourneyLogic logic;
		private Tourney tourney;
		
		public TourneyStoreImpl(TourneyLogic logic, Tourney tourney) {
			this.logic = logic;
			this.tourney = tourney;
		}
		
		@Override public Tourney getTourney() {
			return tourney;
		}

		@Override public Object getWorld() throws IOException {
			return logic.getWorld(tourney);
		}
		
		@Override public Game createGame(String name, Object world) throws ModeException, IOException {
			// Games made by the engine take the tourney's host as their host.
			return logic.createGame(tourney, name, tourney.getHost()/* host */, world);
		}

		@Override public Game createGame(String name, Object world, AccountList accounts, BitGroupList stati) throws ModeException, IOException {
			// Same as above, but the engine passes a starting roster with one status group per
			// account.
			return logic.createGame(tourney, name, tourney.getHost()/* host */, world, accounts, stati);
		}

		@Override public void deleteGame(Game game) throws ModeException, IOException {
			logic.deleteGame(tourney, game);
		}
		
		@Override public void joinGame(Game game, Account account, Object option) throws ModeException, IOException {
			logic.joinGame(tourney, game, account, option);
		}
		
		@Override public void disjoinGame(Game game, Account account) throws ModeException, IOException {
			logic.disjoinGame(tourney, game, account);
		}
		
		@Override public GameList getGameList(Account account) throws IOException {
			return logic.getGameList(tourney, account);
		}
		
		@Override public GameList getGameList(long start, long limit) throws IOException {
			return logic.getGameList(tourney, start, limit);
		}

		@Override public long getGameSize() throws IOException {
			return logic.getGameSize(tourney);
		}
		
		@Override public GameList getGameList(BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
			return logic.getGameList(tourney, statusSet, statusMask, start, limit);
		}

		@Override public long getGameSize(BitGroup statusSet, BitGroup statusMask) throws IOException {
			return logic.getGameSize(tourney, statusSet, statusMask);
		}

		@Override public BitGroup getStatus(Game game) throws IOException {
			return logic.getStatus(tourney, game);
		}
		
		@Override public void updateGame(Game game, BitGroup status) throws IOException {
			logic.updateGame(tourney, game, status);
		}
		
		@Override public void trigger(DateTime dateTime) throws IOException {
			// Sets the next time this tourney shows up in getTourneyUpdateList.
			logic.trigger(tourney, dateTime);
		}
		
		@Override public void updateTourney(String password) throws IOException {
			// Changes only the stored password, not the Tourney object.
			logic.changeTourney(tourney, password);
		}
		
		@Override public void updateTourney(String scenario, String objective, String statement, String setting) throws IOException {
			// The setters change the held Tourney, and updateTourney then writes the whole object,
			// including any other changes made to it earlier.
			tourney.setScenario(scenario);
			tourney.setObjective(objective);
			tourney.setStatement(statement);
			tourney.setSetting(setting);
			logic.updateTourney(tourney);
		}
		
		@Override public void updateTourney(String progress, BitGroup condition) throws IOException {
			// Same pattern as above: change the held object, then persist it in full.
			tourney.setProgress(progress);
			tourney.setCondition(condition);
			logic.updateTourney(tourney);
		}
		
		@Override public void updateTourney(DateTime inactive) throws IOException {
			// Stores the inactive time on the held object and persists it.
			tourney.setInactive(inactive);
			logic.updateTourney(tourney);
		}
		
		@Override public AccountList getPlayerList(BitGroup statusSet, BitGroup statusMask, long start, long limit) throws IOException {
			return logic.getPlayerList(tourney, statusSet, statusMask, start, limit);
		}

		@Override public long getPlayerSize(BitGroup statusSet, BitGroup statusMask) throws IOException {
			return logic.getPlayerSize(tourney, statusSet, statusMask);
		}

		@Override public BitGroup getStatus(Account account) throws IOException {
			return logic.getStatus(tourney, account);
		}
		
		@Override public void updatePlayer(Account account, BitGroup status) throws IOException {
			logic.updatePlayer(tourney, account, status);
		}
		
		@Override public Object getOption(Account account) throws IOException {
			return logic.getOption(tourney, account);
		}

		@Override public void updatePlayer(Account account, Object option) throws IOException {
			logic.updatePlayer(tourney, account, option);
		}

		@Override public void appendMessage(Account account, String message) throws IOException {
			logic.appendMessage(tourney, account, message);
		}
		
		//--------------------------------------------------------------------------------------------------------------------
		// Adapters:
		//--------------------------------------------------------------------------------------------------------------------

		@Override public UserAdapter getUserAdapter() throws IOException {
			// The adapter getters expose the ModeLogic adapters so the engine can reach users,
			// clans, mail, products and data stores through the store alone.
			return logic.getUserAdapter();
		}
		
		@Override public UserNotifier getUserNotifier() throws IOException {
			return logic.getUserNotifier();
		}

		@Override public ClanAdapter getClanAdapter() throws IOException {
			return logic.getClanAdapter();
		}

		@Override public MailAdapter getMailAdapter() throws IOException {
			return logic.getMailAdapter();
		}
		
		@Override public ProductAdapter getProductAdapter() throws IOException {
			return logic.getProductAdapter();
		}
		
		@Override public ValueAdapter getValueAdapter(long id) throws IOException {
			// Looks the adapter up by id in the map given to the constructor, through the
			// ModeLogic getter.
			return logic.getValueAdapter(id);
		}
		
		@Override public EventAdapter getEventAdapter(long id) throws IOException {
			return logic.getEventAdapter(id);
		}
		
		@Override public ScoreAdapter getScoreAdapter(long id) throws IOException {
			return logic.getScoreAdapter(id);
		}
		
		@Override public HonorAdapter getHonorAdapter(long id) throws IOException {
			return logic.getHonorAdapter(id);
		}
		
		@Override public RecordAdapter getRecordAdapter() throws IOException {
			return logic.getRecordAdapter();
		}
		
		@Override public PropertyAdapter getLocalAdapter() throws IOException {
			return logic.getLocalAdapter();
		}
		
		@Override public PropertyAdapter getGlobalAdapter() throws IOException {
			return logic.getGlobalAdapter();
		}
	}
}
