/*
 * Base for sessions with the same shape as BaseModule: an id, an enabled flag, and a SceneState
 * resolved lazily. This class never assigns handle or id.
 */
package com.faceunity.base;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.faceunity.avatar.scene.data.SceneState;

public abstract class BaseSession {

    /**
     * The Lazy computes its value once; every later call returns that same SceneState.
     */
    public final SceneState getSceneData() {
        return (SceneState) handle.getValue();
    }

    protected final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final long getId() {
        return id;
    }

    private Lazy handle;
    private boolean enabled;
    private long id;

    public static final Companion Companion = new Companion(null);
    private static final String TAG = "KIT_PTA_" + BaseSession.Companion.getClass().getName();

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
