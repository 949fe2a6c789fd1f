/*
 * Holds the run-time settings of the tracking SDK for one application context. The constructor
 * reads and checks the manifest meta-data, restores the saved conversion values and marker-file
 * flags, starts a background loader, then makes a new session ID and the user-agent string.
 * Referrer parsing and device-ID resolution store their results in the app's private files, so
 * they survive restarts. parseReferrer, loadConversion and the device-ID methods are synchronized
 * on the instance. Bad manifest settings stop construction with IllegalStateException.
 */
package jp.co.talrolor.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * アプリケーション・セッション<br>
 * アプリケーション実行中に必要な引数をまとめるクラスです。<br>
 * AndroidManifestの定義から読み込んだすべての実行パラメータはこのクラスに保持されます。<br>
 * アプリケーション停止まで参照できます。<br>
 */
public class AppSession implements SdkConstants {
    /** インストールリファラ */
    public static String installReferrer = "";

    /** コンテキスト */
    private Context context = null;

    /** デバイスID */
    private String deviceId = "";
    /** アプリケーションID */
    private String appId = "";
    /** アプリケーションオプション */
    private String appOptions = "";
    /** サーバURL */
    private String serverUrl = "";
    /** 広告主コード */
    private String xuid = "";
    /** コンバージョンルート */
    private String conversionRoute = "";
    /** インストールコンバージョン */
    private String installCv = "";
    /** テストモード */
    private String testMode = "";

    /** セッションID */
    private String sessionId = "";

    /** アプリバージョン */
    private String appVersion = "";

    /** フラグ */
    private Boolean flag = false;

    /** WEBコンバージョン完了フラグ */
    private boolean webConversionCompleted = false;
    /** APPコンバージョン完了フラグ */
    private boolean appConversionCompleted = false;
    /** コンバージョンページ参照済みフラグ */
    private boolean conversionPageOpened = false;

    /** デバイスID */
    private String cachedDeviceId = "";
    /** ランダム・デバイスIDを使用したフラグ */
    private Boolean randomIdUsed = false;

    /**
     * Built once in the constructor and never reassigned, because there is no setter.
     */
    private String userAgent;

    /**
     * コンストラクタ<br>
     * 指定されたコンテキストをもとにアプリケーション・セッションを生成します。
     * @param applicationContext コンテキスト
     */
    public AppSession(final Context applicationContext) {
        // Must be set first, because every loader below reaches the package manager and the
        // private files through it.
        this.context = applicationContext;
        // Must run before the user agent is built, because it sets appVersion; validateConfig
        // inside it throws IllegalStateException on bad meta-data, so a misconfigured app fails
        // here.
        loadApplicationInfo();
        // Restores the xuid and route saved by an earlier parseReferrer; on a first run there is
        // no file and both stay empty.
        loadConversion();
        BackgroundLoader loader = new BackgroundLoader(this);
        loader.start();

        // A new UUID on every construction and never stored, so each new session object has a
        // different ID.
        generateSessionId();
        MessageFormat uaFormat = new MessageFormat("APPTIZERSMPHSDK/Android/v2.0/JALRIVIK/{0}/{1}/{2}/{3}");
        // Example: release 13, model M1, device d1 and app version 2.1 give
        // APPTIZERSMPHSDK/Android/v2.0/JALRIVIK/13/M1/d1/2.1.
        userAgent = uaFormat.format(new String[] { android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, android.os.Build.DEVICE, appVersion });
    }

    /**
     * リファラーを解析して内部値を設定します。<br>
     * @param referrer リクエストパラメーター
     */
    public synchronized void parseReferrer(final String referrer) {
        // A null or empty referrer returns without changing or saving anything.
        if (referrer == null) {
            return;
        }

        if (referrer.length() == 0) {
            return;
        }

        Logger.logDebug("JALRIVIK", "referrer: " + referrer);

        // Example: "_xuid=abc&_xroute=2&x=1" sets xuid to abc and conversionRoute to 2 and ignores
        // x.
        String[] args = referrer.split("&");
        for (String arg : args) {
            String[] keyAndValue = arg.split("=");
            String key = "";
            String value = "";

            // Only pairs with exactly one '=' count: "a=b=c" splits into three parts, and "a="
            // into one because split drops the trailing empty part. If a key repeats, the last
            // value wins.
            if (keyAndValue.length == 2) {
                key = keyAndValue[0];
                value = keyAndValue[1];
                if ("_xuid".equals(key)) {
                    xuid = value;
                }
                if ("_xroute".equals(key)) {
                    conversionRoute = value;
                }
            }
        }

        // Runs even when neither key was present; the file is then rewritten with the values
        // already held.
        saveConversion();
        MessageFormat mf = new MessageFormat("update: xuid={0} xroute={1}");
        Logger.logDebug("JALRIVIK", mf.format(new String[]{ xuid, conversionRoute }));
    }

