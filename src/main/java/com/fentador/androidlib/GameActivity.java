/*
 * Drives the in-game screen of a turn-based game by reacting to a Director state machine. A
 * TurnManager passed in through a static field seeds the Director in onCreate. Each proceed call
 * leads the Director to report a State to handleState, which wires all views once during the first
 * SETUP and then, per state, updates buttons, panels, sounds and saving, or starts background
 * work. Map taps flow through provinceSelected into order panels, whose listener callbacks enter
 * orders on the Director and refresh the province panel. handleEvent animates turn events on the
 * map, and reDraw refreshes the money, moves and turn labels after every callback.
 */
package com.fentador.androidlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentador.android.control.Settings;
import com.fentador.android.control.Statistic;
import com.fentador.android.control.StatisticLoader;
import com.fentador.android.control.Storage;
import com.fentador.android.control.Tutorial;
import com.fentador.android.view.AccountTextView;
import com.fentador.android.view.ActionBuildView;
import com.fentador.android.view.ActionDiplomacyView;
import com.fentador.android.view.ActionDisbandView;
import com.fentador.android.view.ActionEspionageView;
import com.fentador.android.view.ActionGatherView;
import com.fentador.android.view.ActionMessageView;
import com.fentador.android.view.ActionMoveView;
import com.fentador.android.view.ActionPurchaseView;
import com.fentador.android.view.ActionRecruitView;
import com.fentador.android.view.ActionSabotageView;
import com.fentador.android.view.ActionSupportView;
import com.fentador.android.view.AndroidWorker;
import com.fentador.android.view.CompResource;
import com.fentador.android.view.EconomyTextView;
import com.fentador.android.view.EntityTextView;
import com.fentador.android.view.EventIncomeView;
import com.fentador.android.view.FlagResource;
import com.fentador.android.view.InformationView;
import com.fentador.android.view.InputActionView;
import com.fentador.android.view.InputActionView.OrderAction;
import com.fentador.android.view.ItemResource;
import com.fentador.android.view.MapMiniView;
import com.fentador.android.view.MapView;
import com.fentador.android.view.MenuView;
import com.fentador.android.view.MoneyTextView;
import com.fentador.android.view.MovesTextView;
import com.fentador.android.view.NextTurnView;
import com.fentador.android.view.NoticeIndicatorView;
import com.fentador.android.view.PopulationTextView;
import com.fentador.android.view.ProvinceTextView;
import com.fentador.android.view.SongListPlayer;
import com.fentador.android.view.SoundPlayer;
import com.fentador.android.view.StandingsView;
import com.fentador.android.view.TriggerView;
import com.fentador.android.view.TurnTextView;
import com.fentador.android.view.TutorialView;
import com.fentador.android.view.WaitView;
import com.fentador.core.control.Director;
import com.fentador.core.control.Director.State;
import com.fentador.core.model.World;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.event.AnnounceEvent;
import com.fentador.core.model.event.EconomyEvent;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.event.IncomeEvent;
import com.fentador.core.model.event.MoveEvent;
import com.fentador.core.model.event.PlagueEvent;
import com.fentador.core.model.event.RulerEvent;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.map.Scenario;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Finances;
import com.fentador.core.model.talk.DiplomacyRequest;
import com.fentador.core.model.world.Building;
import com.fentador.core.model.world.Espionage;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;
import com.fentador.core.model.world.Sabotage;
import com.fentador.core.store.MapLoader;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.text.translate.Translator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts as listener for the Director and for every order view, so each callback below runs against
 * this activity's fields. The Director listener is added in onCreate, the order-view listeners in
 * the first SETUP, and all of them are removed in onDestroy.
 */
