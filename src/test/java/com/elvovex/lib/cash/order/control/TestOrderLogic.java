/*
 * Integration test of OrderLogic wired to SQL DAOs on an in-memory H2 database, with an
 * OrderEngine that records each license code handed to it when an order is created. setUp builds a
 * fresh buyer, products and exchange for every test. Their names are made unique with
 * System.nanoTime, because product names must be unique and the database lasts between tests.
 * Orders go through createOrder and updateOrder, and the test reads the holdings the logic grants
 * or takes back straight from the membership and ownership DAOs. The test uses the public half of
 * an RSA key pair to verify the license code's signature.
 */
package com.elvovex.lib.cash.order.control;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.db.proxool.ProxoolDatabaseHandler;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.ExchangeType;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.order.model.OrderEngine;
import com.elvovex.lib.cash.order.model.OrderStatus;
import com.elvovex.lib.cash.order.model.OrderStore;
import com.elvovex.lib.cash.order.model.TransactionList;
import com.elvovex.lib.cash.order.store.sql.ExchangeSqlDao;
import com.elvovex.lib.cash.order.store.sql.OrderSqlDao;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.store.sql.MembershipSqlDao;
import com.elvovex.lib.cash.product.store.sql.OwnershipSqlDao;
import com.elvovex.lib.cash.product.store.sql.ProductSqlDao;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.store.sql.AccountSqlDao;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OrderLogic over the SQL stores on H2: places orders, records the exchange, grants holdings when
 * paid and refuses invalid upgrades.
 */
public class TestOrderLogic {

	/**
	 * Handler name for this class's own H2 database.
	 */
	private static final String DB = "cashlogic";

	private OrderLogic logic;
	private MembershipSqlDao memberships;
	private OwnershipSqlDao ownerships;
	private OrderSqlDao orders;
	/**
	 * License codes in the order the engine's create received them; update adds none.
	 */
	private List<String> codes = new ArrayList<String>();
	private KeyPair key;
	private Account buyer;
	private Product maps;
	private Product member;
	private Exchange exchange;

	@BeforeClass
	public static void database() throws Exception {
		String url = "jdbc:h2:mem:~/cashlogicschema;DB_CLOSE_DELAY=-1";
		DatabaseManager.putHandler(DB, new ProxoolDatabaseHandler("cashlogic", "org.h2.Driver", url, url, "sa", ""));
	}

	@Before
	public void setUp() throws Exception {
		AccountSqlDao accounts = new AccountSqlDao(DB);
		accounts.setup();
		buyer = new Account();
		buyer.setUsername("buyer" + System.nanoTime());
		accounts.create(buyer);
		ProductSqlDao products = new ProductSqlDao(DB);
		products.setup();
		maps = new Product();
		maps.setName("maps" + System.nanoTime());
		products.create(maps);
		member = new Product();
		member.setName("member" + System.nanoTime());
		products.create(member);
		memberships = new MembershipSqlDao(DB);
		memberships.setup();
		ownerships = new OwnershipSqlDao(DB);
		ownerships.setup();
		orders = new OrderSqlDao(DB);
		orders.setup();
		ExchangeSqlDao exchanges = new ExchangeSqlDao(DB);
		exchanges.setup();

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit RSA pair: the private key goes into OrderLogic for signing, and testOrder
		// verifies with the public key.
		generator.initialize(1024);
		key = generator.generateKeyPair();
		OrderEngine engine = new OrderEngine() {
			@Override public void create(OrderStore store) {
				codes.add(store.getLicenseCode());
			}
			@Override public void update(OrderStore store) {
				// nothing to do
			}
		};
		logic = new OrderLogic(null, null, null, null, accounts, orders, exchanges, products, memberships, ownerships, engine, key.getPrivate());

		exchange = new Exchange();
		exchange.setName("paypal" + System.nanoTime());
		exchange.setExchangeType(ExchangeType.PAYPAL);
		exchange.setEnabled(true);
		// Stored through the logic so that every order built below can name this exchange.
		logic.createExchange(exchange);
	}

