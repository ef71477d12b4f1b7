package com.elvovex.lib.base.db;

/**
 * Hands out the transaction of the calling thread.
 */
public final class TransactionManager {

	/** The begun transaction of each thread. */
	private static ThreadLocal<UberTransaction> active = new ThreadLocal<UberTransaction>();

	private TransactionManager() {
		// static only
	}

	/** Returns the thread's begun transaction, or a new one to begin. */
	public static UberTransaction getUberTransaction() {
		UberTransaction transaction = active.get();
		// A new transaction is not active until its begin() is called, so until then callers still
		// get their own auto-commit connections.
		return (transaction != null) ? transaction : new UberTransaction();
	}

	static UberTransaction getActive() {
		return active.get();
	}

	static void setActive(UberTransaction transaction) {
		if (transaction != null) {
			active.set(transaction);
		} else {
			// Null removes the entry rather than storing null, so the thread holds no transaction
			// object.
			active.remove();
		}
	}

}
