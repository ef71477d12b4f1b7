package server;

import com.elvovex.lib.base.net.IONetClient;
import com.elvovex.lib.base.net.http.impl.java.JavaHttpClient;
import com.elvovex.lib.comm.chat.control.ChatManager;
import com.elvovex.lib.comm.chat.control.impl.ChatClientControl;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.comm.mail.control.MailManager;
import com.elvovex.lib.comm.mail.control.impl.MailClientControl;
import com.elvovex.lib.comm.mail.model.MailMessageList;
import com.elvovex.lib.data.score.control.ScoreManager;
import com.elvovex.lib.data.score.control.impl.ScoreClientControl;
import com.elvovex.lib.data.score.model.Ranking;
import com.elvovex.lib.play.game.control.impl.turn.TurnManager;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnClientControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.GameFilter;
import com.elvovex.lib.play.mode.control.ModeException;
import com.elvovex.lib.play.mode.control.impl.direct.DirectManager;
import com.elvovex.lib.play.mode.control.impl.direct.impl.DirectClientControl;
import com.elvovex.lib.role.bond.control.BondManager;
import com.elvovex.lib.role.bond.control.impl.BondClientControl;
import com.elvovex.lib.role.user.control.UserException;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.control.impl.UserClientControl;
import com.elvovex.lib.comm.wall.control.impl.WallClientControl;
import com.elvovex.lib.data.note.control.impl.NoteClientControl;
import com.fentador.core.control.WorldCoder;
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
 * The multiplayer jobs as the app's managers run them over HTTP against the game server stand-in
 * (the controls joined as Coordinator joins them).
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

	private static IONetClient client(String path) {
		return new IONetClient(new JavaHttpClient("http://127.0.0.1:" + server.getPort() + "/universe1/con/" + path, "application/octet-stream"));
	}

	/** A new account, signed in. */
	private static UserManager user(String name) throws Exception {
		UserManager user = new UserManager(new UserClientControl(client("user")));
		user.create(name, "secret", name + "@mail.example");
		user.login(name, "secret");
		return user;
	}

	private static DirectManager mobile(UserManager user) {
		return new DirectManager(new DirectClientControl(client("realm1m"), new TurnClientControl(client("realm1g"), new WorldCoder())),
				user, new WallClientControl(client("realm1w")), new NoteClientControl(client("realm1n")));
	}

	@Test
	public void testSignIn() throws Exception {
		UserManager user = user("anita");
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
		UserManager host = user("hosting");
		DirectManager manager = mobile(host);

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

		// a second player joins; start and play a turn: the host plays it once the orders are in
		mobile(user("guest")).joinGame(game, "pw", new Integer[] {1, -1});
		turns.start();
		int turn = ((World)turns.getWorld()).getTurn();
		turns.submit(new ActionList());
		for (int i = 0; i < 100 && ((World)turns.getWorld()).getTurn() == turn; i++) {
			Thread.sleep(50);
		}
		Assert.assertEquals(turn + 1, ((World)turns.getWorld()).getTurn());
	}

	@Test
	public void testChat() throws Exception {
		ChatManager ana = new ChatManager(new ChatClientControl(client("chat")), user("chatter"));
		ChatManager bob = new ChatManager(new ChatClientControl(client("chat")), user("reader"));
		ChatChannel lobby = ana.getChannel("Lobby");
		ana.pollUpdate(lobby);
		bob.pollUpdate(lobby);
		ana.sendMessage(lobby, "Hola");
		ChatUpdate update = bob.pollUpdate(lobby);
		Assert.assertEquals(2, update.getActiveUsers());
		Assert.assertEquals("Hola", update.getMessages().get(0).getText());
		Assert.assertEquals("chatter", update.getMessages().get(0).getAccount().getUsername());
	}

	@Test
	public void testMailAndFriends() throws Exception {
		UserManager ana = user("sender");
		UserManager bob = user("receiver");
		BondManager bonds = new BondManager(new BondClientControl(client("bond")), ana);
		bonds.putFriend(ana.getAccount("receiver"));
		Assert.assertEquals("receiver", bonds.getFriendList(0, 10).get(0).getUsername());

		new MailManager(new MailClientControl(client("mail")), ana).sendMessages(bonds.getFriendList(0, 10), "Game", "Join us");
		MailManager inbox = new MailManager(new MailClientControl(client("mail")), bob);
		MailMessageList mails = inbox.getInboxMessageList(0, 10);
		Assert.assertEquals("Join us", mails.get(0).getBody());
		inbox.readMessage(mails.get(0));
		Assert.assertTrue(inbox.getInboxMessageList(0, 10).get(0).isRead());
	}

	@Test
	public void testRankings() throws Exception {
		UserManager user = user("ranked");
		Ranking ranking = new Ranking();
		ranking.setAccount(user.getAccount());
		ranking.setRank(1);
		server.getRankingDao(1).create(ranking);
		Assert.assertEquals("ranked", new ScoreManager(new ScoreClientControl(client("score1")), user).getRankingList(0, 10).get(0).getAccount().getUsername());
	}
}
