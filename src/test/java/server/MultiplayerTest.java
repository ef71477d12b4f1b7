package server;

import com.elvovex.lib.comm.chat.control.ChatManager;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.comm.mail.control.MailManager;
import com.elvovex.lib.comm.mail.model.MailMessageList;
import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.direct.DirectManager;
import com.elvovex.lib.role.bond.control.BondManager;
import com.elvovex.lib.role.user.control.UserException;
import com.elvovex.lib.role.user.control.UserManager;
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
 * The multiplayer jobs as the app's Coordinator runs them over HTTP against the game server
 * stand-in.
 */
public class MultiplayerTest {

	private static GameServer server;

	@BeforeClass
	public static void start() throws Exception {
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
	public void testSignInAndOut() throws Exception {
		UserManager user = user("anita").getUserManager();
		Assert.assertEquals("anita", user.getAccount().getUsername());
		user.logout();
		Assert.assertNull(user.getAccount());
		try {
			user.login("anita", "wrong");
			Assert.fail("a wrong password is refused");
		} catch (UserException e) {
			Assert.assertTrue(e.getMessage().startsWith("error.WrongUsernameOrPassword"));
		}
	}

	@Test
	public void testGame() throws Exception {
		DirectManager manager = mobile(user("hosting"));

		// create, list and filter
		InputStream in = new FileInputStream("src/main/assets/map_11/map.dat");
		Map map = MapLoader.load(in);
		in.close();
		World world = map.createWorld(11, map.getScenarioList().get(0));
		world.getSetup().setUpdateEarly(true);
		manager.createGame("Pampa", "pw", world);
		Assert.assertEquals(1, manager.getGameList(new GameFilter(), 0, 10).size());
		GameFilter filter = new GameFilter();
		filter.setScenario("none");
		Assert.assertEquals(0, manager.getGameList(filter, 0, 10).size());

		// join with the password, then view it with its wall
		Game game = manager.getGame("Pampa");
		try {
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
		guest.joinGame(game, "pw", new Integer[] {1, -1});
		turns.start();
		int turn = ((World)turns.getWorld()).getTurn();
		guest.getGameManager(game).submit(new ActionList());
		Assert.assertEquals(turn, ((World)turns.getWorld()).getTurn());
		turns.submit(new ActionList());
		for (int i = 0; i < 100 && ((World)turns.getWorld()).getTurn() == turn; i++) {
			Thread.sleep(50);
		}
		Assert.assertEquals(turn + 1, ((World)turns.getWorld()).getTurn());
	}

	@Test
	public void testLobbyChat() throws Exception {
		Coordinator ana = user("chatter");
		Coordinator bob = user("reader");
		ChatChannel lobby = ana.getChatChannelForLobby();
		ana.getChatManager().pollUpdate(lobby);
		bob.getChatManager().pollUpdate(lobby);
		ana.getChatManager().sendMessage(lobby, "Hola");
		ChatUpdate update = bob.getChatManager().pollUpdate(lobby);
		Assert.assertEquals(2, update.getActiveUsers());
		Assert.assertEquals("Hola", update.getMessages().get(0).getText());
		Assert.assertEquals("chatter", update.getMessages().get(0).getAccount().getUsername());
	}

	@Test
	public void testMailAndFriends() throws Exception {
		Coordinator ana = user("sender");
		BondManager bonds = ana.getBondManager();
		MailManager inbox = user("receiver").getMailManager();
		bonds.putFriend(ana.getUserManager().getAccount("receiver"));
		Assert.assertEquals("receiver", bonds.getFriendList(0, 10).get(0).getUsername());

		ana.getMailManager().sendMessages(bonds.getFriendList(0, 10), "Game", "Join us");
		MailMessageList mails = inbox.getInboxMessageList(0, 10);
		Assert.assertEquals("Join us", mails.get(0).getBody());
		inbox.readMessage(mails.get(0));
		Assert.assertTrue(inbox.getInboxMessageList(0, 10).get(0).isRead());
	}

	@Test
	public void testRankings() throws Exception {
		Coordinator user = user("ranked");
		Ranking ranking = new Ranking();
		ranking.setAccount(user.getUserManager().getAccount());
		ranking.setRank(1);
		server.getRankingDao(Coordinator.STAT_SCORE_OVERALL).create(ranking);
		Assert.assertEquals("ranked", user.getScoreManager(Coordinator.STAT_SCORE_OVERALL).getRankingList(0, 10).get(0).getAccount().getUsername());
	}
}
