/*
 * getProducts returns the live list and setProducts replaces it; a new instance starts with an
 * empty list rather than null.
 */
package pl.alsaZa.shopcenter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping list as stored: {"products":[ProductEntity...]}; empty when new.
 */
public class ProductList {
	private List<ProductEntity> products = new ArrayList<ProductEntity>();

	public List<ProductEntity> getProducts() {
		return products;
	}

	public void setProducts(List<ProductEntity> products) {
		this.products = products;
	}
}
