/*
 * Converts a transaction list to and from a JSON array, writing each transaction as an object with
 * time, title and description keys and reading the same shape back. The time is the DateTime
 * timestamp in milliseconds.
 */
package com.elvovex.lib.cash.order.transfer;

import com.elvovex.lib.base.json.JSONArray;
import com.elvovex.lib.base.json.JSONStringer;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.order.model.Transaction;
import com.elvovex.lib.cash.order.model.TransactionList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes and reads transaction lists as JSON arrays of {time, title, description} objects (time in
 * milliseconds). No list is written as an empty array.
 */
public final class TransactionListIO {

	private TransactionListIO() {
		// static only
	}

	public static void write(JSONStringer output, TransactionList list) throws JSONException {
		output.array();
		// Because the null check sits in the loop condition, a null list skips the loop and leaves
		// only the opened and closed array.
		for (int i = 0; (list != null) && (i < list.size()); i++) {
			Transaction transaction = list.get(i);
			output.object();
			// Each transaction needs a non-null date time, because its timestamp is read here
			// without a check.
			output.key("time").value(transaction.getDateTime().getTimestamp());
			output.key("title").value(transaction.getTitle());
			output.key("description").value(transaction.getDescription());
			output.endObject();
		}
		output.endArray();
	}

	public static TransactionList read(JSONArray input) throws JSONException {
		TransactionList list = new TransactionList();
		for (int i = 0; i < input.length(); i++) {
			JSONObject object = input.getJSONObject(i);
			// Every key must be present, since getLong and getString throw JSONException for a
			// missing key, so one bad entry fails the whole read and no partial list is returned.
			list.add(new Transaction(new DateTime(object.getLong("time")), object.getString("title"), object.getString("description")));
		}
		return list;
	}

}
