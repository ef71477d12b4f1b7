package com.elvovex.lib.data.count.model;

import java.util.ArrayList;

/**
 * Counts in list order; entries may be null.
 */
public class CountList extends ArrayList<Count> {

}
