package com.elvovex.lib.role.clan.model;

import java.util.ArrayList;

/**
 * Clans in list order; entries may be null.
 */
public class ClanList extends ArrayList<Clan> {

}
