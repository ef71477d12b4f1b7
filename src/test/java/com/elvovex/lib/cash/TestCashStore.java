/*
 * Integration tests in which each DAO creates its table through setup, stores one or two model
 * objects on an in-memory H2 database and reads them back. The database is registered once under a
 * shared handler name. Articles, serials, holdings and orders refer to products and accounts by id
 * alone, without creating them first. The checks cover case-insensitive name lookups, unique
 * names, ids written back on insert, unset columns read back as null, and counts filtered by owner
 * or product.
 */
package com.elvovex.lib.cash;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.ExchangeType;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.order.model.OrderStatus;
import com.elvovex.lib.cash.order.model.Transaction;
import com.elvovex.lib.cash.order.model.TransactionList;
import com.elvovex.lib.cash.order.store.sql.ExchangeSqlDao;
import com.elvovex.lib.cash.order.store.sql.OrderSqlDao;
import com.elvovex.lib.cash.product.model.Article;
import com.elvovex.lib.cash.product.model.Membership;
import com.elvovex.lib.cash.product.model.Ownership;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.model.Serial;
import com.elvovex.lib.cash.product.model.SerialList;
import com.elvovex.lib.cash.product.store.sql.ArticleSqlDao;
import com.elvovex.lib.cash.product.store.sql.MembershipSqlDao;
import com.elvovex.lib.cash.product.store.sql.OwnershipSqlDao;
import com.elvovex.lib.cash.product.store.sql.ProductSqlDao;
import com.elvovex.lib.cash.product.store.sql.SerialSqlDao;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each product and order DAO stores and reads back on an in-memory H2 database.
 */
public class TestCashStore {

	/**
	 * Handler name given to every DAO; the DAOs reach their connection through DatabaseManager
	 * under this name.
	 */
	private static final String DB = "cashstore";

