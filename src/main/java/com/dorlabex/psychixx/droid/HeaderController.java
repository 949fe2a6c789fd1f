/*
 * Drives the header strip above the page, where page script picks a header mode that sets the
 * title or banner image, the left button and visibility. Banner views keep their current drawable
 * ID as a tag. A repeating handler task reads that tag every three seconds to advance to the next
 * banner, and a click looks it up to choose a page to load. The activity must call onResume and
 * onPause so rotation runs only while it is in front. View changes requested from script are
 * posted to the UI thread.
 */
package com.dorlabex.psychixx.droid;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

public class HeaderController {

    private static final String TAG = HeaderController.class.getSimpleName();

    private final MainActivity activity;

    /**
     * Order of banners for rotation; after the last entry, rotation wraps back to the first.
     */
    private static final int[] BANNER_ROTATE_LIST = {
            R.drawable.ban_preregist_top,
            R.drawable.ban_hitokoto_twitter,
            R.drawable.ban_open_bbs,
            R.drawable.ban_route_top,
            R.drawable.ban_tapjoy_enter,
    };

    /**
     * Banner shown when the mypage or banner header is entered, before rotation advances it.
     */
    private static int DEFAULT_BANNER = BANNER_ROTATE_LIST[0];

    /**
     * Created anew by each startRotatingBanner call, so it posts to that calling thread's looper;
     * it is null until rotation first starts.
     */
    Handler bannerRotatehandler;

    /** ページのスクリプトのスレッドから、バナーの回転を UI スレッドで始める. */
    private final Runnable startRotatingBannerOnUiThread = new Runnable() {
        public void run() {
            startRotatingBanner();
        }
    };

    public HeaderController(MainActivity activity) {
        this.activity = activity;
        // Starts in the back-button state so the left button has a drawable and a tag before any
        // script call arrives.
        setHeaderLeftButton(HeaderLeftButton.BACK);
    }

    public void onResume() {
        startRotatingBanner();
    }

    public void onPause() {
        stopRotatingBanner();
    }

    private void startRotatingBanner() {
        // Clearing the previous handler first keeps only one rotation loop alive; without it, each
        // mode switch would add another loop and the banners would advance faster.
        stopRotatingBanner();
        bannerRotatehandler = new Handler();
        final int delay = 3 * 1000;
        bannerRotatehandler.postDelayed(new Runnable() {
            public void run() {
                rotateBanner();
                // Re-posting itself makes the task repeat every three seconds until
                // stopRotatingBanner removes all callbacks.
                bannerRotatehandler.postDelayed(this, delay);
            }
        }, delay);
    }

