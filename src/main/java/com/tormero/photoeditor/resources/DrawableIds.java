/*
 * Maps the filter2 filters' shader and texture needs to generated resource ids: shader sources
 * come from raw resources, textures from one drawable.
 */
package com.tormero.photoeditor.resources;

import com.tormero.photoeditor.R;

/**
 * Shader sources (raw) and textures (drawable) that the filter2 filters load.
 */
public final class DrawableIds {
    /**
     * Holds static constants only; no instances.
     */
    private DrawableIds() {
    }

    /**
     * Raw resources holding shader source text, one per effect; the three multi-texture shaders
     * are separate files.
     */
    public static final int pixelizeShader = R.raw.pemodel_pixelize;
    public static final int reliefShader = R.raw.pemodel_relief;
    public static final int noiseWarpShader = R.raw.pemodel_noise_warp;
    public static final int pixarShader = R.raw.pemodel_pixar;
    public static final int riseShader = R.raw.pemodel_rise;
    public static final int multiTexture1Shader = R.raw.pemodel_multi_texture1;
    public static final int multiTexture2Shader = R.raw.pemodel_multi_texture2;
    public static final int multiTexture3Shader = R.raw.pemodel_multi_texture3;
    public static final int singleTextureShader = R.raw.pemodel_single_texture;
    /**
     * Every texture constant, from the multi-texture slots to pixar, rise and single-texture,
     * resolves to the same drawable, so giving one effect its own texture means pointing just that
     * constant at another drawable.
     */
    public static final int multiTextureTex0 = R.drawable.pemodel_tone_texture;
    public static final int multiTextureTex1 = R.drawable.pemodel_tone_texture;
    public static final int multiTextureTex2 = R.drawable.pemodel_tone_texture;
    public static final int multiTexture3Tex0 = R.drawable.pemodel_tone_texture;
    public static final int multiTexture3Tex1 = R.drawable.pemodel_tone_texture;
    public static final int multiTexture3Tex2 = R.drawable.pemodel_tone_texture;
    public static final int pixarTex = R.drawable.pemodel_tone_texture;
    public static final int riseTex0 = R.drawable.pemodel_tone_texture;
    public static final int riseTex1 = R.drawable.pemodel_tone_texture;
    public static final int riseTex2 = R.drawable.pemodel_tone_texture;
    public static final int singleTextureTex = R.drawable.pemodel_tone_texture;
    public static final int singleTexture2Tex = R.drawable.pemodel_tone_texture;
}
