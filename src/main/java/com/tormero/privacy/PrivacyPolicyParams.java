/*
 * Settings for the policy page: asset names, urls, title, colors and drawables, with chained
 * setters. The asset and url getters return the Chinese variant when ContextUtil.isChineseLocale
 * holds for the tracked application. They return the default variant when it does not, or when no
 * application is tracked.
 */
package com.tormero.privacy;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.lb.library.ActivityTracker;
import com.lb.library.ContextUtil;

public class PrivacyPolicyParams {
    private String localHtml = "AppPrivacy.html";
    private String localHtmlCn = "AppPrivacy_cn.html";
    private String url;
    private String chineseUrl;
    private String title;

    private int statusBarColor = 0xffffffff;
    /**
     * Black at alpha 0xde (222).
     */
    private int textColor = 0xde000000;
    private Drawable headerDrawable;
    private Drawable footerDrawable;

    public PrivacyPolicyParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PrivacyPolicyParams setUrl(String privacyUrl) {
        url = privacyUrl;
        return this;
    }

    public String getLocalHtml() {
        Application application = ActivityTracker.getInstance().getApplication();
        if (application != null && ContextUtil.isChineseLocale(application)) {
            return localHtmlCn;
        }
        return localHtml;
    }

    public PrivacyPolicyParams setChineseUrl(String chineseUrl) {
        this.chineseUrl = chineseUrl;
        return this;
    }

    public String getUrl() {
        Application application = ActivityTracker.getInstance().getApplication();
        // When the Chinese variant is chosen, this returns chineseUrl even if it is null, so
        // params built with only setUrl load from the asset alone.
        if (application != null && ContextUtil.isChineseLocale(application)) {
            return chineseUrl;
        }
        return url;
    }

    public boolean isConfigured() {
        // True only when both asset names keep their defaults and both urls are set.
        return "AppPrivacy.html".equals(localHtml) && "AppPrivacy_cn.html".equals(localHtmlCn) && url != null && chineseUrl != null;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public Drawable getFooterDrawable() {
        return footerDrawable;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getHeaderDrawable() {
        return headerDrawable;
    }
}
