package com.elvovex.lib.data.honor.control;

/**
 * Client side access to an honor statistic.
 */
public interface HonorControl {

}
