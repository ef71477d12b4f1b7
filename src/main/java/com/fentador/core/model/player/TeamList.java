package com.fentador.core.model.player;

import java.util.ArrayList;

/**
 * A list of teams.
 */
@SuppressWarnings("serial")
public class TeamList extends ArrayList<Team> {

}
