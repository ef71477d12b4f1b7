package com.fentador.core.model.map;

import java.util.ArrayList;

/**
 * A list of zones.
 */
@SuppressWarnings("serial")
public class ZoneList extends ArrayList<Zone> {

}