    /**
     * 内部値をファイルシステムに保存します。<br>
     */
    private void saveConversion() {
        FileOutputStream fos = null;
        try {
            Properties prop = new Properties();
            prop.setProperty("xuid", xuid);
            prop.setProperty("xroute", conversionRoute);
            setXuid(xuid);

            // MODE_PRIVATE replaces the old file contents, so only the latest pair is kept.
            fos = this.context.openFileOutput("__JALRIVIK_CONVERSION__", Context.MODE_PRIVATE);
            prop.store(fos, "ADMAGE Session Information");
        }
        catch(FileNotFoundException e) {
            Logger.logError("JALRIVIK", "saveConversion failed. file '__JALRIVIK_CONVERSION__' not found.");
        }
        catch(IOException e) {
            Logger.logError("JALRIVIK", "saveConversion failed. " + e.getMessage());
        }
        finally {
            // A failure while closing is ignored; the data was already written or the error was
            // logged above.
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                }
            }
        }
        MessageFormat mf = new MessageFormat("save: xuid={0} xroute={1}");
        Logger.logDebug("JALRIVIK", mf.format(new String[]{ xuid, conversionRoute }));
    }

    /**
     * 内部値をファイルシステムから読み込みます。<br>
     */
    public synchronized void loadConversion() {
        FileInputStream fis = null;
        try {
            Properties prop = new Properties();
            // On a first run the file does not exist; that case is logged at debug level only, and
            // xuid and the route keep their current values.
            fis = this.context.openFileInput("__JALRIVIK_CONVERSION__");
            prop.load(fis);
            // Keys missing from the file read as empty strings, never null.
            xuid = prop.getProperty("xuid", "");
            conversionRoute = prop.getProperty("xroute", "");
        }
        catch(FileNotFoundException e) {
            Logger.logDebug("JALRIVIK", "loadConversion failed. file '__JALRIVIK_CONVERSION__' not found.");
        }
        catch(IOException e) {
            Logger.logError("JALRIVIK", "loadConversion failed. " + e.getMessage());
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                }
            }
        }

        // The three flags depend only on whether each marker file exists in the app's private file
        // list, not on what the file contains.
        List<String> filelist = Arrays.asList(this.context.fileList());
        webConversionCompleted = filelist.contains("__JALRIVIK_WEB_CONVERSION_COMPLETED__");
        appConversionCompleted = filelist.contains("__JALRIVIK_APP_CONVERSION_COMPLETED__");
        conversionPageOpened = filelist.contains("__JALRIVIK_CONVERSION_PAGE_OPENED__");

        MessageFormat mf = new MessageFormat("load: xuid={0} xroute={1} conversionCompleted={2} conversionPageOpened={3}");
        Logger.logDebug("JALRIVIK", mf.format(new Object[]{xuid, conversionRoute, new Boolean(webConversionCompleted), new Boolean(appConversionCompleted), new Boolean(conversionPageOpened)}));
    }

    /**
     * Chooses the device ID once and caches it. A random ID saved by an earlier run comes first,
     * then the advertising ID, and if both are empty a new UUID is made and saved. Once a random
     * ID is saved, later runs use it and ignore the advertising ID. randomIdUsed is set whenever
     * the result is a saved or new random ID.
     */
    private synchronized String resolveDeviceId(String advertisingId)
    {
        // A cache hit skips the file read, so a later call with a different advertising ID still
        // returns the first result.
        if (cachedDeviceId != null && cachedDeviceId.length() > 0) {
            Logger.logDebug("JALRIVIK", "deviceID: " + cachedDeviceId);
            return cachedDeviceId;
        }

        String deviceId = "";

        // ランダムデバイスIDを使う場合はランダムデバイスIDを優先する。
        String androidId = "";
        Boolean isRandomMode = false;
        String randomDeviceId = null;

        randomDeviceId = loadRandomDeviceId();
        if (randomDeviceId == null) {
            randomDeviceId = "";
        }

        if (advertisingId != null && advertisingId.length() > 0) {
            androidId = advertisingId;
        }
        else {
            Logger.logDebug("JALRIVIK", "Advertising id is empty.");
        }

        if (isRandomMode) {
            if (randomDeviceId != null && randomDeviceId.length() > 0) {
                // ランダムデバイスIDがある場合はランダムデバイスIDを使う
                // 上書きしない
                deviceId = randomDeviceId;
                randomIdUsed = true;
                Logger.logDebug("JALRIVIK", "set load random deviceID: " + deviceId);
            }
        }
        else {
            // With a saved random ID on file, the advertising ID is ignored.
            if (randomDeviceId != null && randomDeviceId.length() > 0) {
                // ランダムデバイスIDがある場合はランダムデバイスIDを使う
                // 上書きしない
                deviceId = randomDeviceId;
                randomIdUsed = true;
                Logger.logDebug("JALRIVIK", "set load random deviceID: " + deviceId);
            }
            else if (androidId != null && androidId.length() > 0) {
                deviceId = androidId;
            }
        }

        // デバイスIDが無い場合はランダムな文字列を作成
        if (deviceId == null || deviceId.length() == 0) {
            // Reached only when no random ID is saved and the advertising ID is null or empty.
            // Saving the UUID makes it the answer on every later run.
            deviceId = UUID.randomUUID().toString();
            Logger.logDebug("JALRIVIK", "create random deviceID: " + deviceId);
            saveRandomDeviceId(deviceId);
            randomIdUsed = true;
        }

        // Every later call in this session returns this value from the cache.
        cachedDeviceId = deviceId;
        Logger.logDebug("JALRIVIK", "deviceID: " + cachedDeviceId);
        return cachedDeviceId;
    }

    /**
     * デバイスIDを設定し保存します。<br>
     * @param advertisingId 広告用ID
     */
    public synchronized void initDeviceId(final String advertisingId) {
        // getDeviceId returns an empty string until this method has run.
        deviceId = resolveDeviceId(advertisingId);
        MessageFormat mf = new MessageFormat("xuniq={0}");
        Logger.logDebug("JALRIVIK", mf.format(new String[]{ deviceId }));

    }

    /**
     * フラグを設定します。<br>
     * @param f フラグ
     */
    public synchronized void setFlag(final Boolean f) {
        flag = f;
    }

    /**
     * ランダムデバイスIDを保存します。<br>
     * @param randomDeviceId ランダムデバイスID
     */
    private synchronized void saveRandomDeviceId(final String randomDeviceId) {
        // A null or empty ID is never written, so the stored ID is never replaced by a blank.
        if (randomDeviceId == null || randomDeviceId.length() == 0) {
            return;
        }

        FileOutputStream fos = null;
        try {
            Properties prop = new Properties();
            prop.setProperty("random_device_id", randomDeviceId);
            // Replaces any stored ID; only resolveDeviceId calls this, and only after finding no
            // stored ID.
            fos = context.openFileOutput( "__JALRIVIK_RANDOM_DEVICE_ID__", Context.MODE_PRIVATE);
            prop.store(fos, "ADMAGE Random Device ID");
        }
        catch(FileNotFoundException e) {
            Logger.logError("JALRIVIK", "saveRandomDeviceId failed. file '__JALRIVIK_RANDOM_DEVICE_ID__' not found.");
        }
        catch(IOException e) {
            Logger.logError("JALRIVIK", "saveRandomDeviceId failed. " + e.getMessage());
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e) {
                }
            }
        }

        MessageFormat mf = new MessageFormat("save: random_device_id={0}");
        Logger.logDebug("JALRIVIK", mf.format(new String[]{ randomDeviceId }));
    }

    /**
     * ランダムデバイスIDを読み込みます。<br>
     * @return ランダムデバイスID (ない場合は空文字)
     */
    private synchronized String loadRandomDeviceId() {
        // Stays empty when the file is missing or unreadable, so callers get "" and never null.
        String randomDeviceId = "";

        FileInputStream fis = null;
        try {
            Properties prop = new Properties();
            fis = context.openFileInput("__JALRIVIK_RANDOM_DEVICE_ID__");
            prop.load(fis);
            randomDeviceId = prop.getProperty("random_device_id", "");
        }
        catch(FileNotFoundException e) {
            Logger.logDebug("JALRIVIK", "loadRandomDeviceId failed. file '__JALRIVIK_RANDOM_DEVICE_ID__' not found.");
        }
        catch(IOException e) {
            Logger.logError("JALRIVIK", "loadRandomDeviceId failed. " + e.getMessage());
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                }
            }
        }

        if (randomDeviceId == null) {
            randomDeviceId = "";
        }

        MessageFormat mf = new MessageFormat("load: random_device_id={0}");
        Logger.logDebug("JALRIVIK", mf.format(new String[]{ randomDeviceId }));

        return randomDeviceId;
    }

    /**
     * マニフェストからアプリケーション情報を読み込みます。<br>
     */
    private synchronized void loadApplicationInfo() {
        // マニフェストからメタ情報を読み込む
        PackageManager pm = this.context.getPackageManager();
        // Each early return here skips validateConfig, and the settings stay empty.
        if (pm == null) {
            Logger.logError("JALRIVIK", "PackageManager is null.");
            return;
        }

        // マニフェストのメタ情報を読み込む
        ApplicationInfo app = null;
        PackageInfo pack = null;
        try {
            // This first lookup is used only to read the debuggable flag and the version name.
            app = pm.getApplicationInfo(this.context.getPackageName(), 0);
            pack = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.logError("JALRIVIK", "loadApplicationInfo faild. " + e.getMessage());
            return;
        }

        if (app == null) {
            Logger.logError("JALRIVIK", "ApplicationInfo is null.");
            return;
        }

        // デバッグフラグを設定
        if ((app.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
            // Debuggable builds turn on both debug and general logging; release builds leave
            // Logger as it was.
            Logger.setDebugEnabled(true);
            Logger.setLoggingEnabled(true);
        }


        //アプリのバージョン情報を設定
        appVersion = pack.versionName;

        // アプリの情報を取得
        ApplicationInfo appInfo = null;
        PackageInfo packageInfo = null;
        try {
            // Fetched again with GET_META_DATA, because Android fills the metaData bundle only
            // when that flag is passed.
            appInfo = this.context.getPackageManager()  .getApplicationInfo(
                    this.context.getPackageName(), PackageManager.GET_META_DATA
            );
            packageInfo = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.logError("JALRIVIK", "loadApplicationInfo faild. " + e.getMessage());
            return;
        }

        if (appInfo == null) {
            Logger.logError("JALRIVIK", "ApplicationInfo is null.");
            return;
        }

        //アプリのバージョン情報を設定
        appVersion = packageInfo.versionName;

        // メタデータを読み取る
        appId = AppSession.readMetaData(appInfo, "JALRIVIK_APP_ID");
        appOptions = AppSession.readMetaData(appInfo, "JALRIVIK_APP_OPTIONS");
        String tmp = null;
        try {
            // The raw value is kept in tmp for the log line below.
            tmp = AppSession.readMetaData(appInfo, "JALRIVIK_SERVER_URL");
            // If decode throws GeneralSecurityException, serverUrl stays empty and validateConfig
            // then rejects it.
            serverUrl = UrlHelper.decode(tmp);
        }
        catch (GeneralSecurityException e) {
            Logger.logError("JALRIVIK", "loadApplicationInfo faild. JALRIVIK_SERVER_URL = " + tmp + ". " + e.getMessage());
        }
        installCv = AppSession.readMetaData(appInfo, "JALRIVIK_INSTALL_CV");
        testMode = AppSession.readMetaData(appInfo, "JALRIVIK_TEST_MODE");

        // 値をチェック
        validateConfig();

        // ログを表示
        MessageFormat mf = new MessageFormat("appId={0} appOptions={1} serverUrl={2}");
        // defaultEnabled is false in SdkConstants, so by default the raw meta-data value is
        // logged, not the decoded URL.
        if (defaultEnabled) {
            Logger.logDebug("JALRIVIK", mf.format(new String[]{ appId, appOptions, serverUrl }));
        }
        else {
            Logger.logDebug("JALRIVIK", mf.format(new String[]{ appId, appOptions, tmp }));
        }
    }

    /**
     * 設定値をチェック
     */
    private void validateConfig() {
        // 文字チェック
        Pattern pattern = Pattern.compile("[0-9a-zA-Z-_\\.]*");

        // アプリケーションID
        if (appId == null || appId.length() == 0) {
            // The app ID is required.
            throw new IllegalStateException("Invalid JALRIVIK_APP_ID");
        }
        // The length check comes before parsing, so parseInt cannot overflow: the largest input,
        // 99999999, is far below the int limit.
        if (appId.length() > 8) {
            throw new IllegalStateException("Invalid JALRIVIK_APP_ID");
        }
        try {
            // Example: "00000012" passes as 12; "0" and "-1" fail the range check, and "12a" fails
            // in parseInt.
            int i = Integer.parseInt(appId);
            if (i <= 0) {
                throw new IllegalStateException("Invalid JALRIVIK_APP_ID");
            }
        }
        catch(NumberFormatException e) {
            throw new IllegalStateException("Invalid JALRIVIK_APP_ID");
        }

        // 拡張情報
        if (appOptions != null && appOptions.length() > 0) {
            // Options are optional; a non-empty value may be at most 32 characters long.
            if (appOptions.length() > 32) {
                throw new IllegalStateException("Invalid JALRIVIK_APP_OPTIONS. Too long.");
            }

            // matches() tests the whole string, so a single character outside the pattern's set,
            // such as a space in "a b", rejects the value.
            Matcher m = pattern.matcher(appOptions);
            if (m == null || m.matches() == false) {
                throw new IllegalStateException("Invalid JALRIVIK_APP_OPTIONS. Contains invalid characters.");
            }
        }

        // サーバURL
        if (serverUrl == null || serverUrl.length() == 0) {
            // A missing URL, or one that failed to decode, fails here.
            throw new IllegalStateException("Invalid JALRIVIK_SERVER_URL");
        }
        if (serverUrl != null && serverUrl.length() > 1024) {
            throw new IllegalStateException("Invalid JALRIVIK_SERVER_URL");
        }

        // インストールコンバージョンのオプション
        if (installCv != null && installCv.length() > 0 && !installCv.equals("1")) {
            // For installCv and testMode, empty means off and "1" is the only other value allowed;
            // "0" or "true" throws.
            throw new IllegalStateException("Invalid JALRIVIK_INSTALL_CV");
        }

        // テストモード
        if (testMode != null && testMode.length() > 0 && !testMode.equals("1")) {
            throw new IllegalStateException("Invalid JALRIVIK_TEST_MODE");
        }
    }

    /**
     * メタデータを読み取ります。<br>
     * @param appInfo アプリケーション情報
     * @param key キー
     * @return 値
     */
    private static String readMetaData(final ApplicationInfo appInfo, final String key) {
        // Android stores numeric meta-data as numbers, so toString turns a value of 1 into "1". A
        // missing key gives "".
        Object value = appInfo.metaData.get(key);

        return value == null ? "": value.toString();
    }

    /**
     * ネットワークに接続されているか確認します。<br>
     * @return true: 接続されている false: 接続されていない
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        // No active network counts as not connected.
        return (activeNetworkInfo == null ? false : activeNetworkInfo.isConnected());
    }

    public String getUserAgent() { return userAgent; }
    /**
     * コンテキストを取得します。<br>
     * @return コンテキスト
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * 広告主コードを取得します。<br>
     * @return 広告主コード
     */
    public String getXuid() {
        return xuid;
    }
    /**
     * Changes only the value in memory; only parseReferrer writes xuid to the file.
     */
    public void setXuid(final String inputXuid) { xuid = inputXuid; }

    /**
     * デバイスIDを取得します。<br>
     * @return デバイスID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * アプリケーションIDを取得します。<br>
     * @return アプリケーションID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * アプリケーションオプションを取得します。<br>
     * @return アプリケーションオプション
     */
    public String getAppOptions() {
        return appOptions;
    }

    /**
     * サーバURLを取得します。<br>
     * @return サーバURL
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * インストールコンバージョン有効を取得します。<br>
     * @return インストールコンバージョン有効
     */
    public String getInstallCv() {
        return installCv;
    }

    /**
     * テストモード有効を取得します。<br>
     * @return テストモード有効
     */
    public String getTestMode() {
        return testMode;
    }

    /**
     * インストールreferrerを設定します
     * @param referrer installreferrer
     */
    public void setInstallReferrer(final String referrer) {

        // The field is static, so this value is shared by every AppSession instance.
        this.installReferrer = referrer;
    }

    /**
     * インストールreferrerを取得します
     * @return installreferrer
     */
    public String getInstallReferrer() {
        return this.installReferrer;
    }

    /**
     * セッションIDを取得します。
     * @return セッションID
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * セッションIDを生成して設定します。
     */
    public void generateSessionId() {
        // Replaces the current ID; copies taken earlier, such as the one in ConversionTracker,
        // keep the old value.
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * ランダムデバイスID使用を取得します。<br>
     * @return ランダムデバイスIDを使用した場合true
     */
    public boolean getRandomIdUsed() {
        // Unboxes the Boolean field; it is true only after resolveDeviceId has chosen a random ID.
        return randomIdUsed;
    }

    /**
     * WEBコンバージョン完了フラグを取得します
     * @return WEBコンバージョン完了フラグ
     */
    public boolean getWebConversionCompleted() {
        // Reflects the marker files as they were at the last loadConversion call.
        return webConversionCompleted;
    }

    /**
     * APPコンバージョン完了フラグを取得します
     * @return APPコンバージョン完了フラグ
     */
    public boolean getAppConversionCompleted() {
        return appConversionCompleted;
    }

    /**
     * コンバージョンページ参照済みフラグを取得します
     * @return コンバージョンページ参照済みフラグ
     */
    public boolean getConversionPageOpened() {
        return conversionPageOpened;
    }
}
