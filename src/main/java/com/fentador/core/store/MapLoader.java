/*
 * Reads and writes a map as line-oriented UTF-8 text: a format number, header strings and counts,
 * the land and water graph, formation geometry, a block per scenario, zones, and then trailing
 * fields gated by the format number. load consumes lines in exactly the order save produces them,
 * so any change to one side must be mirrored in the other. Links between lands and waters are
 * written as list indices and rebuilt as object references on load, which is why every object is
 * created before any neighbor line is resolved. The land, water and border counts read near the
 * top decide how many lines several later sections consume, including each scenario's province
 * lines.
 */
package com.fentador.core.store;

import com.fentador.core.model.map.Border;
import com.fentador.core.model.map.Formation;
import com.fentador.core.model.map.Land;
import com.fentador.core.model.map.LandList;
import com.fentador.core.model.map.Location;
import com.fentador.core.model.map.LocationList;
import com.fentador.core.model.map.Map;
import com.fentador.core.model.map.Scenario;
import com.fentador.core.model.map.ScenarioList;
import com.fentador.core.model.map.Song;
import com.fentador.core.model.map.SongList;
import com.fentador.core.model.map.Structure;
import com.fentador.core.model.map.Zone;
import com.fentador.core.model.map.ZoneList;
import com.fentador.core.model.player.Relation;
import com.fentador.core.model.trigger.AnnounceTrigger;
import com.fentador.core.model.trigger.EconomyTrigger;
import com.fentador.core.model.trigger.PlagueTrigger;
import com.fentador.core.model.trigger.Trigger;
import com.fentador.core.model.trigger.TriggerList;
import com.fentador.core.model.world.Water;
import com.fentador.core.model.world.WaterList;
import com.elvovex.lib.base.type.BitGroup;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.Version;
import com.elvovex.lib.base.type.list.StringList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Holds only static methods; no instance state is shared between calls, so each load or save works
 * only on its own reader, writer and map.
 */
