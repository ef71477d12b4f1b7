/*
 * Scores entities and teams for a goal where a player wins by holding the whole map. A living
 * entity scores its own plus allied provinces over the province count minus 0.5, capped at 1, and
 * a sole survivor gets 1 outright. A dead entity gets a small score that grows with its death
 * turn. start and update keep no state.
 */
package com.fentador.core.model.goal;

import com.fentador.core.control.Texter;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.player.Team;
import com.elvovex.lib.text.translate.Translator;

public final strictfp class DominationGoal extends Goal {

	public void start() {
	}

	public void update() {
	}

	@Override
	public float pointsForEntity(final Entity entity) {
		/* provinces - 0.5 */
		float max = world.getProvinceList().size() - 0.5F;
		float points;

		if (entity.isAlive()) {
			//simple: alive
			float provinces = world.getProvinces(entity).size();
			
			//add alliances
			EntityList alliances = entity.getDiplomacy().getEntitiesForRelation(Relation.ALLIANCE);
			for (int i = 0; i < alliances.size(); i++) {
				provinces += world.getProvinces(alliances.get(i)).size();
			}
			
			points = provinces / max;
			if (points > 1) {
				points = 1;
			}
			
			/* special case: only one alive -> victory */
			EntityList entities = world.getEntityList();
			
			int livingCount = 0;
			for (int i = 0; i < entities.size(); i++) {
				Entity search = entities.get(i);
				
				if (search.isAlive()) {
					livingCount++;
				}
			}
	
			if (livingCount == 1) {
				points = 1.0F;
			}

		} else {
			//dead: points depend on how long the entity survived
			float turn = entity.getDeathTurn();
			// Since the death turn is at most the current turn, dividing by (turns * max) keeps a
			// dead entity under 1/max; dying on turn 5 by turn 10 with max 19.5 gives 5/(11*19.5),
			// about 0.023.
			float turns = Math.abs(world.getTurn()) + 1;
			
			points = turn / (turns * max);
		}
		
		return points;
	}
	
	@Override
	public float pointsForTeam(final Team team) {
		final EntityList entities = world.getEntities(team);
		
		/* provinces - 0.5 */
		final float max = world.getProvinceList().size() - 0.5F;
		float points = 0.0F;
		
		for (int i = 0; i < entities.size(); i++) {
			final Entity search = entities.get(i);
			
			final float provinces = world.getProvinces(search).size();
			// Members' own provinces are summed whether they are alive or dead; allies outside the
			// team are not added.
			points += (provinces/max);
		}
		if (points > 1) {
			points = 1;
		}
		
		/* special case: only one alive and it is on this team -> victory */
		final EntityList pool = world.getEntityList();
		
		int livingCount = 0;
		boolean contains = false;
		
		for (int i = 0; i < pool.size(); i++) {
			final Entity search = pool.get(i);
			
			if (search.isAlive()) {
				livingCount++;
				
				if (entities.contains(search)) {
					contains = true;
				}
			}
		}

		// Victory needs the sole survivor to be on this team; the count covers the whole entity
		// list, not just the team.
		if (livingCount == 1 && contains) {
			points = 1.0F;
		}
		
		return points;
	}
	
	@Override
	public String getName() {
		return Translator.getString("统治");
	}

	@Override
	public String getDescription() {
		return Translator.getString("text.GoalDomination[i18n]：征服地图上的所有省份以赢得比赛。你的盟友省份将 100% 计入你的积分。");
	}

	@Override
	public String getDescriptionPoints(final Entity entity) {
		final float points = entity.getTeam() == null ? pointsForEntity(entity) : pointsForTeam(entity.getTeam());
		
		/* calculate how many points x give */
		final float pFactor = 1.0F / world.getProvinceList().size();
		
		return	"Victory Condition: " + 100 + "+ Points\n" +  
				"Points / Province (you): " + Texter.pointsTextDetailed(pFactor) + "\n" +
				"Points / Province (Allies): " + Texter.pointsTextDetailed(pFactor) + "\n" + 
				"<b>Your Provinces</b>: " + world.getProvinces(entity).size() + "\n" + 
				"<b>Your Points</b> (current): " + Texter.pointsTextDetailed(points) + "\n";
	}
}