	/**
	 * Runs once before all tests, so every DAO in this class works on the same database.
	 */
	@BeforeClass
	public static void database() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so tables made by setup stay for as long as the JVM runs.
		String url = "jdbc:h2:mem:~/cashstoreschema;DB_CLOSE_DELAY=-1";
		DatabaseManager.putHandler(DB, new ProxoolDatabaseHandler("cashstore", "org.h2.Driver", url, url, "sa", ""));
	}

	@Test
	public void testProduct() throws Exception {
		ProductSqlDao dao = new ProductSqlDao(DB);
		dao.setup();
		Product product = new Product();
		product.setName("Membership");
		product.setDescription("All maps");
		dao.create(product);
		Assert.assertEquals("All maps", dao.get(product.getId()).getDescription());
		// Lookup by name ignores case: "MEMBERSHIP" finds the product stored as "Membership".
		Assert.assertEquals(product.getId(), dao.get("MEMBERSHIP").getId());
		Product twin = new Product();
		twin.setName("membership");
		// A second name that differs only in case must be rejected, with an
		// IllegalArgumentException wrapped in an IOException.
		try {
			dao.create(twin);
			Assert.fail("Names are unique regardless of case.");
		} catch (IOException e) {
			Assert.assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
		// The rejected twin was not stored, so the table still holds only the first product.
		Assert.assertEquals(1, dao.size());
	}

	@Test
	public void testArticle() throws Exception {
		ArticleSqlDao dao = new ArticleSqlDao(DB);
		dao.setup();
		Article article = new Article();
		article.setTitle("One year");
		article.setProduct(new Product(3));
		article.setUpgrade(new Product(2));
		article.setPrice(1999);
		article.setExpiration(new DateTime(1_000_000_000_000L));
		// The duration is in seconds: 365 × 86,400 = 31,536,000.
		article.setDuration(365L * 86400);
		dao.create(article);
		Article read = dao.get(article.getId());
		Assert.assertEquals(1999, read.getPrice());
		Assert.assertEquals(2, read.getUpgrade().getId());
		Assert.assertEquals(1_000_000_000_000L, read.getExpiration().getTimestamp());
		Assert.assertEquals(365L * 86400, read.getDuration());
		Assert.assertEquals(1, dao.list(new Product(3), 0, 10).size());
		// Counting by product goes by the article's product (3), not by its upgrade (2).
		Assert.assertEquals(0, dao.size(new Product(2)));
	}

	@Test
	public void testSerial() throws Exception {
		SerialSqlDao dao = new SerialSqlDao(DB);
		dao.setup();
		SerialList serials = new SerialList();
		for (String number : new String[] {"AAA-1", "AAA-2"}) {
			Serial serial = new Serial();
			serial.setNumber(number);
			serial.setProduct(new Product(2));
			serial.setCount(1);
			serial.setIssuer(new Account(7, null));
			serial.setIssuance(new DateTime());
			serials.add(serial);
		}
		// add stores the whole list and writes each generated id back into its Serial, which the
		// id comparison below relies on.
		dao.add(serials);
		Serial read = dao.get("AAA-2");
		Assert.assertEquals(serials.get(1).getId(), read.getId());
		Assert.assertEquals(7, read.getIssuer().getId());
		// No activator or activation was set, and both come back as null rather than as defaults.
		Assert.assertNull(read.getActivator());
		Assert.assertNull(read.getActivation());
		Assert.assertEquals(2, dao.size(new Product(2)));
	}

	@Test
	public void testMembershipAndOwnership() throws Exception {
		MembershipSqlDao memberships = new MembershipSqlDao(DB);
		memberships.setup();
		Membership membership = new Membership();
		membership.setOwner(new Account(5, null));
		membership.setProduct(new Product(1));
		membership.setExpiration(new DateTime(2_000_000_000_000L));
		memberships.create(membership);
		// A membership is found by owner and product. A pair with no row, such as product 2 below,
		// gives null.
		Assert.assertEquals(2_000_000_000_000L, memberships.get(new Account(5, null), new Product(1)).getExpiration().getTimestamp());
		Assert.assertNull(memberships.get(new Account(5, null), new Product(2)));

		OwnershipSqlDao ownerships = new OwnershipSqlDao(DB);
		ownerships.setup();
		Ownership ownership = new Ownership();
		ownership.setOwner(new Account(5, null));
		ownership.setProduct(new Product(2));
		ownership.setCount(4);
		ownerships.create(ownership);
		ownership.setCount(6);
		// update rewrites the count from 4 to 6 on the same row, so the owner still has exactly
		// one ownership.
		ownerships.update(ownership);
		Assert.assertEquals(6, ownerships.get(new Account(5, null), new Product(2)).getCount());
		Assert.assertEquals(1, ownerships.size(new Account(5, null)));
	}

	@Test
	public void testOrderAndExchange() throws Exception {
		ExchangeSqlDao exchanges = new ExchangeSqlDao(DB);
		exchanges.setup();
		Exchange exchange = new Exchange();
		exchange.setName("PayPal");
		exchange.setEnabled(true);
		exchange.setExchangeType(ExchangeType.PAYPAL);
		exchange.setExchangeAccount("seller@example.com");
		exchanges.create(exchange);
		// Exchange names are matched without regard to case, so "paypal" finds "PayPal".
		Assert.assertEquals(ExchangeType.PAYPAL, exchanges.get("paypal").getExchangeType());

		OrderSqlDao orders = new OrderSqlDao(DB);
		orders.setup();
		Order order = new Order();
		order.setBuyer(new Account(5, null));
		order.setReceiver(new Account(6, null));
		order.setFirstName("Ann");
		order.setDateTime(new DateTime());
		order.setProduct(new Product(1));
		order.setPrice(500);
		order.setQuantity(2);
		order.setStatus(OrderStatus.REFUNDED);
		order.setExchange(exchange);
		order.setIdentifier("TX1");
		order.setTransactions(new TransactionList());
		order.getTransactions().add(new Transaction(new DateTime(3000), "Note", "paid"));
		// create assigns the order id and stores the transaction list with the order.
		orders.create(order);

		Order read = orders.get(exchange, "TX1");
		Assert.assertEquals(order.getId(), read.getId());
		Assert.assertEquals(OrderStatus.REFUNDED, read.getStatus());
		// No referrer was set, so it reads back as null.
		Assert.assertNull(read.getReferrer());
		Assert.assertEquals(6, read.getReceiver().getId());
		// The total is price times quantity: 500 × 2 = 1000.
		Assert.assertEquals(1000, read.getTotal());
		Assert.assertEquals("paid", read.getTransactions().get(0).getDescription());
		// The transaction's time stamp of 3000 ms survives the round trip.
		Assert.assertEquals(3000, read.getTransactions().get(0).getDateTime().getTimestamp());
		// The buyer is 5 and the receiver is 6. Account 6 as the third filter matches one order,
		// and as the first filter matches none.
		Assert.assertEquals(1, orders.size(null, null, new Account(6, null)));
		Assert.assertEquals(0, orders.size(new Account(6, null), null, null));
	}

}
