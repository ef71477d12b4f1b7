package com.fentador.core.control;

import com.fentador.core.model.World;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.action.AdjustAction;
import com.fentador.core.model.action.BuildAction;
import com.fentador.core.model.action.CancelAction;
import com.fentador.core.model.action.DestroyAction;
import com.fentador.core.model.action.DiplomacyAction;
import com.fentador.core.model.action.DisbandAction;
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
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.event.IncomeEvent;
import com.fentador.core.model.event.UpdateEvent;
import com.fentador.core.model.goal.EntityStanding;
import com.fentador.core.model.goal.EntityStandingList;
import com.fentador.core.model.goal.TeamStanding;
import com.fentador.core.model.goal.TeamStandingList;
import com.fentador.core.model.player.Diplomacy;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.player.TeamList;
import com.fentador.core.model.setup.Setup;
import com.fentador.core.model.trigger.Trigger;
import com.fentador.core.model.trigger.TriggerList;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.data.event.control.EventAdapter;
import com.elvovex.lib.data.event.control.EventException;
import com.elvovex.lib.data.honor.control.HonorAdapter;
import com.elvovex.lib.data.honor.control.HonorException;
import com.elvovex.lib.data.honor.model.Award;
import com.elvovex.lib.data.score.control.KranRatingUtil;
import com.elvovex.lib.data.score.control.ScoreAdapter;
import com.elvovex.lib.data.score.control.ScoreException;
import com.elvovex.lib.data.score.control.XEloRatingUtil;
import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.data.score.model.RankingList;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.data.value.control.ValueAdapter;
import com.elvovex.lib.data.value.control.ValueException;
import com.elvovex.lib.data.value.model.Merit;
import com.elvovex.lib.data.value.model.Quality;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameReport;
import com.elvovex.lib.play.game.model.turn.TurnStore;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Contact;
import com.elvovex.lib.role.user.model.ContactList;
import com.elvovex.lib.role.user.model.Setting;
import com.elvovex.lib.role.user.model.SettingList;
import com.elvovex.lib.text.translate.Translator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility methods for maintaining the world.
 */
public final class WorldUtil {
	
	/** Logger for this class. */
	private static Logger logger = Logger.getLogger("com.fentador.core");

	/** Private constructor to make sure no object is created. */
	private WorldUtil() {
		
	}

	/**
	 * Puts an initial game setup in the turn storage.
	 * 
	 * @param store  turn storage
	 * @param world  the world to create the game for
	 */
	public static void create(TurnStore store, Object world) throws GameException, IOException {
		World w = (World)world;
		
		// create initial game update
		String statement = w.getSetup().getDescription();
		// The description is cut to 255 characters before it is stored as the game statement.
		if (statement.length() > 255) {
			statement = statement.substring(0, 255);
		}
		boolean updateEarly = w.getSetup().isUpdateEarly();
		store.updateGame(w.getSetup().getMap(), w.getGoal().getName(), statement, GameUtil.buildSetting(
				w.getMap(), w.getEntityList().size(), w.getSetup().getTurnConstraint() == null ? -1 : w.getSetup().getTurnConstraint().getDuration(), updateEarly));
		BitGroup condition = new BitGroup();
		condition.setOn(GameUtil.CONDITION_BIT_CLOSED, w.getEntityList().isFull());
		condition.setOn(GameUtil.CONDITION_BIT_ENDED, w.getGoal().isReached());
		condition.setOn(GameUtil.CONDITION_BIT_RATED, w.getSetup().isRated());
		store.updateGame(GameUtil.buildProgress(w.getTurn(), w.getSetup().getNextTurn()), condition);		
	}

	public static void submit(TurnStore store, Account account, Object entry) throws GameException, IOException {
		Game game = store.getGame();
		boolean updateEarly = GameUtil.isUpdateEarly(game);
		int playing = -1;
		if (updateEarly) {
			// remember length
			BitGroup playingSet = new BitGroup();
			playingSet.setOn(GameUtil.PLAYER_STATUS_BIT_PLAYING, true);
			playingSet.setOn(GameUtil.PLAYER_STATUS_BIT_ELIMINATED, false);
			BitGroup playingMask = new BitGroup();
			playingMask.setOn(GameUtil.PLAYER_STATUS_BIT_PLAYING, true);
			playingMask.setOn(GameUtil.PLAYER_STATUS_BIT_ELIMINATED, true);
			AccountList playingPlayers = store.getPlayers(playingSet, playingMask);
			// The submitting player is still counted as playing, so it is left out; playing ends
			// as the number of other players still playing and not eliminated. With 3 such players
			// including this one, playing is 2.
			if (playingPlayers.contains(account)) {
				playing = playingPlayers.size() - 1;
			} else {
				playing = playingPlayers.size();
			}
		}
		
		// store entry
		store.putEntry(account, entry);
		
		// update status
		BitGroup status = store.getStatus(account);
		// Clearing the playing bit marks this player as done for the turn; reset sets it again.
		status.setOn(GameUtil.PLAYER_STATUS_BIT_PLAYING, false);
		store.updatePlayer(account, status);
		
		// check if enabled to finish turn early
		if (updateEarly && !game.getCondition().isOn(GameUtil.CONDITION_BIT_ENDED)) {
			// check if we are the last player playing here
			if (playing == 0) {
				store.trigger(new DateTime());
			}
		}
	}

