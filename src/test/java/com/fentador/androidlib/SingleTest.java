package com.fentador.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvovex.lib.play.game.control.impl.turn.impl.TurnMemoryManager;
import com.fentador.android.control.StatisticLoader;
import com.fentador.android.control.Storage;
import com.fentador.android.view.MapView;
import com.fentador.core.control.Director;
import com.fentador.core.control.WorldMachine;
import com.fentador.core.model.World;
import com.fentador.core.model.action.Action;
import com.fentador.core.model.event.Event;
import com.fentador.core.model.event.EventList;
import com.fentador.core.model.event.PlagueEvent;
import com.fentador.core.model.goal.StandardGoal;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.player.Difficulty;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.talk.Message;
import com.fentador.core.model.trigger.PlagueTrigger;
import com.fentador.core.model.trigger.Trigger;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;
import com.fentador.core.store.MapLoader;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The single-player jobs as a user taps them, under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleTest {

	@Test
	public void tutorial() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_button_tutorial).performClick();
		GameActivity game = start(main, GameActivity.class);
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_view_tutorial).getVisibility());
		TextView text = (TextView) game.findViewById(R.id.game_view_tutorial_text);
		assertEquals(game.getString(R.string.tutorial_intro), text.getText().toString());
		assertEquals("Tutorial", director(game).getWorld().getSetup().getScenario());
		// each step waits for what it asks: the button, then a drag of the map
		game.findViewById(R.id.game_view_tutorial_button).performClick();
		assertEquals(game.getString(R.string.tutorial_map1), text.getText().toString());
		View map = game.findViewById(R.id.game_view_map);
		long time = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 50, 80, 0));
		assertEquals(game.getString(R.string.tutorial_map2), text.getText().toString());
	}

	@Test
	public void newGame() throws Exception {
		GameActivity game = newGame(1, 1);
		Director director = director(game);
		next(game, director, Director.State.INPUT);
		assertEquals("Tutorial", director.getWorld().getSetup().getScenario());
		assertEquals("Brasil", director.getEntity().getName());
		assertEquals(Difficulty.难的.getName(), director.getWorld().getEntityList().get(0).getAccount().getUsername());
		assertEquals(View.GONE, game.findViewById(R.id.game_view_tutorial).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		AppTest.screen(game, "game");
	}

	/**
	 * The game is saved at each turn's input; back in the single-player menu it continues at the
	 * same turn, and the statistics count the game.
	 */
	@Test
	public void resume() throws Exception {
		GameActivity game = newGame(0, 0);
		Director director = director(game);
		next(game, director, Director.State.INPUT);
		endTurn(game, director);
		next(game, director, Director.State.INPUT);
		game.finish();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.main_button_tutorial).getVisibility());
		main.findViewById(R.id.main_button_menu).performClick();
		SingleMenuActivity menu = start(main, SingleMenuActivity.class);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_panel_game_existing).getVisibility());
		assertEquals("1", ((TextView) menu.findViewById(R.id.menu_statistic_played)).getText().toString());
		menu.findViewById(R.id.menu_button_continue).performClick();
		game = start(menu, GameActivity.class);
		director = director(game);
		next(game, director, Director.State.INPUT);
		assertEquals(2, director.getWorld().getTurn());
	}

	/**
	 * Each order that the order panel offers, the end of the turn with its confirmation, the
	 * computer players' turn with its events (a battle, the plague, the income), and the standings
	 * once the goal ends the game.
	 */
	@Test
	public void play() throws Exception {
		GameActivity game = newGame(0, 0);
		Director director = director(game);
		next(game, director, Director.State.INPUT);
		// the scenario's music plays during the input
		MediaPlayer music = ReflectionHelpers.getField(ReflectionHelpers.getField(game, "musicPlayer"), "player");
		assertTrue(music.isPlaying());
		World world = director.getWorld();
		Entity me = director.getEntity();
		ProvinceList provinces = world.getProvinceList();
		int home = provinces.indexOf(me.getRulerPosition());
		int foreign = -1;
		int free = -1;
		int own = -1;
		for (int i = 0; i < provinces.size(); i++) {
			Province province = provinces.get(i);
			if (province.getOwner() == me && !province.isFortified()) {
				own = i;
			} else if (province.getOwner() == null) {
				free = i;
			} else if (province.getOwner() != me && province.getNeighbors().contains(provinces.get(home))) {
				foreign = i;
			}
		}
		// move: the source (its sound plays), the order, then the target on the map: a neighbour's, so a battle
		tap(game, home);
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(ReflectionHelpers.getField(game, "soundPlayer"), "pool"));
		assertTrue(sounds.wasResourcePlayed(R.raw.audio_province_selection));
		game.findViewById(R.id.game_button_move).performClick();
		tap(game, foreign);
		game.findViewById(R.id.game_button_move_ok).performClick();
		assertEquals(1, director.actions().size());
		order(game, own, R.id.game_button_fortify, R.id.game_view_order_action_build, R.id.game_button_build_yes);
		tap(game, home);
		game.findViewById(R.id.game_button_recruit).performClick();
		((SeekBar) game.findViewById(R.id.game_recruit_units_seekbar)).setProgress(10);
		game.findViewById(R.id.game_button_recruit_ok).performClick();
		order(game, home, R.id.game_button_tower, R.id.game_view_order_action_build, R.id.game_button_build_yes);
		tap(game, home);
		game.findViewById(R.id.game_button_disband).performClick();
		((SeekBar) game.findViewById(R.id.game_disband_units_seekbar)).setProgress(1);
		game.findViewById(R.id.game_button_disband_ok).performClick();
		order(game, foreign, R.id.game_button_diplomacy, R.id.game_view_order_action_diplomacy, R.id.game_button_diplomacy_ok);
		tap(game, foreign);
		game.findViewById(R.id.game_button_message).performClick();
		((TextView) game.findViewById(R.id.game_message_text_input)).setText("Peace?");
		game.findViewById(R.id.game_button_message_ok).performClick();
		order(game, foreign, R.id.game_button_espionage, R.id.game_view_order_action_espionage, R.id.game_button_espionage_ok);
		tap(game, foreign);
		game.findViewById(R.id.game_button_support).performClick();
		((SeekBar) game.findViewById(R.id.game_support_money_seekbar)).setProgress(10);
		game.findViewById(R.id.game_view_order_action_support).findViewById(R.id.game_button_gather_ok).performClick();
		// spending, in the menu
		game.findViewById(R.id.game_button_menu).performClick();
		game.findViewById(R.id.inc_dec_tax_rate).findViewById(R.id.button_inc).performClick();
		game.findViewById(R.id.game_button_menu).performClick();
		assertEquals(10, director.actions().size());
		// a province of one's own is not for sale: the rules refuse the order, which costs nothing
		int moves = me.getMoves();
		director.enterPurchase(provinces.get(home));
		assertEquals(moves, me.getMoves());
		assertEquals(me, provinces.get(home).getOwner());

		// the game ends after this turn; the turn ends with a confirmation
		World hosted = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(director, "manager"), "store"), "world");
		hosted.getGoal().setMaxTurn(3);
		// random events on, and the scenario's random plague due with a chance of one in one
		hosted.getSetup().setRandomEvents(true);
		for (Trigger trigger: hosted.getTriggers()) {
			if (trigger instanceof PlagueTrigger) trigger.setTurn(1);
		}
		final TextView triggerView = (TextView) game.findViewById(R.id.game_view_event_trigger);
		final List<String> shown = new ArrayList<String>();
		director.addDirectorListener(new Director.DirectorListener() {
			public void handleState(Director.State state) {}
			public void handleEvent(Event event, boolean executed) {
				if (!executed) shown.add(event instanceof PlagueEvent ? triggerView.getText().toString() : event.getClass().getSimpleName());
			}
			public void handleEvents(EventList events) {}
			public void handleAction(Action action) {}
			public void handleActionUndo() {}
		});
		endTurn(game, director);
		next(game, director, Director.State.INPUT);
		assertEquals(2, director.getWorld().getTurn());
		assertTrue(shown.toString(), shown.contains("MoveEvent") && shown.contains("IncomeEvent"));
		assertTrue(shown.toString(), shown.contains(game.getString(R.string.label_plague) + "\n" + game.getString(R.string.text_plague_info)));
		assertTrue(sounds.wasResourcePlayed(R.raw.audio_attack_success) || sounds.wasResourcePlayed(R.raw.audio_attack_failure));
		AppTest.screen(game, "turn2");
		// the turn after: a sabotage; the free province is offered, but beyond the treasury
		world = director.getWorld();
		tap(game, free);
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_button_purchase).getVisibility());
		assertTrue(director.getEntity().getMoney() < cost(world, world.getProvinceList().get(free)));
		order(game, foreign, R.id.game_button_sabotage, R.id.game_view_order_action_sabotage, R.id.game_button_sabotage_ok);
		assertEquals(1, director.actions().size());
		endTurn(game, director);
		next(game, director, Director.State.GOAL);
		AppTest.screen(game, "goal");
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_view_standings).getVisibility());
		// a win counts; a finished game is not to be continued; Exit leaves it
		boolean won = director.getWorld().getGoal().getEntityStandings().getEntitiesForRank(1).contains(director.getEntity());
		assertEquals(won ? 1 : 0, StatisticLoader.getStatistic(game).getGamesWon());
		assertFalse(Storage.hasInput(game));
		game.findViewById(R.id.game_button_next).performClick();
		next(game, director, Director.State.EXIT);
		assertTrue(game.isFinishing());
	}

	/** Clicks Next until the director reaches the state; waits for the workers between. */
	private static void next(GameActivity game, Director director, Director.State state) throws Exception {
		for (int i = 0; i < 400 && director.getState() != state; i++) {
			View next = game.findViewById(R.id.game_button_next);
			if (next.isEnabled()) {
				next.performClick();
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(state, director.getState());
	}

	/** Ends the turn, with the confirmation that the settings ask for. */
	private static void endTurn(GameActivity game, Director director) throws Exception {
		game.findViewById(R.id.game_button_next).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 400 && director.getState() == Director.State.INPUT; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps the province's place on the map. */
	private static void tap(GameActivity game, int province) {
		MapView view = (MapView) game.findViewById(R.id.game_view_map);
		Map map = ReflectionHelpers.getField(view, "map");
		int x = map.getFormation().getLandLocations().get(province).getX() - (Integer) ReflectionHelpers.getField(view, "scrollX");
		int y = map.getFormation().getLandLocations().get(province).getY() - (Integer) ReflectionHelpers.getField(view, "scrollY");
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps the province, the order's button and the order panel's OK button. */
	private static void order(GameActivity game, int province, int button, int panel, int ok) {
		tap(game, province);
		assertTrue(game.findViewById(button).isEnabled());
		game.findViewById(button).performClick();
		game.findViewById(panel).findViewById(ok).performClick();
	}

	/**
	 * Starts a new game from the main menu through the game creation screen: the scenario, the
	 * nation, the hard computer players and every option.
	 */
	private static GameActivity newGame(int scenario, int nation) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_button_menu).performClick();
		SingleMenuActivity menu = start(main, SingleMenuActivity.class);
		menu.findViewById(R.id.menu_button_campaign).performClick();
		SingleCreateActivity create = start(menu, SingleCreateActivity.class);
		((Spinner) create.findViewById(R.id.spinner_scenario)).setSelection(scenario);
		((Spinner) create.findViewById(R.id.spinner_entity)).setSelection(nation);
		((Spinner) create.findViewById(R.id.spinner_difficulty)).setSelection(Difficulty.难的.ordinal());
		for (int id: new int[] {R.id.checkbox_management, R.id.checkbox_diplomacy, R.id.checkbox_transactions, R.id.checkbox_extended_actions}) {
			((CheckBox) create.findViewById(id)).setChecked(true);
		}
		create.findViewById(R.id.button_play).performClick();
		return start(create, GameActivity.class);
	}

	private static long cost(World world, Province province) {
		return world.getMarket().getProvinceCostFuture(province.getPopulation(), province.getEconomy(), province.getMilitary());
	}

	private static Director director(GameActivity game) {
		return ReflectionHelpers.getField(game, "director");
	}

	/** Follows to the activity that the one before started. */
	private static <T extends Activity> T start(Activity from, Class<T> to) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(to.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(to, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A game whose map is missing shows the error; cancel closes the screen, which then goes cleanly. */
	@Test
	public void missingMap() throws Exception {
		FileInputStream in = new FileInputStream("src/main/assets/map_11/map.dat");
		Map map = MapLoader.load(in);
		in.close();
		World world = map.createWorld(99, map.getScenarioList().get(0));
		WorldMachine.setup(world, world.getEntityList().get(0), null);
		GameActivity.manager = new TurnMemoryManager(world, new WorldMachine());
		GameActivity.manager.start();
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	/** Cancel on the sabotage panel enters no order and costs nothing. */
	@Test
	public void sabotageCancel() throws Exception {
		GameActivity game = newGame(0, 0);
		Director director = director(game);
		next(game, director, Director.State.INPUT);
		Entity me = director.getEntity();
		long money = me.getMoney();
		ProvinceList provinces = director.getWorld().getProvinceList();
		int foreign = -1;
		for (int i = 0; i < provinces.size(); i++) {
			if (provinces.get(i).getOwner() != null && provinces.get(i).getOwner() != me) {
				foreign = i;
			}
		}
		order(game, foreign, R.id.game_button_sabotage, R.id.game_view_order_action_sabotage, R.id.game_button_sabotage_cancel);
		assertEquals(0, director.actions().size());
		assertEquals(money, me.getMoney());
	}

	/** A notice that arrives at turn 2 is listed in the menu's Messages tab and opens. */
	@Test
	public void menuNotices() throws Exception {
		GameActivity game = newGame(0, 0);
		Director director = director(game);
		next(game, director, Director.State.INPUT);
		World hosted = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(director, "manager"), "store"), "world");
		Message message = new Message();
		message.setSender(hosted.getEntityList().get(1));
		message.setRecipient(hosted.getEntityList().get(0));
		message.setText("Peace?");
		message.setTurn(1);
		message.getSender().getNoticeList().addOutgoing(message);
		message.getRecipient().getNoticeList().addIncoming(message);
		endTurn(game, director);
		next(game, director, Director.State.INPUT);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.findViewById(R.id.game_button_menu).performClick();
		assertEquals(View.GONE, game.findViewById(R.id.game_view_message_none).getVisibility());
		shadowOf((ListView) game.findViewById(R.id.game_view_message_list)).performItemClick(0);
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_view_message_detail).getVisibility());
		String text = ((TextView) game.findViewById(R.id.game_view_message_text)).getText().toString();
		assertTrue(text, text.startsWith(hosted.getEntityList().get(1).getName()) && text.endsWith("Peace?"));
	}

	/**
	 * Orders that meet the goal are played first: the turn goes on (the computer players move,
	 * its events run), then the standings end the game and the win counts.
	 */
	@Test
	public void win() throws Exception {
		GameActivity game = newGame(0, 0);
		Director director = director(game);
		next(game, director, Director.State.INPUT);
		// on the standard goal the player holds, strongly, every province but the computer players'
		// capitals, in the game and on the screen, up to one short of the goal; the one short is for sale
		World hosted = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(director, "manager"), "store"), "world");
		int me = director.getWorld().getEntityList().indexOf(director.getEntity());
		int last = -1;
		for (World world: new World[] {hosted, director.getWorld()}) {
			world.setGoal(new StandardGoal());
			world.getEntityList().get(me).setMoney(1000000);
			for (int i = 0; i < world.getProvinceList().size() && !world.getGoal().isReached(); i++) {
				Province province = world.getProvinceList().get(i);
				if (province.getOwner() == null || province.getOwner().getRulerPosition() != province) {
					province.setOwner(world.getEntityList().get(me));
					province.setMilitary(1000);
					last = i;
				}
			}
			world.getProvinceList().get(last).setOwner(null);
		}
		// buying the last one meets the goal; the screen shows it bought
		order(game, last, R.id.game_button_purchase, R.id.game_view_order_action_purchase, R.id.game_button_purchase_yes);
		assertEquals(director.getEntity(), director.getWorld().getProvinceList().get(last).getOwner());
		endTurn(game, director);
		next(game, director, Director.State.GOAL);
		assertEquals(2, director.getWorld().getTurn());
		assertEquals(director.getEntity(), director.getWorld().getProvinceList().get(last).getOwner());
		assertEquals(View.VISIBLE, game.findViewById(R.id.game_view_standings).getVisibility());
		assertEquals(1, StatisticLoader.getStatistic(game).getGamesWon());
		assertFalse(Storage.hasInput(game));
	}
}
