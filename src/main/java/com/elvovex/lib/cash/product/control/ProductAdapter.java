package com.elvovex.lib.cash.product.control;

/**
 * Access to products that the server program hands to the logic of other domains (chat, tourneys,
 * orders).
 */
public interface ProductAdapter {

}
