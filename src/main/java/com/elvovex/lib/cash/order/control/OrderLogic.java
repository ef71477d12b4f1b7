/*
 * Manages orders and exchanges inside transactions, and applies executed orders to the receiver's
 * holdings: an order with a duration extends a membership expiration, and an order with a count
 * raises an ownership count. createOrder and updateOrder each run in one transaction from
 * TransactionManager. An executed order with a receiver is applied through orderDo before its row
 * is written, and updateOrder first reverses the stored version with orderUndo when a relevant
 * field changed. After the order is persisted, the order engine gets an OrderStoreImpl that
 * exposes the order, its license code and the shared adapters. Read methods reload each referenced
 * account, product and exchange by id.
 */
package com.elvovex.lib.cash.order.control;

import com.elvovex.lib.base.db.TransactionManager;
import com.elvovex.lib.base.db.UberTransaction;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.ExchangeList;
import com.elvovex.lib.cash.order.model.License;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.order.model.OrderEngine;
import com.elvovex.lib.cash.order.model.OrderList;
import com.elvovex.lib.cash.order.model.OrderStatus;
import com.elvovex.lib.cash.order.model.OrderStore;
import com.elvovex.lib.cash.order.model.Purchase;
import com.elvovex.lib.cash.order.model.PurchaseList;
import com.elvovex.lib.cash.order.model.PurchaseStatus;
import com.elvovex.lib.cash.order.store.ExchangeDao;
import com.elvovex.lib.cash.order.store.OrderDao;
import com.elvovex.lib.cash.product.control.ProductAdapter;
import com.elvovex.lib.cash.product.model.Membership;
import com.elvovex.lib.cash.product.model.Ownership;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.store.MembershipDao;
import com.elvovex.lib.cash.product.store.OwnershipDao;
import com.elvovex.lib.cash.product.store.ProductDao;
import com.elvovex.lib.disp.record.control.RecordAdapter;
import com.elvovex.lib.role.user.control.UserAdapter;
import com.elvovex.lib.role.user.control.UserNotifier;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.store.AccountDao;

import java.io.IOException;
import java.security.PrivateKey;

/**
 * Order control logic. Logic ensures orders are executed,
 * creating/updating memberships & expirations and increase of holdings.
 */
public class OrderLogic {

	private UserAdapter adapter;
	private ProductAdapter productAdapter;
	private RecordAdapter recordAdapter;
	private UserNotifier notifier;
	private AccountDao accountDao;
	private OrderDao orderDao;
	private ExchangeDao exchangeDao;
	private ProductDao productDao;
	private MembershipDao membershipDao;
	private OwnershipDao ownershipDao;
	private OrderEngine engine;

	/**
	 * Private key passed to LicenseManager.create by both getLicenseCode overloads.
	 */
	private PrivateKey licenseEncoder;

	public OrderLogic(UserAdapter adapter, UserNotifier notifier, ProductAdapter productAdapter, RecordAdapter recordAdapter,
			AccountDao accountDao, OrderDao orderDao, ExchangeDao exchangeDao, ProductDao productDao, MembershipDao membershipDao,
			OwnershipDao ownershipDao, OrderEngine engine, PrivateKey licenseEncoder) {

		this.adapter = adapter;
		this.productAdapter = productAdapter;
		this.recordAdapter = recordAdapter;
		this.notifier = notifier;

		this.accountDao = accountDao;
		this.orderDao = orderDao;
		this.exchangeDao = exchangeDao;
		this.productDao = productDao;
		this.membershipDao = membershipDao;
		this.ownershipDao = ownershipDao;
		this.engine = engine;
		this.licenseEncoder = licenseEncoder;
	}

	
	/**
	 * A new wrapper is built on each call, so the engine sees the order object as it is at call
	 * time.
	 */
	private OrderStore getStore(Order order) {
		return new OrderStoreImpl(this, order);
	}
	
