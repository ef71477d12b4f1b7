/*
 * Drives the multiplayer screens of the app under Robolectric against one GameServer shared by the
 * whole class, with other players played by separate Coordinator clients on the same port. Before
 * each test, setUp marks the package as a multiplayer build, writes the server port and display
 * preferences, and reruns the application's onCreate so these take effect. Tests follow screen to
 * screen with next, which builds the activity from the last started intent and records its
 * controller so leave can pause it afterwards. Server replies arrive on other threads, so every
 * wait goes through until, which pumps the main looper between checks.
 */
package com.fentador.androidlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.mode.control.impl.direct.DirectManager;
import com.elvovex.lib.role.user.model.AccountList;
import com.fentador.android.control.Settings;
import com.fentador.android.view.BondManagerView;
import com.fentador.android.view.JoinListView;
import com.fentador.android.view.RankingsView;
import com.fentador.core.control.Coordinator;
import com.fentador.core.control.GameUtil;
import com.fentador.core.control.Realm;
import com.fentador.core.model.World;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.setup.TurnConstraint;
import com.fentador.core.store.MapLoader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

/**
 * The multiplayer jobs from the main menu, against the game server stand-in on this machine: the
 * app (a multiplayer build) takes the server's port from its setting.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiActivityTest {

	/**
	 * Created once in startServer and stopped in stopServer, so every test in the class talks to
	 * the same server instance; game names differ per test (Pampa, Llanos, Andes, Chaco) because
	 * games are looked up by name.
	 */
	private static GameServer server;
	private MainApp app;
	/**
	 * JUnit makes a new instance per test, so this list starts empty for each test and holds only
	 * the controllers that next built in it.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		// spinners tell their selection as a device does, once laid out
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// The port actually used is read back through getPort by setUp and player, so nothing here
		// depends on a fixed port.
		server = new GameServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Cleared so later test classes in the same JVM get Robolectric's default spinner
		// behaviour; testRankings relies on the real selection when it sets the max-turns spinner.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Before
	public void setUp() throws Exception {
		app = (MainApp)RuntimeEnvironment.getApplication();
		// Edits the package info that the shadow package manager hands out, so the app's metadata
		// lookup sees single_player as false; this must happen before onCreate below.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.applicationInfo.metaData.putBoolean("single_player", false);
		// the server setting; the subscription that a purchase caches is this test's own to set
		Settings.getPreferences(app).edit().putInt(MainApp.SERVER_PORT, server.getPort()).putBoolean(Settings.FULL_SCREEN, false)
				.putBoolean(Settings.CONFIRM_END_TURN, false).putBoolean("subscription", true).commit();
		// Robolectric has already created the application before this method runs, so onCreate is
		// called again to pick up the metadata and preferences written above.
		app.onCreate();
	}

	/** Runs the UI thread's work until the condition holds (the server answers on other threads). */
	private static void until(Callable<Boolean> condition) throws Exception {
		// At most 800 rounds of 25 ms, about 20 s. Each round runs the UI callbacks posted since
		// the last check. The condition is called once per round and once more below, so
		// conditions with side effects, such as those in testPlayTurn and testRankings, repeat
		// them.
		for (int i = 0; i < 800 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// A final idle then an assert, so a timeout fails the test instead of returning quietly.
		Assert.assertTrue(condition.call());
	}

	/** Another player, signed in on another device. */
	private static Coordinator player(String name) throws Exception {
		// A client separate from the app's own coordinator, with its own session on the same
		// server.
		Coordinator coordinator = Coordinator.create("127.0.0.1", server.getPort(), false);
		coordinator.getUserManager().create(name, "secret", name + "@mail.example");
		coordinator.getUserManager().login(name, "secret");
		return coordinator;
	}

	/** A game of the South America map that the player creates; turns end early once all orders are in. */
	private static Game game(Coordinator host, String name) throws Exception {
		// Relative path into the app's assets, so the tests must run with the module directory as
		// the working directory.
		InputStream in = new FileInputStream("src/main/assets/map_11/map.dat");
		Map map = MapLoader.load(in);
		in.close();
		// The number 11 is the same as the map folder and the MapId extra that testCreateGame and
		// testRankings pass to the create screen.
		World world = map.createWorld(11, map.getScenarioList().get(0));
		world.setName(name);
		TurnConstraint day = new TurnConstraint();
		day.setDuration(86400);
		world.getSetup().setTurnConstraint(day);
		// With a long turn duration and early update, a turn moves on once all joined players have
		// submitted, not on a timer; testPlayTurn relies on this.
		world.getSetup().setUpdateEarly(true);
		DirectManager manager = mobile(host);
		manager.createGame(name, null, world);
		// The game is fetched by name right after creation, so a duplicate name on the shared
		// server would make the lookup ambiguous.
		return manager.getGame(name);
	}

	private static DirectManager mobile(Coordinator coordinator) {
		return (DirectManager)coordinator.getModeManager(Realm.MOBILE.getId());
	}

	/** The activity that the given one started last. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Taking the intent consumes it, so each started activity can be followed once; waits
		// elsewhere use peekNextStartedActivity so the intent stays for this call.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Assert.assertNotNull(intent);
		Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		// The built screen gets window focus after setup, as a screen in front would.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		opened.add(controller);
		return controller.get();
	}

	/** Leaves the screens that the test opened, so that their pollers stop before the next test. */
	@After
	public void leave() {
		for (ActivityController<?> controller : opened) {
			controller.pause();
		}
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText)dialog.findViewById(id)).setText(text);
	}

	/** From the main menu to the multiplayer menu; registers there and signs in. */
	private MultiMenuActivity signIn(String name) throws Exception {
		// The main screen is built directly and not recorded in opened, so leave never pauses it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_button_menu).performClick();
		MultiMenuActivity menu = next(main, MultiMenuActivity.class);
		menu.findViewById(R.id.menu_button_register).performClick();
		// The latest dialog here is the one the register button just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.input_username, name);
		type(dialog, R.id.input_password, "secret");
		type(dialog, R.id.input_email, name + "@mail.example");
		dialog.findViewById(R.id.button_register).performClick();
		// Waits for both the app's session and the menu switching to its signed-in panel, since
		// registration needs a server round trip.
		until(() -> app.isValid() && menu.findViewById(R.id.menu_panel_signed_in).getVisibility() == View.VISIBLE);
		return menu;
	}

	/** From the multiplayer menu to the games list; taps the named game there. */
	private MultiJoinActivity tap(MultiMenuActivity menu, String name) throws Exception {
		menu.findViewById(R.id.menu_button_games).performClick();
		MultiJoinActivity join = next(menu, MultiJoinActivity.class);
		JoinListView list = (JoinListView)join.findViewById(R.id.join_list);
		// Only waits for some game to be listed; the scan below then expects the named one among
		// them.
		until(() -> list.getGameCount() > 0);
		int index = 0;
		while (!list.getGame(index).getName().equals(name)) {
			index++;
		}
		// For example, with games [Pampa, Llanos] and name Llanos, index stops at 1, passed as
		// both position and id.
		list.performItemClick(null, index, index);
		// The intent is peeked, not taken, so the caller's next can still follow it.
		until(() -> shadowOf(join).peekNextStartedActivity() != null);
		return join;
	}

	@Test
	public void testSignInAndOut() throws Exception {
		MultiMenuActivity menu = signIn("anita");
		Assert.assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_panel_signed_in).getVisibility());

		menu.findViewById(R.id.menu_button_logout).performClick();
		until(() -> !app.isValid() && menu.findViewById(R.id.menu_panel_signed_out).getVisibility() == View.VISIBLE);

		// a wrong password is refused
		menu.findViewById(R.id.menu_button_login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.input_username, "anita");
		type(dialog, R.id.input_password, "wrong");
		dialog.findViewById(R.id.button_login).performClick();
		// A refused login shows another dialog, so the wait ends once the latest dialog is no
		// longer the login one.
		until(() -> ShadowDialog.getLatestDialog() != dialog);
		Assert.assertFalse(app.isValid());
	}

	@Test
	public void testCreateGame() throws Exception {
		MultiMenuActivity menu = signIn("creator");
		menu.findViewById(R.id.menu_button_games).performClick();
		MultiJoinActivity join = next(menu, MultiJoinActivity.class);
		join.findViewById(R.id.button_create).performClick();
		// Only checks that create leads to the maps screen; the create screen is then built
		// directly with map 11 in its intent, without choosing a map there.
		next(join, MultiMapsActivity.class);

		// the map chosen on the maps screen: South America
		Intent intent = new Intent(app, MultiCreateActivity.class).putExtra(MultiCreateActivity.class.getPackage().getName() + ".MapId", 11L);
		MultiCreateActivity create = Robolectric.buildActivity(MultiCreateActivity.class, intent).setup().get();
		((EditText)create.findViewById(R.id.field_name)).setText("Pampa");
		create.findViewById(R.id.button_create).performClick();
		until(() -> shadowOf(create).peekNextStartedActivity() != null);
		MultiSelectActivity select = next(create, MultiSelectActivity.class);
		// A fresh client looks the game up on the server, showing that it exists with the
		// signed-in user as host.
		Game game = mobile(player("looker")).getGame("Pampa");
		Assert.assertEquals("creator", game.getHost().getUsername());
		// Default 0 when the extra is missing, so a missing id fails unless the game's id were 0.
		Assert.assertEquals(game.getId(), select.getIntent().getLongExtra(MultiSelectActivity.class.getPackage().getName() + ".Game", 0));
	}

	@Test
	public void testJoinAndViewWithWall() throws Exception {
		// Created but not joined by its founder, so after joiner joins the count starts with 1/.
		game(player("founder"), "Llanos");
		MultiMenuActivity menu = signIn("joiner");
		MultiSelectActivity select = next(tap(menu, "Llanos"), MultiSelectActivity.class);
		// The player count fills in once the server answers; joining before that would act on an
		// unloaded game.
		until(() -> ((TextView)select.findViewById(R.id.label_player_count)).length() > 0);
		select.findViewById(R.id.button_join).performClick();
		until(() -> shadowOf(select).peekNextStartedActivity() != null);

		MultiViewActivity view = next(select, MultiViewActivity.class);
		TextView players = (TextView)view.findViewById(R.id.label_player_count);
		until(() -> players.length() > 0);
		Assert.assertTrue(players.getText().toString().startsWith("1/"));
		ListView wall = (ListView)view.findViewById(R.id.wall_post_list);
		until(() -> wall.getAdapter() != null);
		((EditText)view.findViewById(R.id.wall_post_text)).setText("Hello");
		view.findViewById(R.id.wall_post_button).performClick();
		until(() -> wall.getAdapter().getCount() == 1);
		// Wall entries are shown as username, colon, text.
		Assert.assertEquals("joiner: Hello", wall.getAdapter().getItem(0));

		// back from another screen, the turn timer runs again
		opened.get(opened.size() - 1).pause().resume();
		TextView time = (TextView)view.findViewById(R.id.text_view_time);
		// Cleared first so the wait proves the timer wrote the label again after resume.
		time.setText("");
		until(() -> time.length() > 0);
	}

	@Test
	public void testPlayTurn() throws Exception {
		Coordinator rival = player("rival");
		Game game = game(rival, "Andes");
		mobile(rival).joinGame(game, null, new Integer[] {1, -1});
		MultiMenuActivity menu = signIn("player");
		// Needs signIn above, because app.getCoordinator is only signed in after it.
		mobile(app.getCoordinator()).joinGame(game, null, new Integer[] {0, -1});
		TurnManager host = mobile(rival).getGameManager(game);
		host.start();
		// The rival's empty orders are in before the app's player plays, so ending the turn in the
		// app completes the turn.
		host.submit(new ActionList());

		// the games list opens the view of a game that one plays; play, then end the turn
		MultiViewActivity view = next(tap(menu, "Andes"), MultiViewActivity.class);
		until(() -> view.findViewById(R.id.button_play).getVisibility() == View.VISIBLE);
		view.findViewById(R.id.button_play).performClick();
		GameActivity play = next(view, GameActivity.class);
		// Clicks Next whenever it is enabled and refreshes the rival's copy of the game, until
		// that copy reaches turn 2.
		until(() -> {
			View button = play.findViewById(R.id.game_button_next);
			if (button.isEnabled()) {
				button.performClick();
			}
			host.refresh();
			return GameUtil.getTurn(host.getGame()) == 2;
		});
	}

	@Test
	public void testLobbyChat() throws Exception {
		Coordinator other = player("listener");
		MultiMenuActivity menu = signIn("talker");
		menu.findViewById(R.id.menu_button_games).performClick();
		MultiJoinActivity join = next(menu, MultiJoinActivity.class);
		join.findViewById(R.id.button_chat).performClick();
		MultiChatActivity chat = next(join, MultiChatActivity.class);
		((EditText)chat.findViewById(R.id.post_text)).setText("Hola");
		chat.findViewById(R.id.button_send).performClick();
		TextView text = (TextView)chat.findViewById(R.id.chat_text);
		until(() -> text.getText().toString().contains("Hola"));
		// Asserts the first lobby message this client polls is Hola, so the lobby channel must
		// hold no earlier message for it.
		Assert.assertEquals("Hola", other.getChatManager().pollUpdate(other.getChatChannelForLobby()).getMessages().get(0).getText());
	}

	@Test
	public void testMailAndFriend() throws Exception {
		Coordinator friend = player("friendly");
		MultiMenuActivity menu = signIn("mailer");
		AccountList me = new AccountList();
		me.add(app.getCoordinator().getUserManager().getAccount());
		// Addressed to the account that signIn registered in the app.
		friend.getMailManager().sendMessages(me, "Hi", "Play with me");

		// read the mail
		menu.findViewById(R.id.button_mail).performClick();
		MultiMailActivity mail = next(menu, MultiMailActivity.class);
		ListView inbox = (ListView)mail.findViewById(R.id.tab_inbox).findViewById(R.id.mail_message_list);
		// The entry shows an asterisk and sender: subject before opening; after the click the
		// server copy is marked read.
		Assert.assertEquals("* friendly: Hi", inbox.getAdapter().getItem(0));
		inbox.performItemClick(null, 0, 0);
		Assert.assertTrue(app.getCoordinator().getMailManager().getInboxMessageList(0, 10).get(0).isRead());

		// add the friend, then write to him
		BondManagerView friends = (BondManagerView)mail.findViewById(R.id.tab_friends);
		friends.findViewById(R.id.bond_button_add_friend).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.input_username, "friendly");
		dialog.findViewById(R.id.button_action).performClick();
		// Checked without waiting: the add-friend action has finished by the time the click
		// returns.
		Assert.assertEquals("friendly", app.getCoordinator().getBondManager().getFriendList(0, 10).get(0).getUsername());
		friends.findViewById(R.id.bond_button_write).performClick();
		dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.input_recipient, "friendly");
		type(dialog, R.id.input_subject, "RE: Hi");
		type(dialog, R.id.input_message, "Yes");
		dialog.findViewById(R.id.button_action).performClick();
		// Delivery goes through the server, so the recipient's inbox is polled until it is no
		// longer empty.
		until(() -> !friend.getMailManager().getInboxMessageList(0, 10).isEmpty());
		Assert.assertEquals("Yes", friend.getMailManager().getInboxMessageList(0, 10).get(0).getBody());
	}

	@Test
	public void testRankings() throws Exception {
		// a rated game of the fewest turns the create screen offers, which two players play to its end
		MultiMenuActivity menu = signIn("ranked");
		Intent intent = new Intent(app, MultiCreateActivity.class).putExtra(MultiCreateActivity.class.getPackage().getName() + ".MapId", 11L);
		MultiCreateActivity create = Robolectric.buildActivity(MultiCreateActivity.class, intent).setup().get();
		((EditText)create.findViewById(R.id.field_name)).setText("Chaco");
		((CheckBox)create.findViewById(R.id.checkbox_rated)).setChecked(true);
		((CheckBox)create.findViewById(R.id.checkbox_update_early)).setChecked(true);
		((Spinner)create.findViewById(R.id.spinner_max_turns)).setSelection(1);
		create.findViewById(R.id.button_create).performClick();
		// The next screen is not followed; only the creation on the server matters here.
		until(() -> shadowOf(create).peekNextStartedActivity() != null);
		Coordinator rival = player("rated");
		Game game = mobile(rival).getGame("Chaco");
		mobile(app.getCoordinator()).joinGame(game, null, new Integer[] {0, -1});
		mobile(rival).joinGame(game, null, new Integer[] {1, -1});
		TurnManager host = mobile(app.getCoordinator()).getGameManager(game);
		TurnManager guest = mobile(rival).getGameManager(game);
		host.start();
		// Each poll has both players submit empty orders and refreshes the host's copy, so turns
		// advance until the ended bit is set.
		until(() -> {
			host.submit(new ActionList());
			guest.submit(new ActionList());
			host.refresh();
			return host.getGame().getCondition().isOn(GameUtil.CONDITION_BIT_ENDED);
		});

		// both are ranked, the higher new rating first
		menu.findViewById(R.id.menu_button_standings).performClick();
		MultiStatsActivity stats = next(menu, MultiStatsActivity.class);
		RankingsView rankings = (RankingsView)stats.findViewById(R.id.ranking_list);
		until(() -> rankings.getChildCount() == 2);
		// Rows split on runs of spaces into rank, name and rating; for example "1.  ranked
		// 1516.0" gives ["1.", "ranked", "1516.0"].
		String[] first = ((TextView)rankings.getChildAt(0)).getText().toString().split(" +");
		String[] second = ((TextView)rankings.getChildAt(1)).getText().toString().split(" +");
		Assert.assertEquals("1. 2.", first[0] + " " + second[0]);
		Assert.assertNotEquals(first[1], second[1]);
		// The list is ordered by rating, so the first row's rating is strictly higher; the game
		// must not have left both players equal.
		Assert.assertTrue(Double.parseDouble(first[2]) > Double.parseDouble(second[2]));
	}
}
