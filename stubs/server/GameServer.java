/*
 * STAND-IN for the game server (the real one is not part of this project), for runs and tests on
 * this machine. An HTTP server on 127.0.0.1 that answers what the client controls of Coordinator
 * post to http://127.0.0.1:port/universe1/con/...: the users (UserLocalControl over UserLogic), the
 * direct realms' games (DirectHandlerControl over ModeLogic, with the game's rules WorldMachine
 * playing the turns in GameHost) and the chat (ChatLogic), on an in-memory H2 database; mail,
 * friends and walls, which have no server side here, are kept plainly in memory; a rated game's
 * end puts its players' ratings in the rating stores, and the rankings list those ratings, highest
 * first. Other domains (clans, products, orders, assets, the meta game, the tourney realms, which
 * need a tourney engine) are not served: their requests get HTTP 404.
 * Everything is lost when it stops.
 * Run: java server.GameServer [port] (default Coordinator.TEST_SERVER_PORT, 8081); the app's
 * setting MainApp.SERVER_PORT points at it.
 */
package server;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.base.io.Input;
import com.elvovex.lib.base.io.Output;
import com.elvovex.lib.base.io.impl.ByteArrayInput;
import com.elvovex.lib.base.io.impl.ByteArrayOutput;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.comm.chat.control.ChatException;
import com.elvovex.lib.comm.chat.control.ChatLogic;
import com.elvovex.lib.comm.chat.control.impl.ChatMemoryAdapter;
import com.elvovex.lib.comm.chat.control.impl.ChatWordEngine;
import com.elvovex.lib.comm.chat.model.ChatAnswer;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.chat.model.ChatMessage;
import com.elvovex.lib.comm.chat.model.ChatMessageList;
import com.elvovex.lib.comm.chat.model.ChatUpdate;
import com.elvovex.lib.comm.mail.model.MailMessage;
import com.elvovex.lib.comm.wall.model.WallMessage;
import com.elvovex.lib.data.score.control.ScoreAdapter;
import com.elvovex.lib.data.score.model.Rating;
import com.elvovex.lib.data.score.model.RatingList;
import com.elvovex.lib.data.score.store.sql.RatingSqlDao;
import com.elvovex.lib.exec.script.store.sql.ScriptSqlDao;
import com.elvovex.lib.play.game.control.GameControl;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.play.game.store.sql.GameSqlDao;
import com.elvovex.lib.play.game.store.sql.PlayerSqlDao;
import com.elvovex.lib.play.mode.control.ModeLogic;
import com.elvovex.lib.play.mode.control.impl.ModeHandlerControl;
import com.elvovex.lib.play.mode.control.impl.direct.impl.DirectHandlerControl;
import com.elvovex.lib.play.mode.control.impl.direct.impl.DirectLocalControl;
import com.elvovex.lib.role.user.control.UserControl;
import com.elvovex.lib.role.user.control.UserLogic;
import com.elvovex.lib.role.user.control.impl.UserClientControl;
import com.elvovex.lib.role.user.control.impl.UserLocalControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.AccountList;
import com.elvovex.lib.role.user.model.Logon;
import com.elvovex.lib.role.user.store.sql.AccessSqlDao;
import com.elvovex.lib.role.user.store.sql.AccountSqlDao;
import com.elvovex.lib.role.user.store.sql.ContactSqlDao;
import com.elvovex.lib.role.user.store.sql.MasterSqlDao;
import com.elvovex.lib.role.user.store.sql.ProfileSqlDao;
import com.elvovex.lib.role.user.store.sql.SecuritySqlDao;
import com.elvovex.lib.role.user.store.sql.SettingSqlDao;
import com.elvovex.lib.role.user.transfer.AccountIO;
import com.elvovex.lib.role.user.transfer.AccountListIO;
import com.elvovex.lib.role.user.transfer.LogonIO;
import com.fentador.core.control.Coordinator;
import com.fentador.core.control.Realm;
import com.fentador.core.control.WorldMachine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameServer {

	private static final String NOT_LOGGED_ON = "error.NotLoggedOn[i18n]: Please log on.";

	private HttpServer http;
	private ExecutorService threads = Executors.newCachedThreadPool();
	private ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private UserLogic userLogic;
	private UserControl userControl;
	private ChatLogic chatLogic;
	private Map<String, ModeHandlerControl> modes = new HashMap<String, ModeHandlerControl>();
	private Map<String, GameHost> hosts = new HashMap<String, GameHost>();
	private Map<String, RatingSqlDao> ratings = new HashMap<String, RatingSqlDao>();
	private Map<Long, ScoreAdapter> scores = new HashMap<Long, ScoreAdapter>();
	private Map<String, List<WallMessage>> walls = new HashMap<String, List<WallMessage>>();
	private List<MailMessage> mails = new ArrayList<MailMessage>();
	private Set<String> trashed = new HashSet<String>();
	private Map<Long, AccountList> friends = new HashMap<Long, AccountList>();
	private Map<Long, AccountList> blocks = new HashMap<Long, AccountList>();
	private long ids;

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : Coordinator.TEST_SERVER_PORT);
		System.out.println("Game server stand-in on http://127.0.0.1:" + server.getPort() + "/universe1/con/");
	}

	/** Starts the server on the given port of this machine (0 for any free port). */
	public GameServer(int port) throws IOException, java.sql.SQLException {
		String db = "server" + System.identityHashCode(this);
		String url = "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
		DatabaseManager.putHandler(db, new ProxoolDatabaseHandler(db, "org.h2.Driver", url, url, "sa", ""));
		AccountSqlDao accountDao = new AccountSqlDao(db);
		AccessSqlDao accessDao = new AccessSqlDao(db);
		ContactSqlDao contactDao = new ContactSqlDao(db);
		MasterSqlDao masterDao = new MasterSqlDao(db);
		ProfileSqlDao profileDao = new ProfileSqlDao(db);
		SecuritySqlDao securityDao = new SecuritySqlDao(db);
		SettingSqlDao settingDao = new SettingSqlDao(db);
		ScriptSqlDao scriptDao = new ScriptSqlDao(db);
		accountDao.setup();
		accessDao.setup();
		contactDao.setup();
		masterDao.setup();
		profileDao.setup();
		securityDao.setup();
		settingDao.setup();
		scriptDao.setup();
		userLogic = new UserLogic(accountDao, accessDao, contactDao, masterDao, profileDao, securityDao, settingDao, scriptDao, null);
		userControl = new UserLocalControl(new BitGroup(), userLogic);
		chatLogic = new ChatLogic(userLogic, null, null, null, null, null, null, new ChatMemoryAdapter(60000), new ChatWordEngine());

		// the direct realms, each with its games and players
		final WorldMachine machine = new WorldMachine();
		GameControl gameControl = new GameControl() {
			public TurnCoder getCoder() {
				return machine.getCoder();
			}
		};
		for (Realm realm : new Realm[] {Realm.MOBILE, Realm.CASUAL, Realm.STANDARD, Realm.CLAN}) {
			GameSqlDao gameDao = new GameSqlDao(db, "t_game" + realm.getId());
			PlayerSqlDao playerDao = new PlayerSqlDao(db, "t_player" + realm.getId());
			gameDao.setup();
			playerDao.setup();
			GameHost host = new GameHost(machine, gameDao, playerDao, userLogic, scores, timer);
			ModeLogic logic = new ModeLogic(host, userLogic, null, null, null, null, null, null, null, null, null, null, null, gameDao, playerDao);
			modes.put("realm" + realm.getId() + "m", new DirectHandlerControl(new DirectLocalControl(userLogic, gameControl, logic)));
			hosts.put("realm" + realm.getId() + "g", host);
		}
		for (long stat : new long[] {Coordinator.STAT_SCORE_OVERALL, Coordinator.STAT_SCORE_SEASON_USER, Coordinator.STAT_SCORE_SEASON_TEAM}) {
			RatingSqlDao ratingDao = new RatingSqlDao(db, "t_rating" + stat);
			ratingDao.setup();
			ratings.put("score" + stat, ratingDao);
			scores.put(stat, new ScoreAdapter() {
				public RatingList getRatingList(AccountList accounts) throws IOException {
					return ratingDao.list(accounts);
				}

				public void putRatingList(RatingList list) throws IOException {
					for (Rating rating : list) {
						if (rating.getId() > 0) {
							ratingDao.update(rating);
						} else {
							ratingDao.create(rating);
						}
					}
				}
			});
		}

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/universe1/con/", this::exchange);
		http.setExecutor(threads);
		http.start();

		// users who stopped polling leave the chat channels
		timer.scheduleWithFixedDelay(() -> {
			try {
				chatLogic.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, 10, 10, TimeUnit.SECONDS);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		threads.shutdown();
		timer.shutdown();
	}

	/** One posted request: its path names the domain, its body is the request. */
	private void exchange(HttpExchange exchange) throws IOException {
		String domain = exchange.getRequestURI().getPath().substring("/universe1/con/".length());
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) >= 0;) {
			body.write(buffer, 0, n);
		}
		ByteArrayOutput reply = new ByteArrayOutput();
		int code = 200;
		try {
			if (!handle(domain, new ByteArrayInput(body.toByteArray()), reply)) {
				code = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
		}
		byte[] bytes = (code == 200) ? reply.toByteArray() : new byte[0];
		exchange.sendResponseHeaders(code, bytes.length > 0 ? bytes.length : -1);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** Answers the request of the domain; false for a domain the stand-in does not serve. */
	private boolean handle(String domain, Input input, Output output) throws Exception {
		if (domain.equals("user")) {
			UserClientControl.respond(userControl, input, output);
		} else if (domain.equals("chat")) {
			chat(input, output);
		} else if (domain.equals("mail")) {
			mail(input, output);
		} else if (domain.equals("bond")) {
			bond(input, output);
		} else if (modes.containsKey(domain)) {
			modes.get(domain).handle(input, output);
		} else if (hosts.containsKey(domain)) {
			hosts.get(domain).handle(input, output);
		} else if (domain.matches("realm\\d+w")) {
			wall(domain, input, output);
		} else if (ratings.containsKey(domain)) {
			score(ratings.get(domain), input, output);
		} else {
			return false;
		}
		return true;
	}

	/** Writes the refusal when the logon is not valid. */
	private boolean refused(Logon logon, Output output) throws IOException {
		if (!userLogic.valid(logon)) {
			output.writeBool(false);
			output.writeString(NOT_LOGGED_ON);
			return true;
		}
		return false;
	}

	/** ChatClientControl: 0 message, 1 command, 2 poll; each with logon and channel name. */
	private void chat(Input input, Output output) throws IOException {
		int method = input.readByte();
		Logon logon = LogonIO.read(input);
		ChatChannel channel = new ChatChannel(input.readString());
		if (refused(logon, output)) {
			return;
		}
		try {
			if (method == 0) {
				chatLogic.sendMessage(channel, new ChatMessage(logon.getAccount(), input.readString()));
				output.writeBool(true);
			} else if (method == 1) {
				ChatAnswer answer = chatLogic.sendCommand(channel, new ChatMessage(logon.getAccount(), input.readString()));
				output.writeBool(true);
				output.writeBool(answer != null);
				if (answer != null) {
					output.writeString(answer.getText());
				}
			} else {
				ChatUpdate update = chatLogic.pollUpdate(channel, logon.getAccount(), input.readLong());
				output.writeBool(true);
				output.writeInt(update.getActiveUsers());
				ChatMessageList messages = update.getMessages();
				output.writeInt(messages.size());
				for (ChatMessage message : messages) {
					output.writeLong(message.getId());
					output.writeBool(message.getAccount() != null);
					if (message.getAccount() != null) {
						AccountIO.write(output, message.getAccount());
					}
					output.writeString(message.getText());
				}
			}
		} catch (ChatException e) {
			output.writeBool(false);
			output.writeString(e.getMessage());
		}
	}

	/** MailClientControl: 0 send, 1 inbox, 2 sent, 3 read, 4 trash. */
	private synchronized void mail(Input input, Output output) throws IOException {
		int method = input.readByte();
		Logon logon = LogonIO.read(input);
		if (method == 0) {
			AccountList recipients = AccountListIO.read(input);
			String subject = input.readString();
			String body = input.readString();
			if (!refused(logon, output)) {
				for (Account recipient : recipients) {
					MailMessage message = new MailMessage();
					message.setId(++ids);
					message.setSender(logon.getAccount());
					message.setRecipient(recipient);
					message.setDateTime(new DateTime());
					message.setSubject(subject);
					message.setBody(body);
					mails.add(message);
				}
				output.writeBool(true);
			}
		} else if (method <= 2) {
			long start = input.readLong();
			long limit = input.readLong();
			if (!refused(logon, output)) {
				List<MailMessage> list = new ArrayList<MailMessage>();
				long me = logon.getAccount().getId();
				for (int i = mails.size() - 1; i >= 0; i--) {
					MailMessage message = mails.get(i);
					Account owner = (method == 1) ? message.getRecipient() : message.getSender();
					if ((owner != null) && (owner.getId() == me) && !trashed.contains(message.getId() + "/" + me)) {
						list.add(message);
					}
				}
				list = list.subList((int)Math.min(start, list.size()), (int)Math.min(start + limit, list.size()));
				output.writeBool(true);
				output.writeInt(list.size());
				for (MailMessage message : list) {
					output.writeLong(message.getId());
					output.writeBool(message.getSender() != null);
					if (message.getSender() != null) {
						AccountIO.write(output, message.getSender());
					}
					AccountIO.write(output, message.getRecipient());
					output.writeDateTime(message.getDateTime());
					output.writeString(message.getSubject());
					output.writeString(message.getBody());
					output.writeBool(message.isRead());
				}
			}
		} else {
			long id = input.readLong();
			if (!refused(logon, output)) {
				for (MailMessage message : mails) {
					if ((message.getId() == id) && (method == 3) && (message.getRecipient().getId() == logon.getAccount().getId())) {
						message.setRead(true);
					}
				}
				if (method == 4) {
					trashed.add(id + "/" + logon.getAccount().getId());
				}
				output.writeBool(true);
			}
		}
	}

	/** BondClientControl: 0 friends, 1 blocks, 2 put friend, 3 put block. */
	private synchronized void bond(Input input, Output output) throws IOException {
		int method = input.readByte();
		Logon logon = LogonIO.read(input);
		Map<Long, AccountList> bonds = (method % 2 == 0) ? friends : blocks;
		if (method < 2) {
			long start = input.readLong();
			long limit = input.readLong();
			if (!refused(logon, output)) {
				AccountList all = bonds.getOrDefault(logon.getAccount().getId(), new AccountList());
				AccountList list = new AccountList();
				list.addAll(all.subList((int)Math.min(start, all.size()), (int)Math.min(start + limit, all.size())));
				output.writeBool(true);
				AccountListIO.write(output, list);
			}
		} else {
			Account account = AccountIO.read(input);
			if (!refused(logon, output)) {
				AccountList list = bonds.computeIfAbsent(logon.getAccount().getId(), id -> new AccountList());
				if (!list.contains(account)) {
					list.add(account);
				}
				output.writeBool(true);
			}
		}
	}

	/** WallClientControl: 0 messages, 1 size, 2 append; by the reference (e.g. a game's id). */
	private synchronized void wall(String domain, Input input, Output output) throws IOException {
		int method = input.readByte();
		Logon logon = (method == 2) ? LogonIO.read(input) : null;
		List<WallMessage> wall = walls.computeIfAbsent(domain + "/" + input.readLong(), key -> new ArrayList<WallMessage>());
		if (method == 0) {
			long start = input.readLong();
			long limit = input.readLong();
			List<WallMessage> list = wall.subList((int)Math.min(start, wall.size()), (int)Math.min(start + limit, wall.size()));
			output.writeBool(true);
			output.writeInt(list.size());
			for (WallMessage message : list) {
				output.writeLong(message.getId());
				output.writeBool(message.getAccount() != null);
				if (message.getAccount() != null) {
					AccountIO.write(output, message.getAccount());
				}
				output.writeDateTime(message.getDateTime());
				output.writeString(message.getText());
			}
		} else if (method == 1) {
			output.writeBool(true);
			output.writeLong(wall.size());
		} else {
			String text = input.readString();
			if (!refused(logon, output)) {
				WallMessage message = new WallMessage();
				message.setId(++ids);
				message.setAccount(logon.getAccount());
				message.setDateTime(new DateTime());
				message.setText(text);
				wall.add(message);
				output.writeBool(true);
			}
		}
	}

	/**
	 * ScoreClientControl: 0 rankings (start, limit), the ratings by rank, highest first; 1 ratings
	 * (accounts); accounts named by UserLogic.
	 */
	private void score(RatingSqlDao ratingDao, Input input, Output output) throws IOException {
		if (input.readByte() == 0) {
			long start = input.readLong();
			RatingList list = ratingDao.list(start, input.readLong());
			output.writeBool(true);
			output.writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				output.writeLong(list.get(i).getId());
				AccountIO.write(output, userLogic.getAccount(list.get(i).getAccount().getId()));
				output.writeLong(start + i + 1);
			}
		} else {
			RatingList list = ratingDao.list(AccountListIO.read(input));
			output.writeBool(true);
			output.writeInt(list.size());
			for (int i = 0; i < list.size(); i++) {
				output.writeLong(list.get(i).getId());
				AccountIO.write(output, userLogic.getAccount(list.get(i).getAccount().getId()));
				output.writeDouble(list.get(i).getRating());
				output.writeDouble(list.get(i).getVolatility());
				output.writeInt(list.get(i).getCompetitions());
			}
		}
	}
}
