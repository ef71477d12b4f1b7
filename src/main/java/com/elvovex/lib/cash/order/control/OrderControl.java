package com.elvovex.lib.cash.order.control;

/**
 * The client side control for orders.
 */
public interface OrderControl {

}
