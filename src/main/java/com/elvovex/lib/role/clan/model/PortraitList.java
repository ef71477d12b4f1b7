package com.elvovex.lib.role.clan.model;

import java.util.ArrayList;

/**
 * Portraits in list order; entries may be null.
 */
public class PortraitList extends ArrayList<Portrait> {

}
