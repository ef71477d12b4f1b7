package com.elvovex.lib.play.meta.control;

/**
 * The meta game: what spans the realms of a universe.
 */
public interface MetaControl {

}
