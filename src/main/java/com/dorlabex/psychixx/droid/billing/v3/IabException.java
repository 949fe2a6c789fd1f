package com.dorlabex.psychixx.droid.billing.v3;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an
 * associated IabResult (an error). To get the error that caused this exception, use
 * {@link #getResult()}.
 */
public class IabException extends Exception {
	/**
	 * SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	IabResult mResult;

	/**
	 * constructor.
	 * 
	 * @param r IabResult
	 */
	public IabException(final IabResult r) {
		// No cause is attached, and the message still comes from r.
		this(r, null);
	}

	/**
	 * constructor.
	 * 
	 * @param response response.
	 * @param message message.
	 */
	public IabException(final int response, final String message) {
		this(new IabResult(response, message));
	}

	/**
	 * constructor. 
	 * 
	 * @param r IabResult
	 * @param cause cause.
	 */
	public IabException(final IabResult r, final Exception cause) {
		// r must not be null, because its message becomes this exception's message.
		super(r.getMessage(), cause);
		mResult = r;
	}

	/**
	 * constructor.
	 * 
	 * @param response response.
	 * @param message message.
	 * @param cause cause.
	 */
	public IabException(final int response, final String message, final Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/**
	 * get IabResult.
	 * 
	 * @return IabResult.
	 */
	public IabResult getResult() {
		return mResult;
	}
}
