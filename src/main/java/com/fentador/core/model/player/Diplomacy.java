package com.fentador.core.model.player;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Diplomatic relations for a player.
 * 玩家的外交关系
 *
 */
public class Diplomacy implements Serializable {

  /**
   * Relations with other players (by key).
   * 和其他玩家的关系
   */
  private Map<Entity,Relation> relations = new TreeMap<Entity,Relation>();

  /**
   * Durations in turns for certain relations
   * such as ceasefire and vassalization.
   * 停火和附庸
   * 持续回合
   */
  private Map<Entity,Integer> durations = new TreeMap<Entity,Integer>();
  
  /**
   * Maps are keyed by Entity and ordered by its name, so renaming an entity already used as a key
   * breaks lookups.
   */
  public Diplomacy() {
  }
  
  // entities
  
  public EntityList getEntities() {
    EntityList entities = new EntityList();
    for (Map.Entry<Entity, Relation> entry : this.relations.entrySet()) {
      entities.add(entry.getKey());
    }
    return entities;
  }

  public EntityList getEntitiesForRelation(Relation relation) {
    EntityList entities = new EntityList();
    for (Map.Entry<Entity, Relation> entry : this.relations.entrySet()) {
      if (entry.getValue() == relation) {
        entities.add(entry.getKey());
      }
    }
    return entities;
  }

  /**
   * Returns 0 with no overlord, 1 when the first overlord has none, 2 otherwise; only the first
   * master is inspected, and deeper chains still give 2.
   */
  public int getVassalLevel() {
    
    // check master and his master (if any)
    EntityList masters = this.getEntitiesForRelation(Relation.VASSAL_MASTER);
    if (masters.size() != 0) {
      // has at least one master
      if (masters.get(0).getDiplomacy().getEntitiesForRelation(Relation.VASSAL_MASTER).size() == 0) {
        // master has no further master
        return 1;
      } else {
        // master is vassal too
        return 2;
      }
    } else {
      // no master and thus no vassal
      return 0;
    }
  }
  
  // relation

  public Relation getRelation(Entity entity) {
    // NULL CHECK
    if (entity == null) {
      return Relation.NEUTRAL;
    } else {
      // SEARCH MAP
      Relation relation = relations.get(entity);
      return (relation == null)? Relation.NEUTRAL : relation;
    }
  }
  
  public void putRelation(Entity entity, Relation relation) {
    if (entity != null) {
      // NEUTRAL is never stored, so getRelation's NEUTRAL default and
      // getEntitiesForRelation(NEUTRAL) returning an empty list stay consistent.
      if (relation == Relation.NEUTRAL) {
        // neutral -> remove as this is same as non-existing
        this.relations.remove(entity);
      } else {
        // store relation in map
        this.relations.put(entity, relation);
      }
    }
  }

  public void delRelation(Entity entity) {
    this.relations.remove(entity);
  }

  // duration

  public int getDuration(Entity entity) {
    // NULL CHECK
    if (entity == null) {
      // -1 means no stored duration; putDuration(-1) removes the entry so this default holds.
      return -1;
    } else {
      // SEARCH MAP
      Integer duration = this.durations.get(entity);
      return (duration == null)? -1 : duration;
    }
  }
  
  public void putDuration(Entity entity, int duration) {
    if (entity != null) {
      // Durations of 0 are kept as entries, unlike -1.
      if (duration == -1) {
        // unlimited -> remove as this is same as non-existing
        this.durations.remove(entity);
      } else {
        // store duration in map
        this.durations.put(entity, duration);
      }
    }
  }

  public void delDuration(Entity entity) {
    this.durations.remove(entity);
  }
  
  // helper

  public void clear() {
    this.relations.clear();
    this.durations.clear();
  }
  
}
