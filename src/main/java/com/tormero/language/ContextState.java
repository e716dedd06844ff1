/*
 * Records, for each Context, whether English was on when that context's locale was last reset,
 * plus one separate global flag. Entries are keyed by context.hashCode(), so contexts with equal
 * hash codes share an entry. A context with no entry reads as false.
 */
package com.tormero.language;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.lb.library.DebugFlags;

public class ContextState {
    private final SparseBooleanArray contextStates;
    /**
     * Independent of the per-context map; only setUseEnglish and getUseEnglish touch it.
     */
    private boolean useEnglish;

    public ContextState() {
        super();
        this.contextStates = new SparseBooleanArray();
    }

    public void setUseEnglishState(Context context, boolean useEnglish) {
        if (context != null) {
            if (DebugFlags.DEBUG) {
                Log.i("ContextState", "setUseEnglishState:" + context.getClass().getName()
                        + " useEnglish:" + useEnglish);
            }
            contextStates.put(context.hashCode(), useEnglish);
        }
    }

    public void setUseEnglish(boolean useEnglish) {
        this.useEnglish = useEnglish;
    }
    public boolean getUseEnglish() {
        return this.useEnglish;
    }

    public boolean getUseEnglishState(Context context) {
        if (context != null) {
            return contextStates.get(context.hashCode(), false);
        }
        return false;
    }

    public void removeContextState(Context context) {
        if (context != null) {
            contextStates.delete(context.hashCode());
        }
    }
}
