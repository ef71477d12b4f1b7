/*
 * Scores a goal where a player wins by holding a large share of the map. A living entity counts
 * its own provinces in full and adds weighted shares from allies, vassals, their vassals and its
 * liege. That sum is divided by the threshold from provincesForVictory and capped at 1. A dead
 * entity scores by how late it died, and a team sums its members' own provinces without weighting.
 * start and update keep no state.
 */
package com.fentador.core.model.goal;

import com.fentador.core.control.Texter;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.player.Team;
import com.elvovex.lib.text.translate.Translator;

public final class StandardGoal extends Goal {
	
	public static float POINTS_ALLIANCE = (float) 0.35;
	public static float POINTS_VASSAL_MASTER = (float) 0.29;
	public static float POINTS_VASSAL_SLAVE = (float) 0.41;
	/**
	 * Computed once when the class loads, so later changes to POINTS_VASSAL_SLAVE do not carry
	 * over; half of 0.41 gives about 0.205.
	 */
	public static float POINTS_SUB_VASSAL_SLAVE = (float) (0.5 * POINTS_VASSAL_SLAVE);

	public strictfp void start() {
		/* do nothing */
	}

	public strictfp void update() {
		/* do nothing */
	}

	@Override
	public strictfp float pointsForEntity(final Entity entity) {
		final float max = provincesForVictory();
		float points;

		if (entity.isAlive()) {
			float provinces = world.getProvinces(entity).size();
			
			EntityList entities;
			
			//add alliances
			entities = entity.getDiplomacy().getEntitiesForRelation(Relation.ALLIANCE);
			for (int i = 0; i < entities.size(); i++) {
				provinces += world.getProvinces(entities.get(i)).size() * POINTS_ALLIANCE;
			}
			
			//add vassals
			entities = entity.getDiplomacy().getEntitiesForRelation(Relation.VASSAL_SLAVE);
			for (int i = 0; i < entities.size(); i++) {
				Entity vassal = entities.get(i);
				provinces += world.getProvinces(vassal).size() * POINTS_VASSAL_SLAVE;
				
				//add subvassals
				EntityList subVassals = vassal.getDiplomacy().getEntitiesForRelation(Relation.VASSAL_SLAVE);
				for (int k = 0; k < subVassals.size(); k++) {
					// Only one level below each vassal is counted; deeper vassals add nothing.
					provinces += world.getProvinces(subVassals.get(k)).size() * POINTS_SUB_VASSAL_SLAVE;
				}
			}
			
			//add liege
			entities = entity.getDiplomacy().getEntitiesForRelation(Relation.VASSAL_MASTER);
			for (int i = 0; i < entities.size(); i++) {
				provinces += world.getProvinces(entities.get(i)).size() * POINTS_VASSAL_MASTER;
			}
			
			
			// E.g. 20 own provinces, 10 allied and 5 from a vassal with threshold 25 give (20 +
			// 3.5 + 2.05) / 25, about 1.02, capped to 1.
			points = provinces / max;
			if (points > 1) {
				points = 1;
			}
		} else {
			final float turn = entity.getDeathTurn();
			final float turns = Math.abs(world.getTurn()) + 1;
			
			// Same survival score as the domination goal: under 1/max and larger the later the
			// entity died.
			points = turn / (turns * max);
		}
		
		return points;
	}
	
	@Override
	public strictfp float pointsForTeam(final Team team) {
		final float max = provincesForVictory();
		
		final EntityList entities = world.getEntities(team);
		float provinces = 0.0F;
		
		for (int i = 0; i < entities.size(); i++) {
			final Entity search = entities.get(i);
			
			provinces += world.getProvinces(search).size();
		}
		
		float points = provinces / max;
		if (points > 1) {
			points = 1;
		}
		
		return points;
	}

	private strictfp float provincesForVictory() {
		int provinces = world.getProvinceList().size();
		int players = world.getEntityList().size();
		int winPercentage = 80 - (players * 5);
		if (winPercentage < 51) {
			winPercentage = 51;
		}
		
		// The share falls 5 points per entity with a floor of 51, then integer division and plus
		// one: 40 provinces and 4 entities give 60%, 2400/100 + 1 = 25; with 7 entities 45 is
		// raised to 51, giving 20 + 1 = 21.
		return (provinces * winPercentage) / 100 + 1;
	}

	@Override
	public strictfp String getName() {
		return Translator.getString("标准") + " (" + Translator.getString("默认") + ")";
	}

	@Override
	public strictfp String getDescription() {
		return Translator.getString("text.GoalStandard[i18n]：您通过占领地图上所有省份的大部分来赢得游戏。请注意，在您的胜利分数中，盟友的省份占 35%，您的附庸国的省份占 41%。如果你已成为附庸，你主人的省份将占你积分的 29%。");
	}

	@Override
	public strictfp String getDescriptionPoints(final Entity entity) {
		float points = entity.getTeam() == null ? pointsForEntity(entity) : pointsForTeam(entity.getTeam());

		/* calculate how many points x give */
		float pFactor = 1.0F / provincesForVictory();
		
		return	"Victory Condition: " + 100 + "+ Points\n" +  
				"Points / Province (you): " + Texter.pointsTextDetailed(pFactor) + "\n" +
				"Points / Province (Allies): " + Texter.pointsTextDetailed(POINTS_ALLIANCE * pFactor) + "\n" + 
				"Points / Province (Vassals): " + Texter.pointsTextDetailed(POINTS_VASSAL_SLAVE * pFactor) + "\n" +
				"Points / Province (Sub-Vassals): " + Texter.pointsTextDetailed(POINTS_SUB_VASSAL_SLAVE * pFactor) + "\n" +
				"Points / Province (your Liege): " + Texter.pointsTextDetailed(POINTS_VASSAL_MASTER * pFactor) + "\n" +
				"<b>Your Provinces</b>: " + world.getProvinces(entity).size() + "\n" + 
				"<b>Your Points</b> (current): " + Texter.pointsTextDetailed(points) + "\n";
	}
}
