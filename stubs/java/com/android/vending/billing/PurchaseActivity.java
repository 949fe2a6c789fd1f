/*
 * Stand-in for the store's purchase screen (in-app billing is the store's service, not rebuilt).
 * It answers every purchase unpaid; only a test's own call to answerPaid makes it answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {
	public static final String EXTRA_SKU = "ITEM_ID";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_USER_CANCELED = 1;

	private static boolean paid;

	/** For tests only: whether the next purchases are answered paid. */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static Intent buyIntent(Context context, String sku) {
		return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_SKU, sku);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent().putExtra(RESPONSE_CODE, paid ? RESPONSE_OK : RESPONSE_USER_CANCELED);
		if (paid) {
			answer.putExtra(PURCHASE_DATA, "{\"productId\":\"" + getIntent().getStringExtra(EXTRA_SKU) + "\"}");
		}
		setResult(paid ? RESULT_OK : RESULT_CANCELED, answer);
		finish();
	}
}
