/* Stand-in for the FaceUnity SDK (not available): called members only; it records what it is given. */
package com.faceunity.core.controller.prop;

import com.faceunity.core.entity.FuFeaturesData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class QueueModel {
    public enum Action {
        ADD, REMOVE, REPLACE, UNIT
    }

    public static final class FeatureQueue {
        private final Action type;
        private final FuFeaturesData featuresData;
        private final FuFeaturesData replaceFeaturesData;
        private final Function0<Unit> unit;

        public FeatureQueue(Action type, FuFeaturesData featuresData) {
            this(type, featuresData, null, null);
        }

        public FeatureQueue(Action type, FuFeaturesData featuresData, FuFeaturesData replaceFeaturesData, Function0<Unit> unit) {
            this.type = type;
            this.featuresData = featuresData;
            this.replaceFeaturesData = replaceFeaturesData;
            this.unit = unit;
        }

        public Action getType() {
            return type;
        }

        public FuFeaturesData getFeaturesData() {
            return featuresData;
        }

        public FuFeaturesData getReplaceFeaturesData() {
            return replaceFeaturesData;
        }

        public Function0<Unit> getUnit() {
            return unit;
        }
    }
}
