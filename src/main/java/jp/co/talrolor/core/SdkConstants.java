/*
 * Tracking parameter keys and a switch for logging the decoded server URL.
 */
package jp.co.talrolor.core;

public interface SdkConstants {

    /** パラメータキー */
    String[] trackingKeys = new String[] { "_app", "_xuid", "_xtid", "_xuniq" } ;

    /** true の場合、変換後のサーバURLをログに出力する */
    Boolean defaultEnabled = false;
}
