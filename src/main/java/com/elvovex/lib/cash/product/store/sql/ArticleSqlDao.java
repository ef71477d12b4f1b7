/*
 * Stores Article objects in one SQL table and reads them back, opening a new connection from
 * DatabaseManager in each method and closing the result set, statement and connection in a finally
 * block. create, update and remove ask for a connection with the flag true, while get, the list
 * methods and the size methods pass false. Products and upgrades are kept only as ids and come
 * back as Product objects built from those ids. Any exception, not only SQLException, is wrapped
 * as the cause of an IOException. The table must exist, for example through setup, before the
 * other methods can work on it.
 */
package com.elvovex.lib.cash.product.store.sql;

import com.elvovex.lib.base.db.DatabaseManager;
import com.elvovex.lib.base.type.DateTime;
import com.elvovex.lib.cash.product.model.Article;
import com.elvovex.lib.cash.product.model.ArticleList;
import com.elvovex.lib.cash.product.model.Product;
import com.elvovex.lib.cash.product.store.ArticleDao;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * The SQL implementation of the ArticleDao cash
 * transfer data persistence object.
 * 
 */
public class ArticleSqlDao implements ArticleDao {
	
	/**
	 * Database identifier handed to DatabaseManager on every connection request.
	 */
	private String database;
	/**
	 * Table name that is joined into every SQL string as text rather than bound as a parameter; it
	 * is set only by the constructors.
	 */
	private String table;
	
	/**
	 * Creates a new SQL data persistence object
	 * for articles.
	 * 
	 * @param database The database identifier.
	 */
	public ArticleSqlDao(String database) {
		// Falls back to the default table name t_article.
		this(database, "t_article");
	}
	
	/**
	 * Creates a new SQL data persistence object
	 * for articles.
	 * 
	 * @param database The database identifier.
	 * @param table The database base table name for this dao.
	 */
	public ArticleSqlDao(String database, String table) {
		this.database = database;
		this.table = table;
	}
	
	/**
	 * Builds the resource path from this class's package, so
	 * com.elvovex.lib.cash.product.store.sql becomes
	 * com/elvovex/lib/cash/product/store/sql/article.xml, and lets DatabaseManager create the
	 * table from it; an SQLException is rethrown as the cause of an IOException.
	 */
	@Override
	public void setup() throws IOException {
		try {
			// setup the table:
			String tableSetupFile = getClass().getPackage().getName().replace('.', '/') + "/article.xml";
			DatabaseManager.createTable(database, tableSetupFile, table);
	
		} catch (SQLException e) {
			throw (IOException)new IOException().initCause(e);
		}
	}
	
	/**
	 * Returns the table name to use in queries. 
	 */
	public String table() {
		return table;
	}
	
