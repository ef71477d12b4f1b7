package com.fentador.core.model.map;

import java.util.ArrayList;

/**
 * A list of lands.
 */
@SuppressWarnings("serial")
public class LandList extends ArrayList<Land> {

}
