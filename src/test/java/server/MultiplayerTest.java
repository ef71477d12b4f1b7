package server;

import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.direct.DirectManager;
import com.fentador.core.control.Coordinator;
import com.fentador.core.control.Realm;
import com.fentador.core.model.World;
import com.fentador.core.model.action.ActionList;
import com.fentador.core.model.map.Map;
import com.fentador.core.store.MapLoader;

import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A game's rules as the app's Coordinator meets them over HTTP against the game server stand-in:
 * a wrong game password is refused, and a turn waits for every player's orders. The screens'
 * jobs are in MultiActivityTest.
 */
public class MultiplayerTest {

	private static GameServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server pick a free port; clients ask getPort() for it.
		server = new GameServer(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** A coordinator whose new account is signed in. */
	private static Coordinator user(String name) throws Exception {
		Coordinator coordinator = Coordinator.create("127.0.0.1", server.getPort(), false);
		coordinator.getUserManager().create(name, "secret", name + "@mail.example");
		coordinator.getUserManager().login(name, "secret");
		return coordinator;
	}

	private static DirectManager mobile(Coordinator coordinator) {
		return (DirectManager)coordinator.getModeManager(Realm.MOBILE.getId());
	}

	@Test
	public void testGame() throws Exception {
		DirectManager manager = mobile(user("hosting"));

		// create, list and filter
		InputStream in = new FileInputStream("src/main/assets/map_11/map.dat");
		Map map = MapLoader.load(in);
		in.close();
		World world = map.createWorld(11, map.getScenarioList().get(0));
		// Lets the turn be played before its time once all orders are in, which the wait at the
		// end depends on.
		world.getSetup().setUpdateEarly(true);
		manager.createGame("Pampa", "pw", world);
		Assert.assertEquals(1, manager.getGameList(new GameFilter(), 0, 10).size());
		GameFilter filter = new GameFilter();
		// No game has this scenario, so the filtered list must be empty.
		filter.setScenario("none");
		Assert.assertEquals(0, manager.getGameList(filter, 0, 10).size());

		// join with the password, then view it with its wall
		Game game = manager.getGame("Pampa");
		try {
			// The option is {entity index, team index}: entity 0 with no team (-1).
			manager.joinGame(game, "wrong", new Integer[] {0, -1});
			Assert.fail("a wrong password is refused");
		} catch (ModeException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.PasswordInvalid"));
		}
		manager.joinGame(game, "pw", new Integer[] {0, -1});
		TurnManager turns = manager.getGameManager(manager.getGame(game.getId()));
		Assert.assertEquals("hosting", ((World)turns.getWorld()).getEntityList().get(0).getAccount().getUsername());
		manager.getWallManager(game).appendMessage("Hello");
		Assert.assertEquals("Hello", manager.getWallManager(game).getMessageList(0, 10).get(0).getText());

		// a second player joins; start and play a turn: the host plays it once both orders are in
		DirectManager guest = mobile(user("guest"));
		// Entity 1 with no team; entity 0 is already the host's.
		guest.joinGame(game, "pw", new Integer[] {1, -1});
		turns.start();
		int turn = ((World)turns.getWorld()).getTurn();
		guest.getGameManager(game).submit(new ActionList());
		// With only the guest's orders in, the turn must not move yet.
		Assert.assertEquals(turn, ((World)turns.getWorld()).getTurn());
		turns.submit(new ActionList());
		// Polls up to 400 × 50 ms = 20 s for the timer to play the turn.
		for (int i = 0; i < 400 && ((World)turns.getWorld()).getTurn() == turn; i++) {
			Thread.sleep(50);
		}
		Assert.assertEquals(turn + 1, ((World)turns.getWorld()).getTurn());
	}

}
