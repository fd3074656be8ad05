/*
 * Describes one shopping-list item: product and shop names, a liked flag, a quantity with its
 * unit, and a completion flag.
 */
package pl.alsaZa.shopcenter.entity;

import java.util.UUID;

public class ProductEntity {
	/**
	 * Each new instance gets a random UUID, which setId can replace.
	 */
	private UUID id = UUID.randomUUID();
	private String productName;
	private String shopName;
	/**
	 * Starts as false, while complete, also a Boolean object, starts as null.
	 */
	private Boolean like = false;
	private int valueUnit;
	private String unitChoice;
	private Boolean complete;
	
	
	
	public Boolean getLike() {
		return like;
	}
	public void setLike(Boolean like) {
		this.like = like;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public UUID getId() {
		return id;
	}
	public void setId(UUID id) {
		this.id = id;
	}
	public int getValueUnit() {
		return valueUnit;
	}
	public void setValueUnit(int valueUnit) {
		this.valueUnit = valueUnit;
	}
	public String getUnitChoice() {
		return unitChoice;
	}
	public void setUnitChoice(String unitChoice) {
		this.unitChoice = unitChoice;
	}
	public Boolean getComplete() {
		return complete;
	}
	public void setComplete(Boolean complete) {
		this.complete = complete;
	}
	

}
