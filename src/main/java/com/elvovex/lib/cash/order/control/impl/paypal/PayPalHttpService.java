/*
 * Serves two commands chosen by the last path segment of the request URI: "button" writes an HTML
 * PayPal buy-now form for an article, and "notify" handles a PayPal instant payment notification.
 * The form carries buyer, receiver and referrer IDs in its custom field and sets notify_url to the
 * sibling "notify" path, so the notify branch later splits that field by position to find the
 * accounts. The notify branch loads or creates an order keyed by parent_txn_id or txn_id, logs
 * each step as a transaction, and sets the status from payment_status and from amount, currency,
 * receiver and expiry checks. It then posts the parameters back to PayPal for validation and
 * stores the order through the coordinator. The live flag picks the live or sandbox endpoint for
 * both the form and the validation post.
 */
package com.elvovex.lib.cash.order.control.impl.paypal;

import com.elvovex.lib.base.net.http.HttpException;
import com.elvovex.lib.base.net.http.HttpRequest;
import com.elvovex.lib.base.net.http.HttpResponse;
import com.elvovex.lib.base.net.http.HttpService;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.base.type.list.StringList;
import com.elvovex.lib.base.type.map.StringMap;
import com.elvovex.lib.cash.order.control.ExchangeCoordinator;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.order.model.OrderStatus;
import com.elvovex.lib.cash.order.model.Transaction;
import com.elvovex.lib.cash.order.model.TransactionList;
import com.elvovex.lib.cash.product.model.Article;
import com.elvovex.lib.role.user.model.Account;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PayPal support through its HTTP service for website buttons and IPN (instant payment notification).
 */
public class PayPalHttpService implements HttpService {
		
	// logging
	private static Logger logger = Logger.getLogger("com.elvovex.lib");
		
	// fields
	private ExchangeCoordinator coordinator;
	/**
	 * Returned unchanged by context().
	 */
	private String context;
	/**
	 * True selects the live PayPal endpoint, false the sandbox; it is read both when building the
	 * form action and as the default validation URL.
	 */
	private boolean live;
	
	public PayPalHttpService(ExchangeCoordinator coordinator, String context, boolean live) {
		this.coordinator = coordinator;
		this.context = context;
		this.live = live;
	}
	
	/**
	 * Defaults to live mode, so sandbox use needs the three-argument constructor.
	 */
	public PayPalHttpService(ExchangeCoordinator coordinator, String context) {
		this(coordinator, context, true);
	}

	/**
	 * The buy form posts here, and the notify branch posts its validation request here unless the
	 * system property overrides it.
	 */
	private final String PAYPAL_LIVE_SERVER = "https://www.paypal.com/cgi-bin/webscr";
	private final String PAYPAL_TEST_SERVER = "https://www.sandbox.paypal.com/cgi-bin/webscr";

	/** Escapes a value for use inside a quoted HTML attribute (null becomes "null"). */
	private static String escapeHtml(String text) {
		// The ampersand is replaced first so entities made by the later replacements are not
		// escaped again; a double quote becomes "&quot;" and would become "&amp;quot;" if the
		// order were reversed.
		return String.valueOf(text).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response) throws HttpException {
		// get the raw URL request
		String uri = request.getRequestURI();
		if (!uri.startsWith("http://")) uri = "http://" + request.getServerAddress() + ":" + request.getServerPort() + uri;
		// Dropping the query string leaves the command as the last path segment alone, so
		// ".../button?article=7" yields "button".
		if (uri.indexOf("?") >= 0) uri = uri.substring(0, uri.indexOf("?"));
		
		// determine what was called
		String command = uri.substring(uri.lastIndexOf("/") + 1);
		
		// determine incoming parameters
		StringMap parameters = request.getParameters();
		
		// close the input stream since we don't actually post anything but receive HTTP get request
		try {
			// The parameters are read on the line above before the input is closed; a failure to
			// close is only logged and handling continues.
			request.getInputStream().close();
		}
		catch (IOException e) {
			logger.log(Level.WARNING, "Error closing input.", e);
		}
		
		// possible pages we support: a generated button, ipn notify
		if (command.equals("button")) {
			// generate paypal button for given article
			try {
				// get parameters
				String articleID = parameters.get("article");
				// Missing IDs fall back in a chain: buyer becomes "0", receiver copies buyer, and
				// referrer is looked up from the receiver's account, giving "0" when that account
				// has no referrer.
				String buyerID = parameters.get("buyer");
				String receiverID = parameters.get("receiver");
				String referrerID = parameters.get("referrer");
				String successURL = parameters.get("successURL");
				String failureURL = parameters.get("failureURL");
				if (buyerID == null) buyerID = "0";
				if (receiverID == null) receiverID = buyerID;
				if (referrerID == null) {
					// A non-numeric receiver ID throws NumberFormatException here, which the outer
					// catch only logs, so the response gets no form.
					Account referrer = coordinator.getReferrer(coordinator.getAccount(Long.parseLong(receiverID)));
					if (referrer != null) {
						referrerID = String.valueOf(referrer.getId());
					}
					else {
						referrerID = "0";
					}
				}
				
				// get output
				Article article = coordinator.getArticle(Long.parseLong(articleID));
				OutputStream out = response.getOutputStream();
				// UTF-8 output matches the charset in contentType() and the charset field of the
				// form.
				PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out, "UTF8")));
				
