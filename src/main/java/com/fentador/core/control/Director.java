/*
 * Runs one player's client through a turn as a state machine. Each proceed() call moves State
 * along: it steps through the turn's events into an Accumulator, then collects the player's
 * EntityActions until they are submitted through the TurnManager. Listeners are told of every
 * state change, every event, every action and every undo. start() launches a background thread
 * that submits pending actions automatically when fewer than five seconds remain before the next
 * turn. Call setup() only while in SETUP, submit() only in a done state and update() only in NEXT.
 */
package com.fentador.core.control;

import com.fentador.core.model.World;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.action.ActionHandler;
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
import com.fentador.core.model.event.AnnounceEvent;
import com.fentador.core.model.event.EconomyEvent;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.event.IncomeEvent;
import com.fentador.core.model.event.MoveEvent;
import com.fentador.core.model.event.PlagueEvent;
import com.fentador.core.model.event.RulerEvent;
import com.fentador.core.model.player.Diplomacy;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.talk.DiplomacyRequest;
import com.fentador.core.model.talk.Inquiry;
import com.fentador.core.model.talk.Notice;
import com.fentador.core.model.talk.NoticeList;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Espionage;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.Sabotage;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.comm.wall.control.WallManager;
import com.elvovex.lib.play.game.control.GameException;
import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnExplorerControl;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnMemoryManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Director implements ActionHandler, Runnable {
	private static Logger logger = Logger.getLogger("com.fentador.core");

	private TurnManager manager;
	
	/**
	 * Stays null until the first proceed() call, which moves it to INIT.
	 */
	private State state = null;
	private List<DirectorListener> listeners = new ArrayList<DirectorListener>();

	// THREADING
	private Thread thread;
	/**
	 * Offset added to the local clock in getTime(). It is computed in setup() from the manager's
	 * time, so it is zero until then.
	 */
	private long timeDifference;
	
	// TEMP 
	private int sequence;
	/**
	 * Holds the world as events are executed, and the actions entered. It is null before setup(),
	 * so getWorld() returns null and getEntity() cannot be used until then.
	 */
	private Accumulator accumulator;
	/**
	 * Remaining events of the current turn. proceed() consumes them from the front while in EVENT.
	 */
	private EventList events;
	/**
	 * Event already shown to listeners but not yet executed. The next proceed() call executes it
	 * and clears it.
	 */
	private Event activeEvent;
	
	/**
	 * Notices addressed to this entity since the previous turn. It is rebuilt when leaving STAT
	 * and shrinks through markRead().
	 */
	private NoticeList unread = new NoticeList();

	public Director(TurnManager manager) {
		this.manager = manager;
	}
	
	public WallManager getWallManager() {
		return manager.getWallManager();
	}
	
	public long getTime() {
		return System.currentTimeMillis() + timeDifference;
	}
	
	public Game getGame() {
		return manager.getGame();
	}
	
	public void start() {
		thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public void stop() {
		// The run() loop compares this field with its own thread, so it ends within about one
		// sleep period after this.
		thread = null;
	}
	
	public void setup() throws GameException, IOException {
		if (this.state != State.SETUP) throw new IllegalStateException("Must be called during State.SETUP.");
		
		World world = (World)manager.getWorld();
		accumulator = new Accumulator(world);
		// Events are looked up by the world's current turn number.
		events = (EventList)manager.getChange((new Integer(world.getTurn())));
		sequence = 1;
		// Puts getTime() ten seconds ahead of the manager's clock. For example, with manager time
		// 1,000,000 and local clock 990,000 the difference is 20,000, so getTime() returns
		// 1,010,000 at that moment.
		timeDifference = manager.getTime() + 10000 - System.currentTimeMillis();
	}
	
	public void submit() throws GameException, IOException {
		// isDone() is true only for GOAL, DEAD and INPUT.
		if (!state.isDone()) throw new IllegalStateException("Must be called during state.isDone().");
		manager.submit(actions());
	}
	
	public void update() throws GameException, IOException {
		if (state != State.NEXT) throw new IllegalStateException("Must be called during State.NEXT.");
		manager.update();
	}
	
	public boolean check() {
		// check change of state
		int turn = GameUtil.getTurn(manager.getGame());
		// If the refresh fails, the failure is logged and the turn comparison below still runs
		// against whatever the game holds.
		try {
			manager.refresh();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error refreshing game.", e);
		}
		return turn != GameUtil.getTurn(manager.getGame());
	}
	
	public State getState() {
		return state;
	}
	
	public void proceed() {
		proceed(EventDisplay.RELATED);
	}
	
	/**
	 * The next state is computed into a local variable, and listeners are notified only if it
	 * differs. Within EVENT the state can stay the same across calls while events are stepped
	 * through, so listeners then get handleEvent calls but no handleState call.
	 */
	public void proceed(EventDisplay eventDisplay) {
		// proceed to next state:
		State state = this.state;
		if (state == null) {
			// -> INIT
			state = State.INIT;
		} else if (state == State.INIT) {
			// -> SETUP
			state = State.SETUP;
		} else if (state == State.SETUP) {
			// -> EVENT
			state = State.EVENT;
		} else if (state == State.EVENT) {
			boolean proceed;
			
			// handle last event
			if (activeEvent != null) {
				Event event = activeEvent;
				activeEvent = null;
				accumulator.execute(event);

				// broadcast to listeners
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).handleEvent(event, true);
				}
				
				// only proc'd events should auto-continue with the next, others need to be triggered explicitly (in the right order!)
				proceed = (event instanceof IncomeEvent || event instanceof AnnounceEvent ||
						event instanceof EconomyEvent || event instanceof PlagueEvent);
				
			} else {
				// go
				proceed = true;
			}
			
			// END TURN or PROC the next event?
			if (proceed) {
				World world = this.getWorld();
				Entity entity = this.getEntity();
				EventList invisibleEvents = new EventList();
				
				// find next event... and split to visible & invisible lists
				Event next = null;
				Province source, target;
				Diplomacy diplomacy;
				boolean visible;
				// Draws events until the first visible one. Events passed over on the way are
				// collected, in their original order, and are executed before the visible one is
				// shown.
				while (next == null && events != null && events.size() > 0) {
					// remove event from events list
					Event event = events.remove(0);
					
					// should we show the event?
					if (event instanceof MoveEvent) {
						MoveEvent moveEvent = (MoveEvent)event;
						source = moveEvent.getSource(world);
						target = moveEvent.getTarget(world);
						diplomacy = entity.getDiplomacy();
						switch (eventDisplay) {
						case NONE: {
							visible = false;
							break;
						} case MINE: {
							// MINE shows a move only if either province is owned by this entity.
							visible = (source.getOwner() == entity || target.getOwner() == entity);
							break;
						} case RELATED: {
							// RELATED also shows moves between two different owners when either
							// owner is an ALLIANCE or VASSAL_SLAVE relation. A move that stays
							// inside one foreign owner's provinces is hidden even when that owner
							// is allied.
							visible = (source.getOwner() == entity || target.getOwner() == entity ||
									(diplomacy != null && source.getOwner() != target.getOwner() &&
									(diplomacy.getRelation(source.getOwner()) == Relation.ALLIANCE ||
											diplomacy.getRelation(target.getOwner()) == Relation.ALLIANCE ||
											diplomacy.getRelation(source.getOwner()) == Relation.VASSAL_SLAVE ||
											diplomacy.getRelation(target.getOwner()) == Relation.VASSAL_SLAVE)));
							break;
						} case ALL: {
							visible = true;
							break;
						} default: {
							logger.log(Level.WARNING, "Event display not implemented: " + eventDisplay);
							visible = true;
							break;
						}
						}
					} else if (event instanceof RulerEvent) {
						visible = true;
					} else if (event instanceof IncomeEvent) { 
						visible = entity.isAlive(); // only show income events when still alive

					} else if (event instanceof AnnounceEvent) {
						visible = true; // always show announcements
					} else if (event instanceof EconomyEvent) {
						visible = true; // always show when completed
					} else if (event instanceof PlagueEvent) {
						visible = true; // always show when proc'd
					} else {
						visible = false; // prevent all other events from showing at first so they don't get mixed in with the active event
					}
					
					// prepare for execution
					if (visible) {
						next = event;
					} else {
						invisibleEvents.add(event);
					}
				}
				// execute the invisible events
				if (invisibleEvents.size() > 0) {
					// TODO: need to make the execution an explicit step so activeEvent doesn't end up in middle of invisibleEvents
					for (int i = 0; i < invisibleEvents.size(); i++) {
						// Hidden events go to the accumulator as one batch, and listeners get them
						// through handleEvents() rather than one at a time.
						accumulator.execute(invisibleEvents.get(i));
					}
					
					// notify
					for (int i = 0; i < listeners.size(); i++) {
						listeners.get(i).handleEvents(invisibleEvents);
					}
				}
				
				if (next != null) {
					// next event found...
					Event event = next;
					
					// dismiss?
					boolean proc;
					if (event instanceof MoveEvent) {
						proc = false;
					} else if (event instanceof RulerEvent) {
						proc = false;
					} else if (event instanceof IncomeEvent) { 
						proc = false;

					} else if (event instanceof AnnounceEvent) {
						proc = false;
					} else if (event instanceof EconomyEvent) {
						proc = false;
					} else if (event instanceof PlagueEvent) {
						proc = false;
					} else {
						proc = true; // dismiss all other event
					}
					
					// execute / proc ...
					if (proc) {
						// execute right away
						accumulator.execute(event);
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).handleEvent(event, true);
						}
					} else {
						// store event and change state before returning to caller
						activeEvent = event;
						for (int i = 0; i < listeners.size(); i++) {
							listeners.get(i).handleEvent(event, false);
						}
					}
					
				} else {
					// no visible event left... so done with events, move on... 
					if (this.getWorld().getGoal().isReached()) {
						state = State.GOAL;
					} else {
						state = State.STAT;
					}
				}
			}
		} else if (state == State.GOAL) {
			// -> EXIT
			state = State.EXIT;
		} else if (state == State.STAT) {
			// -> INPUT
			if (getEntity().isAlive()) {
				state = State.INPUT;
			} else {
				state = State.DEAD;
			}
			
			// mark unread new notices
			unread.clear();
			Entity entity = getEntity();
			// Notices from the previous turn onward count as unread. For example, in turn 7
			// notices from turns 6 and 7 qualify.
			int since = getWorld().getTurn() - 1;
			NoticeList all = getEntity().getNoticeList();
			for (int i = 0; i < all.size(); i++) {
				// match the post to be considered for unread
				Notice notice = all.get(i);
				// The recipient is compared by identity with the current entity.
				if (notice.getTurn() >= since && (notice.getRecipient() == entity)) {
					unread.add(notice);
				}
			}
		} else if (state.isDone()) {
			// goal reached? 
			if (getWorld().getGoal().isReached()) {
				// -> EXIT
				state = State.EXIT;
			} else {
				// -> NEXT or WAIT
				if (getWorld().getSetup().getNextTurn() == null) {
					state = State.NEXT; // next turn due, can move on
				} else {
					state = State.WAIT; // next turn pending...
				}
			}
		} else if (state == State.NEXT) {
			// -> SETUP
			state = State.SETUP;

		} else if (state == State.WAIT) {
			// -> SETUP
			state = State.SETUP;

		}
		
		// has state changed?
		if (state != this.state) {
			this.state = state;
		
			// notify
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).handleState(state);
			}
		}
	}
	
	public Account getAccount() {
		return manager.getAccount();
	}
	
	public World getWorld() {
		// Returns null until setup() has created the accumulator.
		return (accumulator != null ? accumulator.getWorld() : null);
	}
	
	public Entity getEntity() {
		return this.getWorld().getEntityList().getEntity(this.getAccount());
	}
	
	public void markRead(Notice notice) {
		unread.remove(notice);
	}
	
	public boolean isRead(Notice notice) {
		return !unread.contains(notice);
	}
	
	public boolean hasNewNotices() {
		// Unread notices are reported only while input is being taken.
		return state == State.INPUT && unread.size() > 0;
	}

	// INPUT ACTIONS
	
	@Override
	public boolean enterAdjust(int taxRate, int spendingEconomy, int spendingMilitary) {
		// Each enter method builds its action with the current sequence number and then increments
		// it. All of them return handle()'s result, which is always true.
		return handle(AdjustAction.create(getWorld(), getEntity(), sequence++, taxRate, spendingEconomy, spendingMilitary));
	}
	
	@Override
	public boolean enterMove(Province source, Province target, int military, boolean ruler) {
		return handle(MoveAction.create(getWorld(), getEntity(), sequence++, source, target, ruler, military));
	}
	
	@Override
	public boolean enterBuild(Province province, Building building) {
		return handle(BuildAction.create(getWorld(), getEntity(), sequence++, province, building));
	}
	
	@Override
	public boolean enterDestroy(Province province, Building building) {
		return handle(DestroyAction.create(getWorld(), getEntity(), sequence++, province, building));
	}

	@Override
	public boolean enterRecruit(Province province, int military) {
		return handle(RecruitAction.create(getWorld(), getEntity(), sequence++, province, military));
	}

	@Override
	public boolean enterGather(Province province, long money) {
		return handle(GatherAction.create(getWorld(), getEntity(), sequence++, province, money));
	}
	
	@Override
	public boolean enterDisband(Province province, int military) {
		return handle(DisbandAction.create(getWorld(), getEntity(), sequence++, province, military));
	}
	
	@Override
	public boolean enterDiplomacy(Entity recipient, DiplomacyRequest request) {
		return handle(DiplomacyAction.create(getWorld(), getEntity(), sequence++, recipient, request));
	}
	
	@Override
	public boolean enterCancel(Entity recipient) {
		return handle(CancelAction.create(getWorld(), getEntity(), sequence++, recipient));
	}

	@Override
	public boolean enterTrade(Province source, Province target) {
		// The trade's recipient entity is taken from the owner of the target province.
		return handle(TradeAction.create(getWorld(), getEntity(), sequence++, target.getOwner(), source, target));
	}

	@Override
	public boolean enterInquiry(Inquiry inquiry, boolean confirm) {
		return handle(InquiryAction.create(getWorld(), getEntity(), sequence++, inquiry, confirm));
	}

	@Override
	public boolean enterMessage(Entity recipient, String text) {
		return handle(MessageAction.create(getWorld(), getEntity(), sequence++, recipient, text));
	}
	
	@Override
	public boolean enterSupport(Entity recipient, long money) {
		return handle(SupportAction.create(getWorld(), getEntity(), sequence++, recipient, money));
	}
	
	@Override
	public boolean enterEspionage(Entity objective, Espionage espionage) {
		return handle(EspionageAction.create(getWorld(), getEntity(), sequence++, objective, espionage));
	}

	@Override
	public boolean enterSabotage(Entity objective, Sabotage sabotage) {
		return handle(SabotageAction.create(getWorld(), getEntity(), sequence++, objective, sabotage));
	}

	@Override
	public boolean enterPurchase(Province province) {
		return handle(PurchaseAction.create(getWorld(), getEntity(), sequence++, province));
	}

	/**
	 * Adds the action to the accumulator and then notifies listeners, in that order.
	 */
	private boolean handle(EntityAction action) {
		accumulator.add(action);
		
		// notify
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).handleAction(action);
		}
		
		return true;
	}

	// ACTION LIST OPERATIONS
	
	public ActionList actions() {
		return accumulator.getActions();
	}

	public ActionList actions(Class<? extends Action> cls) {
		return accumulator.getActions(cls);
	}

	public void undo() {
		// Decrementing lets the next entered action reuse the number of the removed one.
		sequence--;
		accumulator.undo();
		
		// notify
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).handleActionUndo();
		}
	}
	
	public void clear() {
		// Unlike undo(), this leaves sequence unchanged and notifies no listener.
		accumulator.clear();
	}
	
	// ACTIVITY CYCLE
	
	public boolean isExplorer() {
		return manager.getControl() instanceof TurnExplorerControl;
	}
	
	public void saveExplorer() throws IOException {
		// Requires isExplorer() to be true, otherwise the cast throws ClassCastException.
		TurnExplorerControl control = (TurnExplorerControl)manager.getControl();
		control.save(manager.getGame());
	}

	public boolean isMemory() {
		return manager instanceof TurnMemoryManager;
	}
	
	/**
	 * Requires isMemory() to be true, otherwise the cast throws ClassCastException.
	 */
	public void saveMemory(Output out) throws IOException {
		((TurnMemoryManager)manager).save(out);
	}
		
	// THREADING
	
	@Override
	public void run() {
		// auto-submit as we're running out of time...
		int submitTurn = -1;
		Thread current = Thread.currentThread();
		while (thread == current) {
			// Memory managers are never auto-submitted.
			if (!isMemory() && state == State.INPUT) {
				// near end of turn?
				DateTime next = getWorld().getSetup().getNextTurn(); 
				if (next != null) {
					long timeLeft = next.getTimestamp() - getTime();
					int turn = getWorld().getTurn();
					// Submits at most once per turn once under five seconds remain by getTime(),
					// which runs ten seconds ahead of the manager. If the submit fails, submitTurn
					// is left unchanged, so it is retried on the next pass.
					if (timeLeft < 5*1000 && submitTurn != turn) {
						try {
							manager.submit(actions());
							submitTurn = turn;
						} catch (Exception e) {
							logger.log(Level.WARNING, "Error during submit.", e);
						}
					}
				}
			}

			try {
				// Each pass of the loop waits one second, which also sets how quickly stop() takes
				// effect.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "Error during sleep.", e);
			}
		}
	}
	
	// LISTENER
	
	public static interface DirectorListener {

		public void handleState(State state);
		
		/**
		 * execute is true when the event has already run through the accumulator, and false when
		 * it is the active event waiting for the next proceed().
		 */
		public void handleEvent(Event event, boolean execute);
		
		/**
		 * Receives a batch of hidden events that have already been executed.
		 */
		public void handleEvents(EventList events);
		
		public void handleAction(Action action);

		public void handleActionUndo();

	}
	
	public void addDirectorListener(DirectorListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeDirectorListener(DirectorListener listener) {
		this.listeners.remove(listener);
	}

	public boolean hasDirectorListener(DirectorListener listener) {
		return this.listeners.contains(listener);
	}

	// STATE
	
	public static enum State {
		
		/**
		 * done marks GOAL, DEAD and INPUT, the states in which submit() is allowed. next marks
		 * NEXT and WAIT.
		 */
		INIT(false, false),
		SETUP(false, false),
		EVENT(false, false),
		STAT(false, false),
		
		GOAL(true, false),
		DEAD(true, false),
		INPUT(true, false),
		
		NEXT(false, true),
		WAIT(false, true),
		
		/**
		 * proceed() has no branch for EXIT, so once reached it is never left.
		 */
		EXIT(false, false);
		
		private boolean done;
		private boolean next;
		
		private State(boolean done, boolean next) {
			this.done = done;
			this.next = next;
		}
		
		public boolean isDone() {
			return done;
		}
		
		public boolean isNext() {
			return next;
		}
		
	}

	// EVENT DISPLAY

	public static enum EventDisplay {
		
		/**
		 * Filter applied only to MoveEvents. toString() returns the stored label.
		 */
		NONE("event.DoNotDisplay[i18n]: Don't display"),
		MINE("event.DisplayYoursOnly[i18n]: Display yours (only)"),
		RELATED("event.DisplayYoursAndRelated[i18n]: Display yours + Allies + Vassals"),
		ALL("event.DisplayAll[i18n]: Display all!");
		
		private String name;
		
		private EventDisplay(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		@Override
		public String toString() {
			return name;
		}

	}

}
