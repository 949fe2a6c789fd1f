/*
 * Holds one minigame round: an id and a challenge issued by the server, plus the player's score.
 * It moves these values between the server response, the end-request URL and a private
 * SharedPreferences file named after the class. createFromResponseString builds a record from the
 * start response, and setResult records the score. getUrlForEnd builds the report URL, while
 * saveToSharedPreferences and createFromSharedPreferences save and restore the same three values.
 * Both factory methods treat an id of 0 as no record and return null.
 */
package com.dorlabex.psychixx.droid.minigame;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dorlabex.psychixx.droid.misc.BlowfishUtil;
import com.dorlabex.psychixx.droid.misc.Log;
import com.dorlabex.psychixx.droid.misc.MiscUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * PlayHistory.
 */
public class PlayHistory {

	/** tag. */
	private final String tag = toString();

	/** TAG for static method. */
	private static final String TAG = PlayHistory.class.getSimpleName();

	/** ID. */
	private long id;
	/** Challenge. */
	private String challenge;
	/** Result. */
	private int result;

	/**
	 * コンストラクタ.<br>
	 */
	public PlayHistory() {
	}

	/**
	 * 終了リクエスト時のURLを作成する.
	 * 
	 * @return 終了リクエスト時のURL
	 */
	public String getUrlForEnd() {
		// The score, as decimal text, is encrypted with the challenge as the key, and the hash
		// form is used when that succeeds.
		String hostname = "https://minigame.example/r";
		final String hash;
		{
			final String plain = Integer.toString(result);
			final String secret = challenge;
			hash = encrypt(secret, plain);
		}
		final String url;
		// Example: id 1 and result 42 give a URL ending in &id=1&hash= followed by the cipher
		// text. If encryption returned null, the URL ends in &id=1&r=42&c= followed by the
		// challenge instead.
		if (hash != null) {
			url = hostname + "?_r=minigame_end_android&id=" + id + "&hash=" + hash;
		} else {
			url = hostname + "?_r=minigame_end_android&id=" + id + "&r=" + result + "&c=" + challenge;
		}
		return url;
	}

	/**
	 * 暗号化する.
	 * 
	 * @param secret
	 *            秘密鍵.
	 * @param plain
	 *            平文.
	 * @return 暗号化された文字列
	 */
	private String encrypt(final String secret, final String plain) {
		try {
			// Only the six checked exceptions below are caught, and each is logged. Any of them
			// makes the method return null, so getUrlForEnd falls back to the plain form.
			final String cipher = BlowfishUtil.encrypt(secret, plain);
			return cipher;
		} catch (InvalidKeyException e) {
			Log.w(tag, "failed to encrypt", e);
		} catch (IllegalBlockSizeException e) {
			Log.w(tag, "failed to encrypt", e);
		} catch (BadPaddingException e) {
			Log.w(tag, "failed to encrypt", e);
		} catch (NoSuchAlgorithmException e) {
			Log.w(tag, "failed to encrypt", e);
		} catch (NoSuchPaddingException e) {
			Log.w(tag, "failed to encrypt", e);
		} catch (UnsupportedEncodingException e) {
			Log.w(tag, "failed to encrypt", e);
		}
		return null;
	}

	/**
	 * 開始リクエストの結果からインスタンスを生成する.
	 * 
	 * @param urlStr
	 *            URL文字列
	 * @return インスタンス
	 */
	public static PlayHistory createFromResponseString(final String urlStr) {

		final PlayHistory playHistory = new PlayHistory();

		Log.v(TAG, "createFromResponseString(" + urlStr + ")");
		// The response body is parsed as a URI so values can be read as query parameters; only id
		// and c are read.
		final Uri uri = Uri.parse(urlStr);
		// 0L is passed as the fallback, and an id of 0 is rejected below as a failed start.
		playHistory.id = MiscUtil.parseLong(uri.getQueryParameter("id"), 0L);
		playHistory.challenge = uri.getQueryParameter("c");
		// result stays 0 here; setResult fills it in later.
		if (playHistory.id == 0) {
			return null;
		}
		return playHistory;
	}

	/**
	 * インスタンスを設定を SharedPreferences に保存する.
	 * 
	 * @param sp
	 *            SharedPreferences
	 */
	public void saveTo(final SharedPreferences sp) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("id", id);
		editor.putString("challenge", challenge);
		editor.putInt("result", result);
		// commit writes synchronously, so the record is stored before endRequest loads the end
		// URL.
		editor.commit();
	}

	/**
	 * インスタンスの設定を SharedPreferences から読み込む.
	 * 
	 * @param sp
	 *            SharedPreferences
	 */
	public void loadFrom(final SharedPreferences sp) {
		// Each field's current value is the default, so a key missing from the file leaves that
		// field unchanged.
		id = sp.getLong("id", id);
		challenge = sp.getString("challenge", challenge);
		result = sp.getInt("result", result);
	}

	/**
	 * インスタンスを Activity の SharedPreferences に保存する.
	 * 
	 * @param activity
	 *            アクティビティ
	 */
	public void saveToSharedPreferences(final Activity activity) {
		final String name = PlayHistory.class.getSimpleName();
		final SharedPreferences sp = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
		saveTo(sp);
	}

	/**
	 * Activity の SharedPreferences からインスタンスを生成する.
	 * 
	 * @param activity
	 *            Activity
	 * @return インスタンス
	 */
	public static PlayHistory createFromSharedPreferences(final Activity activity) {
		final String name = PlayHistory.class.getSimpleName();
		final SharedPreferences sp = activity.getSharedPreferences(name, Context.MODE_PRIVATE);

		final PlayHistory playHistory = new PlayHistory();
		playHistory.loadFrom(sp);
		// A fresh instance has id 0, so an empty or cleared file yields null rather than an empty
		// record.
		if (playHistory.id == 0) {
			return null;
		}
		return playHistory;
	}

	/**
	 * Activity の SharedPreferences を初期化する.
	 * 
	 * @param activity
	 *            Activity
	 */
	public static void clearSharedPreferences(final Activity activity) {
		final String name = PlayHistory.class.getSimpleName();
		final SharedPreferences sp = activity.getSharedPreferences(name, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		// Removes every key, after which createFromSharedPreferences returns null.
		editor.clear();
		editor.commit();
	}

	/**
	 * テストルーチン.
	 */
	public static void test() {
		testCreateFromResponseString();
		Log.v(TAG, "test OK.");
	}

	/**
	 * テストルーチン. createFromResponseString.
	 */
	private static void testCreateFromResponseString() {
		final PlayHistory played = PlayHistory.createFromResponseString("OK?id=1&c=5SLN3XI437CIMSRMSIVJWA6R4LF4AQU2");
		// Checks that id and challenge are read from the query and that result keeps its default
		// of 0.
		MiscUtil.assertl(1L, played.id, "assert failed: id");
		MiscUtil.asserti(0, played.result, "assert failed: result");
		MiscUtil.asserts("5SLN3XI437CIMSRMSIVJWA6R4LF4AQU2", played.challenge, "assert failed: challenge");
	}

	/**
	 * @return id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final long id) {
		this.id = id;
	}

	/**
	 * @return challenge
	 */
	public String getChallenge() {
		return challenge;
	}

	/**
	 * @param challenge the challenge to set
	 */
	public void setChallenge(final String challenge) {
		this.challenge = challenge;
	}

	/**
	 * @return result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(final int result) {
		this.result = result;
	}

}