	/**
	 * Builds an unpaid or paid order for the test buyer, who is also the receiver. The quantity is
	 * fixed at 2, so every amount granted below is twice the count or duration. Each call gets a
	 * new identifier.
	 */
	private Order order(Product product, long count, long duration, OrderStatus status) {
		Order order = new Order();
		order.setBuyer(buyer);
		order.setReceiver(buyer);
		order.setFirstName("Ann");
		order.setLastName("Lee");
		order.setDateTime(new DateTime());
		order.setProduct(product);
		order.setCount(count);
		order.setDuration(duration);
		order.setQuantity(2);
		order.setStatus(status);
		order.setExchange(exchange);
		order.setIdentifier("TX" + System.nanoTime());
		order.setTransactions(new TransactionList());
		return order;
	}

	@Test
	public void testOrder() throws Exception {
		// The exchange can be found again by its name.
		Assert.assertEquals(exchange.getId(), logic.getExchange(exchange.getName()).getId());

		// placed unpaid: nothing granted
		Order order = order(maps, 3, 0, OrderStatus.COMPLETING);
		// COMPLETING is not paid, so no ownership row exists yet.
		logic.createOrder(order);
		Assert.assertNull(ownerships.get(buyer, maps));
		Order read = logic.getOrder(exchange, order.getIdentifier());
		Assert.assertEquals(buyer.getUsername(), read.getBuyer().getUsername());
		Assert.assertEquals(maps.getName(), read.getProduct().getName());

		// paid: quantity times count granted, refunded: taken back
		order.setStatus(OrderStatus.COMPLETED);
		// Paid: quantity 2 × count 3 = 6 granted.
		logic.updateOrder(order);
		Assert.assertEquals(6, ownerships.get(buyer, maps).getCount());
		order.setStatus(OrderStatus.REFUNDED);
		logic.updateOrder(order);
		// The refund takes all 6 back; the row remains, holding 0.
		Assert.assertEquals(0, ownerships.get(buyer, maps).getCount());

		// a paid membership runs quantity times duration from now
		long now = System.currentTimeMillis();
		Order membership = order(member, 0, 86400, OrderStatus.COMPLETED);
		logic.createOrder(membership);
		long expiration = memberships.get(buyer, member).getExpiration().getTimestamp();
		// Duration 86,400 s × quantity 2 = 172,800 s, or 172,800,000 ms past now, with up to a
		// minute allowed for the test's own run time.
		Assert.assertTrue(Math.abs(expiration - now - 2 * 86400000L) < 60000);

		// the license code is the order's fields signed with the key
		String code = codes.get(1);
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(key.getPublic());
		// The code is the Base64url of the signed fields, a dot, then the Base64url of the
		// SHA256withRSA signature.
		byte[] fields = Base64.getUrlDecoder().decode(code.substring(0, code.indexOf('.')));
		signature.update(fields);
		Assert.assertTrue(signature.verify(Base64.getUrlDecoder().decode(code.substring(code.indexOf('.') + 1))));
		// The fields are the product id, the order id, 0 for this order, and the first and last
		// names joined by a space, all separated by commas.
		Assert.assertEquals(member.getId() + "," + membership.getId() + ",0,Ann Lee", new String(fields, StandardCharsets.UTF_8));
	}

	@Test
	public void testUpgradeRefused() throws Exception {
		// Orders are counted before and after, since the other test leaves its orders in the
		// shared database.
		long size = orders.size();

		// no membership to upgrade: refused and the new membership rolled back
		Order upgrade = order(member, 0, 86400, OrderStatus.COMPLETED);
		upgrade.setUpgrade(maps);
		try {
			// The buyer holds no membership in maps, so this upgrade is refused.
			logic.createOrder(upgrade);
			Assert.fail("Upgrade without a membership.");
		} catch (OrderException e) {
			// The membership that the refused order would have created was rolled back.
			Assert.assertNull(memberships.get(buyer, member));
		}

		// an upgrade may not hold more than the old ownership
		logic.createOrder(order(maps, 1, 0, OrderStatus.COMPLETED));
		Order more = order(member, 5, 0, OrderStatus.COMPLETED);
		more.setUpgrade(maps);
		try {
			// Count 5 × quantity 2 = 10, more than the 2 maps held, so this upgrade is refused.
			logic.createOrder(more);
			Assert.fail("Upgrade to a larger count.");
		} catch (OrderException e) {
			Assert.assertNull(ownerships.get(buyer, member));
		}
		// Only the one successful maps order was stored; the two refused orders left no rows.
		Assert.assertEquals(size + 1, orders.size());
	}

}
