package com.JalnoVo.Parole.Android;

/** A product of the shop: its store id, title and price, and the app package it stands for (if any). */
public class ShopProduct {
	public final String sku, title, price;
	private final String packageName;

	public ShopProduct(String sku, String title, String price, String packageName) {
		this.sku = sku;
		this.title = title;
		this.price = price;
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
