/*
 * Builds the four ad container views from attribute sets, the way layout inflation would pass
 * them. It attaches them to an activity in a fresh test app and lets the main looper run for two
 * seconds. With no ads loaded, every container must stay without children and report no ad shown,
 * while the native container keeps the layout id it was given.
 */
package com.tormero.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tormero.appwall.AppWallTestSupport;
import com.tormero.beautycam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    @Test
    public void adContainersFromXmlAttributesStayEmptyWithoutAds() {
        AppWallTestSupport.freshApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attribute values are given as strings, as in layout XML. "@layout/admob_native" is
        // expected to resolve to the R.layout.admob_native id checked below.
        AttributeSet banner = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.groupName, "ADMOB_BANNER").addAttribute(R.attr.limitMaxHeight, "true").build();
        AttributeSet nativeAd = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.groupName, "ADMOB_NATIVE").addAttribute(R.attr.inflateLayoutId, "@layout/admob_native").build();
        AttributeSet rectangle = Robolectric.buildAttributeSet().addAttribute(R.attr.groupName, "ADMOB_RECTANGLE").build();

        LinearLayout root = new LinearLayout(activity);
        BannerAdsContainer bannerView = new BannerAdsContainer(activity, banner);
        NativeAdsContainer nativeView = new NativeAdsContainer(activity, nativeAd);
        // The full native container reuses the native attribute set, including its inflate layout
        // id.
        FullNativeAdsContainer fullNativeView = new FullNativeAdsContainer(activity, nativeAd);
        RectangleAdsContainer rectangleView = new RectangleAdsContainer(activity, rectangle);
        ViewGroup[] views = {bannerView, nativeView, fullNativeView, rectangleView};
        for (ViewGroup view : views) {
            root.addView(view);
        }
        activity.setContentView(root);
        // Two seconds of looper time lets any posted load attempt run before the checks.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(R.layout.admob_native, nativeView.getInflateLayoutId());
        for (ViewGroup view : views) {
            // A child count of zero for all four views shows that nothing was inflated into any
            // container.
            assertEquals(0, view.getChildCount());
        }
        assertFalse(bannerView.isAdsShown());
        assertFalse(nativeView.isAdsShown());
        assertFalse(rectangleView.isAdsShown());
    }
}
