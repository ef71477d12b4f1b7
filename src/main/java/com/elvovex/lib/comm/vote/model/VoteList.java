package com.elvovex.lib.comm.vote.model;

import java.util.ArrayList;

/**
 * Votes in list order; entries may be null.
 */
public class VoteList extends ArrayList<Vote> {

}
