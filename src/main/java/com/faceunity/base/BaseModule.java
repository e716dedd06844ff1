/*
 * Base for modules that carry an id, an enabled flag and a lazily resolved SceneState. Subclasses
 * read the id and scene through the getters and set the flag through setEnabled. This class never
 * assigns handle or id itself.
 */
package com.faceunity.base;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.faceunity.avatar.scene.data.SceneState;

public abstract class BaseModule {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "KIT_PTA_" + BaseModule.Companion.getClass().getName();

    private boolean enabled;
    private Lazy handle;
    private long id;

    protected final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The Lazy computes its value on the first call, and later calls return that same SceneState.
     */
    public final SceneState getSceneData() {
        return (SceneState) handle.getValue();
    }

    public final long getId() {
        return id;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
