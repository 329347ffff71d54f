/*
 * A mutable bean filled through setters; a new instance holds result 0 and a null desp until they
 * are set.
 */
package com.syrovan.webservice;

/**
 * The reply to an order: result 0 means accepted, otherwise desp gives the reason.
 */
public class BuyResult {

	private int result;
	private String desp;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}
}