				// check if we have a valid article that is not expired
				DateTime now = new DateTime();
				// The form is written only for an existing article whose expiration is absent or
				// still in the future; otherwise a single error line is sent.
				if ((article != null) && ((article.getExpiration() == null) || (now.before(article.getExpiration())))) {
					int price = article.getPrice();
					// The price is held in cents and formatted as dollars with two decimals: 1205
					// gives "12.05", 1250 gives "12.50" and 7 gives "0.07".
					String amount = (price/100) + "." + (price % 100 < 10 ? "0" : "") + (price % 100);
						
					// use the custom field to pass buyer and receiver
					String custom = buyerID + "," + receiverID + "," + referrerID;
					
					// create the IPN notify URL
					String payPalNotifyURL = uri.substring(0, uri.lastIndexOf("/")) + "/notify";
					
					// construct the payPal buy button
					String payPalServer;
					if (live) { payPalServer = PAYPAL_LIVE_SERVER; } else { payPalServer = PAYPAL_TEST_SERVER; }
					writer.println("<form action=\"" + payPalServer + "\" method=\"post\">");
					writer.println("<input type=\"hidden\" name=\"cmd\" value=\"_xclick\">");
					// The notify branch compares the returned business value with this same
					// exchange account and fails the order on a mismatch.
					writer.println("<input type=\"hidden\" name=\"business\" value=\"" + coordinator.getExchange().getExchangeAccount() + "\">");
					writer.println("<input type=\"hidden\" name=\"item_name\" value=\"" + article.getTitle() + "\">");
					writer.println("<input type=\"hidden\" name=\"item_number\" value=\"" + article.getId() + "\">");
					writer.println("<input type=\"hidden\" name=\"custom\" value=\"" + escapeHtml(custom) + "\">");
					writer.println("<input type=\"hidden\" name=\"amount\" value=\"" + amount + "\">");
					writer.println("<input type=\"hidden\" name=\"no_shipping\" value=\"1\">");
					writer.println("<input type=\"hidden\" name=\"cbt\" value=\"Return to Seller\">");
					writer.println("<input type=\"hidden\" name=\"return\" value=\"" + escapeHtml(successURL) + "\">");
					writer.println("<input type=\"hidden\" name=\"cancel_return\" value=\"" + escapeHtml(failureURL) + "\">");
					writer.println("<input type=\"hidden\" name=\"notify_url\" value=\"" + payPalNotifyURL + "\">");
					writer.println("<input type=\"hidden\" name=\"no_note\" value=\"1\">");
					// USD here matches the currency check in the notify branch; any other currency
					// in a notification fails the order.
					writer.println("<input type=\"hidden\" name=\"currency_code\" value=\"USD\">");
					writer.println("<input type=\"hidden\" name=\"charset\" value=\"utf-8\">");
					writer.println("<input type=\"hidden\" name=\"bn\" value=\"PP-BuyNowBF\">");
					writer.println("<input type=\"image\" src=\"https://www.paypal.com/en_US/i/btn/btn_buynowCC_LG.gif\" border=\"0\" style=\"border: 0; background-color: transparent;\" name=\"submit\" alt=\"Make payments with PayPal - it's fast, free and secure!\">");
					writer.println("<img alt=\"\" border=\"0\" src=\"https://www.paypal.com/en_US/i/scr/pixel.gif\" width=\"1\" height=\"1\">");
					writer.println("<br>");
					writer.println(article.getTitle());
					writer.println("(" + "$" + amount + ")");
					writer.println("</form>");
				}
				else {
					writer.println("ERROR: invalid input!");
				}
				
				// done
				writer.flush();
				writer.close();
				
