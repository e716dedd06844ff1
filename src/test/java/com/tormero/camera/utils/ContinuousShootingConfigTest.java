package com.tormero.camera.utils;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The timed-burst settings store list positions; the burst reads them as a photo count and a
 * pause, with the last count entry meaning no limit.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousShootingConfigTest {

    @Test
    public void storedPositionsMapToCountAndPause() {
        FuDataPreferences preferences = FuDataPreferences.getInstance();
        preferences.getPreferences().edit().clear().commit();
        assertEquals(2, ContinuousShootingConfig.getShootingCount());
        assertEquals(0, ContinuousShootingConfig.getShootingTime());

        preferences.putInt("continuous_shooting_count", 11);
        preferences.putInt("continuous_shooting_time", 9);
        assertEquals(500, ContinuousShootingConfig.getShootingCount());
        assertEquals(60000, ContinuousShootingConfig.getShootingTime());

        preferences.putInt("continuous_shooting_count", 12);
        preferences.putInt("continuous_shooting_time", 16);
        assertEquals(Integer.MAX_VALUE, ContinuousShootingConfig.getShootingCount());
        assertEquals(2 * 60 * 60 * 1000, ContinuousShootingConfig.getShootingTime());
    }
}
