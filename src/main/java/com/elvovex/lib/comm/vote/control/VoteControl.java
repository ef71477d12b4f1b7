package com.elvovex.lib.comm.vote.control;

/**
 * Client side access to votes.
 */
public interface VoteControl {

}
