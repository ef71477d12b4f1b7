package com.fentador.core.model.world;

import java.util.ArrayList;

/**
 * A list of waters.
 */
@SuppressWarnings("serial")
public class WaterList extends ArrayList<Water> {

}
