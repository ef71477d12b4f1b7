package com.elvovex.lib.play.meta.model;

/**
 * A realm of the meta game: where games of one kind are played.
 */
public class Realm {

}
