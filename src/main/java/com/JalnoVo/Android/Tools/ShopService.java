package com.JalnoVo.Android.Tools;

import java.util.ArrayList;
import java.util.List;

import com.JalnoVo.Parole.Android.ShopProduct;

import outside.Billing;

/**
 * The shop: the products the billing service offers, and buying them there. product is the
 * full app (the product with a package), which the market link opens.
 */
public class ShopService {
	public final List<ShopProduct> products = new ArrayList<>();
	public ShopProduct product;

	public ShopService() {
		for (Billing.Product p : Billing.queryProducts()) {
			ShopProduct item = new ShopProduct(p.sku, p.title, p.price, p.packageName);
			products.add(item);
			if (p.packageName != null) {
				product = item;
			}
		}
	}

	/** True when billing reports the product as paid. */
	public boolean buy(ShopProduct item) {
		return Billing.purchase(item.sku);
	}
}
