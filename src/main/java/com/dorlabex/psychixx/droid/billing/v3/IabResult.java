package com.dorlabex.psychixx.droid.billing.v3;

/**
 * The result of an in-app billing operation: the store's response code and a message.
 */
public class IabResult {
	/** The store's response code for a completed purchase. */
	public static final int RESPONSE_OK = 0;

	private final int mResponse;
	private final String mMessage;

	/**
	 * constructor.
	 * 
	 * @param response response.
	 * @param message message.
	 */
	public IabResult(final int response, final String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == RESPONSE_OK;
	}
}
