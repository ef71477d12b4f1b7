/*
 * An ArrayList of TourneyPlayer records, as TourneyPlayerDao lists return them.
 */
package com.elvovex.lib.play.mode.model.tourney;

import java.util.ArrayList;

public class TourneyPlayerList extends ArrayList<TourneyPlayer> {
}
