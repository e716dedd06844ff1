package com.faceunity.base;

import a.b_2;
import a.c.b.g;

import com.faceunity.avatar.scene.data.SceneState;

public abstract class BaseSession {

    public final SceneState getSceneData() {
        return (SceneState) handle.a();
    }

    protected final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final long getId() {
        return id;
    }

    private b_2 handle;
    private boolean enabled;
    private long id;

    public static final Companion Companion = new Companion(null);
    /**
     * getName() is taken from the nested Companion class, so the tag ends in
     * "BaseSession$Companion", not "BaseSession".
     */
    private static final String TAG = "KIT_PTA_" + BaseSession.Companion.getClass().getName();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is never read; this constructor just delegates to the private one.
         */
        public Companion(g marker) {
            this();
        }
    }
}
