/*
 * Reads the default display's density and pixel size once per instance and converts between
 * density-independent units and pixels from those cached values. The singleton is built at class
 * load from MyApplication's default display, so the application must be reachable before first
 * use. refleshSingleton swaps in a fresh instance, but callers holding the old one keep its
 * values.
 */
package com.dorlabex.psychixx.droid.misc;

import android.util.DisplayMetrics;

public class DisplayManager {
    private static final int DENSITY_XHIGH = 320;
    private static DisplayManager instance = new DisplayManager();
    private final int densityDpi;
    // デバイスの向きを考慮して算出したサイズ。
    private final int widthPixels;
    private final int heightPixels;

    public static DisplayManager getInstance() {
        return instance;
    }

    // インスタンスを作り直し、画面情報を読み直す。
    public static void refleshSingleton() {
        instance = new DisplayManager();
    }

    private DisplayManager() {
        DisplayMetrics metrics = new DisplayMetrics();
        MyApplication.getInstance().getDefaultDisplay().getMetrics(metrics);
        this.densityDpi = metrics.densityDpi;
        this.widthPixels = metrics.widthPixels;
        this.heightPixels = metrics.heightPixels;
    }

    // dip -> px.
    public int dip2Px(double dip) {
        // 160 dpi is the baseline: at 320 dpi, 10 dip gives floor(20.0) = 20 px, and at 240 dpi,
        // 1.5 dip gives floor(2.25) = 2 px.
        return (int) Math.floor(densityDpi * dip / 160.0d);
    }

    // px -> dip
    public double px2Dip(double px) {
        // A zero density returns px unchanged instead of dividing by zero.
        if (densityDpi == 0) {
            return px;
        }
        double dip = 160d * px / densityDpi;
        return dip;
    }

    // 開発時の PPI(dpi) 160(240) dpi の端末、またはエミュレータで確認した px の値を
    // 現在端末に適合させた値に変換する。
    public int calcPx(int px) {
        // Scales by 2/3 before the dip conversion: 30 px at 320 dpi becomes 20 dip, then 40 px.
        return dip2Px(0.6666666666666666 * px);
    }

    // PPI(dpi) 320dpi(density=xhigh) 以上の時、true を返す。
    public boolean isXdpi() {
        return densityDpi >= DENSITY_XHIGH ? true : false;
    }

    public double calcRealDisplaySize() {
        if (densityDpi == 0) {
            return 0.0d;
        }
        // Each side in inches; a 1080x1920 screen at 480 dpi gives 2.25 and 4, so the diagonal is
        // sqrt(21.0625), about 4.59.
        double w = (double) widthPixels / densityDpi;
        double h = (double) heightPixels / densityDpi;

        return Math.sqrt(w * w + h * h);
    }

    public int getShorterSide() {
        return Math.min(widthPixels, heightPixels);
    }

    public int getLongerSide() {
        return Math.max(widthPixels, heightPixels);
    }

    /**
     * PPI density; 密度（インチ毎のピクセル数）
     * 
     * @return DisplayMetrics.densityDpi のみを返す。
     */
    public int getDensityDpi() {
        return densityDpi;
    }
}
