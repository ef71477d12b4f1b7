package com.elvovex.lib.comm.news.control;

/**
 * Client side access to news.
 */
public interface NewsControl {

}
