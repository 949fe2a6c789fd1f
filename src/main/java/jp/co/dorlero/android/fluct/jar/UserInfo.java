/*
 * Process-wide holder for the user's age and gender, exposed as strings for ad requests.
 * getInstance creates the single instance lazily. load copies values stored in preferences into
 * the saved fields. The static getters prefer the in-memory value and fall back to the saved one,
 * returning an empty string when neither is usable.
 */
package jp.co.dorlero.android.fluct.jar;

import android.content.Context;

import jp.co.dorlero.android.fluct.jar.preferences.AdPreferences;
import jp.co.dorlero.android.fluct.jar.util.UserInfoRecord;
import jp.co.dorlero.android.fluct.jar.util.DebugLog;

/**
 * ユーザ情報（年齢・性別）を保持するクラス。
 */
public class UserInfo {
    /** シングルトンインスタンス */
    private static UserInfo instance;

    /** 現在の年齢（未設定は-1） */
    private int age = -1;

    /** 現在の性別（0 または 1、未設定は-1） */
    private int gender = -1;
    
    /**
     * Values read from preferences by load; they stay -1 until a record is found.
     */
    private int savedAge = -1;
    private int savedGender = -1;

    /** デフォルトコンストラクタ */
    private UserInfo() {}

    /**
     * UserInfoクラスのインスタンス(シングルトンオブジェクト)を返す <br/>
     * スレッドセーフではない。
     */
    public static UserInfo getInstance() {
        DebugLog.trace("FluctUserInfo", "getInstance : ");
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    /**
     * 設定された年齢をString方式で取得。未設定の場合は空文字を返す
     * 
     * @return 年齢の文字列表現
     */
    public static String getAgeWithString() {
        DebugLog.trace("FluctUserInfo", "getAgeWithString : ");
        String inputAge = "";
        // Before getInstance has been called, both getters return an empty string. For example,
        // with age -1 and savedAge 30 the result is "30".
        if (instance != null) {
            if (instance.age > -1) {
                inputAge = String.valueOf(instance.age);
            } else if (instance.savedAge > -1) {
                inputAge = String.valueOf(instance.savedAge);
            }
        }
        DebugLog.debug("FluctUserInfo", "getAgeWithString : age is " + inputAge);
        return inputAge;
    }

    /**
     * 設定された性別をString方式で取得。未設定の場合は空文字を返す
     * 
     * @return 性別の文字列表現（0 または 1）
     */
    public static String getGenderWithString() {
        DebugLog.trace("FluctUserInfo", "getGenderWithString : ");
        String inputGender = "";
        if (instance != null) {
            // Only 0 or 1 is accepted, so a gender of 2 falls through to savedGender.
            if (instance.gender > -1 && instance.gender < 2) {
                inputGender = String.valueOf(instance.gender);
            } else if (instance.savedGender > -1 && instance.savedGender < 2) {
                inputGender = String.valueOf(instance.savedGender); 
            }
        }
        DebugLog.debug("FluctUserInfo", "getGenderWithString : gender is " + inputGender);
        return inputGender;
    }

    public void load(Context context) {
        DebugLog.trace("FluctUserInfo", "load : ");
        UserInfoRecord record = AdPreferences.loadUserInfo(context);
        // With no stored record, the saved fields keep their -1 defaults.
        if (record != null) {
            instance.savedAge = record.age;
            instance.savedGender = record.gender;
        }
    }
}
