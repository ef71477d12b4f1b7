/*
 * Builds and holds the client-side managers for every service area of the game: users, mail,
 * bonds, clans, products, orders, chat, meta, uber, the play realms, map assets and the score,
 * value, honor and event statistics. The static create method builds each manager in three steps.
 * First it creates a client control that talks to one path under a single base address through an
 * IONetClient and JavaHttpClient. If asked, it then wraps that control in its delay variant.
 * Finally it passes the controls to managers that all share one UserManager. The factory methods
 * choose address, port and the delay flag for test, live or local use. After construction an
 * instance only hands out managers and looks up chat and news channels; a failed lookup is logged
 * as a warning and returns null. The class also holds the shared id constants for permissions,
 * products, assets and statistics, which the wiring and callers use as path suffixes and map keys.
 */
package com.fentador.core.control;

import com.elvovex.lib.base.net.IONetClient;
import com.elvovex.lib.base.net.disc.DiscoveryManager;
import com.elvovex.lib.base.net.http.impl.java.JavaHttpClient;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.Version;
import com.elvovex.lib.cash.order.control.OrderControl;
import com.elvovex.lib.cash.order.control.OrderManager;
import com.elvovex.lib.cash.order.control.impl.OrderClientControl;
import com.elvovex.lib.cash.order.control.impl.OrderDelayControl;
import com.elvovex.lib.cash.order.control.impl.google.GoogleClientControl;
import com.elvovex.lib.cash.order.control.impl.google.GoogleControl;
import com.elvovex.lib.cash.order.control.impl.google.GoogleDelayControl;
import com.elvovex.lib.cash.order.control.impl.google.GoogleManager;
import com.elvovex.lib.cash.product.control.ProductControl;
import com.elvovex.lib.cash.product.control.ProductManager;
import com.elvovex.lib.cash.product.control.impl.ProductClientControl;
import com.elvovex.lib.cash.product.control.impl.ProductDelayControl;
import com.elvovex.lib.comm.chat.control.ChatControl;
import com.elvovex.lib.comm.chat.control.ChatManager;
import com.elvovex.lib.comm.chat.control.impl.ChatClientControl;
import com.elvovex.lib.comm.chat.control.impl.ChatDelayControl;
import com.elvovex.lib.comm.chat.model.ChatChannel;
import com.elvovex.lib.comm.mail.control.MailControl;
import com.elvovex.lib.comm.mail.control.MailManager;
import com.elvovex.lib.comm.mail.control.impl.MailClientControl;
import com.elvovex.lib.comm.mail.control.impl.MailDelayControl;
import com.elvovex.lib.comm.news.control.NewsControl;
import com.elvovex.lib.comm.news.control.impl.NewsClientControl;
import com.elvovex.lib.comm.news.control.impl.NewsDelayControl;
import com.elvovex.lib.comm.news.model.NewsChannel;
import com.elvovex.lib.comm.vote.control.VoteControl;
import com.elvovex.lib.comm.vote.control.impl.VoteClientControl;
import com.elvovex.lib.comm.vote.control.impl.VoteDelayControl;
import com.elvovex.lib.comm.wall.control.WallControl;
import com.elvovex.lib.comm.wall.control.impl.WallClientControl;
import com.elvovex.lib.comm.wall.control.impl.WallDelayControl;
import com.elvovex.lib.data.asset.control.AssetControl;
import com.elvovex.lib.data.asset.control.AssetManager;
import com.elvovex.lib.data.asset.control.impl.AssetClientControl;
import com.elvovex.lib.data.asset.control.impl.AssetDelayControl;
import com.elvovex.lib.data.count.control.CountControl;
import com.elvovex.lib.data.count.control.impl.CountClientControl;
import com.elvovex.lib.data.count.control.impl.CountDelayControl;
import com.elvovex.lib.data.event.control.EventControl;
import com.elvovex.lib.data.event.control.EventManager;
import com.elvovex.lib.data.event.control.impl.EventClientControl;
import com.elvovex.lib.data.event.control.impl.EventDelayControl;
import com.elvovex.lib.data.honor.control.HonorControl;
import com.elvovex.lib.data.honor.control.HonorManager;
import com.elvovex.lib.data.honor.control.impl.HonorClientControl;
import com.elvovex.lib.data.honor.control.impl.HonorDelayControl;
import com.elvovex.lib.data.note.control.NoteControl;
import com.elvovex.lib.data.note.control.impl.NoteClientControl;
import com.elvovex.lib.data.note.control.impl.NoteDelayControl;
import com.elvovex.lib.data.score.control.ScoreControl;
import com.elvovex.lib.data.score.control.ScoreManager;
import com.elvovex.lib.data.score.control.impl.ScoreClientControl;
import com.elvovex.lib.data.score.control.impl.ScoreDelayControl;
import com.elvovex.lib.data.value.control.ValueControl;
import com.elvovex.lib.data.value.control.ValueManager;
import com.elvovex.lib.data.value.control.impl.ValueClientControl;
import com.elvovex.lib.data.value.control.impl.ValueDelayControl;
import com.elvovex.lib.play.game.control.impl.turn.TurnControl;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnClientControl;
import com.elvovex.lib.play.game.control.impl.turn.impl.TurnDelayControl;
import com.elvovex.lib.play.game.model.Game;
import com.elvovex.lib.play.game.model.turn.TurnCoder;
import com.elvovex.lib.play.meta.control.MetaControl;
import com.elvovex.lib.play.meta.control.MetaManager;
import com.elvovex.lib.play.meta.control.impl.MetaClientControl;
import com.elvovex.lib.play.meta.control.impl.MetaDelayControl;
import com.elvovex.lib.play.mode.control.ModeManager;
import com.elvovex.lib.play.mode.control.impl.direct.DirectControl;
import com.elvovex.lib.play.mode.control.impl.direct.DirectManager;
import com.elvovex.lib.play.mode.control.impl.direct.impl.DirectClientControl;
import com.elvovex.lib.play.mode.control.impl.direct.impl.DirectDelayControl;
import com.elvovex.lib.play.mode.control.impl.tourney.TourneyControl;
import com.elvovex.lib.play.mode.control.impl.tourney.TourneyManager;
import com.elvovex.lib.play.mode.control.impl.tourney.impl.TourneyClientControl;
import com.elvovex.lib.play.mode.control.impl.tourney.impl.TourneyDelayControl;
import com.elvovex.lib.play.mode.model.tourney.Tourney;
import com.elvovex.lib.role.bond.control.BondControl;
import com.elvovex.lib.role.bond.control.BondManager;
import com.elvovex.lib.role.bond.control.impl.BondClientControl;
import com.elvovex.lib.role.bond.control.impl.BondDelayControl;
import com.elvovex.lib.role.clan.control.ClanControl;
import com.elvovex.lib.role.clan.control.ClanManager;
import com.elvovex.lib.role.clan.control.impl.ClanClientControl;
import com.elvovex.lib.role.clan.control.impl.ClanDelayControl;
import com.elvovex.lib.role.uber.control.UberManager;
import com.elvovex.lib.role.user.control.UserControl;
import com.elvovex.lib.role.user.control.UserManager;
import com.elvovex.lib.role.user.control.impl.UserClientControl;
import com.elvovex.lib.role.user.control.impl.UserDelayControl;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.text.formatter.NumberUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances come only from create and the factories that call it, since the constructor is
 * private; every manager field is set there once and never reassigned afterwards.
 */
