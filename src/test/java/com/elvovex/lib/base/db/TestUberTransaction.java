/*
 * Checks the shared transaction against an in-memory H2 database through the account DAO: writes
 * under a begin, even those of a nested begin and commit, are gone after the outer rollback, and
 * writes under a commit stay.
 */
package com.elvovex.lib.base.db;

import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.store.sql.AccountSqlDao;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

/**
 * A transaction keeps the DAOs' writes until commit and drops them on rollback.
 */
public class TestUberTransaction {

	@Test
	public void testCommitAndRollback() throws Exception {
		String url = "jdbc:h2:mem:transaction;DB_CLOSE_DELAY=-1";
		// DB_CLOSE_DELAY=-1 keeps the in-memory database while no connection is open, so every
		// pooled connection sees the same tables.
		DatabaseManager.putHandler("transaction", new ProxoolDatabaseHandler("transaction", "org.h2.Driver", url, url, "sa", ""));
		AccountSqlDao dao = new AccountSqlDao("transaction");
		dao.setup();

		// a failure rolls back every write, also of a joined (inner) begin
		UberTransaction ut = TransactionManager.getUberTransaction();
		ut.begin();
		dao.create(new Account(0, "dropped1"));
		TransactionManager.getUberTransaction().begin();
		dao.create(new Account(0, "dropped2"));
		// The inner commit only ends the joined begin; the outer rollback below still drops
		// dropped2.
		TransactionManager.getUberTransaction().commit();
		try {
			ut.rollback(new IllegalStateException("failed"));
			Assert.fail("Rollback throws the failure.");
		} catch (IOException e) {
			Assert.assertTrue(e.getCause() instanceof IllegalStateException);
		}
		Assert.assertNull(dao.get("dropped1"));
		Assert.assertNull(dao.get("dropped2"));

		// commit keeps them
		ut = TransactionManager.getUberTransaction();
		ut.begin();
		dao.create(new Account(0, "kept"));
		ut.commit();
		Assert.assertNotNull(dao.get("kept"));
		DatabaseManager.close();
	}

}
