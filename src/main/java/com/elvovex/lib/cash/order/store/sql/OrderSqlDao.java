/*
 * Stores Order objects as rows of one SQL table over JDBC, with each property mapped to its own
 * column. Every method gets a connection from DatabaseManager, binds values into a prepared
 * statement against the configured table, and hands the result set, statement and connection back
 * to DatabaseManager.closeResources in a finally block. Any exception is rethrown as an
 * IOException with the original as its cause. Linked accounts, products and the exchange are
 * stored by id only, with 0 meaning "none", and reads rebuild them as id-only objects. Status is
 * stored as the enum ordinal, and the transaction list is stored as JSON text that
 * TransactionListIO writes and reads.
 */
package com.elvovex.lib.cash.order.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.json.JSONArray;
import com.elvovex.lib.base.json.JSONStringer;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.order.model.Exchange;
import com.elvovex.lib.cash.order.model.Order;
import com.elvovex.lib.cash.order.model.OrderList;
import com.elvovex.lib.cash.order.model.OrderStatus;
import com.elvovex.lib.cash.order.store.OrderDao;
import com.elvovex.lib.cash.order.transfer.TransactionListIO;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.role.user.model.Account;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Database store for <code>Order</code> objects.
 */
public class OrderSqlDao implements OrderDao {

	/**
	 * Name of the database that is passed to every DatabaseManager call.
	 */
	private String database;
	/**
	 * Table name that is spliced into the SQL text rather than bound as a parameter, so it must be
	 * a literal identifier the database accepts.
	 */
	private String table;
	
	/**
	 * Uses the default table name "t_order".
	 */
	public OrderSqlDao(String database) {
		this(database, "t_order");
	}

