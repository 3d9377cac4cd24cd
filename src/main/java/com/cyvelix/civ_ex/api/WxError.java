/*
 * Holds its message in its own settable field and overrides getMessage, so getMessage returns the
 * last value set.
 */
package com.cyvelix.civ_ex.api;

public class WxError extends Throwable {

	private static final long serialVersionUID = 1L;
	private String message;

	public WxError(String errorMsg) {
		message = errorMsg;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
