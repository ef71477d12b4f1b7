/*
 * Stand-in for stun4j's StunException (net.java.stun4j is served by no registry): a failed STUN
 * exchange.
 */
package net.java.stun4j;

public class StunException extends Exception {

	public StunException(String message, Throwable cause) {
		super(message, cause);
	}

}
