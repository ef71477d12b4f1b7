package com.elvovex.lib.cash.product.model;

/**
 * A product that can be owned (by count) or subscribed to (by membership).
 */
public class Product {

	private long id;
	private String name;
	private String description;

	public Product() {
		// nothing to do
	}

	/**
	 * Builds a product from its id alone. That is enough for equals and hashCode.
	 */
	public Product(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Products are the same when their ids are.
	 */
	@Override
	public boolean equals(Object object) {
		// Only the ids count here: name and description are ignored.
		return (object instanceof Product) && (((Product)object).id == id);
	}

	@Override
	public int hashCode() {
		// The cast keeps the low 32 bits, so ids 1 and 4294967297 both hash to 1 but are not
		// equal.
		return (int)id;
	}

}
