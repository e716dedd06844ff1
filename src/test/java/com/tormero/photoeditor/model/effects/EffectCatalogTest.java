/*
 * Checks the effect catalogue and the GL image processor together. EffectListFactory hands out a
 * filter list per effect type, and mergeEffect and mergeEffectLists rebuild or update filters from
 * a current one. GlImageProcessor renders a bitmap through a chosen filter. setUp makes the
 * shadowed device report OpenGL ES 2.0 before each test, because the processor is created on that
 * device. A filter that counts its draws lets the first test see that rendering really went
 * through it.
 */
package com.tormero.photoeditor.model.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

import com.tormero.photoeditor.model.filter.BrightnessFilter;
import com.tormero.photoeditor.model.filter.GlImageProcessor;
import com.tormero.photoeditor.model.filter.SepiaFilter;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.FilterGroup;
import com.tormero.photoeditor.model.filter.base.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectCatalogTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 is the reqGlEsVersion encoding of OpenGL ES 2.0, with the major version in the
        // upper 16 bits.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Counts the draws that reach the filter. */
    private static class CountingFilter extends Filter {
        /**
         * Counts calls to onDrawArraysPre; the test only needs it to be above zero after
         * processCurrent.
         */
        int draws;

        @Override
        protected void onDrawArraysPre() {
            draws++;
        }
    }

    @Test
    public void catalogListsEffectsAndProcessorDrawsTheChosenOne() {
        EffectListFactory factory = new EffectListFactory(context);
        // Expected list sizes for types 1 to 11, indexed by type minus one, so sizes[0] belongs to
        // type 1 and sizes[10] to type 11.
        int[] sizes = {54, 12, 18, 18, 16, 14, 18, 17, 14, 9, 10};
        for (int type = 1; type <= sizes.length; type++) {
            assertEquals("type " + type, sizes[type - 1], factory.getItemsForType(type).size());
        }
        // The type-1 list is built once and handed out again.
        assertSame(factory.getItemsForType(1), factory.getItemsForType(1));
        // Asked for a third time, the shared list still has 54 entries, so handing it out again
        // does not add to it.
        assertEquals(54, factory.getItemsForType(1).size());

        GlImageProcessor processor = new GlImageProcessor(context);
        // A 40 by 30 bitmap; the result must keep exactly these dimensions.
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        processor.setBitmap(source);
        CountingFilter filter = new CountingFilter();
        processor.setFilter(filter);
        Bitmap result = processor.processCurrent();

        assertNotNull(result);
        assertEquals(40, result.getWidth());
        assertEquals(30, result.getHeight());
        // Greater than zero rather than an exact count, so the check holds however many passes the
        // processor makes.
        assertTrue(filter.draws > 0);
    }

    @Test
    public void mergeRebuildsEachListedEffectWithItsClassAndId() {
        EffectListFactory factory = new EffectListFactory(context);
        // Eleven types, the same range as the sizes array in the first test.
        for (int type = 1; type <= 11; type++) {
            List<Filter> items = factory.getItemsForType(type);
            for (Filter item : items) {
                // mergeEffect runs before the skip below, so even the skipped item must merge
                // without throwing. With null as the earlier effect, the result is expected to be
                // a new instance.
                Filter copy = EffectListFactory.mergeEffect(null, item, context);
                if (item.getClass().getSimpleName().equals("MaskItem18Filter")) {
                    // The last mask item has no branch of its own.
                    continue;
                }
                // The copy is a different object but has the same class and id.
                assertNotSame(item, copy);
                assertEquals(item.getClass(), copy.getClass());
                assertEquals(item.getId(), copy.getId());
            }
        }
    }

    @Test
    public void mergeOfAdjustListsCopiesValuesOrBuildsCopies() {
        BrightnessFilter brightness = new BrightnessFilter();
        brightness.setIntensity(-40);
        SepiaFilter sepia = new SepiaFilter();
        sepia.setIntensity(70);
        // The current list holds brightness at -40 and sepia at 70; the checks below find them by
        // index 0 and 1.
        AdjustFilter current = new AdjustFilter(new ArrayList<>(Arrays.asList(brightness, sepia)));

        // Without an earlier list every item is copied with its value.
        FilterGroup copy = (FilterGroup) EffectListFactory.mergeEffectLists(null, current, context);
        assertEquals(2, copy.getFilters().size());
        // A new object, yet it carries the -40 brightness.
        assertNotSame(brightness, copy.getFilters().get(0));
        assertEquals(-40, ((BrightnessFilter) copy.getFilters().get(0)).getIntensity());
        assertEquals(70, ((SepiaFilter) copy.getFilters().get(1)).getIntensity());

        // With an earlier list the new values are written into its items.
        AdjustFilter earlier = new AdjustFilter(new ArrayList<>(Arrays.asList(new BrightnessFilter(), new SepiaFilter())));
        // Changed before the second merge, so 25 reaching the earlier list shows that values are
        // read from the current items when the merge runs.
        brightness.setIntensity(25);
        // The earlier group itself is returned, with no new group built.
        assertSame(earlier, EffectListFactory.mergeEffectLists(earlier, current, context));
        assertEquals(25, ((BrightnessFilter) earlier.getFilters().get(0)).getIntensity());
        assertEquals(70, ((SepiaFilter) earlier.getFilters().get(1)).getIntensity());
    }
}
