package com.fentador.core.model.goal;

import java.util.ArrayList;

/**
 * A list of teamstandings.
 */
@SuppressWarnings("serial")
public class TeamStandingList extends ArrayList<TeamStanding> {

}
