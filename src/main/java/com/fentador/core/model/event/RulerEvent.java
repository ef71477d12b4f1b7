/*
 * Resolves the capture or death of a ruler. execute first decides which outcome applies with
 * isKilled. It then takes the ruler's money and cuts the military of each province it holds to
 * 70%. A killed ruler hands all provinces to the actor and loses its position, its death turn is
 * set and its relations are cleared; a captured ruler has its provinces sorted best first and
 * hands only the last reAssigned of them over. The int fields are indices into the world's entity
 * list, with actor -1 meaning no captor.
 */
package com.fentador.core.model.event;

import com.fentador.core.model.World;
import com.fentador.core.model.player.Entity;
import com.fentador.core.model.player.EntityList;
import com.fentador.core.model.world.Province;
import com.fentador.core.model.world.ProvinceList;

import java.util.Collections;
import java.util.Comparator;

public class RulerEvent extends Event {
	
	private int actor;
	private int entity;
	/**
	 * Number of the ruler's provinces that pass to the actor; when it equals the full province
	 * count the ruler is treated as killed.
	 */
	private int reAssigned;
	
	public int getEntity() {
		return entity;
	}

	public void setEntity(int entity) {
		this.entity = entity;
	}

	public int getActor() {
		return actor;
	}

	public void setActor(int actor) {
		this.actor = actor;
	}

	public int getReAssigned() {
		return reAssigned;
	}

	public void setReAssigned(int reAssigned) {
		this.reAssigned = reAssigned;
	}

	public Entity getEntity(final World world) {
		return world.getEntityList().get(entity);
	}
	
	public Entity getActor(final World world) {
		return actor == -1 ? null : world.getEntityList().get(actor);
	}
	
	/**
	 * Compares against the current province count, so the answer changes once ownership moves;
	 * execute therefore reads it before reassigning anything.
	 */
	public boolean isKilled(final World world) {
		return reAssigned == world.getProvinces(getEntity(world)).size();
	}
	
	public boolean isCaptured(final World world) {
		return !isKilled(world);
	}
	
	@Override
	public void execute(final World world) {
		final Entity entity = getEntity(world);
		final Entity actor = getActor(world);
		
		final boolean killed = isKilled(world);
		
		/* rob the ruler, money */
		if (actor != null) {
			if (entity.getMoney() > 0) {
				actor.setMoney(actor.getMoney() + entity.getMoney());
				entity.setMoney(0);
			}
		} else {
			if (entity.getMoney() > 0) {
				// With no captor the money is halved by integer division, e.g. 7 becomes 3.
				entity.setMoney(entity.getMoney()/2);
			}
		}
		
		/* take out a portion of army */
		final ProvinceList provinces = world.getProvinces(entity);
		for (int i = 0; i < provinces.size(); i++) {
			final Province province = provinces.get(i);
			
			// Multiplying before dividing keeps integer precision: 15 becomes 105/10 = 10, whereas
			// 7/10 alone would be 0.
			province.setMilitary(province.getMilitary() * 7/10);
		}
		
		if (killed) {
			/* give all provinces to the captor (or no owner) */
			for (int i = 0; i < provinces.size(); i++) {
				final Province province = provinces.get(i);
				// A null actor leaves the provinces without an owner.
				province.setOwner(actor);
			}
			
			/* remove position on death */
			entity.setRulerPosition(null);
			entity.setDeathTurn(world.getTurn());
			
			/* remove all relations */
			final EntityList entities = entity.getDiplomacy().getEntities();
			for (int i = 0; i < entities.size(); i++) {
				final Entity other = entities.get(i);
				
				entity.getDiplomacy().delRelation(other);
				entity.getDiplomacy().delDuration(other);
				other.getDiplomacy().delRelation(entity);
				other.getDiplomacy().delDuration(entity);
			}

		} else {
			/* order the provinces from best to worst */
			Collections.sort(provinces, new Comparator<Province>() {
		        @Override
				public int compare(final Province province0, final Province province1) {
		        	/* sort best army first, etc. */
		        	
		        	if (province0.getMilitary() != province1.getMilitary()) {
		        		return province0.getMilitary() > province1.getMilitary() ? -1 : 1;
		        	}
		        	
		        	if (province0.getEconomy() != province1.getEconomy()) {
		        		return province0.getEconomy() > province1.getEconomy() ? -1 : 1;
		        	}
		        	
		        	if (province0.getPopulation() != province1.getPopulation()) {
		        		return province0.getPopulation() > province1.getPopulation() ? -1 : 1;
		        	}
		        	
					// Full ties fall back to the world list order, so the sorted result does not
					// depend on the order provinces came in.
					return world.getProvinceList().indexOf(province0) < world.getProvinceList().indexOf(province1) ? -1 : 1;
		        }
		    });
			
			/* keep all but the last x provinces */
			entity.setRulerPosition(provinces.get(0));
			// E.g. 5 provinces with reAssigned 2 keeps indices 0 to 2 and gives indices 3 and 4,
			// the weakest, to the actor; the position above needs at least one province.
			int unchanged = provinces.size() - getReAssigned();
			for (int i = unchanged; i < provinces.size(); i++) {
				final Province province = provinces.get(i);
				province.setOwner(actor);
			}
		}
	}
}
