/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.core.controller.prop;

import com.faceunity.core.controller.BaseController;
import com.faceunity.core.entity.FuFeaturesData;

import java.util.HashSet;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Holds the prop items; with no render thread here, queued work and render actions run at once. */
public abstract class PropBaseController extends BaseController {
    protected final String tag = getClass().getSimpleName();
    protected final LinkedHashMap<Long, Integer> propHandles = new LinkedHashMap<>();
    protected final LinkedHashMap<Long, LinkedHashMap<String, Object>> propRemarks = new LinkedHashMap<>();
    public final BundleManager bundleManager = new BundleManager();
    /** Parameters set on each prop item, by item handle. */
    public final LinkedHashMap<Integer, LinkedHashMap<String, Object>> propItemParams = new LinkedHashMap<>();

    protected abstract void handleQueue(QueueModel.FeatureQueue queue);

    @Override
    public void setFeatures(FuFeaturesData featuresData) {
    }

    protected void enqueue(QueueModel.FeatureQueue queue) {
        handleQueue(queue);
    }

    protected void doRenderAction(Function0<Unit> action) {
        action.invoke();
    }

    protected void setItemParam(int item, String key, Object value) {
        LinkedHashMap<String, Object> params = propItemParams.get(item);
        if (params == null) {
            params = new LinkedHashMap<>();
            propItemParams.put(item, params);
        }
        params.put(key, value);
    }

    public static final class BundleManager {
        private int nextItem = 1;
        /** Items created and not destroyed, and the bound ones among them. */
        public final HashSet<Integer> items = new HashSet<>();
        public final HashSet<Integer> boundItems = new HashSet<>();

        public int createItem(String name, String path) {
            if (path == null || path.isEmpty()) {
                return 0;
            }
            items.add(nextItem);
            return nextItem++;
        }

        public void bindItem(int item) {
            boundItems.add(item);
        }

        public void unbindItem(int item) {
            boundItems.remove(item);
        }

        public void destroyItem(int item) {
            boundItems.remove(item);
            items.remove(item);
        }
    }
}
