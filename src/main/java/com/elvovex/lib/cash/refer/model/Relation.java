package com.elvovex.lib.cash.refer.model;

/**
 * A referral relation (held in a RelationList).
 */
public class Relation {

}
