package com.elvovex.lib.data.event.control;

/**
 * Client side access to an event statistic.
 */
public interface EventControl {

}