public class GameActivity extends Activity implements Director.DirectorListener, 
InputActionView.OnOrderActionListener, ActionMoveView.OnActionMoveListener, ActionRecruitView.OnActionRecruitListener,
ActionGatherView.OnActionGatherListener, ActionBuildView.OnActionBuildListener, ActionDisbandView.OnActionDisbandListener, 
ActionDiplomacyView.OnActionDiplomacyListener, ActionMessageView.OnActionMessageListener, ActionSupportView.OnActionSupportListener,
ActionEspionageView.OnActionEspionageListener, ActionSabotageView.OnActionSabotageListener, ActionPurchaseView.OnActionPurchaseListener {

	/**
	 * One logger shared by all instances. Failures from workers, polling, saving and statistics
	 * are logged here instead of being thrown to the caller.
	 */
	private static Logger logger = Logger.getLogger("com.fentador.android");

	/**
	 * Static handoff slot: whoever starts this activity stores the TurnManager here beforehand.
	 * onCreate takes it and resets the slot to null, so one stored manager feeds exactly one
	 * Director.
	 */
	public static TurnManager manager;
	/**
	 * Set in onCreate and cleared to null in onDestroy. Background workers, the poll thread and
	 * posted runnables test it for null to find out whether the activity was destroyed while they
	 * ran.
	 */
	private Director director;

	/**
	 * Read from Settings during the first SETUP. When true, ending a turn during INPUT shows a
	 * confirmation dialog before submit runs.
	 */
	private boolean confirmEndTurn;

	/**
	 * True from INIT until the first SETUP starts, and set back to true if that setup throws. The
	 * next SETUP then rebuilds the views, and onDestroy skips the view cleanup.
	 */
	private boolean firstRun;

	/**
	 * Resource helpers built in the first SETUP and recycled in onDestroy; compResource supplies
	 * the drawables that the next and menu buttons switch between.
	 */
	private CompResource compResource;
	private ItemResource itemResource;
	private FlagResource flagResource;
	private SoundPlayer soundPlayer;
	private SongListPlayer musicPlayer;
	/**
	 * Taken from tutorialView in the first SETUP. Each user step reports a named marker to it
	 * through handle.
	 */
	private Tutorial tutorial;
	
	private MapView mapView;
	private Button menuButton;
	private Button nextButton;
	private LinearLayout miniPanel;
	private MenuView menuView;
	private NoticeIndicatorView noticeView;
	private NextTurnView nextTurnView;
	private InputActionView orderInputView;
	private TriggerView triggerView;
	private EventIncomeView incomeView;
	private WaitView waitView;
	private InformationView informationView;
	private StandingsView standingsView;
	private TutorialView tutorialView;

	/**
	 * Order panels, one per kind of action. provinceSelected ignores map taps while any of them is
	 * visible, and each isNext state hides them all.
	 */
	private ActionMoveView orderActionMoveView;
	private ActionRecruitView orderActionRecruitView;
	private ActionGatherView orderActionGatherView;
	private ActionBuildView orderActionBuildView;
	private ActionDisbandView orderActionDisbandView;
	private ActionDiplomacyView orderActionDiplomacyView;
	private ActionMessageView orderActionMessageView;
	private ActionSupportView orderActionSupportView;
	private ActionEspionageView orderActionEspionageView;
	private ActionSabotageView orderActionSabotageView;
	private ActionPurchaseView orderActionPurchaseView;

	/**
	 * Province panel and its labels, filled by updateProvinceInfo for whichever province the map
	 * reports as active.
	 */
	private LinearLayout provincePanel;
	private ProvinceTextView provinceNameLabel;
	private EntityTextView provinceEntityLabel;
	private AccountTextView provinceAccountLabel;
	private PopulationTextView provincePopulationLabel;
	private EconomyTextView provinceEconomyLabel;
	
	/**
	 * Names the one poll thread allowed to keep running in WAIT. A poll loop that wakes up and
	 * finds this field no longer pointing at itself returns, so replacing the field or setting it
	 * to null stops the old loop at its next wake-up.
	 */
	private Thread waitThread;
	
	/**
	 * Consumes the static manager, builds the Director, registers this activity as its listener
	 * and calls proceed to start the state sequence. Views are looked up only later, in the first
	 * SETUP.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// hide title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// full-screen?
		if (Settings.isFullScreen(this)) {
			// The no-title request above has to come before setContentView, because Android
			// refuses window features requested after content is set. The fullscreen flag is
			// applied here once, from Settings.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// initialize display
		setContentView(R.layout.activity_game); 

		// create game and get going
		TurnManager manager = GameActivity.manager;
		// Clearing the static slot keeps the manager from being picked up again by another
		// GameActivity, and drops the static reference to it.
		GameActivity.manager = null;
		this.director = new Director(manager);
		this.director.addDirectorListener(this);
		// Starts the state sequence. The Director reports each state back through handleState,
		// whose branches call proceed again to advance.
		this.director.proceed();
	}

	/**
	 * Central state dispatcher, ignored once director is null after onDestroy. Any state reporting
	 * isNext first clears the map selection, the information and menu views, and every order
	 * panel. The branch for the given state runs next, and every branch except EXIT ends with
	 * reDraw.
	 */
	@Override
	public void handleState(State state) {
		if (director != null) {

			// The reset keeps leftover selections and half-filled order panels from one phase out
			// of the next. The provinceSelected(-1) call inside it acts only while the Director's
			// state is INPUT.
			if (state.isNext()) {
				// pause music
				if (musicPlayer != null) {
					musicPlayer.pause();
				}
				
				// clear input
				this.provinceSelected(-1);
				mapView.deselect();
				informationView.display(null, null);
				menuView.display(false); // hide the menu
				miniPanel.setVisibility(View.VISIBLE);
				menuButton.setVisibility(View.GONE);
				orderActionMoveView.setVisibility(View.GONE);
				orderActionRecruitView.setVisibility(View.GONE);
				orderActionGatherView.setVisibility(View.GONE);
				orderActionBuildView.setVisibility(View.GONE);
				orderActionDisbandView.setVisibility(View.GONE);
				orderActionDiplomacyView.setVisibility(View.GONE);
				orderActionMessageView.setVisibility(View.GONE);
				orderActionSupportView.setVisibility(View.GONE);
				orderActionEspionageView.setVisibility(View.GONE);
				orderActionSabotageView.setVisibility(View.GONE);
				orderActionPurchaseView.setVisibility(View.GONE);
			}
			
			// INIT only records that the views still need building and moves straight on to the
			// next state.
			if (state == State.INIT) {
				firstRun = true;
				director.proceed();				
			} else if (state == State.SETUP) {
				// setup initial screen
				try {
					// The first SETUP loads the map and builds every view and listener. Later
					// SETUP reports only rerun director.setup on a worker thread.
					if (firstRun) {
						firstRun = false;
						director.setup();
						World world = director.getWorld();
						// The world's map id selects the asset folder; for id 3 the files read are
						// map_3/map.dat and map_3/map_thumb.png.
						long mapId = world.getMap();
						
						// load map data
						InputStream in = getAssets().open("map_" + mapId + "/map.dat");
						// A failure here, or in any step below, lands in the catch, which offers a
						// retry of the whole first setup.
						Map map = MapLoader.load(in);
						in.close();

						// load resources
						tutorialView = (TutorialView) findViewById(R.id.game_view_tutorial);
						// A boolean intent extra keyed by the Tutorial class name turns the
						// tutorial on; when the extra is absent it defaults to false.
						tutorialView.setup(getIntent().getBooleanExtra(Tutorial.class.getName(), false));
						tutorial = tutorialView.tutorial();
						compResource = new CompResource(this);
						itemResource = new ItemResource(this);
						flagResource = new FlagResource(this, mapId, world.getEntityList());
						soundPlayer = new SoundPlayer(this);
						
						// get views
						menuButton = (Button) findViewById(R.id.game_button_menu);
						nextButton = (Button) findViewById(R.id.game_button_next);
						miniPanel = (LinearLayout) findViewById(R.id.game_panel_mini);
						mapView = (MapView) findViewById(R.id.game_view_map);
						menuView = (MenuView) findViewById(R.id.game_view_menu);
						// Each view receives the Director and the shared resources through setup
						// before it is used. Order views also receive this activity as listener,
						// which routes their confirmations to the onAction callbacks below.
						menuView.setup(director, director.getWallManager(), itemResource, flagResource, soundPlayer);
						menuView.refresh();
						noticeView = (NoticeIndicatorView) findViewById(R.id.game_view_mail_indicator);
						noticeView.setup(director);
						nextTurnView = (NextTurnView) findViewById(R.id.game_view_next_turn);
						nextTurnView.setup(director, soundPlayer);
						((TurnTextView) findViewById(R.id.game_view_turn_label)).setMaxTurn(world.getGoal().getMaxTurn());
						orderInputView = (InputActionView) findViewById(R.id.game_view_order_input);
						orderInputView.setup(director, soundPlayer);
						orderInputView.setOrderActionListener(this);
						orderActionMoveView = (ActionMoveView) findViewById(R.id.game_view_order_action_move);
						orderActionMoveView.setup(director, soundPlayer);
						orderActionMoveView.setOnActionMoveListener(this);
						orderActionRecruitView = (ActionRecruitView) findViewById(R.id.game_view_order_action_recruit);
						orderActionRecruitView.setup(director, soundPlayer);
						orderActionRecruitView.setOnActionRecruitListener(this);
						orderActionGatherView = (ActionGatherView) findViewById(R.id.game_view_order_action_gather);
						orderActionGatherView.setup(director, soundPlayer);
						orderActionGatherView.setOnActionGatherListener(this);
						orderActionBuildView = (ActionBuildView) findViewById(R.id.game_view_order_action_build);
						orderActionBuildView.setup(director, soundPlayer);
						orderActionBuildView.setOnActionBuildListener(this);
						orderActionDisbandView = (ActionDisbandView) findViewById(R.id.game_view_order_action_disband);
						orderActionDisbandView.setup(director, soundPlayer);
						orderActionDisbandView.setOnActionDisbandListener(this);
						orderActionDiplomacyView = (ActionDiplomacyView) findViewById(R.id.game_view_order_action_diplomacy);
						orderActionDiplomacyView.setup(director, soundPlayer);
						orderActionDiplomacyView.setOnActionDiplomacyListener(this);
						orderActionMessageView = (ActionMessageView) findViewById(R.id.game_view_order_action_message);
						orderActionMessageView.setup(director, soundPlayer);
						orderActionMessageView.setOnActionMessageListener(this);
						orderActionSupportView = (ActionSupportView) findViewById(R.id.game_view_order_action_support);
						orderActionSupportView.setup(director, soundPlayer);
						orderActionSupportView.setOnActionSupportListener(this);
						orderActionEspionageView = (ActionEspionageView) findViewById(R.id.game_view_order_action_espionage);
						orderActionEspionageView.setup(director, soundPlayer);
						orderActionEspionageView.setOnActionEspionageListener(this);
						orderActionSabotageView = (ActionSabotageView) findViewById(R.id.game_view_order_action_sabotage);
						orderActionSabotageView.setup(director, soundPlayer);
						orderActionSabotageView.setOnActionSabotageListener(this);
						orderActionPurchaseView = (ActionPurchaseView) findViewById(R.id.game_view_order_action_purchase);
						orderActionPurchaseView.setup(director, soundPlayer);
						orderActionPurchaseView.setOnActionPurchaseListener(this);
						triggerView = (TriggerView) findViewById(R.id.game_view_event_trigger);
						triggerView.setup();
						incomeView = (EventIncomeView) findViewById(R.id.game_view_event_income);
						incomeView.setup();
						informationView = (InformationView) findViewById(R.id.game_view_info);
						informationView.setup();
						standingsView = (StandingsView) findViewById(R.id.game_view_standings_table);
						standingsView.setup(director, flagResource);

						provincePanel = (LinearLayout) findViewById(R.id.game_view_province_panel);
						provinceNameLabel = (ProvinceTextView) findViewById(R.id.game_view_province_name_label);
						provinceEntityLabel = (EntityTextView) findViewById(R.id.game_view_province_entity_label);
						provinceAccountLabel = (AccountTextView) findViewById(R.id.game_view_province_account_label);
						provincePopulationLabel = (PopulationTextView) findViewById(R.id.game_view_province_population_label);
						provinceEconomyLabel = (EconomyTextView) findViewById(R.id.game_view_province_economy_label);
						waitView = (WaitView) findViewById(R.id.game_view_wait);
						// The wait view is configured from the world setup's isUpdateEarly flag
						// before WAIT ever displays it.
						waitView.setup(director.getWorld().getSetup().isUpdateEarly());
						
						// do some more setup
						confirmEndTurn = Settings.isConfirmEndTurn(this);
						this.provinceEntityLabel.setup(flagResource);
						this.provinceAccountLabel.setup(itemResource);
						((EntityTextView) findViewById(R.id.game_view_entity_label)).setup(flagResource);
						((EntityTextView) findViewById(R.id.game_view_entity_label)).display(director.getEntity());
						((ProvinceTextView) findViewById(R.id.game_view_province_name_label)).setup();

						// mini-map
						final MapMiniView mapMiniView = (MapMiniView) findViewById(R.id.game_view_map_mini);
						// The mini-map shows a thumbnail from the same map folder, and the scroll
						// listener below keeps it following the main map.
						mapMiniView.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("map_" + mapId + "/map_thumb.png")));
						
						// map
						mapView.setup(director, map, itemResource, flagResource);
						// A tap plays the selection sound only during INPUT, but it is always
						// passed on to provinceSelected, which itself ignores taps outside INPUT.
						mapView.setOnProvinceListener(new MapView.OnProvinceListener() {
							@Override
							public void onProvince(final MapView view, final int province) {
								// selection sound only during input
								if (director.getState() == State.INPUT) {
									soundPlayer.playProvinceSelection();
								}
								
								// handle province selection
								provinceSelected((province));
							}
						});
						// Keeps the mini-map's highlighted rectangle in step with the area of the
						// main map that is currently visible.
						mapView.setOnScrollListener(new MapView.OnScrollListener() {
							@Override
							public void onScroll(final MapView view, final RectF area) {
								mapMiniView.setSelectedArea(area);
								
								// tutorial: next step...
								tutorial.handle("Drag");
							}
						});
						
						// menu button
						menuButton.setFocusable(false);
						// Toggles the menu overlay. The button's drawable and label switch between
						// the menu and map variants, so the button always shows what the next
						// press will bring up.
						menuButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (!menuView.isDisplayed()) {
									menuButton.setCompoundDrawables(null, compResource.getButtonDownDrawable(), null, null);
									menuButton.setText(getString(R.string.button_map_text));
									menuView.display(true);
								} else {
									menuButton.setCompoundDrawables(null, compResource.getButtonUpDrawable(), null, null);
									menuButton.setText(getString(R.string.button_menu_text));
									menuView.display(false);
								}
							}
						});

						// next button
						nextButton.setFocusable(false);
						// The meaning of the next button depends on the Director's state: states
						// reporting isDone submit the turn, WAIT leaves the activity, and any
						// other state just calls proceed.
						nextButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								final State state = director.getState();
								if (state.isDone()) {
									// Only INPUT with the confirm setting on asks first.
									// Cancelling leaves the state and the entered orders
									// untouched.
									if (confirmEndTurn && (state == State.INPUT)) {
										// ask for confirmation before ending the turn
										new AlertDialog.Builder(GameActivity.this)
										.setTitle(R.string.confirm_end_turn_title)
										.setMessage(R.string.confirm_end_turn_text)
										.setPositiveButton(R.string.button_end_turn_text, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// tutorial: next step...
												tutorial.handle("Next");
												
												// submit
												submit();
											}})
										.setNegativeButton(R.string.button_cancel_text,  new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												// we do nothing and just stay...
											}})
										.show();
									} else {
										// tutorial: next step...
										tutorial.handle("Next");
										
										// submit without confirmation
										submit();
									}
								} else if (state == State.WAIT) {
									// In WAIT, pressing the button leaves the activity; onDestroy
									// then clears waitThread, which ends the poll loop.
									finish(); // make sure we finish()
								} else {
									// tutorial: next step...
									tutorial.handle("Next");
									
									director.proceed();
								}
							}
						});
						
						// start music
						if (Settings.isPlayMusic(this)) {
							// The scenario chosen in the world setup selects the song list. When
							// the lookup yields null, no music player is created and every later
							// music call is skipped by its null check.
							Scenario scenario = map.getScenarioList().get(world.getSetup().getScenario());
							if (scenario != null) {
								musicPlayer = new SongListPlayer(this, mapId, scenario.getSongs());
								// started when entering the input state
							}
						}
	
						// go to next step
						director.proceed();
					} else {
						// On a later SETUP report, the next button is blanked and disabled while
						// the worker runs, until a later state such as EVENT or WAIT enables it
						// again.
						nextButton.setCompoundDrawables(null, compResource.getButtonBlankDrawable(), null, null);
						nextButton.setText("");
						nextButton.setEnabled(false);
						
						// director.setup runs in the worker's work method, and show calls proceed
						// only if the activity was not destroyed in the meantime. On error, a
						// dialog offers retry, which calls the worker's start again, or cancel,
						// which finishes the activity.
						new AndroidWorker(GameActivity.this, false) {
							@Override
							public Object work() throws Exception {
								director.setup();
								return null;
							}
							@Override
							public void show(Object result) {
								if (director != null) {
									director.proceed();
								}
							}
							@Override
							public void showError(Exception exception) {
								logger.log(Level.WARNING, "Error loading game.", exception);
								if (isFinishing()) {
									return; // no dialog on an activity that is going away
								}
								new AlertDialog.Builder(GameActivity.this)
								.setTitle(R.string.error_title)
								.setMessage(Translator.getString(exception.getMessage()))
								.setPositiveButton(R.string.button_retry_text, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface arg0, final int arg1) {
										start();
									}
								})
								.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface arg0, final int arg1) {
										GameActivity.this.finish();
									}
								})
								.show();
							}
						}.start();
					}
				} catch (Exception e) {
					// Any exception from the first setup ends up here, including failures to open
					// or decode the map assets.
					logger.log(Level.SEVERE, "Error initializing state.", e);
					// the views are wired only by a first setup that succeeds, so a retry runs it again
					firstRun = true;
					// Retry calls handleState(SETUP) directly rather than going through the
					// Director. Because firstRun is true again, this redoes the full view setup.
					new AlertDialog.Builder(GameActivity.this)
					.setTitle(R.string.error_title)
					.setMessage(Translator.getString(e.getMessage()))
					.setPositiveButton(R.string.button_retry_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface arg0, final int arg1) {
							handleState(State.SETUP);
						}
					})
					.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface arg0, final int arg1) {
							GameActivity.this.finish();
						}
					})
					.show();
				}
			
			} else if (state == State.EVENT) {

				// EVENT re-enables the next button, jumps the map to the player's ruler position
				// and plays the turn-start sound.
				showToast(Html.fromHtml(getString(R.string.toast_event)));
				nextButton.setCompoundDrawables(null, compResource.getButtonNextDrawable(), null, null);
				nextButton.setText(R.string.button_next_text);
				nextButton.setEnabled(true);
				
				// warp home
				final Province province = director.getEntity().getRulerPosition();
				mapView.activate(province);
				
				// sound
				soundPlayer.playAudio(R.raw.audio_game_turn_start);
				
				// tutorial: next step...
				tutorial.handle("Turn");
				
			} else if (state == State.GOAL) {
				
				showToast(Html.fromHtml(getString(R.string.toast_finished)));

				// update statistics
				if (director.isMemory()) {
					World world = director.getWorld();
					try {
						// The player counts as a winner when its entity is among the entities for
						// rank 1, so tied first places each add one win. A failure while reading
						// or writing the statistics is only logged.
						if (world.getGoal().getEntityStandings().getEntitiesForRank(1).contains(director.getEntity())) {
							Statistic statistic = StatisticLoader.getStatistic(this);
							statistic.setGamesWon(statistic.getGamesWon()+1);
							StatisticLoader.persistStatistic(this, statistic);
						}
					} catch (Exception e) {
						logger.log(Level.WARNING, "Error updating statistics.", e);
					}
					
					// Runs only when isMemory is true, and runs even when the statistics update
					// threw, because that exception is caught above.
					Storage.clear(this); // clear the saved game
				}

				nextButton.setCompoundDrawables(null, compResource.getButtonExitDrawable(), null, null);
				nextButton.setText(R.string.button_exit_text);

				// show standings
				this.standingsView.display(true);
				// The standings table is filled through standingsView.display and its container
				// made visible. STAT does the same, while DEAD and INPUT hide it again.
				LinearLayout standings = (LinearLayout) findViewById(R.id.game_view_standings);
				standings.setVisibility(View.VISIBLE);

				// sound
				soundPlayer.playAudio(R.raw.music_game_end_fanfare);

			} else if (state == State.STAT) {
				
				showToast(Html.fromHtml(getString(R.string.toast_goal)));

				// show standings
				this.standingsView.display(true);
				LinearLayout standings = (LinearLayout) findViewById(R.id.game_view_standings);
				standings.setVisibility(View.VISIBLE);

				// sound
				soundPlayer.playAudio(R.raw.audio_screen_standings);
				
			} else if (state == State.DEAD) {
				
				showToast(Html.fromHtml(getString(R.string.toast_dead)));
				
				// Like GOAL, the stored game is cleared when isMemory is true. Here the
				// information panel explains the outcome in place of the standings, which are
				// hidden.
				if (director.isMemory()) {
					Storage.clear(this); // clear the saved game
				}
				this.standingsView.display(false);
				LinearLayout standings = (LinearLayout) findViewById(R.id.game_view_standings);
				standings.setVisibility(View.GONE);
				nextButton.setCompoundDrawables(null, compResource.getButtonExitDrawable(), null, null);
				nextButton.setText(R.string.button_exit_text);
				informationView.display(getString(R.string.info_dead_title), getString(R.string.info_dead_text));
				
			} else if (state == State.INPUT) {
			
				// INPUT hides the standings and turns the next button into the end-turn button
				// before the player enters orders.
				showToast(Html.fromHtml(getString(R.string.toast_input)));
				this.standingsView.display(false);
				LinearLayout standings = (LinearLayout) findViewById(R.id.game_view_standings);
				standings.setVisibility(View.GONE);
				nextButton.setCompoundDrawables(null, compResource.getButtonEndTurnDrawable(), null, null);
				nextButton.setText(R.string.button_end_turn_text);

				// menu has content?
				if (menuView.hasContent()) {
					// When the menu has content, the mini-map panel gives way to the menu button.
					// The isNext reset brings the mini panel back and hides the button again.
					miniPanel.setVisibility(View.GONE);
					menuButton.setCompoundDrawables(null, compResource.getButtonUpDrawable(), null, null);
					menuButton.setText(getString(R.string.button_menu_text));
					menuButton.setVisibility(View.VISIBLE);
				}
				
				// center on player home province
				final Province province = director.getEntity().getRulerPosition();
				// Jumping to the ruler's province and then selecting its list index opens the
				// order input for it and fills the province panel, so each INPUT starts with the
				// home province selected.
				mapView.activate(province); // warp home
				ProvinceList provinceList = director.getWorld().getProvinceList();
				this.provinceSelected(provinceList.indexOf(province)); // trigger event update...

				// save game
				try {
					// The game is saved at every INPUT, after the selection above, but only when
					// isMemory is true. An IOException is logged and the turn continues without a
					// save.
					if (director.isMemory()) {
						Output out = Storage.getOutput(this);
						director.saveMemory(out);
						out.close();
					}
				} catch (IOException e) {
					logger.log(Level.SEVERE, "Cannot save game.", e);
				}
				
				// start music if not already playing
				if (musicPlayer != null) {
					// Music created in the first setup starts only here and in onResume during
					// INPUT. onPause and every isNext state pause it.
					musicPlayer.play();
				}
				
				// show new notices?
				if (director.hasNewNotices()) {
					// The dialog only informs the player; its OK handler does nothing.
					new AlertDialog.Builder(this)
					.setTitle(R.string.title_new_notices)
					.setMessage(R.string.text_new_notices)
					.setPositiveButton(R.string.button_ok_text, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface arg0, final int arg1) {}
					})
					.show();
				}
				
			} else if (state == State.NEXT) { // a state to update before going into the next turn of input
				
				// NEXT runs director.update off the UI thread. On success the Director proceeds;
				// on error the user can retry the worker or leave the activity.
				new AndroidWorker(GameActivity.this) {
					@Override
					public Object work() throws Exception {
						director.update();
						return null;
					}
					@Override
					public void show(Object result) {
						if (director != null) {
							director.proceed();
						}
					}
					@Override
					public void showError(Exception exception) {
						logger.log(Level.WARNING, "Error updating.", exception);
						if (isFinishing()) {
							return; // no dialog on an activity that is going away
						}
						new AlertDialog.Builder(GameActivity.this)
						.setTitle(R.string.error_title)
						.setMessage(Translator.getString(exception.getMessage()))
						.setPositiveButton(R.string.button_retry_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface arg0, final int arg1) {
								start();
							}
						})
						.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface arg0, final int arg1) {
								GameActivity.this.finish();
							}
						})
						.show();
					}
				}.start();
				
			} else if (state == State.WAIT) {
				
				// start
				DateTime nextTurn = director.getWorld().getSetup().getNextTurn().clone();
				// The displayed time is the world's next-turn time moved later by the milliseconds
				// that have passed since director.getTime(); for example, 90 seconds passed moves
				// it by 90,000 ms.
				nextTurn.addMilliseconds((int) (System.currentTimeMillis() - director.getTime()));
				waitView.display(nextTurn);
				nextButton.setCompoundDrawables(null, compResource.getButtonExitDrawable(), null, null);
				nextButton.setText(R.string.button_exit_text);
				nextButton.setEnabled(true);
				
				// use a thread to check the server by polls
				final Handler handler = new Handler();
				// Background poll: every 4 seconds it calls director.check until that returns
				// true, then waits 3 more seconds and posts the refresh-and-proceed step to the
				// Handler. A check that throws counts as not ready, and the loop keeps going.
				waitThread = new Thread(new Runnable() { public void run() {
					// The thread's own identity, compared with waitThread on each wake-up, so that
					// a replaced or cleared field ends this loop.
					final Thread current = Thread.currentThread();
					boolean ready = false;
					do {
						// wait a bit before checking again
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							logger.log(Level.WARNING, "Sleep error.", e);
						}
						
						// make sure this is the current thread (otherwise we have a left-over thread that should stop)
						if (waitThread != current) {
							// a different thread is currently running so this one must stop
							return;
						}

						// director is copied into a local so that onDestroy setting the field to
						// null between the null test and the check call cannot affect this call.
						try {
							Director tempDirector = director;
							if (tempDirector == null) {
								return; // we have been destroyed in the meantime...
							}
							ready = tempDirector.check();
						} catch (Exception e) {
							logger.log(Level.WARNING, "Cannot check game.", e);
						}
					} while (!ready);
					
					// wait a few more seconds and then update the game
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						logger.log(Level.WARNING, "Sleep error.", e);
					}
					// The Handler was created on the thread running handleState, so this runnable
					// runs there. It tests director again because the activity may have been
					// destroyed during the 3 second wait.
					handler.post(new Runnable() { public void run() {
						if (director == null) {
							return; // we have been destroyed in the meantime...
						}
						// refresh menu
						menuView.refresh();
						
						// hide wait view
						waitView.display(null);
						
						// proceed...
						director.proceed();
					}});
				}});
				// Low priority suits a thread that mostly sleeps. A thread left over from an
				// earlier WAIT stops itself once waitThread points at this new one.
				waitThread.setPriority(Thread.MIN_PRIORITY);
				waitThread.start();

			} else if (state == State.EXIT) {
				
				// exit...
				this.finish();
				// EXIT returns before reDraw because the activity is finishing.
				return;
				
			}

			// updated some displays
			reDraw();
		}
	}
 

	/**
	 * With executed false, the event is previewed: troops, ruler, income or trigger panel. With
	 * executed true, that preview is cleared and the outcome sound plays. Every call starts by
	 * hiding the province highlight and ends with reDraw.
	 */
	@Override
	public void handleEvent(final Event event, final boolean executed) {
		// hide invisible items...
		mapView.hideProvince();
		
		if (event instanceof MoveEvent) {
			MoveEvent moveEvent = (MoveEvent) event;
			World world = director.getWorld();
			Province source = moveEvent.getSource(world);
			Province target = moveEvent.getTarget(world);
			
			if (executed) {
				boolean attack = mapView.isTroopAttack(); // read before the troops are hidden
				
				// show taken province
				mapView.showProvince(target);
				
				// hide moved troops image
				mapView.hideTroops();
				
				// can deselect - we're done here!
				mapView.deselect();
				
				// sound
				if (attack) {
					// Success is judged after execution by ownership. If entity A attacked B's
					// province, the target now owned by A makes both owners equal and plays the
					// success sound; otherwise the failure sound plays.
					boolean success = (source.getOwner() == target.getOwner());
					if (success) {
						soundPlayer.playAudio(R.raw.audio_attack_success);
					} else {
						soundPlayer.playAudio(R.raw.audio_attack_failure);
					}
				} else {
					soundPlayer.playAudio(R.raw.audio_generic_event);
				}
			} else {
				// show where the troops come from and go to
				ProvinceList provinceList = world.getProvinceList();
				// The preview shows the source owner's troops with the event's adjusted military
				// count. They are marked hostile when source and target have different owners, and
				// flagged when the ruler travels with them.
				Entity entity = source.getOwner();
				boolean ruler = moveEvent.isRuler();
				int military = moveEvent.getAdjustedMilitary(world);
				boolean hostile = (source.getOwner() != target.getOwner());
				mapView.showTroops(entity, hostile, military, ruler);
				mapView.selectSourceTarget(provinceList.indexOf(source), provinceList.indexOf(target));
				
				// warp to target
				mapView.activate(target);
			}
			
		} else if (event instanceof RulerEvent) {
			RulerEvent rulerEvent = (RulerEvent) event;
			if (executed) {
				// hide invisible items
				mapView.hideRuler();
				
				// deselect...
				mapView.deselect();
				
				// sound
				if (rulerEvent.isKilled(director.getWorld())) {
					soundPlayer.playAudio(R.raw.audio_ruler_killed);
				} else {
					soundPlayer.playAudio(R.raw.audio_ruler_captured);
				}
				
			} else {
				// show the ruler at his position
				World world = director.getWorld();
				ProvinceList provinceList = world.getProvinceList();
				Entity entity = rulerEvent.getEntity(world);
				// Whether the ruler is killed selects both the preview look here and, once
				// executed, the killed or captured sound.
				boolean killed = rulerEvent.isKilled(director.getWorld());
				Province source = entity.getRulerPosition();
				mapView.showRuler(entity, killed);
				mapView.selectSource(provinceList.indexOf(source));
				
				// warp to ruler
				mapView.activate(source);

				// sound
				soundPlayer.playAudio(R.raw.audio_ruler_event);
				
			}
			
		} else if (event instanceof IncomeEvent) {
			// The income panel shows the player's finances from the event while it is previewed,
			// and is cleared with null once the event is executed.
			if (executed) { 
				incomeView.display(null);
			} else {
				showToast(Html.fromHtml(getString(R.string.toast_income)));
				IncomeEvent incomeEvent = (IncomeEvent) event;
				World world = director.getWorld();
				Finances finances = incomeEvent.getFinances(world, director.getEntity());
				incomeView.display(finances);
				
				// sound
				soundPlayer.playAudio(R.raw.audio_screen_income);
				
				// tutorial: next step...
				tutorial.handle("Income");
			}

		} else if (event instanceof AnnounceEvent) {
			// Announce, economy and plague events share the trigger panel: the event is shown
			// while previewed and removed once executed.
			if (executed) { 
				triggerView.display(null);
			} else {
				triggerView.display(event);
			}
			
		} else if (event instanceof EconomyEvent) {
			if (executed) {
				triggerView.display(null);
			} else {
				triggerView.display(event);
			}
			
		} else if (event instanceof PlagueEvent) {
			if (executed) {
				triggerView.display(null);
			} else {
				triggerView.display(event);
			}
			
		}
		
		// updated some displays
		reDraw();
	}

	/**
	 * The batch, action and undo callbacks only refresh the status labels.
	 */
	@Override
	public void handleEvents(final EventList events) {
		// updated some displays
		reDraw();
	}

	@Override
	public void handleAction(final Action action) {
		// updated some displays
		reDraw();
	}

	@Override
	public void handleActionUndo() {
		// updated some displays
		reDraw();
	}

	/**
	 * Ends the player's turn. The order input and the map selection are cleared, and the next
	 * button is blanked and disabled before the worker starts, so a second press cannot submit
	 * twice. director.submit runs off the UI thread; afterwards a DEAD state finishes the activity
	 * and any other state proceeds.
	 */
	private void submit() {
		orderInputView.display(null);
		mapView.deselect();
		nextButton.setCompoundDrawables(null, compResource.getButtonBlankDrawable(), null, null);
		nextButton.setText("");
		nextButton.setEnabled(false);
		
		final AndroidWorker submitWorker = new AndroidWorker(GameActivity.this, false) {
			@Override
			public Object work() throws Exception {
				director.submit();
				return null;
			}
			@Override
			public void show(Object result) {
				if (director == null) {
					return;
				}
				if (director.getState() == State.DEAD) {
					GameActivity.this.finish();
				} else {
					director.proceed();
				}
			}
			@Override
			public void showError(Exception exception) {
				logger.log(Level.WARNING, "Error submitting.", exception);
				if (isFinishing()) {
					return; // no dialog on an activity that is going away
				}
				new AlertDialog.Builder(GameActivity.this)
				.setTitle(R.string.error_title)
				.setMessage(Translator.getString(exception.getMessage()))
				.setPositiveButton(R.string.button_retry_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface arg0, final int arg1) {
						start();
					}
				})
				.setNegativeButton(R.string.button_cancel_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface arg0, final int arg1) {
						GameActivity.this.finish();
					}
				})
				.show();
			}
		};
		submitWorker.start();
	}
	
	/**
	 * Short toast placed at the top of the screen, 30 pixels below the top edge, showing text
	 * already converted from HTML.
	 */
	private void showToast(Spanned text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 30);
		toast.show();
	}
	
	/**
	 * Refreshes the money, moves and turn labels from the Director. A NullPointerException from
	 * any of these lookups is logged and swallowed, so the callbacks that call this keep running.
	 */
	private void reDraw() {
		try {
			((MoneyTextView) findViewById(R.id.game_view_money_label)).setMoney(director.getEntity().getMoney());
			((MovesTextView) findViewById(R.id.game_view_moves_label)).setMoves(director.getEntity().getMoves());
			((TurnTextView) findViewById(R.id.game_view_turn_label)).setTurn(director.getWorld().getTurn());
		} catch (NullPointerException e) {
			// ignore missing data so the displays still refresh
			logger.log(Level.WARNING, "Error updating view.", e);
		}
	}
		
	/**
	 * Handles a choice from the order input for the province currently selected on the map; when
	 * nothing is selected, selected is negative and the choice is ignored. Move highlights the
	 * possible targets, while the other actions open their panel for the province or, for entity
	 * actions, for its owner.
	 */
	@Override
	public void onOrderAction(final OrderAction action) {
		final int selected = mapView.selected(); 
		if (selected >= 0) {
			if (action == OrderAction.MOVE) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province source = provinceList.get(selected);
				long minimumShippingCost = director.getWorld().getMarket().getShippingCost(1);
				// Remote targets from findNeighbors are offered only when the player's money
				// reaches getShippingCost(1). For example, with a cost of 50 and 40 money, only
				// direct neighbours remain.
				boolean showRemote = (director.getEntity().getMoney() >= minimumShippingCost); // need enough money to actually make a remote transport!!!
				List<Integer> targets = new ArrayList<Integer>();
				ProvinceList neighborsRemoteList = director.getWorld().findNeighbors(source);
				for (Province target : neighborsRemoteList) {
					if (source.getNeighbors().contains(target) || showRemote) {
						// A target qualifies if it has the same owner as the source, or if the
						// source owner's diplomacy reports the relation to the target owner as
						// attackable. provinceSelected applies the same rule when a target is
						// tapped.
						if (source.getOwner() == target.getOwner() || source.getOwner().getDiplomacy().getRelation(target.getOwner()).isAttackable()) {
							targets.add(provinceList.indexOf(target));
						}
					}
				}
				// This only marks the candidates as province indices. The move panel opens when
				// the player taps one of them, which provinceSelected handles.
				mapView.selectSourceTargets(selected, targets);
				
				// tutorial: next step...
				tutorial.handle("Move");
				
			} else if (action == OrderAction.RECRUIT) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionRecruitView.display(province);
				
				// tutorial: next step...
				tutorial.handle("Recruit");
				
			} else if (action == OrderAction.GATHER) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionGatherView.display(province);
				
			} else if (action == OrderAction.BUILD_FORTIFY) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionBuildView.display(province, Building.FORTIFICATION);
				
			} else if (action == OrderAction.BUILD_TOWER) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionBuildView.display(province, Building.TOWER);
				
			} else if (action == OrderAction.DISBAND) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionDisbandView.display(province);

				// tutorial: next step...
				tutorial.handle("Recruit");
				
			} else if (action == OrderAction.DIPLOMACY) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionDiplomacyView.display(province.getOwner());

			} else if (action == OrderAction.MESSAGE) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionMessageView.display(province.getOwner());

			} else if (action == OrderAction.SUPPORT) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionSupportView.display(province.getOwner());

			} else if (action == OrderAction.ESPIONAGE) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionEspionageView.display(province.getOwner());

			} else if (action == OrderAction.SABOTAGE) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionSabotageView.display(province.getOwner());

			} else if (action == OrderAction.PURCHASE) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province province = provinceList.get(selected);
				orderActionPurchaseView.display(province);
			}
		}
	}

	/**
	 * Every onAction callback follows the same order: clear the map selection, enter the order on
	 * the Director only when confirm is true, then refresh the province panel. A cancelled panel
	 * therefore still clears the selection. Indices come from the panels and are mapped back
	 * through the world's province or entity list.
	 */
	@Override
	public void onActionMove(final int source, final int target, final boolean confirm, final int military, final boolean ruler) {
		// reset map
		mapView.deselect();
		
		// order
		if (confirm) {
			ProvinceList provinceList = director.getWorld().getProvinceList();
			director.enterMove(provinceList.get(source), provinceList.get(target), military, ruler);

			// tutorial: next step...
			tutorial.handle("MoveAction");
		}
		
		// reset info
		updateProvinceInfo();
	}

	/**
	 * Same pattern as onActionMove, carrying a military count for the selected province.
	 */
	@Override
	public void onActionRecruit(final int province, final boolean confirm, final int military) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			ProvinceList provinceList = director.getWorld().getProvinceList();
			director.enterRecruit(provinceList.get(province), military);

			// tutorial: next step...
			tutorial.handle("RecruitAction");
		}
		
		// reset info
		updateProvinceInfo();
	}

	/**
	 * Same pattern, carrying a money amount to gather from the province.
	 */
	@Override
	public void onActionGather(final int province, final boolean confirm, final long money) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			ProvinceList provinceList = director.getWorld().getProvinceList();
			director.enterGather(provinceList.get(province), money);

			// tutorial: next step...
			tutorial.handle("RecruitAction");
		}
		
		// reset info
		updateProvinceInfo();
	}

	@Override
	public void onActionBuild(final int province, final boolean confirm, final Building building) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			ProvinceList provinceList = director.getWorld().getProvinceList();
			director.enterBuild(provinceList.get(province), building);
		}

		// reset info
		updateProvinceInfo();
	}

	@Override
	public void onActionDisband(final int province, final boolean confirm, final int military) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			ProvinceList provinceList = director.getWorld().getProvinceList();
			director.enterDisband(provinceList.get(province), military);
		}

		// reset info
		updateProvinceInfo();
	}

	/**
	 * Entity actions look up the target through the entity list, since their panels were opened
	 * for the selected province's owner.
	 */
	@Override
	public void onActionDiplomacy(final int entity, final boolean confirm, final DiplomacyRequest request) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			EntityList entityList = director.getWorld().getEntityList();
			director.enterDiplomacy(entityList.get(entity), request);
		}

		// reset info
		updateProvinceInfo();
	}

	/**
	 * As with the other callbacks, only a confirmed cancel reaches the Director, through
	 * enterCancel for the entity at the given index.
	 */
	@Override
	public void onActionCancel(final int entity, final boolean confirm) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			EntityList entityList = director.getWorld().getEntityList();
			director.enterCancel(entityList.get(entity));
		}

		// reset info
		updateProvinceInfo();
	}

	@Override
	public void onActionMessage(final int entity, final boolean confirm, final String text) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			EntityList entityList = director.getWorld().getEntityList();
			director.enterMessage(entityList.get(entity), text);
		}

		// reset info
		updateProvinceInfo();
	}

	@Override
	public void onActionSupport(final int entity, final boolean confirm, final long support) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			EntityList entityList = director.getWorld().getEntityList();
			director.enterSupport(entityList.get(entity), support);

			// tutorial: next step...
			tutorial.handle("RecruitAction");
		}

		// reset info
		updateProvinceInfo();
	}

	@Override
	public void onActionEspionage(final int entity, final boolean confirm, final Espionage espionage) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			EntityList entityList = director.getWorld().getEntityList();
			director.enterEspionage(entityList.get(entity), espionage);
		}

		// reset info
		updateProvinceInfo();
	}

	@Override
	public void onActionSabotage(final int entity, final boolean confirm, final Sabotage sabotage) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			EntityList entityList = director.getWorld().getEntityList();
			director.enterSabotage(entityList.get(entity), sabotage);
		}

		// reset info
		updateProvinceInfo();
	}

	@Override
	public void onActionPurchase(final int province, final boolean confirm) {
		// reset map
		mapView.deselect();

		// order
		if (confirm) {
			ProvinceList provinceList = director.getWorld().getProvinceList();
			director.enterPurchase(provinceList.get(province));
		}

		// reset info
		updateProvinceInfo();
	}

	/**
	 * Routes a map tap, or -1 to clear, but only during INPUT and only while no order panel is
	 * open; an open panel blocks taps until its callback runs. When a move source is already
	 * selected, the tap is tried as a move target; otherwise it becomes the new source.
	 */
	private void provinceSelected(final int province) {
		if ((director.getState() == State.INPUT) && 
				(orderActionMoveView.getVisibility() == View.GONE) && (orderActionRecruitView.getVisibility() == View.GONE) && 
				(orderActionGatherView.getVisibility() == View.GONE) &&
				(orderActionBuildView.getVisibility() == View.GONE) &&	(orderActionDisbandView.getVisibility() == View.GONE) &&
				(orderActionDiplomacyView.getVisibility() == View.GONE) &&	(orderActionMessageView.getVisibility() == View.GONE) &&
				(orderActionSupportView.getVisibility() == View.GONE) &&	(orderActionEspionageView.getVisibility() == View.GONE) &&
				(orderActionSabotageView.getVisibility() == View.GONE) &&	(orderActionPurchaseView.getVisibility() == View.GONE)) {
			// The tap counts as a move target only when the map's selectedSource(false) is
			// non-negative and the tapped index refers to a real province.
			if ((mapView.selectedSource(false) >= 0) && (orderActionMoveView.getVisibility() == View.GONE) && (province >= 0) ) {
				ProvinceList provinceList = director.getWorld().getProvinceList();
				Province source = provinceList.get(mapView.selected());
				Province target = provinceList.get(province);
				long minimumShippingCost = director.getWorld().getMarket().getShippingCost(1);
				boolean showRemote = (director.getEntity().getMoney() >= minimumShippingCost); // need enough money to actually make a remote transport!!!
				
				// triggered to select the destination of the move action
				ProvinceList neighborsRemoteList = director.getWorld().findNeighbors(source);
				// Direct neighbours are always allowed. Other provinces from findNeighbors need
				// enough money for shipping, the same test as in onOrderAction, so a tap outside
				// the highlighted targets clears the selection.
				if (source.getNeighbors().contains(target) || (neighborsRemoteList.contains(target) && showRemote)) {
					if (source.getOwner() == target.getOwner() || source.getOwner().getDiplomacy().getRelation(target.getOwner()).isAttackable()) {
						orderActionMoveView.display(source, target);
						mapView.selectSourceTarget(provinceList.indexOf(source), provinceList.indexOf(target));
						
						// tutorial: next step...
						tutorial.handle("Target");
					} else {
						mapView.deselect();
					}
				} else {
					mapView.deselect();
				}
			} else {
				// Otherwise the tap restarts the selection: all panels are hidden, a valid index
				// becomes the new source with the order input shown for it, and -1 clears both.
				orderActionMoveView.setVisibility(View.GONE);
				orderActionRecruitView.setVisibility(View.GONE);
				orderActionGatherView.setVisibility(View.GONE);
				orderActionBuildView.setVisibility(View.GONE);
				orderActionDisbandView.setVisibility(View.GONE);
				orderActionDiplomacyView.setVisibility(View.GONE);
				orderActionMessageView.setVisibility(View.GONE);
				orderActionSupportView.setVisibility(View.GONE);
				orderActionEspionageView.setVisibility(View.GONE);
				orderActionSabotageView.setVisibility(View.GONE);
				orderActionPurchaseView.setVisibility(View.GONE);
				if (province >= 0) {
					ProvinceList provinceList = director.getWorld().getProvinceList();
					Province provinceObject = provinceList.get(province);
					orderInputView.display(provinceObject);
					mapView.selectSource(province);
					
					// tutorial: next step...
					tutorial.handle("Source");
				} else {
					orderInputView.display(null);
					mapView.deselect();
				}
			}
			
			// update displayed information...
			updateProvinceInfo();
		}
	}

	/**
	 * Fills the province panel from the map's active province, whoever owns it. With no active
	 * province, the whole panel is hidden.
	 */
	private void updateProvinceInfo() {
		int actionSource = mapView.selectedActive();
		if (actionSource >= 0) {
			ProvinceList provinceList = director.getWorld().getProvinceList();
			Province province = provinceList.get(actionSource);
			provinceNameLabel.setProvinceName(province.getName());
			Entity entity = province.getOwner();
			provinceEntityLabel.display(entity);
			// An unowned province passes null for both the account and the title, and the entity
			// label receives null.
			Account account = (entity == null ? null : entity.getAccount());
			provinceAccountLabel.setAccount(account, (entity == null ? null : Translator.getString(entity.getTitle(null))));
			// Population and economy are shown only when canWatch allows the player's own entity;
			// otherwise those two labels are hidden while the name and owner stay visible.
			if (province.canWatch(director.getEntity())) {
				provincePopulationLabel.setPopulation(province.getPopulation());
				provincePopulationLabel.setVisibility(View.VISIBLE);
				provinceEconomyLabel.setEconomy(province.getEconomy());
				provinceEconomyLabel.setVisibility(View.VISIBLE);
			} else {
				provincePopulationLabel.setVisibility(View.GONE);
				provinceEconomyLabel.setVisibility(View.GONE);
			}
			provincePanel.setVisibility(View.VISIBLE);
		} else {
			provincePanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The Director is started and stopped together with the activity's visible lifetime, in
	 * onStart and onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		director.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Music resumes only in INPUT, matching handleState, which starts it there.
		if (director.getState() == State.INPUT) {
			if (musicPlayer != null) {
				musicPlayer.play();
			}
		}
	}
	
	/**
	 * Pausing on every onPause keeps music silent while the screen is away; onResume restarts it
	 * only in INPUT.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (musicPlayer != null) {
			musicPlayer.pause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		director.stop();
	}
	
	/**
	 * Tears down everything the first SETUP built: listeners are removed, views cleaned up and
	 * dropped, resources recycled and the poll thread told to stop. The Director listener is then
	 * removed and director set to null, so workers and callbacks still in flight skip their work.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When firstRun is true the views were never wired, or their setup threw, so only the link
		// to the Director is cut.
		if (firstRun) {
			// the first setup failed, so there are no views to clean up
			this.director.removeDirectorListener(this);
			this.director = null;
			return;
		}
		
		// cleanup so we can exit the view
		waitThread = null; // stop
		// Setting waitThread to null just above ends a running poll loop at its next wake-up,
		// because the loop sees the field no longer naming it.
		mapView.setOnProvinceListener(null);
		mapView.setOnScrollListener(null);
		menuButton = null;
		nextButton = null;
		miniPanel = null;
		mapView = null;
		menuView.cleanup(); // clean up
		menuView = null;
		noticeView.cleanup(); // clean up
		noticeView = null;
		nextTurnView.cleanup(); // clean up
		nextTurnView = null;
		orderInputView.setOrderActionListener(null);
		orderInputView = null;
		orderActionMoveView.setOnActionMoveListener(null);
		orderActionMoveView = null;
		orderActionRecruitView.setOnActionRecruitListener(null);
		orderActionRecruitView = null;
		orderActionGatherView.setOnActionGatherListener(null);
		orderActionGatherView = null;
		orderActionBuildView.setOnActionBuildListener(null);
		orderActionBuildView = null;
		orderActionDisbandView.setOnActionDisbandListener(null);
		orderActionDisbandView = null;
		orderActionDiplomacyView.setOnActionDiplomacyListener(null);
		orderActionDiplomacyView = null;
		orderActionMessageView.setOnActionMessageListener(null);
		orderActionMessageView = null;
		orderActionSupportView.setOnActionSupportListener(null);
		orderActionSupportView = null;
		orderActionEspionageView.setOnActionEspionageListener(null);
		orderActionEspionageView = null;
		orderActionSabotageView.setOnActionSabotageListener(null);
		orderActionSabotageView = null;
		orderActionPurchaseView.setOnActionPurchaseListener(null);
		orderActionPurchaseView = null;
		informationView.cleanup();
		informationView = null;
		standingsView.cleanup();
		standingsView = null;
		triggerView.display(null);
		triggerView = null;
		incomeView.display(null);
		incomeView = null;
		provincePanel = null;
		provinceNameLabel = null;
		provinceEntityLabel = null;
		provinceAccountLabel = null;
		provincePopulationLabel = null;
		provinceEconomyLabel = null;
		waitView.display(null);
		waitView = null;

		// Audio players are released on a separate thread, so that release work does not run on
		// the UI thread during destroy.
		Thread audioCleanupThread = new Thread(new Runnable() { public void run() {
			soundPlayer.release();
			soundPlayer = null;
			if (musicPlayer != null) {
				musicPlayer.pause();
				musicPlayer.release();
				musicPlayer = null;
			}
		}});
		audioCleanupThread.start();
		compResource.recycle();
		compResource = null;
		itemResource.recycle();
		itemResource = null;
		flagResource.recycle(); // clean up
		flagResource = null;
		tutorialView.cleanup();
		tutorialView = null;
		tutorial = null;
		
		// Removing the listener last keeps Director callbacks from reaching this activity after
		// its views are gone.
		this.director.removeDirectorListener(this);
		this.director = null;

		// try to clean up memory...
		System.gc();
		// Two collections around a finalization pass ask the runtime to reclaim the dropped
		// objects early; the runtime is free to treat these as hints.
		System.runFinalization();
		System.gc();
	}

}
