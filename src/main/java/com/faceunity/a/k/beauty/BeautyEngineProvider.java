/*
 * Supplies the beauty engine lazily: the singleton is a zero-argument Kotlin function whose invoke
 * forwards to createEngineParams, which reads the engine from the registry each time.
 */
package com.faceunity.a.k.beauty;

import com.faceunity.sdk.controller.beauty.BeautyEngine;
import com.faceunity.sdk.registry.EngineRegistry;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

final class BeautyEngineProvider extends Lambda implements Function0 {


    public static final BeautyEngineProvider INSTANCE = new BeautyEngineProvider();

    BeautyEngineProvider(){
        // Arity 0 tells the Kotlin Lambda base that this function takes no arguments, matching
        // Function0.
        super(0);
    }

    @NotNull
    public final BeautyEngine createEngineParams() {
        return EngineRegistry.Companion.getInstance().getBeautyEngine();
    }

    @Override
    public Object invoke() {
        return createEngineParams();
    }
}
