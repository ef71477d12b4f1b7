/*
 * A plain list of player rows, the type the player store's queries return.
 */
package com.elvovex.lib.play.game.model;

import java.util.ArrayList;

public class GamePlayerList extends ArrayList<GamePlayer> {
}
