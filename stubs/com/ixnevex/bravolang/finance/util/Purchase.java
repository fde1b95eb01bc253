package com.ixnevex.bravolang.finance.util;

/**
 * Stand-in for the in-app billing helper kit (not the store's code): one purchase of a SKU and its
 * state (0 purchased, 1 cancelled, 2 refunded).
 */
public class Purchase {

	private final String sku;
	private final int purchaseState;

	public Purchase(String sku, int purchaseState) {
		this.sku = sku;
		this.purchaseState = purchaseState;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}
}
