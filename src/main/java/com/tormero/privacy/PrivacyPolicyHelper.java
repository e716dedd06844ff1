/*
 * Entry points and stored state for privacy consent. Agreement is kept as a boolean in the
 * "PrivacyPolicy" shared preferences. Consent is required when ContextUtil.isChineseLocale is true
 * or when the default locale's country is in EU_COUNTRY_CODES, and shouldShowPolicy combines that
 * test with the stored agreement. showBottomView and show build and attach a
 * PrivacyPolicyBottomView.
 */
package com.tormero.privacy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lb.library.ToastUtils;
import com.lb.library.ContextUtil;
import com.lb.library.DebugFlags;

import java.util.Arrays;
import java.util.Locale;

public class PrivacyPolicyHelper {

    /**
     * ISO 3166 alpha-3 codes, compared with the uppercased result of Locale.getISO3Country().
     */
    private static final String[] EU_COUNTRY_CODES = new String[]{
            "DEU", // 德国
            "NLD", // 荷兰
            "BEL", // 比利时
            "LUX", // 卢森堡
            "FRA", // 法国
            "ITA", // 意大利
            "DNK", // 丹麦
            "IRL", // 爱尔兰
            "GRC", // 希腊
            "ESP", // 西班牙
            "PRT", // 葡萄牙
            "SWE", // 瑞典
            "FIN", // 芬兰
            "AUT", // 奥地利
            "CYP", // 塞浦路斯
            "EST", // 爱沙尼亚
            "LVA", // 拉脱维亚
            "LTU", // 立陶宛
            "POL", // 波兰
            "CZE", // 捷克
            "SVK", // 斯洛伐克
            "SVN", // 斯洛文尼亚
            "HUN", // 匈牙利
            "MLT", // 马耳他
            "ROU", // 罗马尼亚
            "BGR", // 保加利亚
            "HRV", // 克罗地亚
            // 以下几个为欧洲自由贸易联盟（包括欧洲自由贸易联盟）
            "CHE", // 瑞士
    };

    public static void showBottomView(Activity activity, ViewGroup parent, boolean isWhite,
                                      int themeColor, PrivacyPolicyListener listener) {
        // This check runs only in debug builds. getParams() may return null here.
        if (DebugFlags.DEBUG && listener != null && listener.getParams() != null
                && !listener.getParams().isConfigured()) {
            // The toast is only a warning; the bar is still shown with the misconfigured params.
            ToastUtils.showLong(activity, "隐私政策配置有误!");
        }
        PrivacyPolicyBottomView view = new PrivacyPolicyBottomView(activity, parent, isWhite, themeColor);
        view.setPrivacyPolicyListener(listener);
        view.show();
    }

    public static void show(Activity activity, boolean isWhite, int themeColor, PrivacyPolicyListener listener) {
        // A null parent makes the bar attach to the activity's content view.
        showBottomView(activity, null, isWhite, themeColor, listener);
    }

    public static void setAgreed(Context context, boolean agreed) {
        // Mode 0 is MODE_PRIVATE; apply() writes to disk asynchronously.
        context.getSharedPreferences("PrivacyPolicy", 0).edit().putBoolean("preference_privacy_agree", agreed).apply();
    }

    /**
     * EU认证
     */
    public static boolean isConsentRequired(Context context) {
        if (ContextUtil.isChineseLocale(context)) {
            return true;
        }
        String countryCode = null;
        try {
            // getISO3Country throws MissingResourceException when no three-letter code exists; the
            // error is logged and the method returns false. A locale with no country gives an
            // empty string, which matches no entry.
            countryCode = Locale.getDefault().getISO3Country().toUpperCase();
        } catch (Exception e) {
            DebugFlags.logError("PrivacyPolicyHelper", e);
        }
        if (countryCode != null) {
            return Arrays.asList(EU_COUNTRY_CODES).contains(countryCode);
        }
        return false;
    }

    public static boolean isAgreed(Context context) {
        // Returns false until setAgreed has stored a value.
        return context.getSharedPreferences("PrivacyPolicy", 0).getBoolean("preference_privacy_agree", false);
    }

    public static boolean shouldShowPolicy(Context context) {
        // 需要显示隐私政策
        return isConsentRequired(context) && !isAgreed(context);
    }

}
