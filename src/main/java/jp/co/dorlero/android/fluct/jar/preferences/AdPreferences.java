package jp.co.dorlero.android.fluct.jar.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.dorlero.android.fluct.jar.util.UserInfoRecord;

/**
 * SDKの保存領域。
 */
public class AdPreferences {
    static final String NAME = "fluct_preferences";
    static final String KEY_AGE = "user_age";
    static final String KEY_GENDER = "user_gender";

    /**
     * @return 保存されたユーザ情報。何も保存されていない場合は null
     */
    public static UserInfoRecord loadUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (!sp.contains(KEY_AGE) && !sp.contains(KEY_GENDER)) {
            return null;
        }
        return new UserInfoRecord(sp.getInt(KEY_AGE, -1), sp.getInt(KEY_GENDER, -1));
    }
}
