/* Stand-in for Google Play services (see AdvertisingIdClient): the services need a repair. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
