/*
 * Holds one player row: the game, the account and its status bits there, with the id the player
 * store keeps it under; ModeLogic builds one for each joining account, starting it with a fresh
 * status group, and one for each account given at game creation.
 */
package com.elvovex.lib.play.game.model;

import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.role.user.model.Account;

/**
 * An account playing in a game, with its status there.
 */
public class GamePlayer {

	private long id;
	private Game game;
	private Account account;
	private BitGroup status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public BitGroup getStatus() {
		return status;
	}

	public void setStatus(BitGroup status) {
		this.status = status;
	}
}
