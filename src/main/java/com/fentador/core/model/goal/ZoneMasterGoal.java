package com.fentador.core.model.goal;

import com.fentador.core.control.Texter;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.player.Team;
import com.fentador.core.model.world.ProvinceList;
import com.elvovex.lib.text.translate.Translator;

import java.util.ArrayList;
import java.util.List;

/**
 * Points are the number of turns one owner (or team) has held every zone province, divided by the
 * required occupation turns.
 */
public final strictfp class ZoneMasterGoal extends Goal {
    // name of zone
    private String zone;
    
    // provinces of zone
    private ProvinceList provinces;
    
    // continuous occupation of zone?
    // true: terminates and reset if opponent owns one of the provinces
    // false: take a break if opponent owns one of the provinces
    private boolean continuous;
    
    // number of turns to occupy provinces
    private int occupation;
    
    // count of a fully controlled zone
    private List<Integer> counts;
    
    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public ProvinceList getProvinces() {
        return provinces;
    }

    /**
     * The zone list must be non-empty before update runs; update reads element 0 without a check.
     */
    public void setProvinces(ProvinceList provinces) {
        this.provinces = provinces;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }
    
    public int getOccupation() {
        return occupation;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
    }

    @Override
    public void start() {
        // init lists
        EntityList entityList = world.getEntityList();
        this.counts = new ArrayList<>(entityList.size());
        for (int i = 0; i < entityList.size(); i++) {
            this.counts.add(0);
        }
    }

    @Override
    public void update() {
        // make sure we have all entities in our reference list
        EntityList entityList = world.getEntityList();
        // Entities can be added or removed after start; counts are padded with zeros or truncated
        // to keep one slot per entity, in entity-list order.
        if (counts.size() != entityList.size()) {
            if (counts.size() < entityList.size()) {
                for (int i = counts.size(); i < entityList.size(); i++) {
                    counts.add(0);
                }
            } else {
                // subList gives a view over the old list rather than a copy; set calls on it write
                // through.
                counts = counts.subList(0, entityList.size()); 
            }
        }
            
        // get all zone provinces and see whether we have a monopoly
        if (world.getSetup().isTeamPlay()) {
            // team play
            
            // define province group
            Team owner;
            if (provinces.get(0).getOwner() != null) {
                owner = provinces.get(0).getOwner().getTeam();
            } else {
                owner = null;
            }
            
            // test for team match
            for (int i = 1; i < provinces.size(); i++) {
                // Reference comparison of teams; an unowned province maps to null and so breaks
                // any team match.
                if ((provinces.get(i).getOwner() != null ? provinces.get(i).getOwner().getTeam() : null) != owner) {
                    owner = null;
                }
            }
            if (owner != null) {
                EntityList entities = world.getEntities(owner);
                for (int i = 0; i < entities.size(); i++) {
                    // indexOf returns -1 for an entity missing from the world list, and set would
                    // then throw.
                    int index = entityList.indexOf(entities.get(i));
                    
                    // found all provinces -> increase the count
                    counts.set(index, counts.get(index) + 1);
                }
            } else {
                // reset all counts; otherwise counting resumes
                // once a team owns the provinces again
                if (continuous) {
                    // In continuous mode one turn without a single holder wipes every count, not
                    // only the previous holder's; otherwise counts just pause.
                    for (int i = 0; i < counts.size(); i++) {
                        counts.set(i, 0);
                    }
                }
            }
            
        } else {
            // individual play
            
            // define province group
            Entity owner = provinces.get(0).getOwner();
            
            // test for entity match
            for (int i = 1; i < provinces.size(); i++) {
                // If every province is unowned the owner stays null, which counts as a break and
                // triggers the continuous reset.
                if (provinces.get(i).getOwner() != owner) {
                    owner = null;
                }
            }
            if (owner != null) {
                int index = entityList.indexOf(owner);
                
                // found all provinces -> increase the count
                counts.set(index, counts.get(index) + 1);
            } else {
                // reset all counts; otherwise counting resumes
                // once an entity owns the provinces again
                if (continuous) {
                    for (int i = 0; i < counts.size(); i++) {
                        counts.set(i, 0);
                    }
                }
            }
        }
    }

    public int getCountForEntity(Entity entity) {
        return counts.get(world.getEntityList().indexOf(entity));
    }
    
    public void setCountForEntity(Entity entity, int count) {
        EntityList entityList = world.getEntityList();
        if (counts == null) {
            counts = new ArrayList<>(entityList.size());
            for (int i = 0; i < entityList.size(); i++) {
                counts.add(0);
            }
        }
        counts.set(entityList.indexOf(entity), count);
    }
    
    public int getCountForTeam(Team team) {
        // The team's count lives in its first member's slot; members are always incremented
        // together, so any member would give the same value.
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
        // With occupation = 4 and 3 held turns this gives 0.75; full points (100) need count >=
        // occupation. Occupation 0 gives infinity or NaN.
        return (float) getCountForEntity(entity) / occupation;
    }

    @Override
    public float pointsForTeam(Team team) {
        return (float) getCountForTeam(team) / occupation;
    }

    @Override
    public String getName() {
        return Translator.getString("label.GoalZoneMaster[i18n]：山丘之王");
    }

    @Override
    public String getDescription() {
        return Translator.getString("text.GoalZoneMaster[i18n]：您需要占领划定的省份 {0} 回合才能赢得比赛。",  occupation);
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
        
        // inc. per occupation
        float pointsInc = (float) 1 / occupation; 
        StringBuilder buffer = new StringBuilder();
        buffer.append("Victory Condition: 100+ Points\n");
        buffer.append("Points / Occupation: ").append(Texter.pointsTextDetailed(pointsInc)).append("\n"); 
        // Shows the entity's own count; in team play it equals the team value because members
        // share every increment.
        buffer.append("<b>Your Occupation</b>: ").append(getCountForEntity(entity)).append("\n");
        buffer.append("<b>Your Points</b> (current): ").append(Texter.pointsTextDetailed(points)).append("\n"); 
        return buffer.toString();
    }
}
