/*
 * Static helpers used across the app: number formatting and parsing with fallbacks, string padding
 * and searching, hex conversion and digest, Calendar arithmetic, thread control, and Android
 * intents and resources reached through MyApplication. The parse helpers log bad input and return
 * the supplied default rather than throw. The assert helpers throw RuntimeException carrying the
 * expected and actual values, and back the self-tests here and in BlowfishUtil.
 */
package com.dorlabex.psychixx.droid.misc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class MiscUtil {
    private final static String TAG = MiscUtil.class.getName();

    public static int calcPx(int px) {
        return DisplayManager.getInstance().calcPx(px);
    }

    public static String format(float value, int precision) {
        if (Float.isNaN(value)) {
            return "";
        }
        // new BigDecimal(float) takes the exact binary value (0.1f is slightly above 0.1), and
        // HALF_UP then rounds it to precision places.
        BigDecimal d = new BigDecimal(value).setScale(precision, RoundingMode.HALF_UP);

        return d.toString();
    }

    /**
     * Rounds to roughly precision significant digits. With precision 4, 123.456 gives "123.5",
     * 0.1234 gives "0.123", and 56789 keeps all integer digits as "56789".
     */
    public static String formatAll(float value, int precision) {
        if (Float.isNaN(value)) {
            return "";
        }
        float abs = Math.abs(value);
        if (abs < 1) {
            return format(value, precision - 1);
        }

        // 整数部の桁数。abs >= 1 なので最低 1 桁。
        int beforePrecison = 1;
        // The first power of ten from the top that abs reaches sets the digit count. Any value
        // with more than precision integer digits stops at i = precision and is shown with no
        // decimals.
        for (int i = precision; i > 0; i--) {
            if (abs >= Math.pow(10.0d, i)) {
                beforePrecison = i + 1;

                break;
            }
        }

        return beforePrecison > precision ? format(value, 0) : format(value, precision - beforePrecison);
    }

    // "100.123" -> 3
    public static int getFloatingPointScale(String value) {
        // Counts the characters after the first '.'; trailing zeros count, so "1.50" gives 2 and
        // "100" gives 0.
        int periodIndex = value.indexOf(".");
        if (periodIndex < 0) {
            return 0;
        }
        return value.length() - (periodIndex + 1);
    }

    /**
     * Keeps the last length characters or left-pads with '0': ("12345", 3) gives "345" and ("7",
     * 3) gives "007".
     */
    public static String trimString(String v, int length) {
        int orgLength = v.length();
        if (orgLength > length) {
            v = v.substring(orgLength - length);
        } else if (orgLength < length) {
            StringBuilder padding = new StringBuilder();
            for (int i = 0; i < length - orgLength; i++) {
                padding.append("0");
            }
            v = padding.append(v).toString();
        }

        return v;
    }

    public static boolean validateString(String value, int rangeFrom, int rangeTo) {
        boolean result = false;
        try {
            // Both bounds are inclusive. null, decimals or out-of-int text throw inside the try,
            // so the result is false.
            int intValue = Integer.parseInt(value);
            if (intValue >= rangeFrom && intValue <= rangeTo) {
                result = true;
            }
        } catch (Exception e) {
            android.util.Log.v(TAG, "", e);
        }

        return result;
    }

    public static boolean validateInt(int value, int rangeFrom, int rangeTo) {
        return rangeFrom <= value && value <= rangeTo;
    }

    /**
     * An interrupt ends the wait early and is only logged.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            android.util.Log.v(TAG, "Thread#sleep(long) interrupted.", e);
        }
    }

    /**
     * Interrupts t, then blocks until it ends, unless the calling thread is itself interrupted
     * while waiting.
     */
    public static void stop(Thread t) {
        t.interrupt();
        try {
            t.join();
        } catch (InterruptedException e) {
            android.util.Log.v(TAG, "Thread#join() interrupted.", e);
        }
    }

    /**
     * precision 2 builds the pattern "0.00"; 0 or a negative value builds "0".
     */
    public static DecimalFormat createDecimalFormat(int precison) {
        StringBuffer sb = new StringBuffer();
        sb.append('0');
        if (precison > 0) {
            sb.append('.');
        }
        for (int i = 0; i < precison; i++) {
            sb.append('0');
        }

        return new DecimalFormat(sb.toString());
    }

    /**
     * Up to six fraction digits with US symbols, so the separator is always '.', which truncNumber
     * searches for.
     */
    private static final DecimalFormat df = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * @param number
     * @param scale
     * @return 指定した小数点以下桁数より多い場合、それを取り除く。
     */
    public static double truncNumber(double number, int scale) {
        // Cuts, not rounds, to scale places: 1.23456 at scale 2 gives "1.23"; -1.239 gives -1.23.
        // df has already rounded anything past six digits. With scale or fewer places, the
        // original double is returned.
        String value = df.format(number);
        int dotIndex = value.indexOf(".");
        if (dotIndex >= 0 && (value.length() - (dotIndex + 1)) > scale) {
            return Double.parseDouble(value.substring(0, dotIndex + 1 + scale));
        }

        return number;
    }

    @SuppressWarnings("rawtypes")
    public static Enum getEnum(int pageType, Enum defaultValue) {
        Enum result = defaultValue;
        if (pageType >= 0) {
            // An enum constant with its own body has a subclass as its class, and getEnumConstants
            // returns null for it. In that case, and when pageType is out of range, the default is
            // kept.
            Enum[] old = defaultValue.getClass().getEnumConstants();
            if (old != null) {
                if (pageType < old.length) {
                    result = old[pageType];
                }
            }
        }

        return result;
    }

    public static int minMax(final int value, final int min, final int max) {
        // When min exceeds max, the result is max.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * 文字列を指定したフォーマットで解析する。空文字列や解析エラーの時は null を返す。
     * @param time
     * @param format
     */
    public static Calendar parseInputTime(String time, SimpleDateFormat format) {
        if (isBlank(time)) {
            return null;
        }

        // SimpleDateFormat holds state while parsing. Locking on the passed instance serializes
        // callers that share one format.
        synchronized (format) {
            try {
                Date parsed = format.parse(time);
                // Only the parsed instant is copied; the returned Calendar uses the default time
                // zone and locale.
                Calendar ret = Calendar.getInstance();
                ret.setTime(parsed);

                return ret;
            } catch (ParseException e) {
                android.util.Log.v(TAG, "inputTime string parse error", e);

                return null;
            }
        }
    }

    public static String formatTime(Calendar time, SimpleDateFormat format) {
        synchronized (format) {
            return format.format(time.getTime());
        }
    }

    public static String urlEncode(String value) {
        try {
            // Form encoding, so a space becomes '+'. If encoding fails, the input is returned as
            // given.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            android.util.Log.v(TAG, "", e);
        }

        return value;
    }

    public static String urlDecode(String value) {
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            android.util.Log.v(TAG, "", e);
        }

        return value;
    }

    public static int calcDiffInMinute(Calendar old, Calendar standard) {
        // Integer division truncates toward zero: 119 s gives 1 and -119 s gives -1. The result is
        // positive when old is later than standard.
        return calcDiffInSecond(old, standard) / 60;
    }

    public static int calcDiffInSecond(Calendar old, Calendar standard) {
        return (int) ((old.getTimeInMillis() - standard.getTimeInMillis()) / 1000);
    }

    // 元の Calendar は変更せず、分を加えた新しい Calendar を返す。
    public static Calendar addTime(Calendar start, int minute) {
        Calendar ret = Calendar.getInstance();
        ret.setTimeInMillis(start.getTimeInMillis());
        ret.add(Calendar.MINUTE, minute);

        return ret;
    }

    public static Calendar addTimeDay(Calendar start, int day) {
        // Each day adds 1440 minutes of elapsed time.
        return addTime(start, day * 24 * 60);
    }

    public static boolean isBlank(String value) {
        // Whitespace-only text is not blank.
        return value == null || "".equals(value);
    }

    public static String digest(String value) {
        try {
            // The standard providers resolve "SHA" to SHA-1. The returned hex is uppercase, 40
            // characters for the 20-byte digest.
            MessageDigest md = MessageDigest.getInstance("SHA");
            android.util.Log.v(TAG, md.getAlgorithm());
            // getBytes() uses the platform default charset.
            md.update(value.getBytes());

            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            int work = bytes[i];
            // Maps a signed byte to 0..255, so -1 becomes "FF" and 10 becomes "0A" after padding.
            if (work < 0) {
                work += 256;
            }
            String hex = Integer.toHexString(work).toUpperCase(Locale.US);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            result.append(hex);
        }

        return result.toString();
    }

    public static byte[] toBytes(String hexString) {
        // Two characters make each byte, and an odd trailing character is dropped. "ff" gives 255,
        // whose byteValue is -1. A non-hex pair throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }

        return result;
    }

    public static void asserts(String expected, String value, String message) {
        // expected must be non-null; value may be null.
        if (!expected.equals(value)) {
            throw new RuntimeException(message + ": expected [" + expected + "], but was [" + value + "].");
        }
    }

    public static void asserti(int expected, int value, String message) {
        if (expected != value) {
            throw new RuntimeException(message + ": expected [" + expected + "], but was [" + value + "].");
        }
    }

    public static void assertl(long expected, long value, String message) {
        if (expected != value) {
            throw new RuntimeException(message + ": expected [" + expected + "], but was [" + value + "].");
        }
    }

    /**
     * Seeded once from the clock when the class loads.
     */
    private static final Random rand = new Random(System.currentTimeMillis());

    /**
     * @param max 上限。この値によって返す値は 0 .. max-1 までの値をランダムに返す。
     */
    public static int rand(int max) {
        // max must be positive; otherwise nextInt throws IllegalArgumentException.
        return rand.nextInt(max);
    }

    public static int parseInt(String numString, int defaultValue) {
        long num = parseLong(numString, defaultValue);
        // "3000000000" parses as a long but exceeds int, so the default is returned. Decimal or
        // malformed text reaches here already as the default.
        return num < Integer.MIN_VALUE || num > Integer.MAX_VALUE ? defaultValue : (int) num;
    }

    public static long parseLong(String numString, long defaultNum) {
        // null or empty returns the default without logging; malformed text is logged at error
        // level.
        if (numString == null || numString.equals("")) {
            return defaultNum;
        }
        long num = defaultNum;
        try {
            num = Long.parseLong(numString);
        } catch (Exception e) {
            android.util.Log.e(TAG, "", e);
        }

        return num;
    }

    public static float parseFloat(String numString, float defaultNum) {
        // Parsed as double, then narrowed to float.
        return (float) parseDouble(numString, defaultNum);
    }

    public static double parseDouble(String numString, double defaultNum) {
        if (numString == null || numString.equals("")) {
            return defaultNum;
        }
        double num = defaultNum;
        try {
            num = Double.parseDouble(numString);
        } catch (Exception e) {
            android.util.Log.e(TAG, "", e);
        }

        return num;
    }

    public static void openMarket(Activity activity, final String itemId) {
        String code = "market://details?id=" + itemId;
        MiscUtil.openBrowser(activity, code);
    }

    public static void openBrowser(Activity activity, final String uriStr) {
        Uri uri = Uri.parse(uriStr);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException when no activity handles the URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static boolean isInstalled(String pkgName) {
        // Only packages that expose a launcher activity are found this way.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfoList = MyApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : resolveInfoList) {
            if (info.activityInfo.packageName.equals(pkgName)) {
                return true;
            }
        }

        return false;
    }

    public static void invokeAnotherApplication(Activity activity, String appPackage, String appActivity) {
        Intent intent = new Intent();
        // An explicit component, so only that package's activity can start.
        intent.setClassName(appPackage, appActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static String substringAfter(String wholeString, String searchString) {
        if (wholeString == null) {
            return null;
        }
        int index = wholeString.indexOf(searchString);
        if (index < 0) {
            return null;
        }

        // Returns the text after the first match. An empty searchString matches at 0 and returns
        // the whole string.
        return wholeString.substring(index + searchString.length());
    }

    public static String getResourceString(int id) {
        return MyApplication.getInstance().getResources().getString(id);
    }

    public static String _S(int stringId) {
        // Short alias for getResourceString.
        return getResourceString(stringId);
    }

    /*
     * Common tests.
     */
    public static void test() {
        testSubstringAfter();
    }

    public static void testSubstringAfter() {
        // "ABC?id=12345" after "id=" must give "12345".
        asserts("12345", substringAfter("ABC?id=12345", "id="), "failed 000");
    }
}
