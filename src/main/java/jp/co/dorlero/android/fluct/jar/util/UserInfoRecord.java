package jp.co.dorlero.android.fluct.jar.util;

/**
 * 保存されたユーザ情報（年齢・性別）。
 */
public class UserInfoRecord {
    public final int age;
    public final int gender;

    public UserInfoRecord(int age, int gender) {
        this.age = age;
        this.gender = gender;
    }
}
