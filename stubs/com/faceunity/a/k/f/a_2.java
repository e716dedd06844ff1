package com.faceunity.a.k.f;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the FaceUnity SDK's face beauty settings (shrunk name com.faceunity.a.k.f.a). It
 * keeps every value as set; the pass-through renderer does not apply them.
 */
public class a_2 {
    private final com.faceunity.a.f.d bundle;
    private final Map<String, Float> params = new HashMap<>();
    private String filterName = "origin";
    private float filterIntensity;
    private int blurType = 2;
    private boolean blurUseMask;

    public a_2(com.faceunity.a.f.d bundle) {
        this.bundle = bundle;
    }

    public synchronized void a(String key, float value) {
        params.put(key, value);
    }

    public synchronized float b(String key) {
        Float value = params.get(key);
        return value == null ? 0f : value;
    }

    public void a(String filterName) {
        this.filterName = filterName;
    }

    public String i() {
        return filterName;
    }

    public void a(float filterIntensity) {
        this.filterIntensity = filterIntensity;
    }

    public void a(int blurType) {
        this.blurType = blurType;
    }

    public int j() {
        return blurType;
    }

    public void a(boolean blurUseMask) {
        this.blurUseMask = blurUseMask;
    }

    public void b(float v) { a("blur_level", v); }
    public void c(float v) { a("color_level", v); }
    public void d(float v) { a("red_level", v); }
    public void e(float v) { a("eye_bright", v); }
    public void f(float v) { a("tooth_whiten", v); }
    public void g(float v) { a("remove_pouch_strength", v); }
    public void h(float v) { a("remove_nasolabial_folds_strength", v); }
    public void i(float v) { a("cheek_thinning", v); }
    public void j(float v) { a("cheek_v", v); }
    public void k(float v) { a("cheek_narrow_v2", v); }
    public void l(float v) { a("cheek_small_v2", v); }
    public void m(float v) { a("eye_enlarging_v2", v); }
    public void n(float v) { a("intensity_chin", v); }
    public void o(float v) { a("intensity_forehead_v2", v); }
    public void p(float v) { a("intensity_nose_v2", v); }
    public void q(float v) { a("intensity_mouth", v); }
    public void r(float v) { a("intensity_canthus", v); }
    public void s(float v) { a("intensity_eye_space", v); }
    public void t(float v) { a("intensity_eye_rotate", v); }
    public void u(float v) { a("intensity_long_nose", v); }
    public void v(float v) { a("intensity_philtrum", v); }
    public void w(float v) { a("intensity_smile", v); }
}