	public void createOrder(Order order) throws OrderException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		try {
		    ut.begin();
	
			// The order is applied before orderDao.create, inside the same transaction. If an
			// upgrade check throws OrderException, the rollback also discards any membership or
			// ownership rows orderDo already created, and the order row is never written.
			if ((order.getReceiver() != null) && order.getStatus().isExecuted()) {
				orderDo(order);
			}
	
		    orderDao.create(order);
			// The engine is told about every created order, executed or not, through a store
			// wrapping this order.
			engine.create(getStore(order));
	
		    ut.commit();
		} catch (OrderException e) {
			ut.rollback();
			throw (OrderException)e;
		} catch (Exception e) {
			ut.rollback(e);
		}
	}
	
	public void updateOrder(Order order) throws OrderException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		try {
		    ut.begin();
	
	    	Order nextOrder = order;
	    	// Loads the stored version through order(), so the comparisons below use persisted
	    	// values with freshly loaded references, not the caller's object.
	    	Order prevOrder = order(order.getId());
	    	
			OrderStatus prevStatus = prevOrder.getStatus();
			OrderStatus nextStatus = nextOrder.getStatus();
	    	boolean change = false;
	    	
			//no change if no receiver (means just don't execute)
	    	if ((prevOrder.getReceiver() != null) && (nextOrder.getReceiver() != null) 
					&& !prevOrder.getReceiver().equals(nextOrder.getReceiver())) {
	    		change = true;
	    	} else if (!prevOrder.getProduct().equals(nextOrder.getProduct())) {
	    		change = true;
	    	} else if (prevOrder.getQuantity() != nextOrder.getQuantity()) {
	    		change = true;
	    	} else if (prevOrder.getDuration() != nextOrder.getDuration()) {
	    		change = true;
	    	} else if (prevOrder.getCount() != nextOrder.getCount()) {
	    		change = true;
	    	}
			// Checked outside the chain because a status flip between executed and not executed
			// must trigger undo or redo, even when every other field is equal.
			if (prevStatus.isExecuted() != nextStatus.isExecuted()) {
				change = true;
			}
	
	    	// The previous order is undone before the next one is applied. Both may touch the same
	    	// membership or ownership row, so reversing this order would stack the new amounts on
	    	// top of the old ones. The previous order is undone only when it also has a receiver.
	    	if ((order.getReceiver() != null) && change) {
				if (prevStatus.isExecuted() && (prevOrder.getReceiver() != null)) {
					orderUndo(prevOrder);
				}
				// Only an executed next order is reapplied, so setting an executed order to
				// non-executed just undoes it.
				if (nextStatus.isExecuted()) {
					orderDo(nextOrder);
				}
			}
	
			// The row is always written, but the engine is notified only when a change was
			// detected.
			orderDao.update(order);
			if (change) {
				engine.update(getStore(order));
			}
		
		    ut.commit();
		} catch (OrderException e) {
			ut.rollback();
			throw (OrderException)e;
		} catch (Exception e) {
			ut.rollback(e);
		}
	}

	/** Executes an order (incl. `upgrade` handling). */
	private void orderDo(Order order) throws OrderException, IOException {
		// The upgrade checks run after the new values are computed but before they are saved, so a
		// throw leaves the transaction to be rolled back by the caller.
		Account account = order.getReceiver();
		Product product = order.getProduct();
		int quantity = order.getQuantity();
		
		// Duration and count are handled independently, so one order can both extend a membership
		// and raise an ownership.
		if (order.getDuration() > 0) {
			Membership membership = membershipDao.get(account, product);

			// A new membership is created with the current time as its expiration, so the logic
			// below treats it like an expired one.
			if (membership == null) { //first time
				membership = new Membership();
				membership.setOwner(account);
				membership.setProduct(product);
				membership.setExpiration(new DateTime());
				membershipDao.create(membership);
			}
			DateTime now = new DateTime();
			DateTime expiration = membership.getExpiration();
					
			// An expired membership restarts from now instead of its old expiration, so lapsed
			// time is not credited. For example, quantity 2 and duration 86400 on a membership
			// expired last week gives now plus 172800 seconds.
			if (now.after(expiration)) { //reset membership
				//reset to current time
				expiration = now;
			}
			// The added seconds are quantity times duration. The expiration object returned by the
			// membership is modified in place.
			expiration.addSeconds((int)(quantity*order.getDuration()));
			membership.setExpiration(expiration);

			// Upgrading needs an existing, unexpired membership of the upgrade product whose
			// expiration is not later than the new one. An equal expiration passes.
			if (order.getUpgrade() != null) {
				Membership old = membershipDao.get(account, order.getUpgrade());
				if (old == null) {
					throw new OrderException("Upgrade error: no existing membership that can be upgraded.");
				} else if (old.getExpiration().before(now)) {
					throw new OrderException("Upgrade error: old membership is expired (cannot upgrade expired membership).");
				} else if (old.getExpiration().after(membership.getExpiration())) {
					throw new OrderException("Upgrade error: old membership expires after new membership (unfair to buyer).");
				}
			}
			membershipDao.update(membership);
		}
		
		if (order.getCount() > 0) {
			// Missing ownerships start at zero, so the first order sets the count to exactly
			// quantity times count.
			Ownership ownership = ownershipDao.get(account, product);
			if (ownership == null) {
				ownership = new Ownership();
				ownership.setOwner(account);
				ownership.setProduct(product);
				ownership.setCount(0);
				ownershipDao.create(ownership);
			}
			long count = ownership.getCount();

			// For example, quantity 3 of a product with count 5 adds 15 to the existing count.
			count += quantity*order.getCount();
			ownership.setCount(count);

			// For an upgrade, the new total must not exceed the count held for the upgrade
			// product. With an old count of 10, a new total of 10 passes and 11 throws.
			if (order.getUpgrade() != null) {
				Ownership old = ownershipDao.get(account, order.getUpgrade());
				if (old == null) {
					throw new OrderException("Upgrade error: no existing ownership that can be upgraded.");
				} else if (ownership.getCount() > old.getCount()) {
					throw new OrderException("Upgrade error: old ownership count is smaller than new ownership count (only same or lesser count)");
				}
			}
			ownershipDao.update(ownership);
		}
	}
	
	/** Undo an order (same logic, inverse). */
	private void orderUndo(Order order) throws OrderException, IOException {
		Account account = order.getReceiver();
		Product product = order.getProduct();
		int quantity = order.getQuantity();
		
		if (order.getDuration() > 0) {
			Membership membership = membershipDao.get(account, product);
			DateTime expiration = membership.getExpiration();
			// Subtracts the same quantity times duration that orderDo added. There is no clamp
			// here, and the expired-reset in orderDo is not reversed, so an undo after a reset can
			// land before the current time.
			expiration.addSeconds((int)(-quantity*order.getDuration()));
			membership.setExpiration(expiration);
			membershipDao.update(membership);
		}

		if (order.getCount() > 0) {
			Ownership ownership = ownershipDao.get(account, product);
			long count = ownership.getCount();
			count -= quantity*order.getCount();
			// The count is floored at zero, so undoing more than is held leaves an empty ownership
			// rather than a negative count.
			if (count < 0) count = 0;
			ownership.setCount(count);

			ownershipDao.update(ownership);
		}
	}
	
	/**
	 * Only the order row is deleted, and OrderException is not singled out: every exception goes
	 * to rollback(e).
	 */
	public void removeOrder(Order order) throws OrderException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		try {
		    ut.begin();
		    
		    orderDao.remove(order);
		    
		    ut.commit();
		} catch (Exception e) {
			ut.rollback(e);
		}
	}
	
	/**
	 * Replaces the stubs the DAO returns for buyer, receiver, referrer, product, upgrade and
	 * exchange with full objects looked up by id. Product and exchange are dereferenced without a
	 * null check, so stored orders are expected to carry both. Returns null when no order has that
	 * id.
	 */
	private final Order order(long id) throws IOException {
		Order order = orderDao.get(id);
		if (order != null) {
			order.setBuyer((order.getBuyer() != null) ? accountDao.get(order.getBuyer().getId()) : null);
			order.setReceiver((order.getReceiver() != null) ? accountDao.get(order.getReceiver().getId()) : null);
			order.setReferrer((order.getReferrer() != null) ? accountDao.get(order.getReferrer().getId()) : null);
			order.setProduct(productDao.get(order.getProduct().getId()));
			order.setUpgrade((order.getUpgrade() != null) ? productDao.get(order.getUpgrade().getId()) : null);
			order.setExchange(exchangeDao.get(order.getExchange().getId()));
		}
		return order;
	}
	
	public Order getOrder(long id) throws IOException {
		return order(id);
	}

	/**
	 * Looks an order up by its identifier within one exchange, then resolves references the same
	 * way as order(long).
	 */
	public Order getOrder(Exchange exchange, String identifier) throws IOException {
		Order order = orderDao.get(exchange, identifier);
		if (order != null) {
			order.setBuyer((order.getBuyer() != null) ? accountDao.get(order.getBuyer().getId()) : null);
			order.setReceiver((order.getReceiver() != null) ? accountDao.get(order.getReceiver().getId()) : null);
			order.setReferrer((order.getReferrer() != null) ? accountDao.get(order.getReferrer().getId()) : null);
			order.setProduct(productDao.get(order.getProduct().getId()));
			order.setUpgrade((order.getUpgrade() != null) ? productDao.get(order.getUpgrade().getId()) : null);
			order.setExchange(exchangeDao.get(order.getExchange().getId()));
		}
		return order;
	}

	/** Get license code as a string. */
	public String getLicenseCode(Order order) {
		String s = null;

		long id = order.getId();

		try {
			if (id > 0) {
				License license = new License();
				license.setProduct(order.getProduct().getId());
				license.setOrder(order.getId());
				license.setIssuer(0);
				license.setName(order.getFirstName() + " " + order.getLastName() + ((order.getCity() != null) ? " (" + order.getCity() + ")" : ""));
				s = LicenseManager.create(license, licenseEncoder);
			}
		} catch (Exception e) {
			//no valid code
		}

		return s;
	}

	/** Get license code as a string. */
	public String getLicenseCode(Product product, Account issuer, String name) {
		String s = null;

		try {
			License license = new License();
			license.setProduct(product.getId());
			license.setOrder(0);
			license.setIssuer(issuer.getId());
			license.setName(name);
			s = LicenseManager.create(license, licenseEncoder);
		} catch (Exception e) {
			//no valid code
		}

		return s;
	}
	
	/**
	 * Paged list filtered by the given accounts. Null filters are passed through to the DAO. Each
	 * entry's references are resolved like order(long), which costs several DAO lookups per order.
	 */
	public OrderList getOrderList(Account buyer, Account referrer, Account receiver, long start, long limit) throws IOException {
		OrderList orders = orderDao.list(buyer, referrer, receiver, start, limit);
		for (int i=0; i<orders.size(); i++) {
			Order order = orders.get(i);
			order.setBuyer((order.getBuyer() != null) ? accountDao.get(order.getBuyer().getId()) : null);
			order.setReceiver((order.getReceiver() != null) ? accountDao.get(order.getReceiver().getId()) : null);
			order.setReferrer((order.getReferrer() != null) ? accountDao.get(order.getReferrer().getId()) : null);
			order.setProduct(productDao.get(order.getProduct().getId()));
			order.setUpgrade((order.getUpgrade() == null) ? null : productDao.get(order.getUpgrade().getId()));
			order.setExchange(exchangeDao.get(order.getExchange().getId()));
		}
		return orders;
	}

	/**
	 * Uses the same filters as the list above, so it can serve as the total for paging.
	 */
	public long getOrderSize(Account buyer, Account referrer, Account receiver) throws IOException {
		return orderDao.size(buyer, referrer, receiver);
	}
	
	/**
	 * Unfiltered page of orders with references resolved per order.
	 */
	public OrderList getOrderList(long start, long limit) throws IOException {
		OrderList orders = orderDao.list(start, limit);
		for (int i=0; i<orders.size(); i++) {
			Order order = orders.get(i);
			order.setBuyer((order.getBuyer() != null) ? accountDao.get(order.getBuyer().getId()) : null);
			order.setReceiver((order.getReceiver() != null) ? accountDao.get(order.getReceiver().getId()) : null);
			order.setReferrer((order.getReferrer() != null) ? accountDao.get(order.getReferrer().getId()) : null);
			order.setProduct(productDao.get(order.getProduct().getId()));
			order.setUpgrade((order.getUpgrade() == null) ? null : productDao.get(order.getUpgrade().getId()));
			order.setExchange(exchangeDao.get(order.getExchange().getId()));
		}
		return orders;
	}

	public long getOrderSize() throws IOException {
		return orderDao.size();
	}

	/**
	 * Page of orders within the given time range, resolved the same way.
	 */
	public OrderList getOrderList(DateTime begin, DateTime end, long start, long limit) throws IOException {
		OrderList orders = orderDao.list(begin, end, start, limit);
		for (int i=0; i<orders.size(); i++) {
			Order order = orders.get(i);
			order.setBuyer((order.getBuyer() != null) ? accountDao.get(order.getBuyer().getId()) : null);
			order.setReceiver((order.getReceiver() != null) ? accountDao.get(order.getReceiver().getId()) : null);
			order.setReferrer((order.getReferrer() != null) ? accountDao.get(order.getReferrer().getId()) : null);
			order.setProduct(productDao.get(order.getProduct().getId()));
			order.setUpgrade((order.getUpgrade() == null) ? null : productDao.get(order.getUpgrade().getId()));
			order.setExchange(exchangeDao.get(order.getExchange().getId()));
		}
		return orders;
	}

	public long getOrderSize(DateTime begin, DateTime end) throws IOException {
		return orderDao.size(begin, end);
	}

	public PurchaseList getPurchaseList(Account referrer, long start, long limit) throws IOException {
		/*
		 * Orders of the referrer are listed and converted to purchases instead of
		 * having an additional purchase representation in the DB.
		 */
		OrderList orders = orderDao.list(null, referrer, null, start, limit);
		// The referrer argument is set on each purchase directly rather than reloaded. Only the
		// buyer, receiver and products are fetched.
		PurchaseList purchases = new PurchaseList();
		for (int i=0; i<orders.size(); i++) {
			Order order = orders.get(i);
			Purchase purchase = new Purchase();
			purchase.setId(order.getId());
			purchase.setBuyer((order.getBuyer() != null) ? accountDao.get(order.getBuyer().getId()) : null);
			purchase.setReferrer(referrer);
			purchase.setDateTime(order.getDateTime());
			purchase.setReceiver((order.getReceiver() != null) ? accountDao.get(order.getReceiver().getId()) : null);
			purchase.setTitle(order.getTitle());
			purchase.setProduct(productDao.get(order.getProduct().getId()));
			purchase.setUpgrade((order.getUpgrade() == null) ? null : productDao.get(order.getUpgrade().getId()));
			purchase.setPrice(order.getPrice());
			purchase.setCount(order.getCount());
			purchase.setDuration(order.getDuration());
			purchase.setQuantity(order.getQuantity());
			//status:
			if (order.getStatus() == OrderStatus.COMPLETED) {
				purchase.setStatus(PurchaseStatus.COMPLETED);
			} else if (order.getStatus() == OrderStatus.REFUNDED) {
				purchase.setStatus(PurchaseStatus.REFUNDED);
			} else {
				purchase.setStatus(PurchaseStatus.INVALID);
			}
			purchases.add(purchase);
		}
		return purchases;
	}

	/**
	 * Uses the same null-buyer, null-receiver filter as getPurchaseList, so the total matches its
	 * pages.
	 */
	public long getPurchaseSize(Account referrer) throws IOException {
		return orderDao.size(null, referrer, null);
	}
	
	/**
	 * Create, update and remove for exchanges each run in their own transaction. OrderException is
	 * rolled back and rethrown, and other exceptions go to rollback(e).
	 */
	public void createExchange(Exchange exchange) throws OrderException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		try {
		    ut.begin();

			exchangeDao.create(exchange);
			
		    ut.commit();
		} catch (OrderException e) {
			ut.rollback();
			throw (OrderException)e;
		} catch (Exception e) {
			ut.rollback(e);
		}
	}
	
	public void updateExchange(Exchange exchange) throws OrderException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		try {
		    ut.begin();

			exchangeDao.update(exchange);
		
		    ut.commit();
		} catch (OrderException e) {
			ut.rollback();
			throw (OrderException)e;
		} catch (Exception e) {
			ut.rollback(e);
		}
	}
	
	public void removeExchange(Exchange exchange) throws OrderException, IOException {
		UberTransaction ut = TransactionManager.getUberTransaction();
		try {
		    ut.begin();

		    exchangeDao.remove(exchange);
		    
		    ut.commit();
		} catch (OrderException e) {
			ut.rollback();
			throw (OrderException)e;
		} catch (Exception e) {
			ut.rollback(e);
		}
	}
	
	/**
	 * Read methods for exchanges delegate straight to the DAO without a transaction.
	 */
	public Exchange getExchange(long id) throws IOException {
		return exchangeDao.get(id);
	}

	public Exchange getExchange(String name) throws IOException {
		return exchangeDao.get(name);
	}

	public ExchangeList getExchangeList(long start, long limit) throws IOException {
		return exchangeDao.list(start, limit);
	}

	public long getExchangeSize() throws IOException {
		return exchangeDao.size();
	}

	/**
	 * These getters return the collaborators injected in the constructor. OrderStoreImpl forwards
	 * to them.
	 */
	public UserAdapter getUserAdapter() throws IOException {
		return adapter;
	}

	public UserNotifier getUserNotifier() throws IOException {
		return notifier;
	}

	public ProductAdapter getProductAdapter() throws IOException {
		return productAdapter;
	}

	public RecordAdapter getRecordAdapter() throws IOException {
		return recordAdapter;
	}


	/**
	 * View of one order handed to the order engine. It keeps a reference to the logic so adapter
	 * lookups and license creation use the logic's collaborators and key.
	 */
	static class OrderStoreImpl implements OrderStore {
		
		private OrderLogic logic;
		private Order order;

		public OrderStoreImpl(OrderLogic logic, Order order) {
			this.logic = logic;
			this.order = order;
		}
		
		@Override public Order getOrder() {
			return order;
		}

		/** Get license code as a string. */
		@Override public String getLicenseCode() {
			// Computed on each call from the wrapped order. It is null while the order has no
			// positive id or if encoding fails.
			return logic.getLicenseCode(order);
		}

		@Override public UserAdapter getUserAdapter() throws IOException {
			return logic.getUserAdapter();
		}

		@Override public UserNotifier getUserNotifier() throws IOException {
			return logic.getUserNotifier();
		}

		@Override public ProductAdapter getProductAdapter() throws IOException {
			return logic.getProductAdapter();
		}

		@Override public RecordAdapter getRecordAdapter() throws IOException {
			return logic.getRecordAdapter();
		}

	}
}
