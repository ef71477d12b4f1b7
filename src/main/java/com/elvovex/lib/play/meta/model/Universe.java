package com.elvovex.lib.play.meta.model;

/**
 * A universe of the meta game: the realms served together.
 */
public class Universe {

}
