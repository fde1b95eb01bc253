package com.ixnevex.bravolang.finance.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper kit (not the store's code): the purchases the user owns,
 * by SKU.
 */
public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}
}