				// close output
				try {
					out.close();
				}
				catch (IOException e) {
					logger.log(Level.WARNING, "Error closing output.", e);
				}
			}
			catch (Exception e) {
				// Any failure in the button branch, including a missing or non-numeric article ID,
				// is only logged, and the response may then be empty.
				logger.log(Level.WARNING, "Error generating button.", e);
			}
		}
		else if (command.equals("notify")) {
			// Every IPN field is read up front so the same values feed the log, the general
			// transaction and the checks below; absent fields are null.
			String itemName = parameters.get("item_name");
			String itemNumber = parameters.get("item_number");
			String paymentStatus = parameters.get("payment_status");
			String pendingReason = parameters.get("pending_reason");
			String mcGross = parameters.get("mc_gross");
			String mcFee = parameters.get("mc_fee");
			String mcCurrency = parameters.get("mc_currency");
			String paymentType = parameters.get("payment_type");
			String txnID = parameters.get("txn_id");
			String txnType = parameters.get("txn_type");
			String parentTxnId = parameters.get("parent_txn_id");
			String verifySign = parameters.get("verify_sign");
			String receiverEmail = parameters.get("receiver_email");
			String business = parameters.get("business");
			String payerID = parameters.get("payer_id");
			String payerEmail = parameters.get("payer_email");
			String payerStatus = parameters.get("payer_status");
			String firstname = parameters.get("first_name");
			String lastname = parameters.get("last_name");
			String addressStreet = parameters.get("address_street");
			String addressState = parameters.get("address_state");
			String addressCity = parameters.get("address_city");
			String addressZip = parameters.get("address_zip");
			String residenceCountry = parameters.get("residence_country");
			String custom = parameters.get("custom");
			String charset = parameters.get("charset");
			String quantity = parameters.get("quantity");

			logger.log(Level.INFO, "PayPal (" + txnID + ") Notification:\n" +
					"  item_number=" + itemNumber + "\n" +
					"  item_name=" + itemName + "\n" +
					"  payment_status=" + paymentStatus + "\n" +
					"  pending_reason=" + pendingReason + "\n" +
					"  mc_gross=" + mcGross + "\n" +
					"  mc_fee=" + mcFee + "\n" +
					"  mc_currency=" + mcCurrency + "\n" +
					"  payment_type=" + paymentType + "\n" +
					"  txn_id=" + txnID + "\n" +
					"  txn_type=" + txnType + "\n" +
					"  parent_txn_id=" + parentTxnId + "\n" +
					"  verify_sign=" + verifySign + "\n" +
					"  receiver_email=" + receiverEmail + "\n" +
					"  business=" + business + "\n" +
					"  payer_id=" + payerID + "\n" +
					"  payer_email=" + payerEmail + "\n" +
					"  payer_status=" + payerStatus + "\n" +
					"  first_name=" + firstname + "\n" +
					"  last_name=" + lastname + "\n" +
					"  address_street=" + addressStreet + "\n" +
					"  address_state=" + addressState + "\n" +
					"  address_city=" + addressCity + "\n" +
					"  address_zip=" + addressZip + "\n" +
					"  residence_country=" + residenceCountry + "\n" +
					"  custom=" + custom + " (buyer ID,receier ID[,referrer ID])\n" +
					"  charset=" + charset + "\n" +
					"  quantity=" + quantity);
			
	        // lookup the article
	        Article article = null;
	        try {
		        // An IOException from the lookup leaves the article null, which the checks below
		        // record as a failure instead of aborting.
		        article = coordinator.getArticle(Long.parseLong(itemNumber));
	        }
	        catch (IOException e) {
	        	// cannot look up article - catch
	        }
	        
			// check if the order is still being prepared or if we have a finalized order for a transaction
	        String identifier;
	        // An empty parent_txn_id counts as absent, so the order is keyed by txn_id in that
	        // case.
	        if ((parentTxnId != null) && !parentTxnId.equals("")) {
	        	identifier = parentTxnId;
	        }
	        else {
	        	identifier = txnID;
	        }
			Order order = null;
			try {
				// A lookup IOException is treated the same as no order found.
				order = coordinator.getOrder(identifier);
			}
			catch (IOException e) {
				// order not found - catch
			}
			// Remembered because the final store is allowed for an unverified notification only
			// when the order is new.
			boolean existing = (order != null);
			if (order == null) {
				// no existing order found - create a new one
				order = new Order();
				// A new order needs an empty transaction list before the adds below.
				order.setTransactions(new TransactionList());
			}
			
			// add the general transaction
			order.getTransactions().add(
				new Transaction(new DateTime(), "PayPal Notication",
				"PayPal notification received (item_number=" + itemNumber + ", " + 
						"item_name=" + itemName + ", " + 
						"payment_status=" + paymentStatus + ", " + 
						"pending_reason=" + pendingReason + ", " + 
						"mc_gross=" + mcGross + ", " + 
						"mc_fee=" + mcFee + ", " + 
						"mc_currency=" + mcCurrency + ", " + 
						"payment_type=" + paymentType + ", " + 
						"txn_id=" + txnID + ", " + 
						"txn_type=" + txnType + ", " + 
						"parent_txn_id=" + parentTxnId + ", " + 
						"verify_sign=" + verifySign + ", " + 
						"receiver_email=" + receiverEmail + ", " + 
						"business=" + business + ", " + 
						"payer_id=" + payerID + ", " + 
						"payer_email=" + payerEmail + ", " + 
						"payer_status=" + payerStatus + ", " + 
						"first_name=" + firstname + ", " + 
						"last_name=" + lastname + ", " + 
						"address_street=" + addressStreet + ", " + 
						"address_state=" + addressState + ", " + 
						"address_city=" + addressCity + ", " + 
						"address_zip=" + addressZip + ", " + 
						"residence_country=" + residenceCountry + ", " + 
						"charset=" + charset + ", " + 
						"quantity=" + quantity + ")")
			);

			// add a specific transaction + modify order status
			try {
				// Completed and Canceled_Reversal map to COMPLETED, Refunded and Reversed to
				// REFUNDED, Denied, Expired, Failed and Voided to INCOMPLETE, Pending, Processed
				// and Created to COMPLETING, and anything else, including null, to FAILURE; the
				// later checks can only change the status to FAILURE.
				if ("Completed".equals(paymentStatus)) {
					order.setStatus(OrderStatus.COMPLETED);
				}
				else if ("Canceled_Reversal".equals(paymentStatus)) {
					order.setStatus(OrderStatus.COMPLETED);
				}
				else if ("Refunded".equals(paymentStatus)) {
					order.setStatus(OrderStatus.REFUNDED);
				}
				else if ("Reversed".equals(paymentStatus)) {
					order.setStatus(OrderStatus.REFUNDED);
				}
				else if ("Denied".equals(paymentStatus)) {
					order.setStatus(OrderStatus.INCOMPLETE);
				}
				else if ("Expired".equals(paymentStatus)) {
					order.setStatus(OrderStatus.INCOMPLETE);
				}
				else if ("Failed".equals(paymentStatus)) {
					order.setStatus(OrderStatus.INCOMPLETE);
				}
				else if ("Voided".equals(paymentStatus)) {
					order.setStatus(OrderStatus.INCOMPLETE);
				}
				else if ("Pending".equals(paymentStatus)) {
					order.setStatus(OrderStatus.COMPLETING);
				}
				else if ("Processed".equals(paymentStatus)) {
					order.setStatus(OrderStatus.COMPLETING);
				}
				else if ("Created".equals(paymentStatus)) {
					order.setStatus(OrderStatus.COMPLETING);
				}
				else {
			        logger.log(Level.SEVERE, "PayPal (" + identifier + ") Payment status not implemented: " + paymentStatus);
					order.getTransactions().add(
						new Transaction(new DateTime(), "PayPal Error",
						"Payment status not implemented: " + paymentStatus)
					);
					order.setStatus(OrderStatus.FAILURE);
				}

				// note: txn_id is not necessarily the same over multiple instant notifications
				// for a single internal order. The parent_txn_id is unique though for an order.
				order.setExchange(coordinator.getExchange());
				order.setIdentifier(identifier);
				// Reads the IDs written by the button branch; a field with fewer than three parts
				// or a non-numeric part throws, is caught below, and fails the order with the
				// remaining fields left unset.
				String[] customs = custom.split(",");
				Account buyer = coordinator.getAccount(Long.parseLong(customs[0]));
				Account receiver = coordinator.getAccount(Long.parseLong(customs[1]));
				Account referrer = coordinator.getAccount(Long.parseLong(customs[2]));
				// Converts mc_gross to cents with both parts made positive, so a refund of
				// "-12.05" gives 12 * 100 + 5 = 1205, the same value as the original payment.
				int amountGross = Math.abs(Integer.parseInt(mcGross.substring(0, mcGross.indexOf(".")))) * 100 + Math.abs(Integer.parseInt(mcGross.substring(mcGross.indexOf(".") + 1)));
				order.setBuyer(buyer); order.setReferrer(referrer); order.setFirstName(firstname); order.setLastName(lastname);
				order.setAddress1(addressStreet); order.setPostal(addressZip); order.setCity(addressCity);
				order.setState(addressState); order.setCountry(residenceCountry); order.setEmail(payerEmail);
				order.setOrigin(payerID);
				// An existing order keeps its first date; only a new one gets the current time.
				order.setDateTime((order.getDateTime() == null) ? new DateTime() : order.getDateTime());
				order.setReceiver(receiver); order.setTitle(itemName);
				// Without an article the order fails and its product, price, count and duration
				// are cleared to null or zero.
				if (article == null) {
			        logger.log(Level.SEVERE, "PayPal (" + identifier + ") Article not found: " + itemNumber);
					order.getTransactions().add(
						new Transaction(new DateTime(), "PayPal Error",
						"Article not found: " + itemNumber)
					);
					order.setStatus(OrderStatus.FAILURE);
					order.setProduct(null); order.setUpgrade(null); order.setPrice(0); order.setCount(0L); order.setDuration(0L);
				}
				else {
					order.setProduct(article.getProduct()); order.setUpgrade(article.getUpgrade()); order.setPrice(article.getPrice());
					order.setCount(article.getCount()); order.setDuration(article.getDuration());
					
					// check if the order is still valid
					DateTime nowWithGracePeriod = new DateTime();
					// Shifting now back one day lets a notification that arrives up to a day after
					// the article expires still pass.
					nowWithGracePeriod.addDays(-1); // one day grace period for ordering
					if ((article.getExpiration() != null) && nowWithGracePeriod.after(article.getExpiration())) {
				        logger.log(Level.SEVERE, "PayPal (" + identifier + ") Article expired: " + article.getExpiration());
						order.getTransactions().add(
							new Transaction(new DateTime(), "PayPal Error",
							"Article expired: " + article.getExpiration())
						);
						order.setStatus(OrderStatus.FAILURE);
					}
				}
				// The quantity is applied before getTotal() is compared with the paid amount.
				if (quantity != null) order.setQuantity(Integer.parseInt(quantity));
				// The paid amount in cents must equal the order total exactly; any difference
				// fails the order.
				if (amountGross != order.getTotal()) {
			        logger.log(Level.SEVERE, "PayPal (" + identifier + ") payment amount wrong: " + amountGross + "<>" + order.getTotal());
					order.getTransactions().add(
						new Transaction(new DateTime(), "PayPal Error",
						"Wrong payment amount: " + amountGross + "<>" + order.getTotal())
					);
					order.setStatus(OrderStatus.FAILURE);
				}
				if (!mcCurrency.equals("USD")) {
			        logger.log(Level.SEVERE, "PayPal (" + identifier + ") payment currency wrong: " + mcCurrency);
					order.getTransactions().add(
						new Transaction(new DateTime(), "PayPal Error",
						"Wrong payment currency: " + mcCurrency)
					);
					order.setStatus(OrderStatus.FAILURE);
				}
				// The business value from PayPal must equal the exchange account that the button
				// branch put into the form.
				if (!business.equals(coordinator.getExchange().getExchangeAccount())) {
			        logger.log(Level.SEVERE, "PayPal (" + identifier + ") receiver email wrong: " + receiverEmail);
					order.getTransactions().add(
						new Transaction(new DateTime(), "PayPal Error",
						"Wrong receiver email: " + receiverEmail)
					);
					order.setStatus(OrderStatus.FAILURE);
				}
			}
			catch (Exception e) {
		        // Any exception in the checks above fails the order, but processing continues to
		        // validation and storage.
		        logger.log(Level.SEVERE, "PayPal (" + identifier + ") order error.", e);
				order.getTransactions().add(
					new Transaction(new DateTime(), "PayPal Error",
					"Order exception encountered: " + e)
				);
				order.setStatus(OrderStatus.FAILURE);
			}

			// validate the notification with PayPal:
			// 1) paypal posts variable/value pairs
			// 2) we have to respond by posting the unmodified message back (prefaced with cmd=_notify-validate)
			// 3) paypal sends a single word back: VERIFIED or INVALID

			String payPalResponse = null;
			try {
				// The validation body is rebuilt from the parsed parameters in keyList order with
				// values UTF-8 URL-encoded and names left as they are, giving for example
				// "cmd=_notify-validate&txn_id=ABC&mc_gross=12.05".
				StringList keys = parameters.keyList();
				String validationRequest = "cmd=_notify-validate";
				for (int i = 0; i < keys.size(); i++) {
					String paramName = keys.get(i);
					String paramValue = parameters.get(paramName);
					validationRequest += "&" + paramName + "=" + URLEncoder.encode(paramValue, "UTF-8");
				}

		        logger.log(Level.INFO, "PayPal (" + identifier + ") IPN Notify-Validate URI: " + validationRequest);
				// the setting paypal.verify.url points the check elsewhere (e.g. a local stand-in)
				String payPalUrl = System.getProperty("paypal.verify.url", live ? PAYPAL_LIVE_SERVER : PAYPAL_TEST_SERVER);
				URLConnection connection = new URL(payPalUrl).openConnection();
				// Enabling output makes the connection send the body as a POST.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				PrintWriter postWriter = new PrintWriter(connection.getOutputStream());
				postWriter.println(validationRequest);
				postWriter.close();
				BufferedReader responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				// Only the first line is read; it is expected to hold a single word.
				payPalResponse = responseReader.readLine();
				responseReader.close();

				// output & reply
		        logger.log(Level.INFO, "PayPal (" + identifier + ") IPN Notify-Validate Response: " + payPalResponse);
				order.getTransactions().add(
					new Transaction(new DateTime(), "PayPal Response",
					"PayPal IPN Validate Response Received: " + payPalResponse)
				);
			}
			catch (Exception e) {
		        // If this fails before the response is read, payPalResponse stays null, so the
		        // null check below adds a second error transaction.
		        logger.log(Level.SEVERE, "PayPal (" + identifier + ") notify-validate error encountered.", e);
				order.getTransactions().add(
					new Transaction(new DateTime(), "PayPal Error",
					"PayPal notify-validate error encountered: " + e)
				);
				order.setStatus(OrderStatus.FAILURE);
			}

			// check PayPal response
			if (payPalResponse == null) {
		        logger.log(Level.SEVERE, "PayPal (" + identifier + ") response not available");
				order.getTransactions().add(
					new Transaction(new DateTime(), "PayPal Error",
					"No PayPal response available")
				);
				order.setStatus(OrderStatus.FAILURE);
			}
			else if (payPalResponse.equals("VERIFIED")) {
				// processed the order w/ modifications
				coordinator.putOrder(order);
				logger.log(Level.INFO, "PayPal (" + identifier + ") Order Processed");
				
				// make an empty reply for PayPal then for stopping IPN
				try {
					// Closing the output with no body sends PayPal an empty reply.
					OutputStream out = response.getOutputStream();
					out.flush();
					out.close();
				}
				catch (Exception e) {
			        logger.log(Level.SEVERE, "PayPal (" + identifier + ") error sending stop IPN command.", e);
					order.getTransactions().add(
						new Transaction(new DateTime(), "PayPal Error",
						"Error sending stop IPN command: " + e)
					);
					// order status is left unchanged
				}
			}
			else if (payPalResponse.equals("INVALID")) {
				// order data is questionable to us (e.g. for prevention of fraud)
		        logger.log(Level.SEVERE, "PayPal (" + identifier + ") INVALID response received");
				order.getTransactions().add(
					new Transaction(new DateTime(), "PayPal Error",
					"INVALID Response from PayPal")
				);
				// INVALID is recorded as INCOMPLETE rather than FAILURE.
				order.setStatus(OrderStatus.INCOMPLETE);
			}
			else {
				logger.log(Level.SEVERE, "PayPal (" + identifier + ") unknown response received: " + payPalResponse);
				order.getTransactions().add(
					new Transaction(new DateTime(), "PayPal Error",
					"Unknown PayPal Response: " + payPalResponse)
				);
				order.setStatus(OrderStatus.FAILURE);
			}

			// finalized order (an existing order is only changed by a verified notification)
			if ("VERIFIED".equals(payPalResponse) || !existing) {
				coordinator.putOrder(order);
				logger.log(Level.INFO, "PayPal (" + identifier + ") Order Finalized");
			}
			else {
				logger.log(Level.SEVERE, "PayPal (" + identifier + ") unverified notification not applied to existing order");
			}
		}
	}

	@Override
	public String context() {
		// Returns the context given to the constructor.
		return context;
	}

	@Override
	public String contentType() {
		// Matches the UTF-8 writer used for the button form.
		return "text/html; charset=utf-8";
	}

}
