/*
 * Counts, per entity, the turns in which a single owner (one entity, or one team in team play)
 * holds every town province, and turns that count into points by dividing it by the towns setting.
 * start sizes the count list to match the world's entity list. update first resyncs that list's
 * length, then adds one to each holder's count. All lookups use an entity's position in the world
 * entity list. Team counts are read and written through the first entity the world returns for
 * that team.
 */
package com.fentador.core.model.goal;

import com.fentador.core.control.Texter;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.world.ProvinceList;
import com.elvovex.lib.text.translate.Translator;

import java.util.ArrayList;
import java.util.List;

public final strictfp class TownBuilderGoal extends Goal {
    // number of towns to build
    private int towns;
    
    // per entity: number of turns in which one owner held all towns
    private List<Integer> counts;

    public int getTowns() {
        return towns;
    }

    public void setTowns(int towns) {
        this.towns = towns;
    }
    
    @Override
    public void start() {
        // init counts
        EntityList entityList = world.getEntityList();
        // start must run before update or getCountForEntity, since counts stays null until then;
        // only the two setters build the list lazily.
        this.counts = new ArrayList<>(entityList.size());
        for (int i = 0; i < entityList.size(); i++) {
            this.counts.add(0);
        }
    }

    @Override
    public void update() {
        // make sure we have all entities in our reference list
        EntityList entityList = world.getEntityList();
        // Keeps counts aligned by index with the entity list: growing appends zeros, and shrinking
        // keeps the leading entries, so each count stays with whichever entity now sits at its
        // index.
        if (counts.size() != entityList.size()) {
            if (counts.size() < entityList.size()) {
                for (int i = counts.size(); i < entityList.size(); i++) {
                    counts.add(0);
                }
            } else {
                // subList returns a view backed by the old list, so later set calls write through
                // it.
                counts = counts.subList(0, entityList.size()); 
            }
        }
            
        // get all town provinces and see whether a single owner holds all of them
        ProvinceList provinces = world.getTownProvinces();
        // With no towns nobody can hold them all, so no count changes this turn.
        if (provinces.size() == 0) {
            return;
        }
        if (world.getSetup().isTeamPlay()) {
            // team play
            
            // define province group
            Team owner;
            // Reads element 0; an empty town list has already returned above.
            if (provinces.get(0).getOwner() != null) {
                // An unowned first town leaves owner null, and a null owner is never counted.
                owner = provinces.get(0).getOwner().getTeam();
            } else {
                owner = null;
            }
            
            // test for match
            for (int i = 1; i < provinces.size(); i++) {
                // Compares by reference, and once a mismatch sets owner to null it stays null:
                // teams A, A, B give null.
                if ((provinces.get(i).getOwner() != null ? provinces.get(i).getOwner().getTeam() : null) != owner) {
                    owner = null;
                }
            }
            if (owner != null) { 
                EntityList entities = world.getEntities(owner);
                for (int i = 0; i < entities.size(); i++) {
                    // Every team member gets the same increment, so members' counts move together.
                    int index = entityList.indexOf(entities.get(i));
                    
                    // team holds all towns -> increase the count
                    counts.set(index, counts.get(index) + 1);
                }
            }
            
        } else {
            // individual play
            
            // define province group
            Entity owner = provinces.get(0).getOwner();
            
            // test for match
            for (int i = 1; i < provinces.size(); i++) {
                // Owners X, X, X keep owner X; owners X, Y, X reset it to null, and an unowned
                // town also yields null.
                if (provinces.get(i).getOwner() != owner) {
                    owner = null;
                }
            }
            if (owner != null) {
                int index = entityList.indexOf(owner);
                
                // entity holds all towns -> increase the count
                counts.set(index, counts.get(index) + 1);
            }
        }
    }

    public int getCountForEntity(Entity entity) {
        return counts.get(world.getEntityList().indexOf(entity));
    }
    
    public void setCountForEntity(Entity entity, int count) {
        EntityList entityList = world.getEntityList();
        // Building the list here lets a count be set before start has run.
        if (counts == null) {
            counts = new ArrayList<>(entityList.size());
            for (int i = 0; i < entityList.size(); i++) {
                counts.add(0);
            }
        }
        counts.set(entityList.indexOf(entity), count);
    }
    
    public int getCountForTeam(Team team) {
        // Reads only the first team entity's slot; update raises every member equally.
        return counts.get(world.getEntityList().indexOf(world.getEntities(team).get(0)));
    }
    
    public void setCountForTeam(Team team, int count) {
        EntityList entityList = world.getEntityList();
        if (counts == null) {
            counts = new ArrayList<>(entityList.size());
            for (int i = 0; i < entityList.size(); i++) {
                counts.add(0);
            }
        }
        counts.set(entityList.indexOf(world.getEntities(team).get(0)), count);
    }
    
    @Override
    public float pointsForEntity(Entity entity) {
        // For example, a count of 3 with towns 10 gives 0.3, which the text below shows as 30 of
        // the 100 points needed.
        return (float) getCountForEntity(entity) / towns;
    }

    @Override
    public float pointsForTeam(Team team) {
        return (float) getCountForTeam(team) / towns;
    }

    @Override
    public String getName() {
        return Translator.getString("label.GoalTownBuilder[i18n]：城镇建设者");
    }

    @Override
    public String getDescription() {
        return Translator.getString("text.GoalTownBuilder[i18n]：您需要建造 {0} 个城镇才能获得胜利。", towns);
    }

    @Override
    public String getDescriptionPoints(Entity entity) {
        // determine points for entity or team
        float points;
        // An entity without a team is scored on its own count; otherwise it is scored on its
        // team's count.
        if (entity.getTeam() == null) {
            points = pointsForEntity(entity); 
        } else {
            points = pointsForTeam(entity.getTeam());
        }
        
        // inc. per town
        float pointsInc = (float) 1 / towns; 
        StringBuilder buffer = new StringBuilder();
        buffer.append("Victory Condition: 100+ Points\n");
        buffer.append("Points / Town: ").append(Texter.pointsTextDetailed(pointsInc)).append("\n");
        // Shows the entity's own count, even in team play.
        buffer.append("<b>Your Towns</b>: ").append(getCountForEntity(entity)).append("\n");
        buffer.append("<b>Your Points</b> (current): ").append(Texter.pointsTextDetailed(points)).append("\n");
        return buffer.toString();
    }
}
