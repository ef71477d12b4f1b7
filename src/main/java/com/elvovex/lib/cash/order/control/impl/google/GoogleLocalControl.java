/*
 * Turns one Google purchase notification into a stored Order. It reads the notification fields,
 * looks up the article and any existing order keyed by the Google order ID through the
 * ExchangeCoordinator, and logs the event as a transaction. The purchase state sets the status,
 * and the buyer, receiver and referrer accounts come from the developer payload. After a check
 * that the logged-on user is the buyer, article data fills the price fields, and a missing or
 * expired article marks the order as a failure before putOrder saves it.
 */
package com.elvovex.lib.cash.order.control.impl.google;

import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.order.control.ExchangeCoordinator;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.order.model.OrderStatus;
import com.elvovex.lib.cash.order.model.Transaction;
import com.elvovex.lib.cash.order.model.TransactionList;
import com.elvovex.lib.cash.product.model.Article;
import com.elvovex.lib.role.user.control.UserValidator;
import com.elvovex.lib.role.user.model.Account;
import com.elvovex.lib.role.user.model.Logon;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GoogleLocalControl implements GoogleControl {
	
	private static Logger logger = Logger.getLogger("com.elvovex.lib"); 

	/**
	 * Supplies articles, existing orders, accounts and the exchange, and receives the finished
	 * order through putOrder.
	 */
	private ExchangeCoordinator coordinator;
	private UserValidator validator;

	public GoogleLocalControl(UserValidator validator, ExchangeCoordinator coordinator) {
		this.coordinator = coordinator;
		this.validator = validator;
	}
	
	/**
	 * Does all the work in one pass and returns nothing; the saved order is the only result.
	 */
	@Override
	public void handle(Logon logon, GoogleOrder googleOrder) throws GoogleException, IOException {
		try {
			GoogleOrder.PurchaseState purchaseState = googleOrder.getPurchaseState();
			String orderId = googleOrder.getOrderId(); // used as the unique identifier
			String productId = googleOrder.getProductId();
			String notificationId = googleOrder.getNotificationId();
			long purchaseTime = googleOrder.getPurchaseTime();
		    String developerPayload = googleOrder.getDeveloperPayload();
		    
		    logger.log(Level.INFO, "Google Checkout (" + orderId + ") Notification:\n" +
                    "  purchaseState=" + purchaseState + "\n" +
                    "  orderId=" + orderId + "\n" +
                    "  productId=" + productId + "\n" +
                    "  notificationId=" + notificationId + "\n" +
		    		"  purchaseTime=" + purchaseTime + "\n" +
                    "  developerPayload=" + developerPayload);
		   
		    // parse article ID
		    long articleId = GoogleOrder.parseArticleId(productId);
		    
			// map to article
			Article article = coordinator.getArticle(articleId);
			
			// get order
			String identifier = orderId; 
			// Repeat notifications for the same Google order ID, such as PURCHASED followed later
			// by REFUNDED, update one order and add to its transaction list instead of creating a
			// second order.
			Order order = coordinator.getOrder(identifier);
			if (order == null) {
				// create a new order
				order = new Order();
				// A fresh order needs its own list because a transaction is added to it straight
				// away.
				order.setTransactions(new TransactionList());
			}
			
			// keep informed about events
			order.getTransactions().add(new Transaction(new DateTime(), "Google Notication", "Google Checkout notification received (purchaseState=" + purchaseState + ", " + 
					"orderId=" + orderId + ", " + 
					"productId=" + productId + ", " + 
					"notificationId=" + notificationId + ", " + 
					"purchaseTime=" + purchaseTime + ", " + 
					"developerPayload=" + developerPayload + ")"));
			
			// process payment status
			if (purchaseState == GoogleOrder.PurchaseState.PURCHASED) {
				order.setStatus(OrderStatus.COMPLETED);
			} else if (purchaseState == GoogleOrder.PurchaseState.CANCELED) {
				// A cancelled purchase leaves the order INCOMPLETE rather than FAILURE, so it is
				// kept apart from unknown states.
				order.setStatus(OrderStatus.INCOMPLETE);
			} else if (purchaseState == GoogleOrder.PurchaseState.REFUNDED) {
				order.setStatus(OrderStatus.REFUNDED);
			} else {
				// failed
				logger.log(Level.SEVERE, "Google Checkout (" + identifier + ") Payment status not implemented: " + purchaseState);
				order.getTransactions().add(new Transaction(new DateTime(), "Google Checkout Error", "Payment status not implemented: " + purchaseState)); 
				order.setStatus(OrderStatus.FAILURE);
			}
			
			// retrieve exchange and relevant info
			order.setExchange(coordinator.getExchange());
			// Setting the identifier on new orders as well lets a later getOrder with the same
			// Google order ID find this order.
			order.setIdentifier(identifier);
			Account buyer = coordinator.getAccount(GoogleOrder.parseBuyer(developerPayload));
			Account receiver = coordinator.getAccount(GoogleOrder.parseReceiver(developerPayload));
			Account referrer = coordinator.getAccount(GoogleOrder.parseReferrer(developerPayload));
			
			// ensure user logged in is same user who originated the order
			if (!validator.valid(logon) || (buyer.getId() != logon.getAccount().getId()))  {
				throw new GoogleException("Invalid user for purchase.");
			}
			order.setBuyer(buyer);
			order.setReferrer(referrer);
			// Keeps the time of the first notification when an existing order is updated.
			order.setDateTime(order.getDateTime() == null ? new DateTime() : order.getDateTime()); 
			
			order.setReceiver(receiver);
			order.setTitle(article != null ? article.getTitle() : "N/A");

			// retrieve from article
			if (article == null) {
				logger.log(Level.SEVERE, "Google Checkout (" + identifier + ") Article not found: " + productId);
				order.getTransactions().add(new Transaction(new DateTime(), "PayPal Error", "Article not found: " + productId));
				// Overrides the status set from the purchase state, so even a PURCHASED
				// notification ends as FAILURE when the article is unknown.
				order.setStatus(OrderStatus.FAILURE);
				order.setProduct(null);
				order.setUpgrade(null);
				order.setPrice(0);
				order.setCount(0L);
				order.setDuration(0L);
			} else {
				order.setProduct(article.getProduct());
				order.setUpgrade(article.getUpgrade());
				order.setPrice(article.getPrice());
				order.setCount(article.getCount());
				order.setDuration(article.getDuration());
				
				// check article itself has not expired
				DateTime nowWithGracePeriod = new DateTime();
				// Example: an article that expired 12 hours ago still passes, because now minus
				// one day is before its expiration. One that expired 30 hours ago fails.
				nowWithGracePeriod.addDays(-1);  // let's give one day of grace
				if ((article.getExpiration() != null) && (nowWithGracePeriod.after(article.getExpiration()))) {
					// article has expired
					logger.log(Level.SEVERE, "Google Checkout (" + identifier + ") Article expired: " + article.getExpiration());
					order.getTransactions().add(new Transaction(new DateTime(), "PayPal Error", "Article expired: " + article.getExpiration()));
					// Only the status changes here; the product, price, count and duration copied
					// from the article stay on the order.
					order.setStatus(OrderStatus.FAILURE);
				}	
			}
			// Each notification counts as a single unit.
			order.setQuantity(1);
		    
			// save the order
			coordinator.putOrder(order);
			
			logger.log(Level.INFO, "Google Checkout (" + identifier + ") Order Processed");
		} catch (IOException e) {
			// Only the message of the IOException is passed on; the original exception object is
			// not given to the new one.
			throw new GoogleException(e.getMessage());
		}
	}
}
