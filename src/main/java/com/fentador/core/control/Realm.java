/*
 * Defines the fixed set of realms a game can be played in. Each constant carries an id, name and
 * description text, a colour value, its admin permission from Coordinator, an optional map
 * restriction array and two availability flags. find looks a realm up by its stored id, and
 * toString gives display text through the Translator.
 */
package com.fentador.core.control;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.text.translate.Translator;

/**
 * A playing realm...
 *
 */
public enum Realm {
	// restricted to a fixed set of maps
	MOBILE(1, "label.Mobile[i18n]：移动", 
			"text.RealmMobile[i18n]：“移动”领域有一组有限的较小尺寸的地图，这些地图也可以在移动设备上运行。目前，在此领域创建的游戏可以在 Android 上运行，反之亦然，在 Android 上创建的游戏将显示在此处。",
			-3771905,
			Coordinator.PERMISSION_ADMIN_REALM_MOBILE,
			new long[]{43, 7, 10, 11, 13, 9, 12, 1},
			false,
			true),
	
	/**
	 * Only MOBILE passes a map restriction array. This and every later constant pass null, so
	 * callers of getMapRestrictions must handle null.
	 */
	CASUAL(2, "休闲", 
			"text.RealmCasual[i18n]：“休闲”领域适用于有趣的休闲游戏。如果您是新手或想逃避竞争激烈的游戏，请在这里玩。",
			-1212947,
			Coordinator.PERMISSION_ADMIN_REALM_CASUAL,
			null,
			true,
			true),
		
	STANDARD(3, "标准", 
			"text.RealmStandard[i18n]：“标准”领域适用于认真的玩家。游戏会变得非常有竞争力。尽管如此，请尊重其他玩家并注意你的语言！",
			-4868683,
			Coordinator.PERMISSION_ADMIN_REALM_STANDARD,
			null,
			true,
			true),
	
	CLAN(4, "label.Clan[i18n]：氏族", 
			"text.RealmClan[i18n]：“氏族”领域是为氏族和氏族成员设计的。如果您在部落中，请在这里玩，如果您不在部落中，请自行承担风险。",
			-4868683,
			Coordinator.PERMISSION_ADMIN_REALM_CLAN,
			null,
			true,
			true),
	
	/**
	 * TOURNEY, LEAGUE, LADDER and AIWAR pass false for noClansAvailable, while the first four
	 * constants pass true.
	 */
	TOURNEY(5, "label.Tourney[i18n]：锦标赛", 
			"text.RealmTourney[i18n]：“锦标赛”领域举办征服时代的锦标赛。这里也是锦标赛举行的地方！",
			-16728077,
			Coordinator.PERMISSION_ADMIN_REALM_TOURNEY,
			null,
			true,
			false),
	
	LEAGUE(6, "label.League[i18n]：联赛", 
			"text.RealmLeague[i18n]：“联赛”领域用于联赛游戏。",
			-16728077,
			Coordinator.PERMISSION_ADMIN_REALM_LEAGUE,
			null,
			true,
			false),
	
	LADDER(7, "label.Ladder[i18n]：梯子", 
			"text.RealmLadder[i18n]：“天梯”领域用于天梯游戏。",
			-16728077,
			Coordinator.PERMISSION_ADMIN_REALM_LADDER,
			null,
			true,
			false),
	
	AIWAR(8,  "label.AIWar[i18n]：人工智能战争", 
			"text.RealmAIWar[i18n]：“AI War”领域是 AI 战斗发生的地方。与你的人工智能与其他人竞争以获得最终的胜利！",
			-16728077,
			Coordinator.PERMISSION_ADMIN_REALM_AIWAR,
			null,
			true,
			false);

	
	private final long id;
	private final String name;
	private final String description;
	private final int color;
	private BitGroup permission;
	private long[] mapRestrictions;
	private boolean legacyAvailable;
	private boolean noClansAvailable;
	
	Realm(long id, String name, String description, int color, BitGroup permission, long[] mapRestrictions, boolean legacyAvailable, boolean noClansAvailable) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.color = color;
		this.permission = permission;
		this.mapRestrictions = mapRestrictions;
		this.legacyAvailable = legacyAvailable;
		this.noClansAvailable = noClansAvailable;
	}
	
	public long getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getColor() {
		return color;
	}
	
	public BitGroup getPermission() {
		return permission;
	}
	
	/**
	 * Returns the stored array itself, so a caller that writes into it changes what every later
	 * caller sees for this constant.
	 */
	public long[] getMapRestrictions() {
		return mapRestrictions;
	}
	
	public boolean isLegacyAvailable() {
		return legacyAvailable;
	}
	
	public boolean isNoClansAvailable() {
		return noClansAvailable;
	}
	
	
	/**
	 * Scans the constants in declaration order and returns the first whose id matches. Ids run
	 * from 1 to 8, so find(0) or find(9) returns null rather than throwing.
	 */
	public static Realm find(long id) {
		for(int i=0; i<Realm.values().length; i++) {
			if (id == Realm.values()[i].getId()) {
				return Realm.values()[i];
			}
		}
		return null;
	}
	
	
	@Override
	public String toString() {
		// name doubles as the lookup key for Translator, so toString gives translated text while
		// getName returns the raw stored value.
		return Translator.getString(name);
	}
	
}
