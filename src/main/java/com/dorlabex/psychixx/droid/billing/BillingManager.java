package com.dorlabex.psychixx.droid.billing;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.PurchaseActivity;
import com.dorlabex.psychixx.droid.MainActivity;
import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.billing.v3.IabResult;
import com.dorlabex.psychixx.droid.misc.Log;
import com.dorlabex.psychixx.droid.misc.MiscUtil;

/**
 * ページからの購入要求 (PURCHASE?item=商品ID) をストアに渡し、結果をページとユーザーに返す.
 */
public class BillingManager {

	/** 購入リクエストのコード. */
	private static final int REQCODE_PURCHASE = 10001;

	private final String tag = toString();

	private final MainActivity activity;

	public BillingManager(MainActivity activity) {
		this.activity = activity;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String sku = MiscUtil.substringAfter(url, "PURCHASE?item=");
		if (sku == null) {
			return false;
		}
		activity.startActivityForResult(PurchaseActivity.buyIntent(activity, MiscUtil.urlDecode(sku)), REQCODE_PURCHASE);
		return true;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQCODE_PURCHASE) {
			return false;
		}
		int response = (data == null) ? PurchaseActivity.RESPONSE_USER_CANCELED
				: data.getIntExtra(PurchaseActivity.RESPONSE_CODE, PurchaseActivity.RESPONSE_USER_CANCELED);
		IabResult result = new IabResult(response, MiscUtil._S(R.string.billing_unpaid));
		String purchase = (data == null) ? null : data.getStringExtra(PurchaseActivity.PURCHASE_DATA);
		Log.v(tag, "purchase: " + resultCode + ", " + response + ", " + purchase);
		if (resultCode == Activity.RESULT_OK && result.isSuccess() && purchase != null) {
			activity.getWebView().loadUrl("javascript:purchaseResult('" + MiscUtil.urlEncode(purchase) + "')");
		} else {
			Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}

	public void onDestroy() {
		// ストアとの接続は購入ごとの画面だけで、残すものはない
	}
}