    private void stopRotatingBanner() {
        if (bannerRotatehandler != null) {
            bannerRotatehandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Advances the banner only when its tag is an ID in the rotation list. For example, tag
     * ban_open_bbs at index 2 moves to index 3, and ban_tapjoy_enter at index 4 wraps to index 0.
     * A title header's tag is null, so rotation leaves that image alone.
     */
    final void rotateBanner() {
        final View bannerImage = activity.findViewById(R.id.header_banner);
        if (bannerImage != null) {
            final int currentlyLoadedImageID = getResourceIDFromTagForBanner(bannerImage.getTag());
            if (currentlyLoadedImageID != -1) {
                final int currentBannerIndex = getCurrentBannerIndex(currentlyLoadedImageID);
                if (currentBannerIndex != -1) {
                    final int nextIndex = (currentBannerIndex + 1) % BANNER_ROTATE_LIST.length;
                    setBGResourceForBanner(R.id.header_banner, BANNER_ROTATE_LIST[nextIndex]);
                }
            }
        }
    }

    /**
     * Linear search over the rotation list; -1 means the ID is not a rotating banner.
     */
    private int getCurrentBannerIndex(int currentlyLoadedImageID) {
        for (int i = 0; i < BANNER_ROTATE_LIST.length; ++i) {
            if (BANNER_ROTATE_LIST[i] == currentlyLoadedImageID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the header with a title image and the back button. The null tag keeps rotation from
     * changing this image and makes header clicks do nothing, even though a rotation loop started
     * earlier keeps running.
     */
    @JavascriptInterface
    public void setHeaderNormal(String titleImage) {
        Log.v(TAG, "setHeaderNormal: " + titleImage);
        setVisibility(R.id.header, View.VISIBLE);
        setBGResource(R.id.header_banner, getBGResourceIDForTitleImage(titleImage), null);
        setHeaderLeftButton(HeaderLeftButton.BACK);
    }

    @JavascriptInterface
    public void setHeaderMypage() {
        Log.v(TAG, "setHeaderMypage");
        setVisibility(R.id.header, View.VISIBLE);
        setBGResourceForBanner(R.id.header_banner, DEFAULT_BANNER);
        setHeaderLeftButton(HeaderLeftButton.MAIL);
        // Restarting here also resets the three-second delay, so the default banner stays up for a
        // full interval before the first advance.
        activity.runOnUiThread(startRotatingBannerOnUiThread);
    }

    @JavascriptInterface
    public void setHeaderBanner() {
        Log.v(TAG, "setHeaderBanner");
        setVisibility(R.id.header, View.VISIBLE);
        setBGResourceForBanner(R.id.header_banner, DEFAULT_BANNER);
        setHeaderLeftButton(HeaderLeftButton.BACK);
        activity.runOnUiThread(startRotatingBannerOnUiThread);
    }

    @JavascriptInterface
    public void hideHeader() {
        Log.v(TAG, "hideHeader");
        // Hiding leaves the rotation loop running; the loop is stopped only by onPause or replaced
        // by the next start.
        setVisibility(R.id.header, View.GONE);
    }

    private void setVisibility(int id, final int visibility) {
        // The view is looked up on the calling thread; if it is missing, the change is dropped
        // silently.
        final View view = activity.findViewById(id);
        if (view != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                }
            });
        }
    }

    private void setBGResource(int id, final int backgroundResourceID, final Object tag) {
        final View bgView = activity.findViewById(id);
        if (bgView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bgView.setBackgroundResource(backgroundResourceID);
                    // The tag is written together with the background, so rotation and clicks
                    // always read the ID of the image on screen.
                    bgView.setTag(tag);
                }
            });
        }
    }

    private void setBGResourceForBanner(int id, final int backgroundResourceID) {
        // the resource ID is also stored as the tag so banners can be rotated and clicked
        setBGResource(id, backgroundResourceID, backgroundResourceID);
    }

    private void setHeaderLeftButton(HeaderLeftButton buttonType) {
        // The left button carries its enum constant as its tag rather than a drawable ID.
        setBGResource(R.id.header_left, buttonType.getDrawableResrouceID(), buttonType);
    }

    /**
     * Maps a page's title name to its drawable; any unknown or null name falls back to hdr_yolog.
     */
    private int getBGResourceIDForTitleImage(String titleImage) {
        int bgResourceID = R.drawable.hdr_yolog;

        if ("hdr_address_henkou".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_address_henkou;
        } else if ("hdr_aisaredo".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_aisaredo;
        } else if ("hdr_allbum".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_allbum;
        } else if ("hdr_avatar_shop".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_avatar_shop;
        } else if ("hdr_battle".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_battle;
        } else if ("hdr_charsel".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_charsel;
        } else if ("hdr_closet".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_closet;
        } else if ("hdr_coin_rireki".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_coin_rireki;
        } else if ("hdr_coin_shop".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_coin_shop;
        } else if ("hdr_help".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_help;
        } else if ("hdr_hikitugi".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_hikitugi;
        } else if ("hdr_hikitugi_touroku".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_hikitugi_touroku;
        } else if ("hdr_info".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_info;
        } else if ("hdr_item_shop".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_item_shop;
        } else if ("hdr_kyara_shoukai".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_kyara_shoukai;
        } else if ("hdr_login_bonus".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_login_bonus;
        } else if ("hdr_mochimono".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_mochimono;
        } else if ("hdr_namae_henkou".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_namae_henkou;
        } else if ("hdr_otomodachi".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_otomodachi;
        } else if ("hdr_password_henkou".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_password_henkou;
        } else if ("hdr_reset".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_reset;
        } else if ("hdr_route".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_route;
        } else if ("hdr_toiawase".equals(titleImage)) {
            bgResourceID = R.drawable.hdr_toiawase;
        }
        return bgResourceID;
    }

    private int getResourceIDFromTagForBanner(Object tag) {
        // Any tag that is not an Integer, including null or an enum constant, yields -1.
        final int id =
                (tag != null && (tag instanceof Integer)) ? ((Integer) tag).intValue() : -1;
        return id;
    }

    /**
     * Returns the page name for a banner tag, or null when the tag is not one of the five banners.
     */
    private String getPHPFromTagForBanner(Object tag) {
        String php = null;
        final int resourceID = getResourceIDFromTagForBanner(tag);
        switch (resourceID) {
            case R.drawable.ban_preregist_top:
                php = "preregist_top";
                break;
            case R.drawable.ban_hitokoto_twitter:
                php = "hitokoto_twitter";
                break;
            case R.drawable.ban_route_top:
                php = "route_top.php";
                break;
            case R.drawable.ban_open_bbs:
                php = "open_bbs";
                break;
            case R.drawable.ban_tapjoy_enter:
                php = "tapjoy_enter";
                break;
        }
        return php;
    }

    public void onClickHeaderImage(View view) {

        final Object tag = view.getTag();
        final String php = getPHPFromTagForBanner(tag);
        // A null name, from a title header or an unknown tag, makes the click do nothing.
        if (php != null) {
            activity.loadPHP(php);
        }
    }

    /**
     * Each left-button state pairs its drawable with the activity handler that runs when it is
     * clicked.
     */
    public enum HeaderLeftButton {
        BACK(R.drawable.hdr_b_return) {
            @Override
            public void onClick(View view, MainActivity activity) {
                activity.onClickModoru(view);
            }
        },
        MAIL(R.drawable.hdr_b_mail) {
            @Override
            public void onClick(View view, MainActivity activity) {
                activity.onClickMail(view);
            }
        };

        private final int drawableResourceID;

        private HeaderLeftButton(int drawableResourceID) {
            this.drawableResourceID = drawableResourceID;
        }

        public int getDrawableResrouceID() {
            return drawableResourceID;
        }

        public abstract void onClick(View view, MainActivity activity);
    }
}
