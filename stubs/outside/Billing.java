/*
 * Stand-in for the billing service of the app store (not available here). It holds the store's
 * catalogue of this app's products and answers every purchase as unpaid; only a test's own call
 * to setPaid changes that.
 */
package outside;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Billing {
	public static class Product {
		public final String sku, title, price, packageName;

		Product(String sku, String title, String price, String packageName) {
			this.sku = sku;
			this.title = title;
			this.price = price;
			this.packageName = packageName;
		}
	}

	private static final Set<String> paid = new HashSet<>();

	public static List<Product> queryProducts() {
		List<Product> list = new ArrayList<>();
		list.add(new Product("parole_noad", "Parole without ads", "1.99 EUR", null));
		list.add(new Product("parole_full", "Parole", "4.99 EUR", "com.JalnoVo.Parole"));
		return list;
	}

	/** Asks to buy a product; true only when it is paid. */
	public static boolean purchase(String sku) {
		return paid.contains(sku);
	}

	public static void setPaid(String sku, boolean isPaid) {
		if (isPaid) {
			paid.add(sku);
		} else {
			paid.remove(sku);
		}
	}
}