	/**
	 * Takes one of two insert paths depending on the id: a positive id is written as given, while
	 * an id of zero or below leaves the column out and the key generated by the database is
	 * written back into the object.
	 */
	@Override
	public void create(Article object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect:
			connection = DatabaseManager.getConnection(database, true);
	
			if (object.getId() > 0) {
				// ID has been already provided by user!
				statement = connection.prepareStatement("INSERT INTO " + table() + " (id, title, product, product_upgrade, price, expiration, count, duration ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
				statement.setLong(1, object.getId());
				statement.setString(2, object.getTitle());
				statement.setLong(3, object.getProduct().getId());
				// A missing upgrade is stored as 0, which get and both list methods turn back into
				// null.
				statement.setLong(4, object.getUpgrade() != null ? object.getUpgrade().getId() : 0);
				statement.setInt(5, object.getPrice());
				// A null expiration becomes SQL NULL; otherwise the DateTime timestamp feeds a
				// Timestamp, and reading uses getTime, so the value round-trips in milliseconds.
				statement.setTimestamp(6, (object.getExpiration() == null ? null : new Timestamp(object.getExpiration().getTimestamp())));
				statement.setLong(7, object.getCount());
				statement.setLong(8, object.getDuration());
				// execute query:
				statement.executeUpdate();
				
			} else {
				// ID must be provided by the database:
				statement = connection.prepareStatement("INSERT INTO " + table() + " (title, product, product_upgrade, price, expiration, count, duration ) VALUES (?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
				statement.setString(1, object.getTitle());
				statement.setLong(2, object.getProduct().getId());
				statement.setLong(3, object.getUpgrade() != null ? object.getUpgrade().getId() : 0);
				statement.setInt(4, object.getPrice());
				statement.setTimestamp(5, (object.getExpiration() == null ? null : new Timestamp(object.getExpiration().getTimestamp())));
				statement.setLong(6, object.getCount());
				statement.setLong(7, object.getDuration());
				// execute query:
				statement.executeUpdate();
				
				// get article ID:
				result = statement.getGeneratedKeys();
				// The generated key is read from the first column of the first row of the returned
				// keys.
				result.next();
		    	long articleId = result.getLong(1);
		    	// write back the id:
		    	object.setId(articleId);
			}
		
		} catch (Exception e) {
			// Because Exception is caught, runtime errors such as a NullPointerException from a
			// missing product also reach the caller as an IOException.
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			// close resources:
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	 	
	/**
	 * Overwrites every column except the id on the row matching the object's id; if no row
	 * matches, the update changes nothing and no error is raised, since the affected row count is
	 * not checked.
	 */
	@Override
	public void update(Article object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect:
			connection = DatabaseManager.getConnection(database, true);
	
			// The id is the eighth parameter, bound after the seven data columns in the same order
			// as create uses.
			statement = connection.prepareStatement("UPDATE " + table() + " SET title = ?, product = ?, product_upgrade = ?, price = ?, expiration = ?, count = ?, duration = ? WHERE id = ?");
			statement.setString(1, object.getTitle());
			statement.setLong(2, object.getProduct().getId());
			statement.setLong(3, object.getUpgrade() == null ? 0 : object.getUpgrade().getId());
			statement.setInt(4, object.getPrice());
			statement.setTimestamp(5, object.getExpiration() == null ? null : new Timestamp(object.getExpiration().getTimestamp()));
			statement.setLong(6, object.getCount());
			statement.setLong(7, object.getDuration());
			statement.setLong(8, object.getId());
			
			// execute query:
			statement.executeUpdate();
		
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			// close resources:
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	/**
	 * Deletes by id alone; no result set is opened, so null is passed for it when closing.
	 */
	@Override
	public void remove(Article object) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			// connect:
			connection = DatabaseManager.getConnection(database, true);
	
			statement = connection.prepareStatement("DELETE FROM " + table() + " WHERE id = ?");
			statement.setLong(1, object.getId());
			
			// execute query:
			statement.executeUpdate();
		
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			// close resources:
			DatabaseManager.closeResources(null, statement, connection);
		}
	}

	/**
	 * Returns null when no row has the id; otherwise the product and upgrade are Product objects
	 * holding only their ids.
	 */
	@Override
	public Article get(long id) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect:
			connection = DatabaseManager.getConnection(database, false);
	
			// load by id:
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE id = ?");
			statement.setLong(1, id);
			result = statement.executeQuery();
			
			// The id is taken from the argument rather than from the row, since the query matched
			// on it.
			if (result.next()) {
				Article object = new Article();
				object.setId(id);
				object.setTitle(result.getString("title"));
				object.setProduct(new Product(result.getLong("product")));
				// A product_upgrade of 0 is the marker for no upgrade and maps to null.
				object.setUpgrade(result.getLong("product_upgrade") == 0 ? null : new Product(result.getLong("product_upgrade")));
				object.setPrice(result.getInt("price"));
				object.setExpiration(result.getTimestamp("expiration") == null ? null : new DateTime(result.getTimestamp("expiration").getTime()));
				object.setCount(result.getLong("count"));
				object.setDuration(result.getLong("duration"));
				return object;
			} else {
				// none found!
				return null;
			}
		
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			// close resources:
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Pages through the articles of one product in ascending id order; start is the number of rows
	 * skipped and limit the maximum returned, so start 20 and limit 10 yields the 21st to 30th
	 * matching rows, or an empty list past the end.
	 */
	@Override
	public ArticleList list(Product product, long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect:
			connection = DatabaseManager.getConnection(database, false);
			ArticleList list = new ArticleList();
	
			// load by product:
			statement = connection.prepareStatement("SELECT * FROM " + table() + " WHERE product = ? ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, product.getId());
			statement.setLong(2, limit);
			statement.setLong(3, start);
			result = statement.executeQuery();
			
			// iterate results:
			while (result.next()) {
				// construct object:
				Article object = new Article();
				object.setId(result.getLong("id"));
				object.setTitle(result.getString("title"));
				// Every article in the page gets the very Product instance passed in instead of a
				// new one built from the product column.
				object.setProduct(product);
				object.setUpgrade(result.getLong("product_upgrade") == 0 ? null : new Product(result.getLong("product_upgrade")));
				object.setPrice(result.getInt("price"));
				object.setExpiration(result.getTimestamp("expiration") == null ? null : new DateTime(result.getTimestamp("expiration").getTime()));
				object.setCount(result.getLong("count"));
				object.setDuration(result.getLong("duration"));
				// add to list:
				list.add(object);
			}

			return list;
		
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			// close resources:
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	/**
	 * Counts the rows whose product column equals the given product's id.
	 */
	@Override
	public long size(Product product) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect:
			connection = DatabaseManager.getConnection(database, false);
	
			// count by product:
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table() + " WHERE product = ? ");
			statement.setLong(1, product.getId());
			result = statement.executeQuery();
			// A count query always yields exactly one row, holding 0 when nothing matches, so the
			// single next call lands on it.
			result.next();
			return result.getLong("size");
		
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			// close resources:
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

	/**
	 * Same paging as the per-product list, but over the whole table, and each row gets a new
	 * Product built from its product column.
	 */
	@Override
	public ArticleList list(long start, long limit) throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect:
			connection = DatabaseManager.getConnection(database, false);
			ArticleList list = new ArticleList();
	
			// load all:
			statement = connection.prepareStatement("SELECT * FROM " + table() + " ORDER BY id ASC LIMIT ? OFFSET ?");
			statement.setLong(1, limit);
			statement.setLong(2, start);
			result = statement.executeQuery();
			
			// iterate results:
			while (result.next()) {
				// construct object:
				Article object = new Article();
				object.setId(result.getLong("id"));
				object.setTitle(result.getString("title"));
				object.setProduct(new Product(result.getLong("product")));
				object.setUpgrade(result.getLong("product_upgrade") == 0 ? null : new Product(result.getLong("product_upgrade")));
				object.setPrice(result.getInt("price"));
				object.setExpiration(result.getTimestamp("expiration") == null ? null : new DateTime(result.getTimestamp("expiration").getTime()));
				object.setCount(result.getLong("count"));
				object.setDuration(result.getLong("duration"));
				// add to list:
				list.add(object);
			}

			return list;
		
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			// close resources:
			DatabaseManager.closeResources(result, statement, connection);
		}
	}
	
	/**
	 * Counts every row in the table, which a caller can pair with the all-rows list to work out
	 * the number of pages.
	 */
	@Override
	public long size() throws IOException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet result = null;
		try {
			// connect:
			connection = DatabaseManager.getConnection(database, false);
	
			// count all:
			statement = connection.prepareStatement("SELECT count(id) AS size FROM " + table());
			result = statement.executeQuery();
			result.next();
			return result.getLong("size");
		
		} catch (Exception e) {
			throw (IOException)new IOException().initCause(e);
		
		} finally {
			// close resources:
			DatabaseManager.closeResources(result, statement, connection);
		}
	}

}
