/* Stand-in for Google Play services (see AdvertisingIdClient): the services are missing. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services are not available: " + errorCode);
		this.errorCode = errorCode;
	}
}