	public OrderSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}

	@Override
	public void setup() throws IOException {
		try {
			// The schema resource path is built from this class's package:
			// "com.elvovex.lib.cash.order.store.sql" becomes
			// "com/elvovex/lib/cash/order/store/sql/order.xml". Moving the class to another
			// package changes which resource is looked up.
			DatabaseManager.createTable(database, this.getClass().getPackage().getName().replace('.', '/') + "/order.xml", table);
		} catch(SQLException e) {
			// initCause returns Throwable, so the cast is needed to throw it as an IOException
			// while keeping the SQLException as the cause.
			throw (IOException)new IOException().initCause(e);
		}
	}

	/**
	 * Returns the table name.
	 */
	public String table() {
		// Every query calls this method instead of reading the field, so a subclass that overrides
		// it redirects all statements to another table.
		return table;
	}
	
	/**
	 * Inserts one row. A positive id is written explicitly. An id of zero or less leaves the id
	 * column out so the database assigns one, which is then copied back into the order.
	 */
	@Override
	public void create(Order object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			// The two branches bind the same values in the same order. The explicit-id branch has
			// one more placeholder, so every later index is shifted by one (27 against 26).
			if (object.getId() > 0) {
				// with id
				statement = connection.prepareStatement("INSERT INTO " + table() +
					" (id, buyer, referrer, first_name, last_name, address1, address2, postal, city, state, country, email, phone, origin, date_time, receiver, title, product, product_upgrade, price, count, duration, quantity, status, exchange, identifier, transactions ) " +
					"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				// A missing buyer is stored as 0. The read methods map 0 back to null, so an
				// account with a real id of 0 could not be told apart from no account.
				statement.setLong(2, object.getBuyer()==null ? 0 : object.getBuyer().getId());
				statement.setLong(3, object.getReferrer()==null ? 0 : object.getReferrer().getId());
				statement.setString(4, object.getFirstName());
				statement.setString(5, object.getLastName());
				statement.setString(6, object.getAddress1());
				statement.setString(7, object.getAddress2());
				statement.setString(8, object.getPostal());
				statement.setString(9, object.getCity());
				statement.setString(10, object.getState());
				statement.setString(11, object.getCountry());
				statement.setString(12, object.getEmail());
				statement.setString(13, object.getPhone());
				statement.setString(14, object.getOrigin());
				// The order's DateTime must be set: a null value throws here, and that is reported
				// as an IOException. The long value is handed to Timestamp, which reads it as
				// milliseconds since the epoch, and the readers turn it back with getTime().
				statement.setTimestamp(15, new Timestamp(object.getDateTime().getTimestamp()));
				statement.setLong(16, object.getReceiver()==null ? 0 : object.getReceiver().getId());
				statement.setString(17, object.getTitle());
				// Unlike the upgrade on the next line, the product is not null-checked, so every
				// order must carry a product.
				statement.setLong(18, object.getProduct().getId());
				statement.setLong(19, (object.getUpgrade()!=null) ? object.getUpgrade().getId() : 0);
				statement.setInt(20, object.getPrice());
				statement.setLong(21, object.getCount());
				statement.setLong(22, object.getDuration());
				statement.setInt(23, object.getQuantity());
				// Storing the ordinal means that reordering or inserting OrderStatus constants
				// changes the meaning of rows already saved. The readers map the number back
				// through OrderStatus.values().
				statement.setInt(24, object.getStatus().ordinal());
				statement.setLong(25, object.getExchange().getId());
				statement.setString(26, object.getIdentifier());
				// The transaction list is serialised into a JSON string for the transactions
				// column. The readers parse it back with JSONArray and TransactionListIO.read.
				JSONStringer output = new JSONStringer();
				TransactionListIO.write(output, object.getTransactions());
				statement.setString(27, output.toString());
				statement.executeUpdate();
			} else {
				// without id -> auto-generated
				statement = connection.prepareStatement("INSERT INTO " + table() +
						" (buyer, referrer, first_name, last_name, address1, address2, postal, city, state, country, email, phone, origin, date_time, receiver, title, product, product_upgrade, price, count, duration, quantity, status, exchange, identifier, transactions ) " +
						"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setLong(1, object.getBuyer()==null ? 0 : object.getBuyer().getId());
				statement.setLong(2, object.getReferrer()==null ? 0 : object.getReferrer().getId());
				statement.setString(3, object.getFirstName());
				statement.setString(4, object.getLastName());
				statement.setString(5, object.getAddress1());
				statement.setString(6, object.getAddress2());
				statement.setString(7, object.getPostal());
				statement.setString(8, object.getCity());
				statement.setString(9, object.getState());
				statement.setString(10, object.getCountry());
				statement.setString(11, object.getEmail());
				statement.setString(12, object.getPhone());
				statement.setString(13, object.getOrigin());
				statement.setTimestamp(14, new Timestamp(object.getDateTime().getTimestamp()));
				statement.setLong(15, object.getReceiver()==null ? 0 : object.getReceiver().getId());
				statement.setString(16, object.getTitle());
				statement.setLong(17, object.getProduct().getId());
				statement.setLong(18, (object.getUpgrade()!=null) ? object.getUpgrade().getId() : 0);
				statement.setInt(19, object.getPrice());
				statement.setLong(20, object.getCount());
				statement.setLong(21, object.getDuration());
				statement.setInt(22, object.getQuantity());
				statement.setInt(23, object.getStatus().ordinal());
				statement.setLong(24, object.getExchange().getId());
				statement.setString(25, object.getIdentifier());
				JSONStringer output = new JSONStringer();
				TransactionListIO.write(output, object.getTransactions());
				statement.setString(26, output.toString());
				statement.executeUpdate();
				// Requesting RETURN_GENERATED_KEYS in prepareStatement is what makes this key set
				// available. Its first column holds the new id.
				result = statement.getGeneratedKeys();
				result.next();
				// If the driver returned no key, next() is false, getLong throws, and the whole
				// insert is reported as an IOException even though the row may already be written.
				object.setId(result.getLong(1));
			}

		} catch(Exception e) {
			// Runtime exceptions, such as a null product or null status, are wrapped here as well,
			// so callers see only IOException.
			throw (IOException)new IOException().initCause(e);
		} finally {
			// All three resources are passed even when some are still null. This covers a failure
			// before the statement or result existed.
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Overwrites every stored column of the row whose id equals the order's id. The number of
	 * affected rows is not checked, so an id with no row completes without error and changes
	 * nothing.
	 */
	@Override
	public void update(Order object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("UPDATE " + table() + " " +
					"SET buyer = ?, referrer = ?, first_name = ?, last_name = ?, address1 = ?, address2 = ?, postal = ?, city = ?, state = ?, country = ?, email = ?, phone = ?, origin = ?, date_time = ?, receiver = ?, title = ?, product = ?, product_upgrade = ?, price = ?, count = ?, duration = ?, quantity = ?, status = ?, exchange = ?, identifier = ?, transactions = ? " +
					"WHERE id = ?");
			// Indices follow the order of the SET list. The WHERE id placeholder comes last, at
			// index 27.
			statement.setLong(1, object.getBuyer()==null ? 0 : object.getBuyer().getId());
			statement.setLong(2, object.getReferrer()==null ? 0 : object.getReferrer().getId());
			statement.setString(3, object.getFirstName());
			statement.setString(4, object.getLastName());
			statement.setString(5, object.getAddress1());
			statement.setString(6, object.getAddress2());
			statement.setString(7, object.getPostal());
			statement.setString(8, object.getCity());
			statement.setString(9, object.getState());
			statement.setString(10, object.getCountry());
			statement.setString(11, object.getEmail());
			statement.setString(12, object.getPhone());
			statement.setString(13, object.getOrigin());
			// Same precondition as in create: the DateTime must be non-null.
			statement.setTimestamp(14, new Timestamp(object.getDateTime().getTimestamp()));
			statement.setLong(15, object.getReceiver()==null ? 0 : object.getReceiver().getId());
			statement.setString(16, object.getTitle());
			statement.setLong(17, object.getProduct().getId());
			statement.setLong(18, (object.getUpgrade()!=null) ? object.getUpgrade().getId() : 0);
			statement.setInt(19, object.getPrice());
			statement.setLong(20, object.getCount());
			statement.setLong(21, object.getDuration());
			statement.setInt(22, object.getQuantity());
			// Writes the ordinal under the same encoding that create uses.
			statement.setInt(23, object.getStatus().ordinal());
			statement.setLong(24, object.getExchange().getId());
			statement.setString(25, object.getIdentifier());
			JSONStringer output = new JSONStringer();
			TransactionListIO.write(output, object.getTransactions());
			statement.setString(26, output.toString());
			// Must stay the last bind, because its placeholder follows all of the SET assignments
			// in the SQL text.
			statement.setLong(27, object.getId());
			statement.executeUpdate();
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Deletes by id alone; every other property of the passed order is ignored. An id with no
	 * matching row deletes nothing and does not raise an error.
	 */
	@Override
	public void remove(Order object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		try {
			connection = DatabaseManager.getConnection(database, true);
			statement = connection.prepareStatement("DELETE FROM " + table() +" WHERE id = ?");
			statement.setLong(1, object.getId());
			statement.executeUpdate();
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			// No result set is ever opened here, so null is passed in its place.
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Returns the order with the given id, or null when no row matches.
	 */
	@Override
	public Order get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			// Reads pass false as the second argument, while the writing methods pass true.
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			if (result.next()) {
				Order object = new Order();
				// The id comes from the argument rather than the id column. The WHERE clause
				// guarantees the two are equal.
				object.setId(id);
				// Accounts are rebuilt as objects that carry only the stored id, with null as the
				// second constructor argument. Any further account data must be loaded elsewhere.
				object.setBuyer(result.getLong("buyer") == 0 ? null : new Account(result.getLong("buyer"), null));
				object.setReferrer(result.getLong("referrer") == 0 ? null : new Account(result.getLong("referrer"), null));
				object.setFirstName(result.getString("first_name"));
				object.setLastName(result.getString("last_name"));
				object.setAddress1(result.getString("address1"));
				object.setAddress2(result.getString("address2"));
				object.setPostal(result.getString("postal"));
				object.setCity(result.getString("city"));
				object.setState(result.getString("state"));
				object.setCountry(result.getString("country"));
				object.setEmail(result.getString("email"));
				object.setPhone(result.getString("phone"));
				object.setOrigin(result.getString("origin"));
				// A null date_time column makes getTimestamp return null, and getTime then throws.
				// That surfaces as an IOException.
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setReceiver(result.getLong("receiver") == 0 ? null : new Account(result.getLong("receiver"), null));
				object.setTitle(result.getString("title"));
				// The product is always built, even from a stored 0. Only the upgrade maps 0 to
				// null.
				object.setProduct(new Product(result.getLong("product")));
				object.setUpgrade(result.getLong("product_upgrade") == 0 ? null : new Product(result.getLong("product_upgrade")));
				object.setPrice(result.getInt("price"));
				object.setCount(result.getLong("count"));
				object.setDuration(result.getLong("duration"));
				object.setQuantity(result.getInt("quantity"));
				// A stored number outside the range of OrderStatus.values() throws
				// ArrayIndexOutOfBoundsException, which is wrapped as an IOException. For example,
				// 7 fails if the enum has only five constants.
				object.setStatus(OrderStatus.values()[result.getInt("status")]);
				object.setExchange(new Exchange(result.getLong("exchange")));
				object.setIdentifier(result.getString("identifier"));
				// The column text must parse as a JSON array. A null or malformed value fails the
				// whole read.
				object.setTransactions(TransactionListIO.read(new JSONArray(result.getString("transactions"))));
				return object;
			} else {
				return null;
			}
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Finds an order by exchange id and identifier and returns only the first row the database
	 * yields. If several rows match, which one comes back depends on the database, since no ORDER
	 * BY is given. The exchange must be non-null.
	 */
	@Override
	public Order get(Exchange exchange, String identifier) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE exchange = ? AND identifier = ?");
			statement.setLong(1, exchange.getId());
			statement.setString(2, identifier);
			result = statement.executeQuery();
			if (result.next()) {
				Order object = new Order();
				object.setId(result.getLong("id"));
				object.setBuyer(result.getLong("buyer") == 0 ? null : new Account(result.getLong("buyer"), null));
				object.setReferrer(result.getLong("referrer") == 0 ? null : new Account(result.getLong("referrer"), null));
				object.setFirstName(result.getString("first_name"));
				object.setLastName(result.getString("last_name"));
				object.setAddress1(result.getString("address1"));
				object.setAddress2(result.getString("address2"));
				object.setPostal(result.getString("postal"));
				object.setCity(result.getString("city"));
				object.setState(result.getString("state"));
				object.setCountry(result.getString("country"));
				object.setEmail(result.getString("email"));
				object.setPhone(result.getString("phone"));
				object.setOrigin(result.getString("origin"));
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setReceiver(result.getLong("receiver") == 0 ? null : new Account(result.getLong("receiver"), null));
				object.setTitle(result.getString("title"));
				object.setProduct(new Product(result.getLong("product")));
				object.setUpgrade(result.getLong("product_upgrade") == 0 ? null : new Product(result.getLong("product_upgrade")));
				object.setPrice(result.getInt("price"));
				object.setCount(result.getLong("count"));
				object.setDuration(result.getLong("duration"));
				object.setQuantity(result.getInt("quantity"));
				object.setStatus(OrderStatus.values()[result.getInt("status")]);
				// The caller's exchange and identifier objects are put on the order instead of new
				// ones built from the columns. The WHERE clause ensures they match the stored
				// values.
				object.setExchange(exchange);
				object.setIdentifier(identifier);
				object.setTransactions(TransactionListIO.read(new JSONArray(result.getString("transactions"))));
				return object;
			} else {
				return null;
			}
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Returns one page of all orders in ascending id order. Limit binds before offset to match the
	 * SQL. For example, start=20 and limit=10 yields the 21st to 30th rows.
	 */
	@Override
	public OrderList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			OrderList list = new OrderList();
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			// An offset past the end yields an empty list rather than null.
			while(result.next()) {
				Order object = new Order();
				object.setId(result.getLong("id"));
				object.setBuyer(result.getLong("buyer") == 0 ? null : new Account(result.getLong("buyer"), null));
				object.setReferrer(result.getLong("referrer") == 0 ? null : new Account(result.getLong("referrer"), null));
				object.setFirstName(result.getString("first_name"));
				object.setLastName(result.getString("last_name"));
				object.setAddress1(result.getString("address1"));
				object.setAddress2(result.getString("address2"));
				object.setPostal(result.getString("postal"));
				object.setCity(result.getString("city"));
				object.setState(result.getString("state"));
				object.setCountry(result.getString("country"));
				object.setEmail(result.getString("email"));
				object.setPhone(result.getString("phone"));
				object.setOrigin(result.getString("origin"));
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setReceiver(result.getLong("receiver") == 0 ? null : new Account(result.getLong("receiver"), null));
				object.setTitle(result.getString("title"));
				object.setProduct(new Product(result.getLong("product")));
				object.setUpgrade(result.getLong("product_upgrade") == 0 ? null : new Product(result.getLong("product_upgrade")));
				object.setPrice(result.getInt("price"));
				object.setCount(result.getLong("count"));
				object.setDuration(result.getLong("duration"));
				object.setQuantity(result.getInt("quantity"));
				object.setStatus(OrderStatus.values()[result.getInt("status")]);
				object.setExchange(new Exchange(result.getLong("exchange")));
				object.setIdentifier(result.getString("identifier"));
				object.setTransactions(TransactionListIO.read(new JSONArray(result.getString("transactions"))));
				list.add(object);
			}
			return list;
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Counts all rows. Together with list(start, limit), this lets callers compute the number of
	 * pages.
	 */
	@Override
	public long size() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			// An aggregate without GROUP BY always yields one row, so calling next() once is
			// enough.
			result.next();
			return result.getLong("size");
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Pages through orders filtered by any combination of buyer, referrer and receiver. A null
	 * argument drops that condition, and all null returns every order.
	 */
	@Override
	public OrderList list(Account buyer, Account referrer, Account receiver, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);

			// prepare buyer, referrer and receiver restriction
			String whereClause = "";
			// Each fragment ends in a space so it can be joined directly to the next "AND" or to
			// "ORDER BY". With buyer and receiver set, the clause becomes "WHERE buyer = ? AND
			// receiver = ? ".
			if (buyer != null) {
				whereClause = "WHERE buyer = ? ";
			}
			if (referrer != null) {
				// The first condition present opens with WHERE and later ones are joined with AND.
				// Whether the buyer was set decides which form the referrer condition takes.
				if (whereClause.length() > 0) {
					whereClause += "AND ";
				} else {
					whereClause = "WHERE ";
				}
				whereClause += "referrer = ? ";
			}
			if (receiver != null) {
				if (whereClause.length() > 0) {
					whereClause += "AND ";
				} else {
					whereClause = "WHERE ";
				}
				whereClause += "receiver = ? ";
			}
				
			// execute DB query
			OrderList list = new OrderList();
			// The empty clause still leaves valid SQL, because the extra space before "ORDER BY"
			// is harmless.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " " + whereClause + "ORDER BY id ASC LIMIT ? OFFSET ?");
			// Binding must follow the same buyer, referrer, receiver order used to build the
			// clause. In the buyer-and-receiver example, the buyer id goes to 1, the receiver id
			// to 2, limit to 3 and start to 4.
			int index = 1;
			if (buyer != null) statement.setLong(index++, buyer.getId());
			if (referrer != null) statement.setLong(index++, referrer.getId());
			if (receiver != null) statement.setLong(index++, receiver.getId());
			statement.setLong(index++, limit);
			statement.setLong(index++, start);
			result = statement.executeQuery();
			while(result.next()) {
				Order object = new Order();
				object.setId(result.getLong("id"));
				object.setBuyer(result.getLong("buyer") == 0 ? null : new Account(result.getLong("buyer"), null));
				object.setReferrer(result.getLong("referrer") == 0 ? null : new Account(result.getLong("referrer"), null));
				object.setFirstName(result.getString("first_name"));
				object.setLastName(result.getString("last_name"));
				object.setAddress1(result.getString("address1"));
				object.setAddress2(result.getString("address2"));
				object.setPostal(result.getString("postal"));
				object.setCity(result.getString("city"));
				object.setState(result.getString("state"));
				object.setCountry(result.getString("country"));
				object.setEmail(result.getString("email"));
				object.setPhone(result.getString("phone"));
				object.setOrigin(result.getString("origin"));
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setReceiver(result.getLong("receiver") == 0 ? null : new Account(result.getLong("receiver"), null));
				object.setTitle(result.getString("title"));
				object.setProduct(new Product(result.getLong("product")));
				object.setUpgrade(result.getLong("product_upgrade") == 0 ? null : new Product(result.getLong("product_upgrade")));
				object.setPrice(result.getInt("price"));
				object.setCount(result.getLong("count"));
				object.setDuration(result.getLong("duration"));
				object.setQuantity(result.getInt("quantity"));
				object.setStatus(OrderStatus.values()[result.getInt("status")]);
				object.setExchange(new Exchange(result.getLong("exchange")));
				object.setIdentifier(result.getString("identifier"));
				object.setTransactions(TransactionListIO.read(new JSONArray(result.getString("transactions"))));
				list.add(object);
			}
			return list;
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Counts the orders matching the same optional buyer, referrer and receiver filters as the
	 * paged list. Both methods build identical WHERE clauses, so the count matches the total that
	 * the list pages through.
	 */
	@Override
	public long size(Account buyer, Account referrer, Account receiver) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			
			// prepare buyer, referrer and receiver restriction
			String whereClause = "";
			if (buyer != null) {
				whereClause = "WHERE buyer = ? ";
			}
			if (referrer != null) {
				if (whereClause.length() > 0) {
					whereClause += "AND ";
				} else {
					whereClause = "WHERE ";
				}
				whereClause += "referrer = ? ";
			}
			if (receiver != null) {
				if (whereClause.length() > 0) {
					whereClause += "AND ";
				} else {
					whereClause = "WHERE ";
				}
				whereClause += "receiver = ? ";
			}
				
			// execute DB query
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " " + whereClause);
			// Parameters are bound in the order the conditions were appended above, and there is
			// no limit or offset to follow them.
			int index = 1;
			if (buyer != null) statement.setLong(index++, buyer.getId());
			if (referrer != null) statement.setLong(index++, referrer.getId());
			if (receiver != null) statement.setLong(index++, receiver.getId());
			result = statement.executeQuery();
			result.next();
			// Returns 0 when nothing matches, because count always produces one row.
			return result.getLong("size");
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Pages through orders whose date_time lies in the half-open range from begin (inclusive) to
	 * end (exclusive). Unlike the other listings, newest ids come first.
	 */
	@Override
	public OrderList list(DateTime begin, DateTime end, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			OrderList list = new OrderList();
			// With a half-open range, a day's end can be passed as the next day's begin without
			// counting any order twice.
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE date_time >= ? AND date_time < ? ORDER BY id DESC LIMIT ? OFFSET ?");
			statement.setTimestamp(1, new Timestamp(begin.getTimestamp()));
			statement.setTimestamp(2, new Timestamp(end.getTimestamp()));
			statement.setLong(3, limit);
			// start is an offset into the descending order, so start=0 with limit=5 returns the
			// five highest ids in range.
			statement.setLong(4, start);
			result = statement.executeQuery();
			while(result.next()) {
				Order object = new Order();
				object.setId(result.getLong("id"));
				object.setBuyer(result.getLong("buyer") == 0 ? null : new Account(result.getLong("buyer"), null));
				object.setReferrer(result.getLong("referrer") == 0 ? null : new Account(result.getLong("referrer"), null));
				object.setFirstName(result.getString("first_name"));
				object.setLastName(result.getString("last_name"));
				object.setAddress1(result.getString("address1"));
				object.setAddress2(result.getString("address2"));
				object.setPostal(result.getString("postal"));
				object.setCity(result.getString("city"));
				object.setState(result.getString("state"));
				object.setCountry(result.getString("country"));
				object.setEmail(result.getString("email"));
				object.setPhone(result.getString("phone"));
				object.setOrigin(result.getString("origin"));
				object.setDateTime(new DateTime(result.getTimestamp("date_time").getTime()));
				object.setReceiver(result.getLong("receiver") == 0 ? null : new Account(result.getLong("receiver"), null));
				object.setTitle(result.getString("title"));
				object.setProduct(new Product(result.getLong("product")));
				object.setUpgrade(result.getLong("product_upgrade") == 0 ? null : new Product(result.getLong("product_upgrade")));
				object.setPrice(result.getInt("price"));
				object.setCount(result.getLong("count"));
				object.setDuration(result.getLong("duration"));
				object.setQuantity(result.getInt("quantity"));
				object.setStatus(OrderStatus.values()[result.getInt("status")]);
				object.setExchange(new Exchange(result.getLong("exchange")));
				object.setIdentifier(result.getString("identifier"));
				object.setTransactions(TransactionListIO.read(new JSONArray(result.getString("transactions"))));
				list.add(object);
			}
			return list;
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Counts orders in the same half-open begin-to-end range that the dated list uses, so both
	 * agree on the total.
	 */
	@Override
	public long size(DateTime begin, DateTime end) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		
		try {
			connection = DatabaseManager.getConnection(database, false);
			// Uses the same inclusive-begin, exclusive-end comparison as the dated list. Changing
			// one without the other would make the count and the pages disagree.
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE date_time >= ? AND date_time < ?");
			statement.setTimestamp(1, new Timestamp(begin.getTimestamp()));
			statement.setTimestamp(2, new Timestamp(end.getTimestamp()));
			result = statement.executeQuery();
			result.next();
			return result.getLong("size");
		} catch(Exception e) {
			throw (IOException)new IOException().initCause(e);
		} finally {
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

}
