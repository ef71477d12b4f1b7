package com.elvovex.lib.role.clan.model;

import java.util.ArrayList;

/**
 * Petitions in list order.
 */
public class PetitionList extends ArrayList<Petition> {

}
