package com.elvovex.lib.cash.product.control;

/**
 * The client side control for products.
 */
public interface ProductControl {

}
