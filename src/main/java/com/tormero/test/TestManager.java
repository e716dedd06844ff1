/*
 * Gathers the app's ad, app-wall and preload settings into one shared TestData so a test harness
 * can read them later. Each init/set method does nothing unless DebugFlags.TEST_ENABLED is true.
 * When the flag is true, the method creates the matching TestData section on first use and then
 * copies values into it, so later calls refresh that same section object. TestTriggerReceiver
 * reads this data through getInstance().getTestData(), so these methods must run before a trigger
 * arrives for their values to appear.
 */
package com.tormero.test;

import android.content.Context;

import com.lb.library.DebugFlags;
import com.tormero.adv.AdConfig;
import com.tormero.adv.AdResources;
import com.tormero.adv.display.AdShower;
import com.tormero.adv.display.DefaultShower;
import com.tormero.adv.display.ExitShower;
import com.tormero.adv.display.TimeoutShower;
import com.tormero.adv.request.RequestBuilder;
import com.tormero.appwall.AppWallConfig;
import com.tormero.test.data.TestAdvConfigure;
import com.tormero.test.data.TestAppWallConfigure;
import com.tormero.test.data.TestData;
import com.tormero.test.data.TestEnterAdConfigure;
import com.tormero.test.data.TestExitAdConfigure;
import com.tormero.test.data.TestFeatureAdConfigure;

public class TestManager {

    private static TestManager sIns;

    private final TestData mTestData = new TestData();

    private TestManager() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building their own.
     */
    public static TestManager getInstance() {
        if (sIns == null) {
            synchronized (TestManager.class) {
                if (sIns == null) {
                    sIns = new TestManager();
                }
            }
        }
        return sIns;
    }

    public TestData getTestData() {
        return mTestData;
    }

    public void initAdvTest(Context context, AdConfig adConfigure) {
        if (DebugFlags.TEST_ENABLED) {
            TestAdvConfigure testAdvConfigure = mTestData.getTestAdvConfigure();
            if (testAdvConfigure == null) {
                testAdvConfigure = new TestAdvConfigure();
                mTestData.setTestAdvConfigure(testAdvConfigure);
            }

            // The section's lists are appended to, not cleared, so calling this method twice
            // records the placement entries twice.
            testAdvConfigure.loadFrom(adConfigure);

            // Group names are likewise appended on every call. The flags below come from the
            // request-side AdConfig class, which is written fully qualified because the simple
            // name AdConfig already refers to the parameter's type.
            mTestData.getTestOtherConfigure().addAdmobGroupNames(RequestBuilder.getGroups());
            mTestData.getTestOtherConfigure().setDebug(DebugFlags.DEBUG);
            mTestData.getTestOtherConfigure().setHideAllAds(com.tormero.adv.request.AdConfig.isAdsPersonalized());
            mTestData.getTestOtherConfigure().setHideEnterAd(com.tormero.adv.request.AdConfig.isInterstitialEnabled());
            mTestData.getTestOtherConfigure().setAdmobVersion(context.getString(AdResources.string.admob_version));
        }
    }

    public void setAppWallConfigure(AppWallConfig appWallConfigure) {
        if (DebugFlags.TEST_ENABLED) {
            TestAppWallConfigure testAppWallConfigure = mTestData.getTestAppWallConfigure();
            if (testAppWallConfigure == null) {
                testAppWallConfigure = new TestAppWallConfigure();
                mTestData.setTestAppWallConfigure(testAppWallConfigure);
            }
            testAppWallConfigure.loadFrom(appWallConfigure);
        }
    }

    /**
     * Routes the shower to a section by its runtime type, tested in this order, so an object
     * matching several types is recorded only under the first. A shower of none of the three types
     * is ignored. The name replaces any earlier name in that section.
     */
    public void setAdSettings(String name, AdShower adSettings) {
        if (DebugFlags.TEST_ENABLED) {
            if (adSettings instanceof TimeoutShower) {
                TestEnterAdConfigure testEnterAdConfigure = mTestData.getTestEnterAdConfigure();
                if (testEnterAdConfigure == null) {
                    testEnterAdConfigure = new TestEnterAdConfigure();
                    mTestData.setTestEnterAdConfigure(testEnterAdConfigure);
                }
                testEnterAdConfigure.loadFrom(name, (TimeoutShower) adSettings);
            } else if (adSettings instanceof ExitShower) {
                TestExitAdConfigure testExitAdConfigure = mTestData.getTestExitAdConfigure();
                if (testExitAdConfigure == null) {
                    testExitAdConfigure = new TestExitAdConfigure();
                    mTestData.setTestExitAdConfigure(testExitAdConfigure);
                }
                testExitAdConfigure.loadFrom(name, (ExitShower) adSettings);
            } else if (adSettings instanceof DefaultShower) {
                TestFeatureAdConfigure testFeatureAdConfigure = mTestData.getTestFeatureAdConfigure();
                if (testFeatureAdConfigure == null) {
                    testFeatureAdConfigure = new TestFeatureAdConfigure();
                    mTestData.setTestFeatureAdConfigure(testFeatureAdConfigure);
                }
                testFeatureAdConfigure.loadFrom(name, (DefaultShower) adSettings);
            }
        }
    }

    /**
     * Only the first non-empty array is kept; see TestOtherConfigure.setPreloadAds.
     */
    public void setPreloadAds(String[] preloadAds) {
        if (DebugFlags.TEST_ENABLED) {
            mTestData.getTestOtherConfigure().setPreloadAds(preloadAds);
        }
    }
}