public final class Coordinator {
	
	/**
	 * Only the channel lookups below use this logger, to record failures at WARNING level with the
	 * exception attached.
	 */
	private static Logger logger = Logger.getLogger("com.fentador.core");
	
	//-- server address --//
	public static final String TEST_SERVER_ADDRESS = "127.0.0.1";
	/**
	 * Address and port pairs feed the factory methods: test uses the loopback address (or the
	 * Android emulator alias) with 8081, live uses port 80, and local uses the address
	 * DiscoveryManager reports with 8082.
	 */
	public static final int TEST_SERVER_PORT = 8081;
	public static final String LIVE_SERVER_ADDRESS = "203.0.113.10";
	public static final int LIVE_SERVER_PORT = 80;
	public static final int LOCAL_SERVER_PORT = 8082;
	
	/**
	 * The map asset transport in create receives GRACE*9, that is 90000, as its third constructor
	 * argument, in whatever unit JavaHttpClient uses for that parameter.
	 */
	public static final int GRACE = 10000;

	//-- meta version --//
	public static final Version META_VERSION = new Version("1.0.13");
	
	//-- permissions --//
	public static final BitGroup PERMISSION_ADMIN_META = new BitGroup(1);
	/**
	 * Each permission is a single power-of-two bit, so a permission mask can combine them with
	 * bitwise OR and test each one on its own: the values 1, 2, 4 up to 256 take bits 0 to 8.
	 */
	public static final BitGroup PERMISSION_ADMIN_GAME = new BitGroup(2);
	public static final BitGroup PERMISSION_ADMIN_USER = new BitGroup(4);
	public static final BitGroup PERMISSION_ADMIN_CLAN = new BitGroup(8);
	public static final BitGroup PERMISSION_ADMIN_UBER = new BitGroup(16);
	public static final BitGroup PERMISSION_ADMIN_CASH = new BitGroup(32);
	public static final BitGroup PERMISSION_ADMIN_DATA = new BitGroup(64);
	public static final BitGroup PERMISSION_ADMIN_STAT = new BitGroup(128);
	public static final BitGroup PERMISSION_ADMIN_NEWS = new BitGroup(256);
	/**
	 * Realm permissions start at bit 16 (65536) and run to bit 23 (8388608), leaving bits 9 to 15
	 * free; all bits together stay below 2^24, so six hex digits cover any of them.
	 */
	public static final BitGroup PERMISSION_ADMIN_REALM_MOBILE = new BitGroup(65536);
	public static final BitGroup PERMISSION_ADMIN_REALM_CASUAL = new BitGroup(131072);
	public static final BitGroup PERMISSION_ADMIN_REALM_STANDARD = new BitGroup(262144);
	public static final BitGroup PERMISSION_ADMIN_REALM_CLAN = new BitGroup(524288);
	public static final BitGroup PERMISSION_ADMIN_REALM_TOURNEY = new BitGroup(1048576);
	public static final BitGroup PERMISSION_ADMIN_REALM_LEAGUE = new BitGroup(2097152);
	public static final BitGroup PERMISSION_ADMIN_REALM_LADDER = new BitGroup(4194304);
	public static final BitGroup PERMISSION_ADMIN_REALM_AIWAR = new BitGroup(8388608);
	/**
	 * Built once at class load from the bit constants above, so the text follows any change to
	 * them; each line formats one bit with NumberUtil.toHexString and a width of 6, for example
	 * the News bit 256, which is 100 in hex. Static initialisers run in text order, so every
	 * constant read here must be declared above this field, or it would still be null when getBits
	 * is called.
	 */
	public static final String PERMISSION_TOOLTIP = "<html>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_META.getBits(), 6) + " = Meta Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_GAME.getBits(), 6) + " = Game Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_USER.getBits(), 6) + " = User Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_CLAN.getBits(), 6) + " = Clan Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_UBER.getBits(), 6) + " = Uber Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_CASH.getBits(), 6) + " = Cash Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_DATA.getBits(), 6) + " = Data Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_STAT.getBits(), 6) + " = Stat Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_NEWS.getBits(), 6) + " = News Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_REALM_MOBILE.getBits(), 6) + " = R-Mobile Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_REALM_CASUAL.getBits(), 6) + " = R-Casual Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_REALM_STANDARD.getBits(), 6) + " = R-Standard Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_REALM_CLAN.getBits(), 6) + " = R-Clan Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_REALM_TOURNEY.getBits(), 6) + " = R-Tourney Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_REALM_LEAGUE.getBits(), 6) + " = R-League Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_REALM_LADDER.getBits(), 6) + " = R-Ladder Admin<br>" +
			"X" + NumberUtil.toHexString(PERMISSION_ADMIN_REALM_AIWAR.getBits(), 6) + " = R-AIWar Admin<br>" +
			"X = D|M, while M = Meta<br>" +
			"</html>";
	
	//-- asset ids --//
	public static final long ASSET_MAPS = 1;
	
	//-- product licenses --//
	public static final long PRODUCT_MEMBERSHIP = 1;
	/**
	 * Product licence ids are their own numbering; the asset, score, value, honor and event groups
	 * reuse the same small values, which does not clash because each group uses its own path
	 * prefix and its own map.
	 */
	public static final long PRODUCT_STANDALONE = 2;
	public static final long PRODUCT_MEMBERSHIP_ANDROID = 3;
	
	//-- several urls --//
	public static final String OFFLINE_URL = "http://www.game.example/maintenance.info";
	/**
	 * Links for the client to show; within this class only OFFLINE_URL, from this group, is read,
	 * by create when it builds MetaManager.
	 */
	public static final String URL_APPLICATION = "http://www.game.example";
	public static final String URL_FORUMS = "http://www.forum.example/board/viewforum.php?f=47";
	public static final String URL_STORE = "http://www.cafepress.com/examplestore";
	public static final String URL_SUPPORT = "http://www.forum.example/board/viewforum.php?f=7";
	public static final String URL_COMPANY = "http://www.studio.example";
	public static final String URL_DEVELOPMENT = "http://blog.studio.example";
	
	//-- throttling/bandwidth --//
	public static final int ASSET_MAPS_UPLOAD_THROTTLE = 2*1024; // 2kB/s
	/**
	 * Download allowance is eight times the upload allowance: 2*1024*8 = 16384, in the same
	 * per-second unit as the upload figure. create passes the upload value both to the map asset
	 * transport and to its AssetClientControl.
	 */
	public static final int ASSET_MAPS_DOWNLOAD_THROTTLE = ASSET_MAPS_UPLOAD_THROTTLE*8;
	
	//-- score quality ids --//
	public static final long QUALITY_TOP_SCORE_USER = 1;
	public static final long QUALITY_TOP_SCORE_TEAM = 2;
	
	//-- score stats --//
	public static final long STAT_SCORE_OVERALL = 1;
	/**
	 * Each score stat id is both a path suffix (score1, score2, score3) and the key of its
	 * ScoreManager in scoreManagers, so a new stat needs a control and a map entry in create.
	 */
	public static final long STAT_SCORE_SEASON_USER = 2;
	public static final long STAT_SCORE_SEASON_TEAM = 3;
	
	//-- value stats --//
	public static final long STAT_VALUE = 1;
	
	//-- honor stats --//
	public static final long STAT_HONOR = 1;
	
	//-- event stats --//
	public static final long STAT_EVENT_GAMES = 1;
	/**
	 * Event stat ids 1 to 4 follow the same scheme as scores: endpoints event1 to event4 and
	 * matching keys in eventManagers.
	 */
	public static final long STAT_EVENT_SCORE = 2;
	public static final long STAT_EVENT_SCORE_TOP = 3;
	public static final long STAT_EVENT_CONTEST = 4;
	
	//-- award ids --//
	public static final long AWARD_GAMES_WON = 1;
	public static final long AWARD_CONTEST_1ST_PLACE = 2;
	public static final long AWARD_CONTEST_2ND_PLACE = 3;
	public static final long AWARD_CONTEST_3RD_PLACE = 4;
	public static final long AWARD_CHAMPIONSHIP = 5;
	public static final long AWARD_SCORE_TOP = 6;
	
	//-- control factories --//
	public static Coordinator createTestCoordinator(boolean android) {
		// 10.0.2.2 works for Android emulator...
		return create(android ? "10.0.2.2" : TEST_SERVER_ADDRESS, TEST_SERVER_PORT, true);
	}
	
	/**
	 * Live is the factory that turns delays off; the test and local factories both pass true, so
	 * only live calls reach the client controls without delay wrappers.
	 */
	public static Coordinator createLiveCoordinator() {
		return create(LIVE_SERVER_ADDRESS, LIVE_SERVER_PORT, false);
	}
	
	/**
	 * Takes the address from DiscoveryManager each time it is called, so the result depends on the
	 * address the host reports at that moment; delays stay on, as for testing.
	 */
	public static Coordinator createLocal() {
		return create(DiscoveryManager.getLocalAddress(), LOCAL_SERVER_PORT, true);
	}

	/**
	 * Builds the whole object graph in a fixed order. Transports and client controls come first,
	 * delay wrappers second and managers last, because each manager must receive its control in
	 * its final, possibly wrapped, form. Every manager after the first also receives the
	 * UserManager built first. Address and port are only concatenated, without any checks.
	 */
	public static Coordinator create(String address, int port, boolean delay) {
		Coordinator coordinator = new Coordinator();
		
		// The base path is scheme, host, port and the universe1 segment; url adds con/, and every
		// control below is rooted at url except the exchange2 control, which sits under pre plus
		// svc/. For example, the user control's path ends in /universe1/con/user.
		String pre = "http://" + address + ":" + port + "/universe1/";
		String url = pre + "con/";
		// Every transport built here uses this same binary content type.
		String ct = "application/octet-stream";
		
		// user/mail/clan...
		UserControl userControl = new UserClientControl(new IONetClient(new JavaHttpClient(url + "user", ct)));
		MailControl mailControl = new MailClientControl(new IONetClient(new JavaHttpClient(url + "mail", ct)));
		BondControl bondControl = new BondClientControl(new IONetClient(new JavaHttpClient(url + "bond", ct)));
		// Clan endpoints share the clan prefix and add one letter each: c for the clan control, w
		// for its wall and v for its vote. The same letters recur under the other prefixes with
		// the same roles (w wall, v vote, n note, m mode, g game), so two controls under one
		// prefix need different letters to reach different endpoints.
		ClanControl clanControl = new ClanClientControl(new IONetClient(new JavaHttpClient(url + "clan" + "c", ct)));
		WallControl clanWallControl = new WallClientControl(new IONetClient(new JavaHttpClient(url + "clan" + "w", ct)));
		VoteControl clanVoteControl = new VoteClientControl(new IONetClient(new JavaHttpClient(url + "clan" + "v", ct)));
		
		// product/order/google/chat...
		ProductControl productControl = new ProductClientControl(new IONetClient(new JavaHttpClient(url + "product", ct)));
		OrderControl orderControl = new OrderClientControl(new IONetClient(new JavaHttpClient(url + "order", ct)));
		// This control alone is rooted at pre rather than url, under svc/exchange2.
		GoogleControl googleControl = new GoogleClientControl(new IONetClient(new JavaHttpClient(pre + "svc/exchange2", ct)));
		ChatControl chatControl = new ChatClientControl(new IONetClient(new JavaHttpClient(url + "chat", ct)));

		// score/value/honor/event...
		ScoreControl scoreOverallControl = new ScoreClientControl(new IONetClient(new JavaHttpClient(url + "score" + STAT_SCORE_OVERALL, ct)));
		ScoreControl scoreUserControl = new ScoreClientControl(new IONetClient(new JavaHttpClient(url + "score" + STAT_SCORE_SEASON_USER, ct)));
		ScoreControl scoreTeamControl = new ScoreClientControl(new IONetClient(new JavaHttpClient(url + "score" + STAT_SCORE_SEASON_TEAM, ct)));
		ValueControl valueControl = new ValueClientControl(new IONetClient(new JavaHttpClient(url + "value" + STAT_VALUE, ct)));
		HonorControl honorControl = new HonorClientControl(new IONetClient(new JavaHttpClient(url + "honor" + STAT_HONOR, ct)));
		EventControl eventGamesControl = new EventClientControl(new IONetClient(new JavaHttpClient(url + "event" + STAT_EVENT_GAMES, ct)));
		EventControl eventScoreControl = new EventClientControl(new IONetClient(new JavaHttpClient(url + "event" + STAT_EVENT_SCORE, ct)));
		EventControl eventScoreTopControl = new EventClientControl(new IONetClient(new JavaHttpClient(url + "event" + STAT_EVENT_SCORE_TOP, ct)));
		EventControl eventContestControl = new EventClientControl(new IONetClient(new JavaHttpClient(url + "event" + STAT_EVENT_CONTEST, ct)));

		// add delays if requested...
		if (delay) {
			userControl = new UserDelayControl(userControl);
			mailControl = new MailDelayControl(mailControl);
			bondControl = new BondDelayControl(bondControl);
			clanControl = new ClanDelayControl(clanControl);
			clanWallControl = new WallDelayControl(clanWallControl);
			clanVoteControl = new VoteDelayControl(clanVoteControl);
			productControl = new ProductDelayControl(productControl);
			orderControl = new OrderDelayControl(orderControl);
			googleControl = new GoogleDelayControl(googleControl);
			chatControl = new ChatDelayControl(chatControl);
			scoreOverallControl = new ScoreDelayControl(scoreOverallControl);
			scoreUserControl = new ScoreDelayControl(scoreUserControl);
			scoreTeamControl = new ScoreDelayControl(scoreTeamControl);
			valueControl = new ValueDelayControl(valueControl);
			honorControl = new HonorDelayControl(honorControl);
			eventGamesControl = new EventDelayControl(eventGamesControl);
			eventScoreControl = new EventDelayControl(eventScoreControl);
			eventScoreTopControl = new EventDelayControl(eventScoreTopControl);
			eventContestControl = new EventDelayControl(eventContestControl);
		}
		
		// uber wall...
		WallControl uberWallControl = new WallClientControl(new IONetClient(new JavaHttpClient(url + "uber" + "w", ct)));
		if (delay) {
			uberWallControl = new WallDelayControl(uberWallControl);
		}
		
		// meta game/news/wall...
		MetaControl metaControl = new MetaClientControl(new IONetClient(new JavaHttpClient(url + "meta" + "x", ct)));
		NewsControl metaNewsControl = new NewsClientControl(new IONetClient(new JavaHttpClient(url + "meta" + "i", ct)));
		WallControl metaWallControl = new WallClientControl(new IONetClient(new JavaHttpClient(url + "meta" + "w", ct)));
		if (delay) {
			metaControl = new MetaDelayControl(metaControl);
			metaNewsControl = new NewsDelayControl(metaNewsControl);
			metaWallControl = new WallDelayControl(metaWallControl);
		}
		
		// turn/direct/tourney game...
		TurnCoder turnCoder = new WorldCoder();
		
		// Each realm prefix embeds its Realm id, and the same id is later the key in modeManagers,
		// so a realm's endpoints and its map key come from one value.
		String realmMobile = url + "realm" + Realm.MOBILE.getId();
		String realmCasual = url + "realm" + Realm.CASUAL.getId();
		String realmStandard = url + "realm" + Realm.STANDARD.getId();
		String realmClan = url + "realm" + Realm.CLAN.getId();
		String realmTourney = url + "realm" + Realm.TOURNEY.getId();
		String realmLeague = url + "realm" + Realm.LEAGUE.getId();
		
		// Every realm game control uses its realm prefix plus g and the shared turnCoder.
		TurnControl gameControlMobile = new TurnClientControl(new IONetClient(new JavaHttpClient(realmMobile + "g", ct)), turnCoder);
		TurnControl gameControlCasual = new TurnClientControl(new IONetClient(new JavaHttpClient(realmCasual + "g", ct)), turnCoder);
		TurnControl gameControlStandard = new TurnClientControl(new IONetClient(new JavaHttpClient(realmStandard + "g", ct)), turnCoder);
		TurnControl gameControlClan = new TurnClientControl(new IONetClient(new JavaHttpClient(realmClan + "g", ct)), turnCoder);
		TurnControl gameControlTourney = new TurnClientControl(new IONetClient(new JavaHttpClient(realmTourney + "g", ct)), turnCoder);
		TurnControl gameControlLeague = new TurnClientControl(new IONetClient(new JavaHttpClient(realmLeague + "g", ct)), turnCoder);
		// Game controls are wrapped here, before the mode controls below are built, so each
		// DirectClientControl or TourneyClientControl receives the delayed game control when delay
		// is true. Moving this block after the mode construction would hand the mode controls the
		// unwrapped game controls.
		if (delay) {
			gameControlMobile = new TurnDelayControl(gameControlMobile);
			gameControlCasual = new TurnDelayControl(gameControlCasual);
			gameControlStandard = new TurnDelayControl(gameControlStandard);
			gameControlClan = new TurnDelayControl(gameControlClan);
			gameControlTourney = new TurnDelayControl(gameControlTourney);
			gameControlLeague = new TurnDelayControl(gameControlLeague);
		}
			
		// create each realm...
		DirectControl modeControlMobile = new DirectClientControl(new IONetClient(new JavaHttpClient(realmMobile + "m", ct)), gameControlMobile);
		WallControl gameWallControlMobile = new WallClientControl(new IONetClient(new JavaHttpClient(realmMobile + "w", ct)));
		NoteControl gameNoteControlMobile = new NoteClientControl(new IONetClient(new JavaHttpClient(realmMobile + "n", ct)));
		DirectControl modeControlCasual = new DirectClientControl(new IONetClient(new JavaHttpClient(realmCasual + "m", ct)), gameControlCasual);
		WallControl gameWallControlCasual = new WallClientControl(new IONetClient(new JavaHttpClient(realmCasual + "w", ct)));
		NoteControl gameNoteControlCasual = new NoteClientControl(new IONetClient(new JavaHttpClient(realmCasual + "n", ct)));
		DirectControl modeControlStandard = new DirectClientControl(new IONetClient(new JavaHttpClient(realmStandard + "m", ct)), gameControlStandard);
		WallControl gameWallControlStandard = new WallClientControl(new IONetClient(new JavaHttpClient(realmStandard + "w", ct)));
		NoteControl gameNoteControlStandard = new NoteClientControl(new IONetClient(new JavaHttpClient(realmStandard + "n", ct)));
		DirectControl modeControlClan = new DirectClientControl(new IONetClient(new JavaHttpClient(realmClan + "m", ct)), gameControlClan);
		WallControl gameWallControlClan = new WallClientControl(new IONetClient(new JavaHttpClient(realmClan + "w", ct)));
		NoteControl gameNoteControlClan = new NoteClientControl(new IONetClient(new JavaHttpClient(realmClan + "n", ct)));
		
		// Tourney and league each get their own TourneyCoder instance, and each gets an extra wall
		// on t besides the game wall on w.
		TourneyCoder tourneyCoder = new TourneyCoder();
		TourneyControl modeControlTourney = new TourneyClientControl(new IONetClient(new JavaHttpClient(realmTourney + "m", ct)), tourneyCoder, gameControlTourney);
		WallControl gameWallControlTourney = new WallClientControl(new IONetClient(new JavaHttpClient(realmTourney + "w", ct)));
		NoteControl gameNoteControlTourney = new NoteClientControl(new IONetClient(new JavaHttpClient(realmTourney + "n", ct)));
		WallControl modeWallControlTourney = new WallClientControl(new IONetClient(new JavaHttpClient(realmTourney + "t", ct)));
		
		TourneyCoder leagueCoder = new TourneyCoder();
		TourneyControl modeControlLeague = new TourneyClientControl(new IONetClient(new JavaHttpClient(realmLeague + "m", ct)), leagueCoder, gameControlLeague);
		WallControl gameWallControlLeague = new WallClientControl(new IONetClient(new JavaHttpClient(realmLeague + "w", ct)));
		NoteControl gameNoteControlLeague = new NoteClientControl(new IONetClient(new JavaHttpClient(realmLeague + "n", ct)));
		WallControl modeWallControlLeague = new WallClientControl(new IONetClient(new JavaHttpClient(realmLeague + "t", ct)));

		// add realm delays...
		if (delay) {
			modeControlMobile = new DirectDelayControl(modeControlMobile);
			gameWallControlMobile = new WallDelayControl(gameWallControlMobile);
			gameNoteControlMobile = new NoteDelayControl(gameNoteControlMobile);
			modeControlCasual = new DirectDelayControl(modeControlCasual);
			gameWallControlCasual = new WallDelayControl(gameWallControlCasual);
			gameNoteControlCasual = new NoteDelayControl(gameNoteControlCasual);
			modeControlStandard = new DirectDelayControl(modeControlStandard);
			gameWallControlStandard = new WallDelayControl(gameWallControlStandard);
			gameNoteControlStandard = new NoteDelayControl(gameNoteControlStandard);
			modeControlClan = new DirectDelayControl(modeControlClan);
			gameWallControlClan = new WallDelayControl(gameWallControlClan);
			gameNoteControlClan = new NoteDelayControl(gameNoteControlClan);
			
			modeControlTourney = new TourneyDelayControl(modeControlTourney);
			gameWallControlTourney = new WallDelayControl(gameWallControlTourney);
			gameNoteControlTourney = new NoteDelayControl(gameNoteControlTourney);
			
			modeControlLeague = new TourneyDelayControl(modeControlLeague);
			gameWallControlLeague = new WallDelayControl(gameWallControlLeague);
			gameNoteControlLeague = new NoteDelayControl(gameNoteControlLeague);
		}

		// asset maps...
		String assetMaps = url + "asset" + ASSET_MAPS;
		// This transport is built differently from the others: besides URL and content type it
		// receives GRACE*9 = 90000, the flag true and the 2048 upload throttle, and the same
		// throttle is also passed to AssetClientControl.
		AssetControl assetControlMaps = new AssetClientControl(new IONetClient(
				new JavaHttpClient(assetMaps + "a", ct, GRACE*9, true, ASSET_MAPS_UPLOAD_THROTTLE)), ASSET_MAPS_UPLOAD_THROTTLE);
		WallControl assetWallControlMaps = new WallClientControl(new IONetClient(new JavaHttpClient(assetMaps + "w", ct)));
		VoteControl assetVoteControlMaps = new VoteClientControl(new IONetClient(new JavaHttpClient(assetMaps + "v", ct)));
		CountControl assetCountControlMaps = new CountClientControl(new IONetClient(new JavaHttpClient(assetMaps + "c", ct)));

		// asset delays...
		if (delay) {
			assetControlMaps = new AssetDelayControl(assetControlMaps);
			assetWallControlMaps = new WallDelayControl(assetWallControlMaps);
			assetVoteControlMaps = new VoteDelayControl(assetVoteControlMaps);
			assetCountControlMaps = new CountDelayControl(assetCountControlMaps);
		}

		// create managers
		coordinator.userManager = new UserManager(userControl);
		coordinator.mailManager = new MailManager(mailControl, coordinator.userManager);
		coordinator.bondManager = new BondManager(bondControl, coordinator.userManager);
		coordinator.clanManager = new ClanManager(clanControl, coordinator.userManager, clanWallControl, clanVoteControl);
		coordinator.productManager = new ProductManager(productControl, coordinator.userManager);
		coordinator.orderManager = new OrderManager(orderControl, coordinator.userManager);
		coordinator.googleManager = new GoogleManager(googleControl, coordinator.userManager);
		coordinator.chatManager = new ChatManager(chatControl, coordinator.userManager);

		// The uber manager receives null in place of a control of its own and is wired only with
		// the user manager and the uber wall.
		coordinator.uberManager = new UberManager(null, coordinator.userManager, uberWallControl);

		// MetaManager receives OFFLINE_URL along with its news and wall controls; the two news
		// channel lookups below reach their channels through its news manager.
		coordinator.metaManager = new MetaManager(metaControl, coordinator.userManager, Coordinator.OFFLINE_URL, metaNewsControl, metaWallControl);
		// Keyed by Realm id. HashMap.put with an existing key replaces the earlier value, so the
		// realm ids must be distinct for all six managers to stay reachable.
		coordinator.modeManagers = new HashMap<Long,ModeManager>();
		coordinator.modeManagers.put(Realm.MOBILE.getId(), new DirectManager(modeControlMobile, coordinator.userManager, gameWallControlMobile, gameNoteControlMobile));
		coordinator.modeManagers.put(Realm.CASUAL.getId(), new DirectManager(modeControlCasual, coordinator.userManager, gameWallControlCasual, gameNoteControlCasual));
		coordinator.modeManagers.put(Realm.STANDARD.getId(), new DirectManager(modeControlStandard, coordinator.userManager, gameWallControlStandard, gameNoteControlStandard));
		coordinator.modeManagers.put(Realm.CLAN.getId(), new DirectManager(modeControlClan, coordinator.userManager, gameWallControlClan, gameNoteControlClan));
		
		// Tourney and league get TourneyManager, which also takes the mode wall on t;
		// getModeManager returns these under the shared ModeManager type.
		coordinator.modeManagers.put(Realm.TOURNEY.getId(), new TourneyManager(modeControlTourney, coordinator.userManager, gameWallControlTourney, gameNoteControlTourney, modeWallControlTourney));
		coordinator.modeManagers.put(Realm.LEAGUE.getId(), new TourneyManager(modeControlLeague, coordinator.userManager, gameWallControlLeague, gameNoteControlLeague, modeWallControlLeague));

		// The maps asset is the one asset registered, under ASSET_MAPS.
		coordinator.assetManagers = new HashMap<Long,AssetManager>();
		coordinator.assetManagers.put(ASSET_MAPS, new AssetManager(assetControlMaps, coordinator.userManager, assetWallControlMaps, assetVoteControlMaps, assetCountControlMaps));
		
		// Three score managers, one per score stat id; each reads through its own score endpoint
		// and shares the user manager.
		coordinator.scoreManagers = new HashMap<Long,ScoreManager>();
		coordinator.scoreManagers.put(STAT_SCORE_OVERALL, new ScoreManager(scoreOverallControl, coordinator.userManager));
		coordinator.scoreManagers.put(STAT_SCORE_SEASON_USER, new ScoreManager(scoreUserControl, coordinator.userManager));
		coordinator.scoreManagers.put(STAT_SCORE_SEASON_TEAM, new ScoreManager(scoreTeamControl, coordinator.userManager));
		
		coordinator.valueManagers = new HashMap<Long,ValueManager>();
		coordinator.valueManagers.put(STAT_VALUE, new ValueManager(valueControl, coordinator.userManager));
		
		coordinator.honorManagers = new HashMap<Long,HonorManager>();
		coordinator.honorManagers.put(STAT_HONOR, new HonorManager(honorControl, coordinator.userManager));

		// Four event managers, one per event stat id, each over its own event endpoint.
		coordinator.eventManagers = new HashMap<Long,EventManager>();
		coordinator.eventManagers.put(STAT_EVENT_GAMES, new EventManager(eventGamesControl, coordinator.userManager));
		coordinator.eventManagers.put(STAT_EVENT_SCORE, new EventManager(eventScoreControl, coordinator.userManager));
		coordinator.eventManagers.put(STAT_EVENT_SCORE_TOP, new EventManager(eventScoreTopControl, coordinator.userManager));
		coordinator.eventManagers.put(STAT_EVENT_CONTEST, new EventManager(eventContestControl, coordinator.userManager));

		return coordinator;
	}
	
	/**
	 * Builds the signature image address from the username alone, appended as is. There is no try
	 * block here, so a null account throws NullPointerException to the caller, unlike the channel
	 * lookups.
	 */
	public static String getSignatureURL(Account account) {
		return "http://sig.game.example/universe1/sig/user/" + account.getUsername() + ".png";
	}
		
	//-- fields and their getters --//

	private UserManager userManager;
	private MailManager mailManager;
	private BondManager bondManager;
	private ClanManager clanManager;
	private ProductManager productManager;
	private OrderManager orderManager;
	private GoogleManager googleManager;
	private ChatManager chatManager;
	/**
	 * Maps from id to manager; create fills them, and the id-based getters read them, returning
	 * null for any id not registered.
	 */
	private Map<Long,ModeManager> modeManagers;
	
	private MetaManager metaManager; 
	private UberManager uberManager;
	private Map<Long,AssetManager> assetManagers;
	
	private Map<Long,ScoreManager> scoreManagers;
	private Map<Long,ValueManager> valueManagers;
	private Map<Long,HonorManager> honorManagers;
	private Map<Long,EventManager> eventManagers;
	
	/**
	 * Private, so create is the single place that makes an instance and sets its fields.
	 */
	private Coordinator() {
	}
	
	public UserManager getUserManager() {
		return userManager;
	}

	public MailManager getMailManager() {
		return mailManager;
	}
	
	public BondManager getBondManager() {
		return bondManager;
	}
	
	public ClanManager getClanManager() {
		return clanManager;
	}
	
	public ProductManager getProductManager() {
		return productManager;
	}
	
	public OrderManager getOrderManager() {
		return orderManager;
	}
	
	public GoogleManager getGoogleManager() {
		return googleManager;
	}
	
	public ChatManager getChatManager() {
		return chatManager;
	}
	
	/**
	 * Any exception from the chat manager is logged and turned into null, so callers must check
	 * the result for null instead of catching.
	 */
	public ChatChannel getChatChannelForLobby() {
		ChatChannel channel;
		try {
			channel = chatManager.getChannel("Lobby");
		} catch (Exception e) {
			logger.log(Level.WARNING, "Chat channel error.", e);
			channel = null;
		}
		return channel;
	}
	
	/**
	 * The channel name combines id and name, so a game with id 42 named Duel maps to Game /ID 42
	 * /N Duel, and renaming a game changes which channel it gets. A null game throws inside the
	 * try, so it also ends as a logged warning and a null result.
	 */
	public ChatChannel getChatChannelForGame(Game game) {
		ChatChannel channel;
		try {
			channel = chatManager.getChannel("Game /ID " + game.getId() + " /N " + game.getName());
		} catch (Exception e) {
			logger.log(Level.WARNING, "Chat channel error.", e);
			channel = null;
		}
		return channel;
	}
	
	/**
	 * Same pattern as for games but with a Tourney prefix, so a game and a tourney with equal id
	 * and name still get different channel names.
	 */
	public ChatChannel getChatChannelForTourney(Tourney tourney) {
		ChatChannel channel;
		try {
			channel = chatManager.getChannel("Tourney /ID " + tourney.getId() + " /N " + tourney.getName());
		} catch (Exception e) {
			logger.log(Level.WARNING, "Chat channel error.", e);
			channel = null;
		}
		return channel;
	}
	
	public UberManager getUberManager() {
		return uberManager;
	}
	
	public MetaManager getMetaManager() {
		return metaManager;
	}
	
	/**
	 * getNewsManager is called inside the try, so a failure there is also logged and returned as
	 * null.
	 */
	public NewsChannel getNewsChannelForAdmin() {
		NewsChannel channel;
		try {
			channel = metaManager.getNewsManager().getChannel("Admin");
		} catch (Exception e) {
			logger.log(Level.WARNING, "News channel error.", e);
			channel = null;
		}
		return channel;
	}
	
	/**
	 * Same as the admin lookup but for the Public channel.
	 */
	public NewsChannel getNewsChannelForPublic() {
		NewsChannel channel;
		try {
			channel = metaManager.getNewsManager().getChannel("Public");
		} catch (Exception e) {
			logger.log(Level.WARNING, "News channel error.", e);
			channel = null;
		}
		return channel;
	}
	
	/**
	 * The long id is boxed to Long for the HashMap lookup; an id with no registered realm gives
	 * null.
	 */
	public ModeManager getModeManager(long id) {
		return modeManagers.get(id);
	}
	
	public AssetManager getAssetManager(long id) {
		return assetManagers.get(id);
	}
	
	/**
	 * Valid keys are the three score stat ids; any other id gives null, as for the value, honor
	 * and event getters below.
	 */
	public ScoreManager getScoreManager(long id) {
		return scoreManagers.get(id);
	}
	
	public ValueManager getValueManager(long id) {
		return valueManagers.get(id);
	}
	
	public HonorManager getHonorManager(long id) {
		return honorManagers.get(id);
	}
	
	public EventManager getEventManager(long id) {
		return eventManagers.get(id);
	}
	
}
