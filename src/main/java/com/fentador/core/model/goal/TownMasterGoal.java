package com.fentador.core.model.goal;

import com.fentador.core.control.Texter;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;
import com.elvovex.lib.text.translate.Translator;

/**
 * Points come from town ownership right now, not from a turn counter, so update has nothing to
 * track.
 */
public final strictfp class TownMasterGoal extends Goal {

    @Override
    public void start() {
        EntityList entityList = world.getEntityList();

        // reset towns to natural
        // only if at least one player has reached 100 points
        boolean reset = false;
        for (int i = 0; i < entityList.size(); i++) {
            // A value of 1 here corresponds to the 100 points shown to players.
            if (getPointsForEntity(entityList.get(i)) >= 1) {
                reset = true;
            }
        }
        if (reset) {
            ProvinceList provinces = world.getTownProvinces();
            for (int i = 0; i < provinces.size(); i++) {
                // Clearing every town returns the map to no towns, which makes the following block
                // place one town per entity.
                provinces.get(i).setTown(false);
            }
        }

        // if there are no towns, create one for each entity
        if (world.getTownProvinces().size() == 0) {
            for (int i = 0; i < entityList.size(); i++) {
                Province province = entityList.get(i).getRulerPosition();
                if (province == null && world.getProvinces(entityList.get(i)).size() > 0) {
                    // An entity with no ruler position and no provinces gets no town.
                    province = world.getProvinces(entityList.get(i)).get(0);
                }
                if (province != null) {
                    province.setTown(true);
                }
            }
        }
    }



    @Override
    public void update() {
    }

    @Override
    public float pointsForEntity(Entity entity) {
        // 100 points is to be in command of all towns
        float points;
        // Both totals are offset by one so an entity with no towns still scores above zero: with 4
        // towns and 1 owned, points are 2 / 5 = 0.4.
        float townsForEntity = world.getTownProvinces().size() + 1;
        if (entity.isAlive()) {
            // count the number of towns that we hold and convert those into points

            // count number of provinces that are towns
            float ownedTownsForEntity = world.getTownProvinces(entity).size() + 1;
            points = ownedTownsForEntity / townsForEntity;
            if (points > 1) {
                points = 1;
            }

            // the last entity alive wins
            final EntityList entityList = world.getEntityList();
            int count = 0;
            for (int i = 0; i < entityList.size(); i++) {
                if (entityList.get(i).isAlive()) {
                    count ++;
                }
            }
            if (count == 1) {
                // The last living entity is given full points whatever it holds.
                points = 1;
            }

        } else {
            // turn in which the entity died
            float turns = entity.getDeathTurn();

            // scale by the turns played and the number of towns
            float maxTurns = (Math.abs(world.getTurn()) + 1) * townsForEntity;
            points = turns / maxTurns;
        }
        return points;
    }

    @Override
    public float pointsForTeam(Team team) {
        // get entities of team
        EntityList teamEntities = world.getEntities(team);

        // 100 points is to be in command of all towns
        float points = 0;
        float townsForEntity = world.getTownProvinces().size() + 1;

        // count the number of towns that we hold and convert those into points
        for (int i = 0; i < teamEntities.size(); i++) {
            // count number of provinces that are towns
            float ownedTownsForEntity = world.getTownProvinces(teamEntities.get(i)).size();
            // The +1 offset is added once for the whole team, after the loop.
            float newPoints = ownedTownsForEntity / townsForEntity;
            points += newPoints;
        }
        points += 1 / townsForEntity;
        if (points > 1) {
            // cap at 100 points
            points = 1;
        }

        // the team wins if its entity is the last one alive
        final EntityList entityList = world.getEntityList();
        int count = 0;
        boolean isTeamAlive = false;
        for (int i = 0; i < entityList.size(); i++) {
            Entity entity = entityList.get(i);
            if (entity.isAlive()) {
                count ++;
                if (teamEntities.contains(entity)) {
                    isTeamAlive = true;
                }
            }
        }
        if (count == 1 && isTeamAlive) {
            points = 1;
        }

        return points;
    }

    @Override
    public String getName() {
        return Translator.getString("label.GoalTownMaster[i18n]: 城镇主宰");
    }

    @Override
    public String getDescription() {
        return Translator.getString("text.GoalTownMaster[i18n]：你需要占领地图上的所有城镇才能获得最终的胜利。");
    }

    @Override
    public String getDescriptionPoints(Entity entity) {
        // determine points for entity or team
        float points;
        if (entity.getTeam() == null) {
            points = pointsForEntity(entity);
        } else {
            points = pointsForTeam(entity.getTeam());
        }
        
        // inc. per town
        float pointsInc = (float) 1 / (world.getTownProvinces().size() + 1); 
        StringBuilder buffer = new StringBuilder();
        buffer.append("Victory Condition: 100+ Points\n");
        buffer.append("Points / Town: ").append(Texter.pointsTextDetailed(pointsInc)).append("\n");
        // The displayed count excludes the +1 offset used in the points, hence the hint appended
        // to the text.
        buffer.append("<b>Your Towns</b>: ").append(world.getTownProvinces(entity).size()).append(" (add +1)\n");
        buffer.append("<b>Your Points</b> (current): ").append(Texter.pointsTextDetailed(points)).append("\n"); 

        return buffer.toString();
    }
}