public final class MapLoader {
	
	
	/**
	 * Private so the class cannot be instantiated; callers use load and save directly.
	 */
	private MapLoader() {
		super();
	}
	
	
	/**
	 * Load a map (from data provided by the import stream).
	 */
	public static Map load(InputStream in) throws IOException {
		
		// create reader
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"), 512);
		
		// read version
		int version = Integer.parseInt(reader.readLine());
		
		// read basic info
		Map map = new Map();
		// Name, author and description each occupy exactly one line, so a value containing a line
		// break would shift every field read after it.
		map.setName(reader.readLine());
		map.setAuthor(reader.readLine());
		map.setDescription(reader.readLine());
		// These three counts size later sections: nlands controls the land names, the three land
		// link blocks, land locations, land areas and the province lines of every scenario;
		// nwaters controls water links and water locations; nborders controls border lines.
		int nlands = Integer.parseInt(reader.readLine());
		int nwaters = Integer.parseInt(reader.readLine());
		int nborders = Integer.parseInt(reader.readLine());
		
		// read map structure
		Structure structure = new Structure();
		// The structure is attached first and filled through setters afterwards, so the map holds
		// the same object the following steps populate.
		map.setStructure(structure);
		// read land names
		StringList landNames = new StringList();
		// One name per line, in land index order, so name i belongs to the land at index i.
		for (int i = 0; i < nlands; i++) {
			String landName = reader.readLine();
			landNames.add(landName);
		}
		structure.setLandNames(landNames);
		// read water
		WaterList waterList = new WaterList();
		// All Water objects exist before links are read, so a line may point forward, e.g. water 0
		// listing water 3 needs waterList.get(3) to already exist.
		for (int i = 0; i < nwaters; i++) {
			Water water = new Water();
			water.setNeighbors(new WaterList());
			waterList.add(water);
		}
		// read water neighbors
		for (int i = 0; i < nwaters; i++) {
			// Each line looks like "i,a,b,...": the first value is the writer's own index and is
			// skipped by starting n at 1; the line's position decides which water it describes.
			// For "2,0,5" the current water gains waters 0 and 5; a line holding only "2" gives no
			// neighbors.
			String line = reader.readLine();
			String[] indices = line.split(",");
			// get all neighbors' indices for this water
			for (int n = 1; n < indices.length; n++) {
				int neighbor = Integer.parseInt(indices[n]);
				// add to this water's neighbors (pointing)
				waterList.get(i).getNeighbors().add(waterList.get(neighbor));
			}
		}
		structure.setWaterList(waterList);
		// read land
		LandList landList = new LandList();
		// Lands are built in the same two-pass way as waters, with empty neighbor and water lists
		// ready for the link lines below.
		for (int i = 0; i < nlands; i++) {
			Land land = new Land();
			land.setNeighbors(new LandList());
			land.setWaters(new WaterList());
			landList.add(land);
		}
		// read land neighbors
		for (int i = 0; i < nlands; i++) {
			// Same "i,a,b,..." layout as water links, but the indices here point into landList and
			// must be below nlands.
			String line = reader.readLine();
			String[] indices = line.split(",");
			// get all neighbors' indices for this land
			for (int n = 1; n < indices.length; n++) {
				int neighbor = Integer.parseInt(indices[n]);
				// add to this land's neighbors (pointing)
				landList.get(i).getNeighbors().add(landList.get(neighbor));
			}
		}
		// read land waters
		for (int i = 0; i < nlands; i++) {
			// Land-to-water links: indices on these lines point into waterList, so waters must
			// have been loaded before this block runs.
			String line = reader.readLine();
			String[] indices = line.split(",");
			// get all water indices for this land
			for (int n = 1; n < indices.length; n++) {
				int neighbor = Integer.parseInt(indices[n]);
				// add to this land's waters (pointing)
				landList.get(i).getWaters().add(waterList.get(neighbor));
			}
		}
		structure.setLandList(landList);
		
		// read formation
		Formation formation = new Formation();
		map.setFormation(formation);
		// Boolean.parseBoolean yields true only for the text "true" in any case; anything else,
		// including an empty line, becomes false.
		formation.setConnectedHorizontal(Boolean.parseBoolean(reader.readLine()));
		formation.setConnectedVertical(Boolean.parseBoolean(reader.readLine()));
		// read the land locations
		List<Location> landLocations = new ArrayList<Location>();
		// Each land location line is "x,y"; only the first two values are used.
		for (int i = 0; i < nlands; i++) {
			String line = reader.readLine();
			String[] values = line.split(",");
			Location location = new Location(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
			landLocations.add(location);
		}
		formation.setLandLocations(landLocations);
		// read the land areas
		List<LocationList> landAreas = new ArrayList<LocationList>();
		// Area lines look like "c,n,x1,y1,...,xn,yn"; point k sits at values 2+2k and 3+2k. For
		// "1,3,0,0,4,0,4,4" the path is (0,0), (4,0), (4,4).
		for (int i = 0; i < nlands; i++) {
			String line = reader.readLine();
			String[] values = line.split(",");
			@SuppressWarnings("unused")
			int count = Integer.parseInt(values[0]);
			int n = Integer.parseInt(values[1]);
			LocationList path = new LocationList();
			for (int k = 0; k < n; k++) {
				path.add(new Location(Integer.parseInt(values[2 + k * 2]), Integer.parseInt(values[2 + k * 2 + 1])));
			}
			landAreas.add(path);
		}
		formation.setLandAreas(landAreas);
		// read the water locations
		List<Location> waterLocations = new ArrayList<Location>();
		// Water locations use the same "x,y" layout as land locations, one line per water in index
		// order.
		for (int i = 0; i < nwaters; i++) {
			String line = reader.readLine();
			String[] values = line.split(",");
			Location location = new Location(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
			waterLocations.add(location);
		}
		formation.setWaterLocations(waterLocations);
		// read the border info
		TreeMap<Long, Border> borderInfo = new TreeMap<Long, Border>(); 
		// Border lines look like "key,count,x1,y1,..."; the key is a long used as the TreeMap key,
		// so a repeated key replaces the earlier border and the map can end up with fewer entries
		// than nborders.
		for (int i = 0; i < nborders; i++) {
			String line = reader.readLine();
			String[] values = line.split(",");
			long borderIndex = Long.parseLong(values[0]);
			Border border = new Border();
			LocationList locationList = new LocationList();
			int count = Integer.parseInt(values[1]);
			for (int j = 0; j < count; j++) {
				Location location = new Location(Integer.parseInt(values[2 + j * 2]), Integer.parseInt(values[2 + j * 2 + 1]));
				locationList.add(location);
			}
			border.setLocations(locationList);
			borderInfo.put(borderIndex, border);
		}
		formation.setBorderInfo(borderInfo);
		
		// read the scenarios
		int scCnt = Integer.parseInt(reader.readLine());
		// Each scenario is one self-contained block; scCnt blocks follow one after another, each
		// ending with its song list.
		ScenarioList scenarioList = new ScenarioList();
		for (int s = 0; s < scCnt; s++) {
			Scenario scenario = new Scenario();
			scenario.setName(reader.readLine());
			scenario.setAuthor(reader.readLine());
			scenario.setDescription(reader.readLine());
			
			// A team count line, then that many team name lines.
			int teamCnt = Integer.parseInt(reader.readLine());
			List<String> teamNames = new ArrayList<String>();
			for (int i = 0; i < teamCnt; i++) {
				teamNames.add(reader.readLine());
			}
			scenario.setTeamNames(teamNames);
			
			// Each entity takes eleven lines: ten values stored into parallel lists sharing the
			// entity index, plus one extra line that is consumed below.
			int entityCnt = Integer.parseInt(reader.readLine());
			List<String> entityNames = new ArrayList<String>();
			List<Integer> entityTeams = new ArrayList<Integer>();
			List<Integer> entityColors = new ArrayList<Integer>();
			List<Long> entityMoneys = new ArrayList<Long>();
			List<Integer> entityMoves = new ArrayList<Integer>();
			List<Integer> entityRulerPositions = new ArrayList<Integer>();
			List<Integer> entityMorales = new ArrayList<Integer>();
			List<Integer> entityTaxRates = new ArrayList<Integer>();
			List<Integer> entitySpendingEconomies = new ArrayList<Integer>();
			List<Integer> entitySpendingMilitaries = new ArrayList<Integer>();
			for (int i = 0; i < entityCnt; i++) {
				entityNames.add(reader.readLine());
				entityTeams.add(Integer.parseInt(reader.readLine()));
				// The color is hex and is parsed as a long then narrowed, so text with the top bit
				// set fits: "ff000000" parses to 4278190080 and the cast gives -16777216, whereas
				// Integer.parseInt would reject it.
				entityColors.add((int)Long.parseLong(reader.readLine(), 16));
				entityMoneys.add(Long.parseLong(reader.readLine()));
				entityMoves.add(Integer.parseInt(reader.readLine()));
				entityRulerPositions.add(Integer.parseInt(reader.readLine()));
				entityMorales.add(Integer.parseInt(reader.readLine()));
				entityTaxRates.add(Integer.parseInt(reader.readLine()));
				entitySpendingEconomies.add(Integer.parseInt(reader.readLine()));
				entitySpendingMilitaries.add(Integer.parseInt(reader.readLine()));
				// This line is read and discarded to keep the reader aligned; save writes "0"
				// here.
				reader.readLine();
			}
			scenario.setEntityNames(entityNames);
			scenario.setEntityTeams(entityTeams);
			scenario.setEntityColors(entityColors);
			scenario.setEntityMoneys(entityMoneys);
			scenario.setEntityMoves(entityMoves);
			scenario.setEntityRulerPositions(entityRulerPositions);
			scenario.setEntityMorales(entityMorales);
			scenario.setEntityTaxRates(entityTaxRates);
			scenario.setEntitySpendingEconomies(entitySpendingEconomies);
			scenario.setEntitySpendingMilitaries(entitySpendingMilitaries);
			
			List<Integer> provinceOwners = new ArrayList<Integer>();
			List<Integer> provinceMilitaries = new ArrayList<Integer>();
			List<Boolean> provinceTowns = new ArrayList<Boolean>();
			List<Boolean> provinceTowers = new ArrayList<Boolean>();
			List<Boolean> provinceFortifieds = new ArrayList<Boolean>();
			List<Integer> provincePopulations = new ArrayList<Integer>();
			List<Integer> provinceEconomies = new ArrayList<Integer>();
			// One province line per land, counted by nlands rather than by a stored count, laid
			// out as "owner,military,town,tower,population,economy[,fortified]".
			for (int i = 0; i < nlands; i++) {
				String line = reader.readLine();
				String[] values = line.split(",");
				provinceOwners.add(Integer.parseInt(values[0]));
				provinceMilitaries.add(Integer.parseInt(values[1]));
				provinceTowns.add(Boolean.parseBoolean(values[2]));
				provinceTowers.add(Boolean.parseBoolean(values[3]));
				// The seventh value is optional; a six-value line makes the province not
				// fortified, while lines written by save always carry it.
				if (values.length >= 7) {
					provinceFortifieds.add(Boolean.parseBoolean(values[6]));
				} else {
					provinceFortifieds.add(false);
				}
				// Population and economy come from positions 4 and 5 regardless of whether
				// position 6 exists; each list is filled independently, so only the index order
				// matters.
				provincePopulations.add(Integer.parseInt(values[4]));
				provinceEconomies.add(Integer.parseInt(values[5]));
			}
			scenario.setProvinceOwners(provinceOwners);
			scenario.setProvinceMilitaries(provinceMilitaries);
			scenario.setProvinceTowns(provinceTowns);
			scenario.setProvinceTowers(provinceTowers);
			scenario.setProvinceFortifieds(provinceFortifieds);
			scenario.setProvincePopulations(provincePopulations);
			scenario.setProvinceEconomies(provinceEconomies);
			
			// Diplomacy lines are "source,target,relation,duration"; the relation is an ordinal
			// into Relation.values(), so reordering the Relation constants changes the meaning of
			// stored files, and an ordinal outside the enum throws ArrayIndexOutOfBoundsException.
			int diplomacyCnt = Integer.parseInt(reader.readLine());
			List<Integer> diplomacySourceEntities = new ArrayList<Integer>();
			List<Integer> diplomacyTargetEntities = new ArrayList<Integer>();
			List<Relation> diplomacyRelations = new ArrayList<Relation>();
			List<Integer> diplomacyDurations = new ArrayList<Integer>();
			for (int i = 0; i < diplomacyCnt; i++) {
				String line = reader.readLine();
				String[] values = line.split(",");
				diplomacySourceEntities.add(Integer.parseInt(values[0]));
				diplomacyTargetEntities.add(Integer.parseInt(values[1]));
				diplomacyRelations.add(Relation.values()[Integer.parseInt(values[2])]);
				diplomacyDurations.add(Integer.parseInt(values[3]));
			}
			scenario.setDiplomacySourceEntities(diplomacySourceEntities);
			scenario.setDiplomacyTargetEntities(diplomacyTargetEntities);
			scenario.setDiplomacyRelations(diplomacyRelations);
			scenario.setDiplomacyDurations(diplomacyDurations);
			
			// read the triggers
			int triggerCnt = Integer.parseInt(reader.readLine());
			TriggerList triggerList = new TriggerList();
			for (int i = 0; i < triggerCnt; i++) {
				Trigger trigger;
				// Each trigger is a type code line (0 announce, 1 plague, 2 economy), one payload
				// line for that type, then a shared "turn,random" line.
				int t = Integer.parseInt(reader.readLine());
				switch (t) {
					case 0: {
						AnnounceTrigger announce = new AnnounceTrigger();
						announce.setText(reader.readLine());
						trigger = announce;
						break;
					}
					case 1: {
						PlagueTrigger plague = new PlagueTrigger();
						// Float.parseFloat reads the same text that save produces with string
						// concatenation of the float.
						plague.setEffect(Float.parseFloat(reader.readLine()));
						trigger = plague;
						break;
					}
					case 2: {
						EconomyTrigger economy = new EconomyTrigger();
						economy.setAdjustment(Long.parseLong(reader.readLine()));
						trigger = economy;
						break;
					}
					default:
						// An unknown type code stops the whole load, since the number and meaning
						// of the following lines are unknown.
						throw new IOException("Event not implemented: " + t);
				}
				// The turn and random flag line follows every trigger's payload, whatever its
				// type.
				String line = reader.readLine();
				String[] values = line.split(",");
				trigger.setTurn(Integer.parseInt(values[0]));
				trigger.setRandom(Boolean.parseBoolean(values[1]));
				triggerList.add(trigger);
			}
			scenario.setTriggers(triggerList);
			
			// read the songs
			int songCnt = Integer.parseInt(reader.readLine());
			// One song name per line; no other song fields are stored.
			SongList songList = new SongList();
			for (int i = 0; i < songCnt; i++) {
				String line = reader.readLine();
				Song song = new Song();
				song.setName(line);
				songList.add(song);
			}
			scenario.setSongs(songList);
			
			scenarioList.add(scenario);
		}
		map.setScenarioList(scenarioList);
		
		// read zones
		int zcnt = Integer.parseInt(reader.readLine());
		// Each zone is a name line followed by a "count,land,land,..." line; land indices stay
		// integers and are not resolved to Land objects.
		ZoneList zoneList = new ZoneList();
		for (int i = 0; i < zcnt; i++) {
			Zone zone = new Zone();
			zone.setName(reader.readLine());
			// For "3,4,7,9" the zone lands are [4, 7, 9]; a line "0" gives an empty list.
			String[] values = reader.readLine().split(",");
			int count = Integer.parseInt(values[0]);
			List<Integer> lands = new ArrayList<Integer>();
			for (int j = 0; j < count; j++) {
				lands.add(Integer.parseInt(values[j + 1]));
			}
			zone.setLands(lands);
			zoneList.add(zone);
		}
		map.setZoneList(zoneList);
		
		// skip the unused line
		if (version >= 2) {
			// Format 2 and later carry one extra line here, which save writes as "0"; it is read
			// only to move past it.
			reader.readLine();
		}
		
		// read the map version
		if (version >= 3) {
			// Format 3 and later store the map's own version text; older files get
			// Version.getDefault().
			map.setVersion(new Version(reader.readLine()));
		} else {
			map.setVersion(Version.getDefault());
		}

		// read date/time and condition
		if (version >= 4) {
			// Format 4 stores a long timestamp and the condition bits as an int; older files get
			// the no-argument DateTime and BitGroup instead.
			map.setDateTime(new DateTime(Long.parseLong(reader.readLine())));
			map.setCondition(new BitGroup(Integer.parseInt(reader.readLine())));
		} else {
			map.setDateTime(new DateTime());
			map.setCondition(new BitGroup());
		}
		
		// Neither the reader nor the stream is closed here, so closing in stays with the caller.
		return map;
	}
	

	/**
	 * Save the map data to the export stream.
	 */
	public static void save(OutputStream out, Map map) throws IOException {
		
		// write version
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF8"));
		// Always writes format 4, so every saved file includes the extra line, the map version and
		// the date/condition lines that load reads for formats 2, 3 and 4.
		writer.write("4" + "\n");
		
		// write basic info
		writer.write(map.getName() + "\n");
		writer.write(map.getAuthor() + "\n");
		writer.write(map.getDescription() + "\n");
		// load reuses this land count for names, locations, areas and each scenario's provinces,
		// so all those lists must have exactly as many entries as the land list or load will read
		// the wrong lines.
		writer.write(map.getStructure().getLandList().size() + "\n");
		writer.write(map.getStructure().getWaterList().size() + "\n");
		// The border count comes from the border map's size, matching the number of lines the loop
		// further down writes.
		writer.write(map.getFormation().getBorderInfo().size() + "\n");
		
		// write map structure
		Structure structure = map.getStructure();
		// write land names
		StringList landNames = structure.getLandNames();
		// Names are written in index order; their count is not written separately, so landNames
		// must match the land count written above.
		for (int i = 0; i < landNames.size(); i++) {
			writer.write(landNames.get(i) + "\n");
		}
		// write water neighbors
		WaterList waterList = structure.getWaterList();
		for (int i = 0; i < waterList.size(); i++) {
			// The leading index is the value load skips, so its value is never read back.
			writer.write(String.valueOf(i));
			WaterList neighbors = waterList.get(i).getNeighbors();
			for (int n = 0; n < neighbors.size(); n++) {
				// indexOf turns each neighbor reference back into its position, reversing load's
				// waterList.get(neighbor).
				writer.write("," + waterList.indexOf(neighbors.get(n)));
			}
			writer.write("\n");
		}
		// write land neighbors
		LandList landList = structure.getLandList();
		for (int i = 0; i < landList.size(); i++) {
			// write index
			writer.write(String.valueOf(i));
			// write neighbor list
			LandList neighbors = landList.get(i).getNeighbors();
			for (int n = 0; n < neighbors.size(); n++) {
				// Neighbor lands are written as indices into landList, matching load's second link
				// block.
				writer.write("," + landList.indexOf(neighbors.get(n)));
			}
			// next line
			writer.write("\n");
		}
		// write land waters
		for (int i = 0; i < landList.size(); i++) {
			// write index
			writer.write(String.valueOf(i));
			// write water list
			WaterList neighbors = landList.get(i).getWaters();
			for (int n = 0; n < neighbors.size(); n++) {
				// Land waters are looked up in waterList, not landList, because load resolves this
				// block against the water list.
				writer.write("," + waterList.indexOf(neighbors.get(n)));
			}
			// next line
			writer.write("\n");
		}
		
		// write formation
		Formation formation = map.getFormation();
		// String.valueOf writes "true" or "false", which Boolean.parseBoolean reads back
		// unchanged.
		writer.write(String.valueOf(formation.isConnectedHorizontal()) + "\n");
		writer.write(String.valueOf(formation.isConnectedVertical()) + "\n");
		// write the land locations
		List<Location> landLocations = formation.getLandLocations();
		for (int i = 0; i < landLocations.size(); i++) {
			Location location = landLocations.get(i);
			// One "x,y" line per land location, in the order load assigns them to lands.
			writer.write(location.getX() + "," + location.getY() + "\n");
		}
		// write the land areas
		List<LocationList> landAreas = formation.getLandAreas();
		for (int i = 0; i < landAreas.size(); i++) {
			LocationList area = landAreas.get(i);
			// The first value is always 1, followed by the point count that load uses to know how
			// many coordinate pairs follow.
			writer.write(1 + "," + area.size());
			for (int j = 0; j < area.size(); j++) {
				Location location = area.get(j);
				writer.write("," + location.getX() + "," + location.getY());
			}
			writer.write("\n");
		}
		// write the water locations
		List<Location> waterLocations = formation.getWaterLocations();
		for (int i = 0; i < waterLocations.size(); i++) {
			Location location = waterLocations.get(i);
			writer.write(location.getX() + "," + location.getY() + "\n");
		}
		// write the border info
		java.util.Map<Long, Border> borderInfo = formation.getBorderInfo();
		// Entries are written in the map's iteration order; load puts them into a TreeMap, so the
		// reloaded order is sorted by key either way.
		for (java.util.Map.Entry<Long, Border> entry : borderInfo.entrySet()) {
			long borderIndex = entry.getKey();
			Border border = entry.getValue();
			LocationList locationList = border.getLocations();
			// The key and point count lead the line, e.g. key 12 with two points becomes
			// "12,2,x1,y1,x2,y2".
			writer.write(borderIndex + "," + locationList.size());
			for (int j = 0; j < locationList.size(); j++) {
				Location location = locationList.get(j);
				writer.write("," + location.getX() + "," + location.getY());
			}
			writer.write("\n");
		}
		
		// write the scenarios
		int scCnt = map.getScenarioList().size();
		// The scenario count line precedes the scenario blocks.
		writer.write(scCnt + "\n");
		ScenarioList scenarioList = map.getScenarioList();
		for (int s = 0; s < scCnt; s++) {
			Scenario scenario = scenarioList.get(s);
			writer.write(scenario.getName() + "\n");
			writer.write(scenario.getAuthor() + "\n");
			writer.write(scenario.getDescription() + "\n");
			
			List<String> teamNames = scenario.getTeamNames();
			// The team count precedes the names so load knows how many lines to read.
			writer.write(teamNames.size() + "\n");
			for (int i = 0; i < teamNames.size(); i++) {
				writer.write(teamNames.get(i) + "\n");
			}
			
			List<String> entityNames = scenario.getEntityNames();
			List<Integer> entityTeams = scenario.getEntityTeams();
			List<Integer> entityColors = scenario.getEntityColors();
			List<Long> entityMoneys = scenario.getEntityMoneys();
			List<Integer> entityMoves = scenario.getEntityMoves();
			List<Integer> entityRulerPositions = scenario.getEntityRulerPositions();
			List<Integer> entityMorales = scenario.getEntityMorales();
			List<Integer> entityTaxRates = scenario.getEntityTaxRates();
			List<Integer> entitySpendingEconomies = scenario.getEntitySpendingEconomies();
			List<Integer> entitySpendingMilitaries = scenario.getEntitySpendingMilitaries();
			// The entity count comes from entityNames; the other nine lists are read at the same
			// index, so each must be at least as long.
			writer.write(entityNames.size() + "\n");
			for (int i = 0; i < entityNames.size(); i++) {
				writer.write(entityNames.get(i) + "\n");
				writer.write(entityTeams.get(i) + "\n");
				// Integer.toHexString writes the unsigned form, e.g. -16777216 becomes "ff000000",
				// which load reads back through Long.parseLong and a cast.
				writer.write(Integer.toHexString(entityColors.get(i)) + "\n");
				writer.write(entityMoneys.get(i) + "\n");
				writer.write(entityMoves.get(i) + "\n");
				writer.write(entityRulerPositions.get(i) + "\n");
				writer.write(entityMorales.get(i) + "\n");
				writer.write(entityTaxRates.get(i) + "\n");
				writer.write(entitySpendingEconomies.get(i) + "\n");
				writer.write(entitySpendingMilitaries.get(i) + "\n");
				// dummy
				writer.write("0" + "\n");
			}
			
			List<Integer> provinceOwners = scenario.getProvinceOwners();
			List<Integer> provinceMilitaries = scenario.getProvinceMilitaries();
			List<Boolean> provinceTowns = scenario.getProvinceTowns();
			List<Boolean> provinceTowers = scenario.getProvinceTowers();
			List<Boolean> provinceFortifieds = scenario.getProvinceFortifieds();
			List<Integer> provincePopulations = scenario.getProvincePopulations();
			List<Integer> provinceEconomies = scenario.getProvinceEconomies();
			// One line per province owner with no count line, because load reads nlands lines;
			// fortified goes last as the seventh value, the position load treats as optional.
			for (int i = 0; i < provinceOwners.size(); i++) {
				writer.write(provinceOwners.get(i) + "," +
						provinceMilitaries.get(i) + "," +
						provinceTowns.get(i) + "," +
						provinceTowers.get(i) + "," +
						provincePopulations.get(i) + "," +
						provinceEconomies.get(i) + "," +
						provinceFortifieds.get(i) + "\n");
			}
			
			List<Integer> diplomacySourceEntities = scenario.getDiplomacySourceEntities();
			List<Integer> diplomacyTargetEntities = scenario.getDiplomacyTargetEntities();
			List<Relation> diplomacyRelations = scenario.getDiplomacyRelations();
			List<Integer> diplomacyDurations = scenario.getDiplomacyDurations();
			// Diplomacy records are written as a count followed by one line each, with the
			// relation as its enum ordinal.
			writer.write(diplomacySourceEntities.size() + "\n");
			for (int i = 0; i < diplomacySourceEntities.size(); i++) {
				writer.write(diplomacySourceEntities.get(i) + "," +
						diplomacyTargetEntities.get(i) + "," +
						diplomacyRelations.get(i).ordinal() + "," +
						diplomacyDurations.get(i) + "\n");
			}
			
			// write the triggers
			TriggerList triggerList = scenario.getTriggers();
			// The type codes written below must match the cases in load's switch.
			writer.write(triggerList.size() + "\n");
			for (int i = 0; i < triggerList.size(); i++) {
				Trigger trigger = triggerList.get(i);
				if (trigger instanceof AnnounceTrigger) {
					AnnounceTrigger announce = (AnnounceTrigger)trigger;
					writer.write("0" + "\n");
					writer.write(announce.getText() + "\n");
				} else if (trigger instanceof PlagueTrigger) {
					PlagueTrigger plague = (PlagueTrigger)trigger;
					writer.write("1" + "\n");
					// The float is written with its default text form, which Float.parseFloat
					// accepts on load.
					writer.write(plague.getEffect() + "\n");
				} else if (trigger instanceof EconomyTrigger) {
					EconomyTrigger economy = (EconomyTrigger)trigger;
					writer.write("2" + "\n");
					writer.write(economy.getAdjustment() + "\n");
				}
				// Every trigger ends with its turn and random flag, matching the line load reads
				// after each payload.
				writer.write(trigger.getTurn() + "," + trigger.isRandom() + "\n");
			}
			
			// write the songs
			SongList songList = scenario.getSongs();
			// Song count, then one name per line.
			writer.write(songList.size() + "\n");
			for (int i = 0; i < songList.size(); i++) {
				writer.write(songList.get(i).getName() + "\n");
			}
		}
		
		// write the zone data
		writer.write(map.getZoneList().size() + "\n");
		// Zones follow all scenarios, after their count line.
		ZoneList zoneList = map.getZoneList();
		for (int i = 0; i < zoneList.size(); i++) {
			Zone zone = zoneList.get(i);
			writer.write(zone.getName() + "\n");
			List<Integer> lands = zone.getLands();
			// The land count leads, e.g. lands [4, 7, 9] become "3,4,7,9".
			writer.write(String.valueOf(lands.size()));
			for (int j = 0; j < lands.size(); j++) {
				writer.write("," + lands.get(j));
			}
			writer.write("\n");
		}
		
		// dummy
		writer.write("0" + "\n");
		
		// write the map version
		writer.write(map.getVersion().toString() + "\n");
		
		// write date/time and condition
		writer.write(map.getDateTime().getTimestamp() + "\n");
		// The condition bits are written as a decimal int, which load parses back with
		// Integer.parseInt.
		writer.write(map.getCondition().getBits() + "\n");
		
		// Flushing pushes the buffered text into out; the writer is not closed, which leaves out
		// open for the caller.
		writer.flush();
	}
	

}
