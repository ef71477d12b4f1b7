package com.elvovex.lib.data.value.control;

/**
 * Client side access to a value statistic.
 */
public interface ValueControl {

}
