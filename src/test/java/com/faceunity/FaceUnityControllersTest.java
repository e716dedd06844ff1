/*
 * Robolectric tests of two effect controllers. For PropController, the per-prop parameter maps and
 * loaded bundle items are checked through add and remove. For BgSegGreenController, the rectangle
 * parameters are checked against a scale and centre, and again under video input with a rotation.
 */
package com.faceunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.faceunity.core.controller.bgSegGreen.BgSegGreenController;
import com.faceunity.core.controller.bgSegGreen.BgSegGreenRemark;
import com.faceunity.core.controller.prop.PropController;
import com.faceunity.core.entity.FuFeaturesData;
import com.faceunity.core.enumeration.ExternalInputType;
import com.faceunity.sdk.data.BundleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class FaceUnityControllersTest {

    /**
     * Builds a feature entry whose parameter map has one pair and whose remark holds only
     * propType, with id as the last constructor argument. LinkedHashMap keeps the keys in
     * insertion order.
     */
    private static FuFeaturesData prop(long id, String path, int propType, String key, Object value) {
        LinkedHashMap<String, Object> param = new LinkedHashMap<>();
        param.put(key, value);
        LinkedHashMap<String, Object> remark = new LinkedHashMap<>();
        remark.put("propType", propType);
        return new FuFeaturesData(new BundleInfo("prop", path), true, param, remark, id);
    }

    @Test
    public void propControllerCreatesBindsAndRemovesItems() {
        PropController controller = new PropController();
        controller.addFeatures(prop(1, "cat.bundle", 0, "level", 0.5));
        assertEquals(1, controller.propItemParams.size());
        // The single key is the item handle the controller chose, and the next prop is expected
        // under item + 1.
        int item = controller.propItemParams.keySet().iterator().next();
        assertEquals(0.5, controller.propItemParams.get(item).get("level"));

        // The second prop uses propType 1 and a boolean true value under a JSON-shaped key.
        controller.addFeatures(prop(2, "follow.bundle", 1, "{\"thing\":\"<global>\",\"param\":\"follow\"}", true));
        LinkedHashMap<String, Object> flipped = controller.propItemParams.get(item + 1);
        // Expected on this entry: is3DFlipH set to 1, the boolean stored as 1.0, and fix_rotation
        // as 0.0.
        assertEquals(1, flipped.get("is3DFlipH"));
        assertEquals(1.0, flipped.get("{\"thing\":\"<global>\",\"param\":\"follow\"}"));
        assertEquals(0.0, flipped.get("fix_rotation"));

        controller.removeFeatures(prop(1, "cat.bundle", 0, "level", 0.5));
        // This removal uses a different param key and value than the add did, so the assertions
        // need removal to match on other fields. Afterwards both items must be gone from
        // bundleManager.items.
        controller.removeFeatures(prop(2, "follow.bundle", 1, "x", 1));
        assertTrue(controller.bundleManager.items.isEmpty());
    }

    @Test
    public void propThatFailsToLoadIsNotAdded() {
        PropController controller = new PropController();
        // For this input, the assertions require that neither propItemParams nor
        // bundleManager.items gains an entry.
        controller.addFeatures(prop(1, "", 0, "level", 0.5));
        assertTrue(controller.propItemParams.isEmpty());
        assertTrue(controller.bundleManager.items.isEmpty());
    }

    @Test
    public void greenScreenRectFollowsScaleCenterAndVideoRotation() {
        BgSegGreenController controller = new BgSegGreenController();
        // The remark values are 0.25, 0.5 and 0.5. With the default input, the expected start_x
        // and end_x are 0.5 - 0.25 and 0.5 + 0.25.
        FuFeaturesData data = new FuFeaturesData(new BundleInfo("green", "green.bundle"), true, null,
                new BgSegGreenRemark(0.25, 0.5, 0.5), 1);
        controller.setFeatures(data);
        assertEquals(0.25, (double) controller.itemParams.get("start_x"), 1e-9);
        assertEquals(0.75, (double) controller.itemParams.get("end_x"), 1e-9);

        // The render config is changed before the second setFeatures, so the next rectangle is
        // computed under video input with rotationMode 1.
        controller.getRenderConfig().externalInputType = ExternalInputType.EXTERNAL_INPUT_TYPE_VIDEO;
        controller.getRenderConfig().rotationMode = 1;
        controller.setFeatures(new FuFeaturesData(data.getBundle(), true, null, new BgSegGreenRemark(0.25, 0.2, 0.7), 1));
        // For remark values 0.2 and 0.7, the expected start_x is 0.3 - 0.25 = 0.05 and start_y is
        // 0.2 - 0.25 = -0.05. So the 0.7 enters the x axis as 1 - 0.7, and the 0.2 moves to the y
        // axis.
        assertEquals(0.3 - 0.25, (double) controller.itemParams.get("start_x"), 1e-9);
        assertEquals(0.2 - 0.25, (double) controller.itemParams.get("start_y"), 1e-9);
        // The rotation mode is expected back as the double 1.0, not the int that was set on the
        // config.
        assertEquals(1.0, controller.itemParams.get("rotation_mode"));
    }
}
