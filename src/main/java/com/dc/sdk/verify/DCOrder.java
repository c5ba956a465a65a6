/*
 * Holds one order string, fixed at construction and exposed read-only.
 */
package com.dc.sdk.verify;

/**
 * 服务器返回的订单（data 字段）
 */
public class DCOrder {

	private String order;

	public DCOrder(String order) {
		this.order = order;
	}

	public String getOrder() {
		return order;
	}
}
