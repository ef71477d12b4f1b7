/*
 * Base for game goals. Subclasses compute points from 0 to 1 per entity or team, and this class
 * turns those into ranked standings and decides when the game ends. setup must link the world
 * before any other call, since every method reads it. In team play an entity's points are taken
 * from its team, and isReached checks the leading team's score instead of the leading entity's.
 */
package com.fentador.core.model.goal;

import com.fentador.core.model.World;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.player.TeamList;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;

public abstract class Goal implements Serializable {
	
	public static final int MIN_MAX_TURNS = 4;
	public static final int MAX_MAX_TURNS = 100;
	
	/**
	 * Turn limit; 0 or below means no limit.
	 */
	private int maxTurn;
	
	/* goal is linked to it's world */
	protected World world;

	public void setup(World world) {
		this.world = world;
	}
	
	public int getMaxTurn() {
		return maxTurn;
	}

	public void setMaxTurn(int maxTurn) {
		this.maxTurn = maxTurn;
	}

	public boolean isReached() {
		//first turn: never reached
		if (world.getTurn() == 0) {
			return false;
		}
		
		//got to 100+ points
		if (world.getSetup().isTeamPlay()) {
			final TeamStandingList teamStandings = getTeamStandings();
			// Points of 1 mean 100; the list is sorted best first, so index 0 is the leader, and
			// it must hold at least one team.
			if (teamStandings.get(0).getPoints() >= 1F) {
				return true;
			}
			
		} else {
			final EntityStandingList entityStandings = getEntityStandings();
			if (entityStandings.get(0).getPoints() >= 1F) {
				return true;
			}
		}
		
		//only one alive
		EntityList entityList = world.getEntityList();
		int livingCount = 0;
		for (int i = 0; i < entityList.size(); i++) {
			if (entityList.get(i).isAlive()) {
				livingCount++;
			}
		}
		// Zero living entities also ends the game.
		if (livingCount <= 1) {
			return true;
		}

		if (maxTurn > 0) {
			//turn limit exceeded
			if (world.getTurn() >= maxTurn) {
				return true;
			}
			
		}
		
		//no reason to end yet, keep going
		return false;
	}
	
	/**
	 * Prepares the goal's own records when the game begins (turn 1).
	 */
	public abstract void start();

	/**
	 * Brings the goal's own records up to date at the end of a turn.
	 */
	public abstract void update();

	public abstract String getName();
	
	public abstract String getDescription();
	
	public abstract String getDescriptionPoints(Entity entity);

	public abstract float pointsForEntity(Entity entity);
	
	public abstract float pointsForTeam(Team team);
	
	/**
	 * Team play uses the team's score for each member, so teammates share one value.
	 */
	public float getPointsForEntity(final Entity entity) {
		/* return the points depending on team / non-team play */
		return world.getSetup().isTeamPlay() ? getPointsForTeam(entity.getTeam()) : pointsForEntity(entity);
	}

	public float getPointsForTeam(final Team team) {
		/* team play only balance */
		return world.getSetup().isTeamPlay() ? pointsForTeam(team) : Float.NaN;
	}
	
	public EntityStandingList getEntityStandings() {
		final EntityStandingList entityStandings = new EntityStandingList();
		
		final EntityList entities = world.getEntityList();
		for (int i = 0; i < entities.size(); i++) {
			final Entity entity = entities.get(i);
			
			EntityStanding standing = new EntityStanding();  
			standing.setEntity(entity);
			standing.setPoints(getPointsForEntity(entity));
			entityStandings.add(standing);
		}
		
		/* sort by most points first */
		Comparator<EntityStanding> comparator = new Comparator<EntityStanding>() {

			@Override
			public int compare(EntityStanding o1, EntityStanding o2) {
				float pts1 = o1.getPoints();
				float pts2 = o2.getPoints();
				
				// Descending order; equal points return 0, and Collections.sort is stable, so tied
				// entities keep their world list order.
				return pts1 > pts2 ? -1 : pts1 < pts2 ? 1 : 0;
			}
			
		};
		
		Collections.sort(entityStandings, comparator); 
		
		/* set the rank */
		if (entityStandings.size() >= 1) {
			int rank = 1;
			
			entityStandings.get(0).setRank(rank);
			for (int i = 1; i < entityStandings.size(); i++) {
				// Ranks are dense: equal points share a rank and the next lower score gets the
				// next number, e.g. 0.8, 0.8, 0.5 become 1, 1, 2.
				if (entityStandings.get(i - 1).getPoints() > entityStandings.get(i).getPoints()) {
					rank++;
				}
				entityStandings.get(i).setRank(rank);
			}
		}
		
		return entityStandings;
	}
	
	public TeamStandingList getTeamStandings() {
		final TeamStandingList teamStandings = new TeamStandingList();
		
		final TeamList teams = world.getTeamList();
		for (int i = 0; i < teams.size(); i++) {
			final Team team = teams.get(i);

			TeamStanding standing = new TeamStanding();  
			standing.setTeam(team);
			standing.setPoints(getPointsForTeam(team));
			teamStandings.add(standing);
		}
		
		/* sort by most points first */
		Comparator<TeamStanding> comparator = new Comparator<TeamStanding>() {

			@Override
			public int compare(TeamStanding o1, TeamStanding o2) {
				float pts1 = o1.getPoints();
				float pts2 = o2.getPoints();
				
				return pts1 > pts2 ? -1 : pts1 < pts2 ? 1 : 0;
			}
			
		};
		
		Collections.sort(teamStandings, comparator); 
		
		/* set the rank */
		if (teamStandings.size() >= 1) {
			int rank = 1;
			
			teamStandings.get(0).setRank(rank);
			for (int i = 1; i < teamStandings.size(); i++) {
				// Same dense ranking as for entities.
				if (teamStandings.get(i - 1).getPoints() > teamStandings.get(i).getPoints()) {
					rank++;
				}
				teamStandings.get(i).setRank(rank);
			}
		}
		
		return teamStandings;
	}	

	@Override
	public String toString() {
		return getName();
	}
}
