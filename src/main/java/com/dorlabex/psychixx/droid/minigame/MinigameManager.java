/*
 * Runs the minigame's server round trip through one shared instance. startRequest remembers the
 * calling AdvertiseActivity, shows its progress bar and starts an HttpTask that sends a GET for
 * the start URL on a background thread. When the task finishes on the UI thread, it parses the
 * body into a PlayHistory and then either starts the game or shows an error dialog. After play,
 * endRequest stores the score in that PlayHistory, saves it and loads the end URL into
 * MainActivity's WebView. The playHistory and advertiseActivity fields carry state between these
 * steps, and clear() drops both.
 */
package com.dorlabex.psychixx.droid.minigame;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.dorlabex.psychixx.droid.MainActivity;
import com.dorlabex.psychixx.droid.R;
import com.dorlabex.psychixx.droid.minigame.ringo.AdvertiseActivity;
import com.dorlabex.psychixx.droid.misc.Log;
import com.dorlabex.psychixx.droid.misc.MiscUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * MinigameManager.
 */
public class MinigameManager {

	/** instance. */
	private static final MinigameManager instance = new MinigameManager();

	/** tag for log. */
	final String tag = toString();

	/** インスタンス参照項目をクリアする. */
	/* default */final void clear() {
		// Called when a request starts, when the task completes and after the end request, so no
		// stale activity or play record carries into the next round.
		playHistory = null;
		advertiseActivity = null;
	}

	/** プレイ履歴. */
	/* default */PlayHistory playHistory;

	/** 広告アクティビティ. */
	/* default */AdvertiseActivity advertiseActivity;

	/**
	 * 開始リクエストを送信する.
	 * 
	 * @param advertiseActivity
	 *            広告アクティビティ
	 */
	public void startRequest(final AdvertiseActivity advertiseActivity) {
		// Drops any play record left from an earlier round; if this start then fails, a later
		// endRequest finds nothing and does nothing.
		clear();
		this.advertiseActivity = advertiseActivity;

		advertiseActivity.showProgressBar(true);
		final String hostname = "https://minigame.example/r";
		// The device id is appended without encoding as the uuid query value.
		final String url = hostname + "?_r=minigame_start_android&uuid=" + MainActivity.id();
		new HttpTask(this).execute(url);
	}

	/**
	 * 結果を送信する.
	 * 
	 * @param mainActivity
	 *            MainActivity
	 *
	 * @param userScore
	 *            スコア
	 */
	public void endRequest(final MainActivity mainActivity, final int userScore) {
		// Without a play record from a successful start there is nothing to report, so the score
		// is dropped without notice.
		if (playHistory != null) {
			playHistory.setResult(userScore);
			playHistory.saveToSharedPreferences(mainActivity);

			final String endUrl = playHistory.getUrlForEnd();
			mainActivity.clearWebView();
			mainActivity.getWebView().loadUrl(endUrl);
			// Clearing after the load means a second endRequest for the same round is ignored.
			clear();
		}
	}

	/**
	 * 開始に失敗した場合のエラーダイアログを表示する.
	 * 
	 * @param advertiseActivity
	 *            アドバタイズアクティビティ
	 */
	/* default */final void showStartErrorDialog(final Activity advertiseActivity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(advertiseActivity);

		builder.setTitle(MiscUtil._S(R.string.gameStartErrorTitle));
		builder.setMessage(MiscUtil._S(R.string.gameStartErrorDesc));

		builder.setPositiveButton(MiscUtil._S(R.string.cmnCommit), null);
		builder.create().show();
	}

	/** デフォルトコンストラクタ. */
	private MinigameManager() {
	}

	/**
	 * インスタンスを取得する.
	 * 
	 * @return インスタンス.
	 */
	public static MinigameManager getInstance() {
		return instance;
	}

	/**
	 * HttpTask.
	 */
	public static class HttpTask extends AsyncTask<String, Void, String> {

		/** MinigameManager. */
		final MinigameManager manager;

		/** コンストラクタ. */
		public HttpTask(final MinigameManager manager) {
			this.manager = manager;
		}

		/** {@inheritDoc}. */
		@Override
		protected String doInBackground(final String... params) {
			String result = null;
			try {
				final String url = params[0];

				final DefaultHttpClient client = new DefaultHttpClient();
				final HttpGet method = new HttpGet(url);
				final HttpResponse res = client.execute(method);

				// Any status other than 200 leaves result null, and onPostExecute treats that the
				// same as a network failure.
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					final HttpEntity entity = res.getEntity();
					final byte[] data = EntityUtils.toByteArray(entity);

					result = new String(data, "UTF-8");
				}
				client.getConnectionManager().shutdown();

			} catch (Exception e) {
				// Any exception is logged and becomes a null result.
				Log.v(manager.tag, "", e);
			}
			return result;
		}

		/** {@inheritDoc}. */
		@Override
		protected void onPostExecute(final String result) {
			final AdvertiseActivity advertiseActivity = manager.advertiseActivity;
			// The activity is read before clear() wipes the field. playHistory is set again below,
			// so it survives until endRequest.
			manager.clear();

			if (advertiseActivity != null) {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs
				// hideProgressBar at once.
				advertiseActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						advertiseActivity.hideProgressBar();
					}
				});

				// A null body, or a response whose id parses to 0, leaves playHistory null and
				// shows the start error instead of starting the game.
				manager.playHistory = result == null ? null : PlayHistory.createFromResponseString(result);
				if (manager.playHistory == null) {
					manager.showStartErrorDialog(advertiseActivity);
				} else {
					advertiseActivity.startGame();
				}
			}
		}

	}

}