	public static void reset(TurnStore store, Account account) throws GameException, IOException {
		// clear entry
		store.clearEntry(account);
		
		// set as 'is playing' state
		BitGroup status = store.getStatus(account);
		status.setOn(GameUtil.PLAYER_STATUS_BIT_PLAYING, true);
		store.updatePlayer(account, status);
	}
	
	/**
	 * Puts a modified world in the turn storage.
	 * 
	 * @param store  turn storage
	 * @param world  modified world
	 */
	public static void start(TurnStore store, World world) throws GameException, IOException {
		// clone for safety
		World newWorld = world.clone();
		
		// initialize only if not yet initialised
		if (newWorld.getTurn() == 0) {
			Random random = new Random();
			
			// FEATURE: create teams
			if (newWorld.getSetup().isTeamPlay()) {
				// create teams if not yet specified
				TeamList teamList = newWorld.getTeamList();
				// Team play needs at least two teams; missing ones are created with generated
				// names.
				while (teamList.size() < 2) {
					Team team = new Team();
					team.setName(Texter.teamText(teamList.size()));
					teamList.add(team);
				}
				
				int index = 0;
				EntityList entityList = newWorld.getEntityList();
				for (int i = 0; i < entityList.size(); i++) {
					Entity entity = entityList.get(i);
					if (entity.getTeam() == null) {
						// assigned to a team
						entity.setTeam(teamList.get(index));
						// Entities without a team are dealt round robin, e.g. with 2 teams the
						// unassigned entities alternate team 0, team 1, team 0.
						index = (index + 1) % teamList.size();
					}
				}
			} else {
				// unassign all teams
				EntityList entityList = newWorld.getEntityList();
				for (int i = 0; i < entityList.size(); i++) {
					Entity entity = entityList.get(i);
					entity.setTeam(null);
				}
				
				// clear team list
				newWorld.getTeamList().clear();
			}
			
			// FEATURE: god mode, show all provinces
			if (newWorld.getSetup().isSeeAll()) {
				ProvinceList provinceList = newWorld.getProvinceList();
				for (int i = 0; i < provinceList.size(); i++) {
					Province province = provinceList.get(i);
					province.setTower(false);
					province.setVisible(true);
				}
			}
			
			// FEATURE: remove any NPC
			if (!newWorld.getSetup().isLateJoinable()) {
				EntityList entityList = newWorld.getEntityList();
				ProvinceList provinceList = newWorld.getProvinceList();
				int index = 0;
				// The index only moves forward when nothing was removed, because removing an
				// entity shifts the next one into the same position.
				while (index < entityList.size()) {
					Entity entity = entityList.get(index);
					if (entity.getAccount() == null) {
						// release provinces
						for (int i = 0; i < provinceList.size(); i++) {
							Province province = provinceList.get(i);
							if (province.getOwner() == entity) {
								// release
								province.setOwner(null);
							}
						}

						// remove from entity list
						entityList.remove(entity);
						
						// remove any relation and duration
						EntityList diplomacyEntities = entity.getDiplomacy().getEntities();
						// Relations and durations toward the removed entity are deleted from each
						// entity it had diplomacy with, so no one keeps a reference to it.
						for (int i = 0; i < diplomacyEntities.size(); i++) {
							Diplomacy diplomacy = (diplomacyEntities.get(i)).getDiplomacy();
							diplomacy.delRelation(entity);
							diplomacy.delDuration(entity);
						}
					} else {
						// next
						index++;
					}
				}
			}

			// FEATURE: check if place entities randomly
			if (newWorld.getSetup().isRandomPlacement()) {
				EntityList entityList = newWorld.getEntityList();
				int size = entityList.size();
				// Ten random swaps per entity shuffle accounts and teams between entities;
				// provinces stay with their entity. An index may be picked twice, which swaps an
				// entity with itself.
				for (int i = 0; i < size * 10; i++) {
					// choose two at random
					int index0 = random.nextInt(size);
					int index1 = random.nextInt(size);
					
					// switch accounts and teams
					Entity entity0 = entityList.get(index0);
					Entity entity1 = entityList.get(index1);
					Account account0 = entity0.getAccount();
					Account account1 = entity1.getAccount();
					entity0.setAccount(account1);
					entity1.setAccount(account0);
					Team team0 = entity0.getTeam();
					Team team1 = entity1.getTeam();
					entity0.setTeam(team1);
					entity1.setTeam(team0);
				}
			}
			
			// FEATURE: check if fill empty areas with npc
			if (newWorld.getSetup().isRandomFill()) {
				EntityList entityList = newWorld.getEntityList();
				ProvinceList provinceList = newWorld.getProvinceList();
				for (int i = 0; i < provinceList.size(); i++) {
					// check if province owned or not
					Province province = provinceList.get(i);
					if (province.getOwner() == null) {
						// randomly assign entity
						int index = random.nextInt(entityList.size());
						province.setOwner(entityList.get(index));
					}
				}
			}
			
			// FEATURE: check if no non-aggression pact (messaging off)
			if (newWorld.getSetup().isNoMessaging()) {
				// turn off non-aggression pact
				newWorld.getSetup().setNoDiplomacy(true);
			}
			
			// FEATURE: check if declare war then at-peace im messaging off
			if (newWorld.getSetup().isDeclareWar()) {
				// turn non-aggression pact back on even without messaging
				newWorld.getSetup().setNoDiplomacy(false);
				newWorld.getSetup().setNoMessaging(false);
			}			

			// FEAUTRE: check if diplomacy enabled
			if (newWorld.getSetup().isNoDiplomacy()) {
				// no diplomacy in this game, clear all relations between entities
				EntityList entityList = newWorld.getEntityList();
				for (int i = 0; i < entityList.size(); i++) {
					Entity entity = entityList.get(i);
					entity.getDiplomacy().clear();
				}
			}
			
			// FEATURE: check if declare war, e.g. are enemies by default
			if (newWorld.getSetup().isDeclareWar()) {
				// every entity has at peace diplomacy with rest and vice versa
				EntityList entityList = newWorld.getEntityList();
				for (int i = 0; i < entityList.size(); i++) {
					Entity entity0 = entityList.get(i);
					Diplomacy diplomacy = entity0.getDiplomacy();
					diplomacy.clear();
					for (int k = 0; k < entityList.size(); k++) {
						if (i != k) {
							Entity entity1 = entityList.get(k);
							diplomacy.putRelation(entity1, Relation.AT_PEACE);
							diplomacy.putDuration(entity1, 0);
						}
					}
				}
			}			

			// FEATURE: check if flat money for each entity
			if (newWorld.getSetup().getFixedMoney() >= 0) {
				long money = newWorld.getSetup().getFixedMoney();
				EntityList entityList = newWorld.getEntityList();
				for (int i = 0; i < entityList.size(); i++) {
					Entity entity = entityList.get(i);
					entity.setMoney(money);
				}				
			}

			// new world is now on turn 1
			newWorld.setTurn(1);
			
			// create a goal summary (standings)
			newWorld.getGoal().start();
			
			// create some initial stats
			newWorld.getStats().start();

			// trigger events to generate setup
			World copy = newWorld.clone();
			EventList eventList = new EventList();
			TriggerList triggerList = copy.getTriggers();
			for (int i = 0; i < triggerList.size(); i++) {
				Trigger trigger = triggerList.get(i);
				eventList.addAll(trigger.create(copy));
			}			

			// create next turn date
			if (newWorld.getSetup().getTurnConstraint() != null) {
				DateTime nextTurn = new DateTime();
				// The next turn time is now plus one turn duration.
				newWorld.getSetup().getTurnConstraint().increment(nextTurn);
				newWorld.getSetup().setNextTurn(nextTurn);
			}

			// store
			store.putWorld(newWorld);
			store.putChange(newWorld.getTurn(), eventList);
			
			// update game information
			Game game = store.getGame();
			BitGroup condition = game.getCondition();
			condition.setOn(GameUtil.CONDITION_BIT_CLOSED, copy.getEntityList().isFull());
			condition.setOn(GameUtil.CONDITION_BIT_ENDED, copy.getGoal().isReached());
			condition.setOn(GameUtil.CONDITION_BIT_RATED, copy.getSetup().isRated());
			store.updateGame(GameUtil.buildProgress(newWorld.getTurn(), newWorld.getSetup().getNextTurn()), condition);

			// trigger next event
			store.trigger(newWorld.getSetup().getNextTurn());
			
			// notify user (if needed)
			UserAdapter userAdapter = store.getUserAdapter();
			UserNotifier userNotifier = store.getUserNotifier();
			if ((userAdapter != null) && (userNotifier != null)) {
				// notify players of game start
				AccountList accounts = newWorld.getEntityList().getAccounts();
				
				// (check what users have enabled this)
				SettingList settings = userAdapter.getSettingList(accounts);

				// get user contacts we can send out an update message
				ContactList contacts = userAdapter.getContactList(accounts);
				
				// notify
				String title = "Start of " + game.getName();
				String message =
					"The following game has started: " + game.getName() + ".\n\n" +
					"Please login and play. May your endeavors be victorious!\n";

				// send to all (if enabled at all)
				for (int i = 0; i < accounts.size(); i++) {
					// Settings and contacts are read by index, so they must come back in the same
					// order as the accounts.
					Setting setting = settings.get(i);
					if (setting.getNotifications().isOn(UserUtil.NOTIFICATION_BIT_TARGET_EMAIL)) {
						// check further for game start
						if (setting.getNotifications().isOn(UserUtil.NOTIFICATION_BIT_GAME_START)) {
							Account account = accounts.get(i); 
							Contact contact = contacts.get(i);						
							userNotifier.notify(account, contact, title, message);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Updates the turn on the given storage.
	 * 
	 * @param store  turn storage
	 */
	public static void update(TurnStore store) throws GameException, IOException {
		// get last world
		World world = ((World)store.getWorld()).clone();
		
		// update only if not just starting
		if (world.getTurn() > 0) {
			// get changes to be executed (to advance world state) 
			EventList eventList = (EventList)store.getChange(world.getTurn());
			if (eventList != null) {
				eventList.execute(world);
			} else {
				// No stored changes is treated as an empty list so the clear and add steps below
				// still work.
				eventList = new EventList();
			}
			
			// check if game not ended
			if (!world.getGoal().isReached()) {
				// advance to next turn
				world.setTurn(world.getTurn() + 1);
				
				// process all actions
				Map<Account,Object> actionsMap = store.getEntries();
				ActionList actionList = new ActionList();
				for (Iterator<Map.Entry<Account,Object>> i = actionsMap.entrySet().iterator(); i.hasNext(); ) {
					Map.Entry<Account,Object> entry = i.next();
					actionList.addAll((ActionList)entry.getValue());
				}

				// determine entity priorities (e.g. number of provinces owned)
				final EntityList entities = world.getEntityList();
				// Province counts are captured once, before sorting, so the comparator sees the
				// same sizes for every comparison; sizes.get(i) matches entities.get(i).
				final List<Integer> sizes = new ArrayList<Integer>();
				for (int i = 0; i < entities.size(); i++) {
					Entity entity = entities.get(i);
					sizes.add(world.getProvinces(entity).size());
				}
				
				// execute actions in order of priority
				Collections.sort(actionList, new Comparator<Action> () {
					// Three groups run in order: economic and diplomatic actions first, then
					// disband, destroy, sabotage and espionage, then moves last. Within the first
					// two groups the order is left to the stable sort, so submission order is
					// kept.
					public int compare(Action action1, Action action2) {
						int result = 0;
						
						if ((action1 instanceof AdjustAction) ||
								(action1 instanceof RecruitAction) ||
								(action1 instanceof GatherAction) ||
								(action1 instanceof BuildAction) ||
								(action1 instanceof DiplomacyAction) || 
								(action1 instanceof CancelAction) ||
								(action1 instanceof InquiryAction) ||
								(action1 instanceof SupportAction) ||
								(action1 instanceof MessageAction) ||
								(action1 instanceof PurchaseAction) ||
								(action1 instanceof TradeAction)) {
							// e.g. first to execute
							if ((action2 instanceof AdjustAction) ||
									(action2 instanceof RecruitAction) ||
									(action2 instanceof GatherAction) ||
									(action2 instanceof BuildAction) ||
									(action2 instanceof DiplomacyAction) ||
									(action2 instanceof CancelAction) ||
									(action2 instanceof InquiryAction) ||
									(action2 instanceof SupportAction) ||
									(action2 instanceof MessageAction) ||
									(action2 instanceof PurchaseAction) ||
									(action2 instanceof TradeAction)) {
								// same category
								result = 0;
							} else {
								// e.g. not in same cateogyr: first action1
								result = -1;
							}
						} else if ((action1 instanceof DisbandAction) ||
								(action1 instanceof DestroyAction) || 
								(action1 instanceof SabotageAction) ||
								(action1 instanceof EspionageAction)) {
							// e.g. second to execute
							if ((action2 instanceof DisbandAction) ||
									(action2 instanceof DestroyAction) ||
									(action2 instanceof SabotageAction) ||
									(action2 instanceof EspionageAction)) {
								// same category
								result = 0;
							} else {
								// e.g. not in same category: second only if action2 is in first group
								if ((action2 instanceof AdjustAction) ||
										(action2 instanceof RecruitAction) ||
										(action2 instanceof GatherAction) ||
										(action2 instanceof BuildAction) ||
										(action2 instanceof DiplomacyAction) || 
										(action2 instanceof CancelAction) ||
										(action2 instanceof InquiryAction) ||
										(action2 instanceof SupportAction) ||
										(action2 instanceof MessageAction) ||
										(action2 instanceof PurchaseAction) ||
										(action2 instanceof TradeAction)) {
									// e.g. action 1 in second (action2 first)
									result = 1;
								} else {
									// else not in first group then action1 second
									result = -1;
								}
							}
						} else if ((action2 instanceof AdjustAction) ||
								(action2 instanceof RecruitAction) ||
								(action2 instanceof GatherAction) ||
								(action2 instanceof BuildAction) ||
								(action2 instanceof DiplomacyAction) || 
								(action2 instanceof CancelAction) ||
								(action2 instanceof InquiryAction) ||
								(action2 instanceof SupportAction) ||
								(action2 instanceof MessageAction) ||
								(action2 instanceof PurchaseAction) ||
								(action2 instanceof TradeAction) ||
								(action2 instanceof DisbandAction) ||
								(action2 instanceof DestroyAction) || 
								(action2 instanceof SabotageAction) ||
								(action2 instanceof EspionageAction)) {
							// e.g. action2 is in the first or second group: action1 after
							result = 1;
						} else if (action1 instanceof MoveAction) {
							// MoveAction is always last
							if (action2 instanceof MoveAction) {
								// same category

								// compare by sequence
								MoveAction move1 = (MoveAction)action1;
								MoveAction move2 = (MoveAction)action2;
								int sequence1 = move1.getSequence();
								int sequence2 = move2.getSequence();
								if (sequence1 < sequence2) {
									result = -1;
								} else if (sequence1 > sequence2) {
									result = 1;
								} else {
									// compare by number of provinces
									Entity entity1 = move1.getEntity(world);
									Entity entity2 = move2.getEntity(world);
									// Ties on sequence fall back to the province counts taken
									// before any action ran, so an entity with more provinces
									// moves first; e.g. 12 provinces beats 7.
									int size1 = sizes.get(entities.indexOf(entity1));
									int size2 = sizes.get(entities.indexOf(entity2));
									if (size1 == size2) {
										// compare by standing army
										long military1 = world.getMilitary(entity1);
										long military2 = world.getMilitary(entity2);
										if (military1 == military2) {
											// order by money
											long money1 = entity1.getMoney();
											long money2 = entity2.getMoney();
											if (money1 == money2) {
												// compare by entity (e.g. id in this case)
												result = (entities.indexOf(entity1) < entities.indexOf(entity2)) ? -1 : 1;
											} else {
												result = (money1 > money2) ? -1 : 1;
											}
										} else {
											result = (military1 > military2) ? -1 : 1;
										}
									} else {
										// more provinces first (must be executed first)
										result = (size1 > size2) ? -1 : 1;
									}
								}
							} else {
								// action1 is last
								result = 1;
							}
						} else {
							if (action2 instanceof MoveAction) {
								// e.g. action2 is last, action1 first
								result = -1;
							} else {
								// An action of an unlisted type compared with another unlisted
								// type is logged and treated as equal; against a move it still
								// goes first.
								logger.log(Level.SEVERE, "Actions cannot be ordered: " + action1);
								result = 0;
							}
						}
						
						return result;
					}
				});
				
				// clone for actions
				World copy = world.clone();
				
				// execute actions (creating new events)
				eventList.clear();
				for (int i = 0; i < actionList.size(); i++) {
					Action action = actionList.get(i);
					eventList.addAll(action.create(copy));
				}
				
				// trigger events
				TriggerList triggerList = copy.getTriggers();
				for (int i = 0; i < triggerList.size(); i++) {
					Trigger trigger = triggerList.get(i);
					eventList.addAll(trigger.create(copy));
				}
				
				// FEATURE: update any statistics
				eventList.add(UpdateEvent.create(copy));
				eventList.add(IncomeEvent.create(copy));
				
				// game end
				if (copy.getGoal().isReached()) {
					// create a ranking
					RankingList rankings = new RankingList();
					// In team play every player of a team gets the team's rank; entities without
					// an account are left out of the ranking.
					if (copy.getSetup().isTeamPlay()) {
						TeamStandingList teamStandings = copy.getGoal().getTeamStandings();
						for (int i = 0; i < teamStandings.size(); i++) {
							TeamStanding standing = teamStandings.get(i);
							Team team = standing.getTeam();
							// get entity for this team
							EntityList entityList = copy.getEntities(team);
							for (int k = 0; k < entityList.size(); k++) {
								Entity entity = entityList.get(k);
								if (entity.getAccount() != null) {
									Ranking ranking = new Ranking();
									ranking.setRank(standing.getRank());
									ranking.setAccount(entity.getAccount());
									rankings.add(ranking);
								}
							}							
						}
					} else {
						EntityStandingList entityStandings = copy.getGoal().getEntityStandings();
						for (int i = 0; i < entityStandings.size(); i++) {
							EntityStanding standing = entityStandings.get(i);
							Entity entity = standing.getEntity();
							if (entity.getAccount() != null) {
								Ranking ranking = new Ranking();
								ranking.setRank(standing.getRank());
								ranking.setAccount(entity.getAccount());
								rankings.add(ranking);
							}
						}
					}
											
					// FEATURE: rated game, etc - have to change score in here...
					if (copy.getSetup().isRated() && 
							(copy.getEntityList().getAccounts().size() >= 2)) {
						// get game player scores
						AccountList accounts = copy.getEntityList().getAccounts();
						
						// update overall base rating
						ScoreAdapter scoreAdapter = store.getScoreAdapter(Coordinator.STAT_SCORE_OVERALL);
						if (scoreAdapter != null) {
							// get current rating list for player accounts
							RatingList ratings0 = scoreAdapter.getRatingList(accounts);
							
							// calculate new ratings
							RatingList ratings1 = XEloRatingUtil.getNewRatings(rankings, ratings0);
							
							// update overall rating list
							try {
								scoreAdapter.putRatingList(ratings1);
							} catch (ScoreException e) {
								throw new GameException(e);
							}
							
							// update accounts/entity rating change
							EntityList entityList = world.getEntityList();
							for (int i = 0; i < accounts.size(); i++) {
								Account account = accounts.get(i);
								Entity entity = entityList.getEntity(account);
								
								double r0;
								if (ratings0.get(account) == null) {
									// set 900 as default rating
									r0 = XEloRatingUtil.INITIAL_RATING;
								} else {
									// get current rating
									r0 = ratings0.get(account).getRating();
								}
								
								// set score change
								entity.setRatingOverallChange(ratings1.get(account).getRating() - r0);
							}
						}
						
						// determine score id
						long scoreId;
						if (copy.getSetup().isTeamPlay()) {
							scoreId = Coordinator.STAT_SCORE_SEASON_TEAM;
						} else {
							scoreId = Coordinator.STAT_SCORE_SEASON_USER;
						}
						
						// update region-specific rating
						scoreAdapter = store.getScoreAdapter(scoreId);
						if (scoreAdapter != null) {
							// get current rating
							RatingList ratings0 = scoreAdapter.getRatingList(accounts);
							RatingList ratings1;
							if (copy.getSetup().isTeamPlay()) {
								// calculate new ratings
								ratings1 = KranRatingUtil.getNewRatings(rankings, ratings0);
							} else {
								// calculate new ratings
								ratings1 = XEloRatingUtil.getNewRatings(rankings, ratings0);
							}
							
							// update
							try {
								scoreAdapter.putRatingList(ratings1);
							} catch (ScoreException e) {
								throw new GameException(e);
							}
							
							// set accounts/entity score change
							EntityList entityList = world.getEntityList();
							for (int i = 0; i < accounts.size(); i++) {
								Account account = accounts.get(i);
								Entity entity = entityList.getEntity(account);
								
								double r0;
								if (ratings0.get(account) == null) {
									if (copy.getSetup().isTeamPlay()) {
										// set 900 as default rating
										r0 = KranRatingUtil.INITIAL_RATING;
									} else {
										// set 900 as default rating
										r0 = XEloRatingUtil.INITIAL_RATING;
									}
								} else {
									// get current rating
									r0 = ratings0.get(account).getRating();
								}
								
								// set season score change
								entity.setRatingSeasonChange(ratings1.get(account).getRating() - r0);
							}
							
							// update rating stats
							try {
								// set stats
								ValueAdapter valueAdapter = store.getValueAdapter(Coordinator.STAT_VALUE);
								if (valueAdapter != null) {
									// determine quality id
									long qualityId;
									if (copy.getSetup().isTeamPlay()) {
										qualityId = Coordinator.QUALITY_TOP_SCORE_TEAM;
									} else {
										qualityId = Coordinator.QUALITY_TOP_SCORE_USER;
									}
									
									// get top quality based on the given id
									Quality topScoreQuality = valueAdapter.getQuality(qualityId);
									
									// refresh ranking
									for (int i = 0; i < rankings.size(); i++) {
										Ranking ranking = rankings.get(i);
										Account account = ranking.getAccount();
										
										// create or update merit for account
										Rating rating = ratings1.get(account);
										Merit topScoreMerit = valueAdapter.getMerit(account, topScoreQuality);
										if (topScoreMerit == null) {
											// create entry
											topScoreMerit = new Merit();
											topScoreMerit.setAccount(account);
											topScoreMerit.setQuality(topScoreQuality);
											topScoreMerit.setValue(rating.getRating());
											valueAdapter.createMerit(topScoreMerit);
										} else {
											// store better value if not same
											if (topScoreMerit.getValue() < rating.getRating()) {
												topScoreMerit.setValue(rating.getRating());
												valueAdapter.updateMerit(topScoreMerit);
											}
										}
									}
								}
							} catch (ValueException e) {
								throw new GameException(e);
							}
						}
										
						// FEATURE: create honors for players
						try {
							HonorAdapter honorAdapter = store.getHonorAdapter(Coordinator.STAT_HONOR);
							if (honorAdapter != null) {
								Award award = honorAdapter.getAward(Coordinator.AWARD_GAMES_WON);
								// Rank 1 accounts are the winners receiving the award and the
								// winner event.
								StatUtil.updateHonor(honorAdapter, award, rankings.getAccountsForRank(1L));						
							}
						} catch (HonorException e) {
							throw new GameException(e);
						}
						
						// FEATURE: create a game winner event
						try {
							EventAdapter eventAdapter = store.getEventAdapter(Coordinator.STAT_EVENT_GAMES);
							if (eventAdapter != null) {
								StatUtil.createEvent(eventAdapter, "Game " + copy.getName() + " won by: ",
										rankings.getAccountsForRank(1L));
							}
						} catch (EventException e) {
							throw new GameException(e);
						}					
					}

					// create game report for persistence storage
					GameReport report = new GameReport();
					report.setGame(store.getGame());
					report.setRankings(rankings);
					
					// save game report
					store.reportGame(report);
				}

				// create next turn date
				if (world.getSetup().getTurnConstraint() != null) {
					// An ended game has no next turn, so no next turn time is stored.
					if (!copy.getGoal().isReached()) {
						DateTime nextTurn = new DateTime();
						world.getSetup().getTurnConstraint().increment(nextTurn);
						world.getSetup().setNextTurn(nextTurn);						
					} else {
						world.getSetup().setNextTurn(null);
					}
				}
				
				// save new world, save new changes
				store.putWorld(world);
				store.putChange(world.getTurn(), eventList);
				
				// clear out entries
				store.clearEntries();
				
				// delete last changes
				store.clearChange(world.getTurn() - 1);
				
				// update game information
				Game game = store.getGame();
				BitGroup condition = game.getCondition();
				condition.setOn(GameUtil.CONDITION_BIT_CLOSED,
						copy.getEntityList().isFull() || (world.getTurn() >= 3)); // (close game if no more players are joinable or first three turns have passed)
				condition.setOn(GameUtil.CONDITION_BIT_ENDED, copy.getGoal().isReached());
				condition.setOn(GameUtil.CONDITION_BIT_RATED, copy.getSetup().isRated());
				store.updateGame(GameUtil.buildProgress(world.getTurn(), world.getSetup().getNextTurn()), condition);

				// reset all player states
				EntityList entityList = copy.getEntityList();
				for (int i = 0; i < entityList.size(); i++) {
					Entity entity = entityList.get(i);
					if (entity.getAccount() != null) {
						BitGroup status = new BitGroup();
						status.setOn(GameUtil.PLAYER_STATUS_BIT_PLAYING, true);
						// All players with an account are set to playing again; eliminated ones
						// are flagged from isAlive.
						status.setOn(GameUtil.PLAYER_STATUS_BIT_ELIMINATED, !entity.isAlive());
						store.updatePlayer(entity.getAccount(), status);
					}
				}
				
				// trigger next event
				if (!copy.getGoal().isReached()) {
					store.trigger(world.getSetup().getNextTurn());
				} else {
					// A null trigger time marks the game end, so no further update is scheduled.
					store.trigger(null); // game end
				}
				
				// notify user (if needed)
				UserAdapter userAdapter = store.getUserAdapter();
				UserNotifier userNotifier = store.getUserNotifier();
				if ((userAdapter != null) && (userNotifier != null)) {
					// check if turn time at least one day
					if ((world.getSetup().getTurnConstraint() != null)
							&& (world.getSetup().getTurnConstraint().getDuration() >= 86400)) { // (seconds in a day)
						// notify players of next turn
						AccountList accounts = world.getEntityList().getAccounts();
						
						// (check what users have enabled this)
						SettingList settings = userAdapter.getSettingList(accounts);
						
						// get user contacts we can send out an update message
						ContactList contacts = userAdapter.getContactList(accounts);
						
						// notify
						String title = "Turn " + world.getTurn() + " for " + game.getName();
						String message =
							"Turn " + world.getTurn() + " has begun for game: " + game.getName() + ".\n\n" +
							"Please login and play.\n";
						
						// send to all if still alive and if email notifications enabled
						for (int i = 0; i < accounts.size(); i++) {
							Setting setting = settings.get(i);
							if (setting.getNotifications().isOn(UserUtil.NOTIFICATION_BIT_TARGET_EMAIL)) {
								// check further for turn
								if (setting.getNotifications().isOn(UserUtil.NOTIFICATION_BIT_GAME_TURN)) {
									Account account = accounts.get(i); 
									if (world.getEntityList().getEntity(account).isAlive()) {
										// notify
										Contact contact = contacts.get(i);						
										userNotifier.notify(account, contact, title, message);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Updates the given world to remove hidden entities
	 * (by limiting whatever info in the world this user should not see).
	 * 
	 * @param world  the world to be updated
	 * @param entity  the player that will receive this object
	 */
	public static void limit(World world, Entity entity) {
		// remove all info that we shouldn't see
		if (!world.getSetup().isSeeAll()) {
			ProvinceList provinceList = world.getProvinceList();
			for (int k = 0; k < provinceList.size(); k++) {
				// get province to investigate
				Province province = provinceList.get(k);
				
				// can we see this province?
				if (!province.canWatch(entity)) {
					// hide military and disable tower
					province.setTower(false);
					province.setMilitary(0);
				}
			}
		}

		// remove hidden data from all entities
		EntityList entityList = world.getEntityList();
		for (int k = 0; k < entityList.size(); k++) {
			// get entity to investigate
			Entity otherEntity = entityList.get(k);
			// Only the viewer's own entity keeps money, morale, moves, notices, tax and spending
			// values; other entities have them set to zero.
			if (otherEntity != entity) {
				otherEntity.setMoney(0);
				otherEntity.setMorale(0);
				otherEntity.setMoves(0);
				otherEntity.getNoticeList().clear();
				otherEntity.setTaxRate(0);
				otherEntity.setSpendingMilitary(0);
				otherEntity.setSpendingEconomy(0);
				
				// check whether ruler position can be see
				Province rulerPosition = otherEntity.getRulerPosition();
				if (rulerPosition != null) {
					// Another ruler's position stays only if the viewer can see the ruler there.
					if (!rulerPosition.seeRuler(entity)) {
						otherEntity.setRulerPosition(null);
					}
				}
			}
		}
	}
	
	/**
	 * Returns an announcement to invite other players to join.
	 * 
	 * @param host  host account
	 * @param realm  realm name
	 * @param name  game name
	 * @param password  game password
	 * @param world  world setup
	 * @return  the invitation text
	 */
	public static String getInvitation(Account host, String realm, String name, String password, World world) {
		return
			host.getUsername() + " invites you to join \"" + name + "\" (Realm: " + realm + "):\n" +
			"\n" +
			"Map: " + world.getSetup().getMap() + " => " + world.getSetup().getScenario() + "\n" +
			"Type: " + world.getGoal().getName() + ", " +
			(world.getSetup().getTurnConstraint() != null ? Texter.turnTimeText(world.getSetup().getTurnConstraint().getDuration()) + ", " : "") +
			world.getEntityList().size() + " players\n" +
			(password != null ? "Password: " + password : "") + "\n";
	}
	
	/**
	 * Returns an options description for the given world.
	 * 
	 * @param world  the world to get options description for
	 * @return  the options description
	 */
	public static String getOptions(World world) {
		Setup setup = world.getSetup();
		StringList options = new StringList();
		
		// FEATURE: check if game is rated
		if (setup.isRated()) {
			options.add(Translator.getString("label.Rated[i18n]：已评级"));
		}
		
		// FEATURE: check if team play enabled
		if (setup.isTeamPlay()) {
			options.add(Translator.getString("label.TeamPlay[i18n]：团队游戏"));
		}
		
		// FEATURE: check if place entities randomly
		if (setup.isRandomPlacement()) {
			options.add(Translator.getString("label.RandomPlacement[i18n]：随机放置"));
		}
		
		// FEATURE: check if fill empty areas with npc
		if (setup.isRandomFill()) {
			options.add(Translator.getString("label.RandomFill[i18n]：随机填充"));
		}
		
		// FEATUER: check if random events present
		if (setup.isRandomEvents()) {
			options.add(Translator.getString("label.RandomEvents[i18n]：随机事件"));
		}
		
		// FEATURE: check if god mode enabled
		if (setup.isSeeAll()) {
			options.add(Translator.getString("label.GodMode[i18n]: GodMode"));
		}
		
		// FEATURE: check if no game management
		if (setup.isNoManagement()) {
			options.add(Translator.getString("帝国管理"));
		}
		
		// FEATURE: check if no diplomacy
		if (setup.isNoDiplomacy()) {
			options.add(Translator.getString("外交"));
		}
		
		// FEATURE: check if declare war
		if (setup.isDeclareWar()) {
			options.add(Translator.getString("label.DeclareWar[i18n]：宣战"));
		}
		
		// FEATURE: check if extended actions enabled
		if (!setup.isNoExtendedActions()) {
			options.add(Translator.getString("扩展操作"));
		}
		
		// FEATURE: check if legacy compatibiliy
		if (!setup.isNoLegacy()) {
			options.add(Translator.getString("label.LegacyOptions[i18n]：旧选项"));
		}
		
		// FEATURE: check if max number of players from a single clan
		if (setup.getMaxClanPlayers() >= 1) {
			options.add(Translator.getString("label.MaxClanPlayersX[i18n]：最大部落玩家数：{0}", setup.getMaxClanPlayers()));
		}
		
		// FEATURE: check if max turns limit
		if (world.getGoal().getMaxTurn() > 0) {
			options.add(Translator.getString("label.MaxTurnsX[i18n]：最大圈数：{0}", world.getGoal().getMaxTurn()));
		}
		
		// construct options description
		String optionsText;
		if (options.size() > 0) {
			optionsText = options.get(0);
			// Options are joined with ", "; with none at all a translated N/A is returned.
			for (int i = 1; i < options.size(); i++) {
				optionsText += ", " + options.get(i);
			}
		} else {
			optionsText = Translator.getString("label.NA[i18n]: N/A");
		}
		return optionsText;
	}
	
}
