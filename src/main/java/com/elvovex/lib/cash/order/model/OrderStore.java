package com.elvovex.lib.cash.order.model;

import com.elvovex.lib.cash.product.control.ProductAdapter;
import com.elvovex.lib.disp.record.control.RecordAdapter;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;

import java.io.IOException;

/**
 * The view of one order that the order engine gets.
 */
public interface OrderStore {

	/**
	 * Unlike the adapter getters below, these two getters declare no IOException.
	 */
	Order getOrder();

	/** The license code of the order or null if none. */
	String getLicenseCode();

	/**
	 * Each adapter getter may fail with an IOException, so an engine must handle or pass it on.
	 */
	UserAdapter getUserAdapter() throws IOException;

	UserNotifier getUserNotifier() throws IOException;

	ProductAdapter getProductAdapter() throws IOException;

	RecordAdapter getRecordAdapter() throws IOException;

}
