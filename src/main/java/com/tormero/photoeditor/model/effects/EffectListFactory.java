package com.tormero.photoeditor.model.effects;

import android.content.Context;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.filter.AdjustableFilter;
import com.tormero.photoeditor.model.filter.BrightnessFilter;
import com.tormero.photoeditor.model.filter.ColorSeparationFilter;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.ContrastFilter;
import com.tormero.photoeditor.model.filter.EdgeGlowFilter;
import com.tormero.photoeditor.model.filter.GlitchBaseFilter;
import com.tormero.photoeditor.model.filter.GrainFilter;
import com.tormero.photoeditor.model.filter.GrainFilter2;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.HueFilter;
import com.tormero.photoeditor.model.filter.IntensityFilter;
import com.tormero.photoeditor.model.filter.SepiaFilter;
import com.tormero.photoeditor.model.filter.SharpenFilter;
import com.tormero.photoeditor.model.filter.VignetteFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter.base.FilterGroup;
import com.tormero.photoeditor.model.filter.base.SingleTextureFilter;
import com.tormero.photoeditor.model.filter2.MultiplyBlendFilter;
import com.tormero.photoeditor.model.filter.effect.aa;
import com.tormero.photoeditor.model.filter.effect.ab;
import com.tormero.photoeditor.model.filter.effect.ac;
import com.tormero.photoeditor.model.filter.effect.ad;
import com.tormero.photoeditor.model.filter.effect.ae;
import com.tormero.photoeditor.model.filter.effect.af;
import com.tormero.photoeditor.model.filter.effect.ag;
import com.tormero.photoeditor.model.filter.effect.ah;
import com.tormero.photoeditor.model.filter.effect.ai;
import com.tormero.photoeditor.model.filter.effect.aj;
import com.tormero.photoeditor.model.filter.effect.ak;
import com.tormero.photoeditor.model.filter.effect.al;
import com.tormero.photoeditor.model.filter.effect.am;
import com.tormero.photoeditor.model.filter.effect.an;
import com.tormero.photoeditor.model.filter.effect.ao;
import com.tormero.photoeditor.model.filter.effect.ap;
import com.tormero.photoeditor.model.filter.effect.aq;
import com.tormero.photoeditor.model.filter.effect.ar;
import com.tormero.photoeditor.model.filter.effect.as;
import com.tormero.photoeditor.model.filter.effect.at;
import com.tormero.photoeditor.model.filter.effect.au;
import com.tormero.photoeditor.model.filter.effect.av;
import com.tormero.photoeditor.model.filter.effect.aw;
import com.tormero.photoeditor.model.filter.effect.ax;
import com.tormero.photoeditor.model.filter.effect.ay;
import com.tormero.photoeditor.model.filter.effect.az;
import com.tormero.photoeditor.model.filter.effect.b_2;
import com.tormero.photoeditor.model.filter.effect.ba;
import com.tormero.photoeditor.model.filter.effect.bb;
import com.tormero.photoeditor.model.filter.effect.bc;
import com.tormero.photoeditor.model.filter.effect.bd;
import com.tormero.photoeditor.model.filter.effect.be;
import com.tormero.photoeditor.model.filter.effect.bf;
import com.tormero.photoeditor.model.filter.effect.bg;
import com.tormero.photoeditor.model.filter.effect.bh;
import com.tormero.photoeditor.model.filter.effect.bi;
import com.tormero.photoeditor.model.filter.effect.bj;
import com.tormero.photoeditor.model.filter.effect.bk;
import com.tormero.photoeditor.model.filter.effect.bl;
import com.tormero.photoeditor.model.filter.effect.bm;
import com.tormero.photoeditor.model.filter.effect.bn;
import com.tormero.photoeditor.model.filter.effect.bo;
import com.tormero.photoeditor.model.filter.effect.bp;
import com.tormero.photoeditor.model.filter.effect.bq;
import com.tormero.photoeditor.model.filter.effect.br;
import com.tormero.photoeditor.model.filter.effect.bs;
import com.tormero.photoeditor.model.filter.effect.bt;
import com.tormero.photoeditor.model.filter.effect.bu;
import com.tormero.photoeditor.model.filter.effect.bv;
import com.tormero.photoeditor.model.filter.effect.c_2;
import com.tormero.photoeditor.model.filter.effect.d_2;
import com.tormero.photoeditor.model.filter.effect.e;
import com.tormero.photoeditor.model.filter.effect.f;
import com.tormero.photoeditor.model.filter.effect.g;
import com.tormero.photoeditor.model.filter.effect.h;
import com.tormero.photoeditor.model.filter.effect.i;
import com.tormero.photoeditor.model.filter.effect.j;
import com.tormero.photoeditor.model.filter.effect.k;
import com.tormero.photoeditor.model.filter.effect.l;
import com.tormero.photoeditor.model.filter.effect.m;
import com.tormero.photoeditor.model.filter.effect.n;
import com.tormero.photoeditor.model.filter.effect.o;
import com.tormero.photoeditor.model.filter.effect.p;
import com.tormero.photoeditor.model.filter.effect.q;
import com.tormero.photoeditor.model.filter.effect.r;
import com.tormero.photoeditor.model.filter.effect.s;
import com.tormero.photoeditor.model.filter.effect.t;
import com.tormero.photoeditor.model.filter.effect.u;
import com.tormero.photoeditor.model.filter.effect.v;
import com.tormero.photoeditor.model.filter.effect.w;
import com.tormero.photoeditor.model.filter.effect.x;
import com.tormero.photoeditor.model.filter.effect.y;
import com.tormero.photoeditor.model.filter.effect.z;
import com.tormero.photoeditor.model.filter.beauty.BeautyAdvancedFilter;
import com.tormero.photoeditor.model.filter.beauty.BeautyBasicFilter;
import com.tormero.photoeditor.model.filter.beauty.BeautySmoothFilter;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter1;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter2;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter3;
import com.tormero.photoeditor.model.filter.color.BlackWhiteFilter4;
import com.tormero.photoeditor.model.filter.color.InkwellFilter;
import com.tormero.photoeditor.model.filter.color.SelectiveColorFilter;
import com.tormero.photoeditor.model.filter.color.SteelFilter;
import com.tormero.photoeditor.model.filter.color.YellowingFilter;
import com.tormero.photoeditor.model.filter.effect.glitch.BaseEffect;
import com.tormero.photoeditor.model.filter3.GbEffect;
import com.tormero.photoeditor.model.filter3.Pixel1Effect;
import com.tormero.photoeditor.model.filter3.Pixel2Effect;
import com.tormero.photoeditor.model.filter3.Pixel3Effect;
import com.tormero.photoeditor.model.filter3.Pixel4Effect;
import com.tormero.photoeditor.model.filter3.RbEffect;
import com.tormero.photoeditor.model.filter3.RgEffect;
import com.tormero.photoeditor.model.filter3.RgbEffect;
import com.tormero.photoeditor.model.filter3.ShakeEffect;
import com.tormero.photoeditor.model.filter3.SoulEffect;
import com.tormero.photoeditor.model.filter3.Swirl1Effect;
import com.tormero.photoeditor.model.filter3.Swirl2Effect;
import com.tormero.photoeditor.model.filter.warm.HighWarmFilter;
import com.tormero.photoeditor.model.filter.warm.NormalWarmFilter;
import com.tormero.photoeditor.model.effects.FilterParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the effect lists for each type and recreates or merges effect instances by their drawable
 * id. Instances are identified by getId() and equals(), so every factory branch must keep the id
 * it was looked up by.
 */
public class EffectListFactory extends EffectCatalog {

    /**
     * Filled once by buildEffectList and then returned by reference on every type-1 request. A
     * caller that adds to or removes from the returned list changes what later calls see. If it is
     * emptied, the next call builds it again.
     */
    private final ArrayList<Filter> effectCache = new ArrayList<Filter>();

    /**
     * The context is passed to EffectCatalog unchanged.
     */
    public EffectListFactory(final Context context) {
        super(context);
    }

    /**
     * 从给定的effect，按照同样属性创建新的effect
     */
    private static Filter createEffect(final Filter cur, final Context context) {
        // Picks the concrete class from cur's id. Each branch passes that same id to the new
        // instance, so its getId() matches cur and the later equals-based merging can pair them.
        // The ids are compared as ints one after another and the first match wins. If two
        // constants ever held the same value, the earlier branch would shadow the later one.
        Filter ret;
        final int id = cur.getId();
        if (id == AppResources.DrawableRes.ai) {
            ret = new HighWarmFilter(context, AppResources.DrawableRes.ai);
        } else if (id == AppResources.DrawableRes.ao) {
            ret = new NormalWarmFilter(context, AppResources.DrawableRes.ao);
        } else if (id == AppResources.DrawableRes.ap) {
            ret = new av(context, AppResources.DrawableRes.ap);
        } else if (id == AppResources.DrawableRes.aq) {
            ret = new bv(context, AppResources.DrawableRes.aq);
        } else if (id == AppResources.DrawableRes.ar) {
            ret = new an(context, AppResources.DrawableRes.ar);
        } else if (id == AppResources.DrawableRes.as) {
            ret = new v(context, AppResources.DrawableRes.as);
        } else if (id == AppResources.DrawableRes.at) {
            ret = new bf(context, AppResources.DrawableRes.at);
        } else if (id == AppResources.DrawableRes.au) {
            ret = new bg(context, AppResources.DrawableRes.au);
        } else if (id == AppResources.DrawableRes.av) {
            ret = new bh(context, AppResources.DrawableRes.av);
        } else if (id == AppResources.DrawableRes.aj) {
            ret = new bc(context, AppResources.DrawableRes.aj);
        } else if (id == AppResources.DrawableRes.ak) {
            ret = new ao(context, AppResources.DrawableRes.ak);
        } else if (id == AppResources.DrawableRes.al) {
            ret = new am(context, AppResources.DrawableRes.al);
        } else if (id == AppResources.DrawableRes.am) {
            ret = new c_2(context, AppResources.DrawableRes.am);
        } else if (id == AppResources.DrawableRes.an) {
            ret = new ae(context, AppResources.DrawableRes.an);
        } else if (id == AppResources.DrawableRes.bT) {
            ret = new BeautySmoothFilter(context, AppResources.DrawableRes.bT);
        } else if (id == AppResources.DrawableRes.bX) {
            // The two BeautyBasicFilter entries differ only in this int, 5 here and 3 for bY.
            ret = new BeautyBasicFilter(context, 5, AppResources.DrawableRes.bX);
        } else if (id == AppResources.DrawableRes.bY) {
            ret = new BeautyBasicFilter(context, 3, AppResources.DrawableRes.bY);
        } else if (id == AppResources.DrawableRes.bZ) {
            // The nine BeautyAdvancedFilter entries differ only in their four floats. The first
            // two are 0.33f and 0.63f except for cd, which has 0.3f second, and ce, which has 0.0f
            // and 0.99f. For example, bU and bV share 0.33f, 0.63f and a last value of 0f, and
            // differ only in the third value, 0.4f against 1.0f.
            ret = new BeautyAdvancedFilter(context, 0.33f, 0.63f, 0.4f, 0.35f, AppResources.DrawableRes.bZ);
        } else if (id == AppResources.DrawableRes.ca) {
            ret = new BeautyAdvancedFilter(context, 0.33f, 0.63f, 0.4f, 0.6f, AppResources.DrawableRes.ca);
        } else if (id == AppResources.DrawableRes.cb) {
            ret = new BeautyAdvancedFilter(context, 0.33f, 0.63f, 0.7f, 0.35f, AppResources.DrawableRes.cb);
        } else if (id == AppResources.DrawableRes.cc) {
            ret = new BeautyAdvancedFilter(context, 0.33f, 0.63f, 0.7f, 0.6f, AppResources.DrawableRes.cc);
        } else if (id == AppResources.DrawableRes.cd) {
            ret = new BeautyAdvancedFilter(context, 0.33f, 0.3f, 0.7f, 0.6f, AppResources.DrawableRes.cd);
        } else if (id == AppResources.DrawableRes.ce) {
            ret = new BeautyAdvancedFilter(context, 0.0f, 0.99f, 0.7f, 0.6f, AppResources.DrawableRes.ce);
        } else if (id == AppResources.DrawableRes.bU) {
            ret = new BeautyAdvancedFilter(context, 0.33f, 0.63f, 0.4f, 0f, AppResources.DrawableRes.bU);
        } else if (id == AppResources.DrawableRes.bV) {
            ret = new BeautyAdvancedFilter(context, 0.33f, 0.63f, 1.0f, 0f, AppResources.DrawableRes.bV);
        } else if (id == AppResources.DrawableRes.bW) {
            ret = new BeautyAdvancedFilter(context, 0.33f, 0.63f, 0.4f, 1.0f, AppResources.DrawableRes.bW);
        } else if (id == AppResources.DrawableRes.P) {
            // The first four multiply-blend entries take a DrawableIds texture with 200. The rest
            // take a DrawableRes.c* texture with 100. When adding one, keep the texture source and
            // the number paired as in its group.
            ret = new MultiplyBlendFilter(context, AppResources.DrawableIds.e, 200, AppResources.DrawableRes.P);
        }
        else if (id == AppResources.DrawableRes.Z) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableIds.f, 200, AppResources.DrawableRes.Z);
        }
        else if (id == AppResources.DrawableRes.aa) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableIds.g, 200, AppResources.DrawableRes.aa);
        }
        else if (id == AppResources.DrawableRes.ab) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableIds.h, 200, AppResources.DrawableRes.ab);
        }
        else if (id == AppResources.DrawableRes.ad) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cI, 100, AppResources.DrawableRes.ad);
        }
        else if (id == AppResources.DrawableRes.ac) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cJ, 100, AppResources.DrawableRes.ac);
        }
        else if (id == AppResources.DrawableRes.ae) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cO, 100, AppResources.DrawableRes.ae);
        }
        else if (id == AppResources.DrawableRes.af) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cP, 100, AppResources.DrawableRes.af);
        }
        else if (id == AppResources.DrawableRes.ag) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cQ, 100, AppResources.DrawableRes.ag);
        }
        else if (id == AppResources.DrawableRes.Q) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cR, 100, AppResources.DrawableRes.Q);
        }
        else if (id == AppResources.DrawableRes.R) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cS, 100, AppResources.DrawableRes.R);
        }
        else if (id == AppResources.DrawableRes.S) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cT, 100, AppResources.DrawableRes.S);
        }
        else if (id == AppResources.DrawableRes.T) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cU, 100, AppResources.DrawableRes.T);
        }
        else if (id == AppResources.DrawableRes.U) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cV, 100, AppResources.DrawableRes.U);
        }
        else if (id == AppResources.DrawableRes.V) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cK, 100, AppResources.DrawableRes.V);
        }
        else if (id == AppResources.DrawableRes.W) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cL, 100, AppResources.DrawableRes.W);
        }
        else if (id == AppResources.DrawableRes.X) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cM, 100, AppResources.DrawableRes.X);
        }
        else if (id == AppResources.DrawableRes.Y) {
            ret = new MultiplyBlendFilter(context, AppResources.DrawableRes.cN, 100, AppResources.DrawableRes.Y);
        } else if (id == AppResources.DrawableRes.bA) {
            ret = new bd(context, AppResources.DrawableRes.bA);
        } else if (id == AppResources.DrawableRes.bK) {
            ret = new aw(context, AppResources.DrawableRes.bK);
        } else if (id == AppResources.DrawableRes.bL) {
            ret = new ab(context, AppResources.DrawableRes.bL);
        } else if (id == AppResources.DrawableRes.bM) {
            ret = new e(context, AppResources.DrawableRes.bM);
        } else if (id == AppResources.DrawableRes.bN) {
            ret = new m(context, AppResources.DrawableRes.bN);
        } else if (id == AppResources.DrawableRes.bO) {
            ret = new k(context, AppResources.DrawableRes.bO);
        } else if (id == AppResources.DrawableRes.bP) {
            ret = new bb(context, AppResources.DrawableRes.bP);
        } else if (id == AppResources.DrawableRes.bQ) {
            ret = new bq(context, AppResources.DrawableRes.bQ);
        } else if (id == AppResources.DrawableRes.bR) {
            ret = new ac(context, AppResources.DrawableRes.bR);
        } else if (id == AppResources.DrawableRes.bB) {
            ret = new s(context, AppResources.DrawableRes.bB);
        } else if (id == AppResources.DrawableRes.bC) {
            ret = new aj(context, AppResources.DrawableRes.bC);
        } else if (id == AppResources.DrawableRes.bD) {
            ret = new bn(context, AppResources.DrawableRes.bD);
        } else if (id == AppResources.DrawableRes.bE) {
            ret = new bk(context, AppResources.DrawableRes.bE);
        } else if (id == AppResources.DrawableRes.bF) {
            ret = new u(context, AppResources.DrawableRes.bF);
        } else if (id == AppResources.DrawableRes.bG) {
            ret = new w(context, AppResources.DrawableRes.bG);
        } else if (id == AppResources.DrawableRes.bH) {
            ret = new ap(context, AppResources.DrawableRes.bH);
        } else if (id == AppResources.DrawableRes.bI) {
            ret = new aq(context, AppResources.DrawableRes.bI);
        } else if (id == AppResources.DrawableRes.bJ) {
            ret = new ar(context, AppResources.DrawableRes.bJ);
        } else if (id == AppResources.DrawableRes.aI) {
            // SingleTextureFilter takes the texture id first and the context second, unlike the
            // other constructors here. The DrawableIds letter does not always match the
            // DrawableRes letter: bl uses Y and br uses ae.
            ret = new SingleTextureFilter(AppResources.DrawableIds.I, context, AppResources.DrawableRes.aI);
        } else if (id == AppResources.DrawableRes.aQ) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.Q, context, AppResources.DrawableRes.aQ);
        } else if (id == AppResources.DrawableRes.aR) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.R, context, AppResources.DrawableRes.aR);
        } else if (id == AppResources.DrawableRes.aS) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.S, context, AppResources.DrawableRes.aS);
        } else if (id == AppResources.DrawableRes.aT) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.T, context, AppResources.DrawableRes.aT);
        } else if (id == AppResources.DrawableRes.aU) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.U, context, AppResources.DrawableRes.aU);
        } else if (id == AppResources.DrawableRes.aV) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.V, context, AppResources.DrawableRes.aV);
        } else if (id == AppResources.DrawableRes.aW) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.W, context, AppResources.DrawableRes.aW);
        } else if (id == AppResources.DrawableRes.aX) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.X, context, AppResources.DrawableRes.aX);
        } else if (id == AppResources.DrawableRes.aJ) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.J, context, AppResources.DrawableRes.aJ);
        } else if (id == AppResources.DrawableRes.aK) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.K, context, AppResources.DrawableRes.aK);
        } else if (id == AppResources.DrawableRes.aL) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.L, context, AppResources.DrawableRes.aL);
        } else if (id == AppResources.DrawableRes.aM) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.M, context, AppResources.DrawableRes.aM);
        } else if (id == AppResources.DrawableRes.aN) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.N, context, AppResources.DrawableRes.aN);
        } else if (id == AppResources.DrawableRes.aO) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.O, context, AppResources.DrawableRes.aO);
        } else if (id == AppResources.DrawableRes.aP) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.P, context, AppResources.DrawableRes.aP);
        } else if (id == AppResources.DrawableRes.bl) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.Y, context, AppResources.DrawableRes.bl);
        } else if (id == AppResources.DrawableRes.br) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.ae, context, AppResources.DrawableRes.br);
        } else if (id == AppResources.DrawableRes.bs) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.af, context, AppResources.DrawableRes.bs);
        } else if (id == AppResources.DrawableRes.bt) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.ag, context, AppResources.DrawableRes.bt);
        } else if (id == AppResources.DrawableRes.bu) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.ah, context, AppResources.DrawableRes.bu);
        } else if (id == AppResources.DrawableRes.bv) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.ai, context, AppResources.DrawableRes.bv);
        } else if (id == AppResources.DrawableRes.bw) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.aj, context, AppResources.DrawableRes.bw);
        } else if (id == AppResources.DrawableRes.bx) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.ak, context, AppResources.DrawableRes.bx);
        } else if (id == AppResources.DrawableRes.by) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.al, context, AppResources.DrawableRes.by);
        } else if (id == AppResources.DrawableRes.bm) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.Z, context, AppResources.DrawableRes.bm);
        } else if (id == AppResources.DrawableRes.bn) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.aa, context, AppResources.DrawableRes.bn);
        } else if (id == AppResources.DrawableRes.bo) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.ab, context, AppResources.DrawableRes.bo);
        } else if (id == AppResources.DrawableRes.bp) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.ac, context, AppResources.DrawableRes.bp);
        } else if (id == AppResources.DrawableRes.bq) {
            ret = new SingleTextureFilter(AppResources.DrawableIds.ad, context, AppResources.DrawableRes.bq);
        } else if (id == AppResources.DrawableRes.m) {
            ret = new bl(context, AppResources.DrawableRes.m);
        } else if (id == AppResources.DrawableRes.w) {
            ret = new af(context, AppResources.DrawableRes.w);
        } else if (id == AppResources.DrawableRes.x) {
            ret = new ba(context, AppResources.DrawableRes.x);
        } else if (id == AppResources.DrawableRes.y) {
            ret = new p(context, AppResources.DrawableRes.y);
        } else if (id == AppResources.DrawableRes.z) {
            ret = new aa(context, AppResources.DrawableRes.z);
        } else if (id == AppResources.DrawableRes.A) {
            ret = new ax(context, AppResources.DrawableRes.A);
        } else if (id == AppResources.DrawableRes.B) {
            ret = new bm(context, AppResources.DrawableRes.B);
        } else if (id == AppResources.DrawableRes.C) {
            ret = new au(context, AppResources.DrawableRes.C);
        } else if (id == AppResources.DrawableRes.D) {
            ret = new bo(context, AppResources.DrawableRes.D);
        } else if (id == AppResources.DrawableRes.n) {
            ret = new al(context, AppResources.DrawableRes.n);
        } else if (id == AppResources.DrawableRes.o) {
            ret = new bt(context, AppResources.DrawableRes.o);
        } else if (id == AppResources.DrawableRes.p) {
            ret = new t(context, AppResources.DrawableRes.p);
        } else if (id == AppResources.DrawableRes.q) {
            ret = new r(context, AppResources.DrawableRes.q);
        } else if (id == AppResources.DrawableRes.r) {
            ret = new j(context, AppResources.DrawableRes.r);
        } else if (id == AppResources.DrawableRes.s) {
            ret = new ai(context, AppResources.DrawableRes.s);
        } else if (id == AppResources.DrawableRes.t) {
            ret = new ah(context, AppResources.DrawableRes.t);
        } else if (id == AppResources.DrawableRes.u) {
            ret = new be(context, AppResources.DrawableRes.u);
        } else if (id == AppResources.DrawableRes.v) {
            // b_2 is built from the id alone, without the context.
            ret = new b_2(AppResources.DrawableRes.v);
        } else if (id == AppResources.DrawableRes.F) {
            ret = new BlackWhiteFilter(context, AppResources.DrawableRes.F);
        } else if (id == AppResources.DrawableRes.G) {
            ret = new BlackWhiteFilter1(context, AppResources.DrawableRes.G);
        } else if (id == AppResources.DrawableRes.H) {
            ret = new BlackWhiteFilter2(context, AppResources.DrawableRes.H);
        } else if (id == AppResources.DrawableRes.I) {
            ret = new BlackWhiteFilter3(context, AppResources.DrawableRes.I);
        } else if (id == AppResources.DrawableRes.J) {
            ret = new BlackWhiteFilter4(context, AppResources.DrawableRes.J);
        } else if (id == AppResources.DrawableRes.K) {
            ret = new SteelFilter(context, AppResources.DrawableRes.K);
        } else if (id == AppResources.DrawableRes.L) {
            ret = new InkwellFilter(context, AppResources.DrawableRes.L);
        } else if (id == AppResources.DrawableRes.M) {
            ret = new YellowingFilter(context, AppResources.DrawableRes.M);
        } else if (id == AppResources.DrawableRes.N) {
            ret = new SelectiveColorFilter(context, AppResources.DrawableRes.N);
        } else if (id == AppResources.DrawableRes.cg) {
            ret = new ad(context, AppResources.DrawableRes.cg);
        } else if (id == AppResources.DrawableRes.cp) {
            ret = new bu(context, AppResources.DrawableRes.cp);
        } else if (id == AppResources.DrawableRes.cq) {
            ret = new g(context, AppResources.DrawableRes.cq);
        } else if (id == AppResources.DrawableRes.cr) {
            ret = new q(context, AppResources.DrawableRes.cr);
        } else if (id == AppResources.DrawableRes.cs) {
            ret = new y(context, AppResources.DrawableRes.cs);
        } else if (id == AppResources.DrawableRes.ct) {
            ret = new bi(context, AppResources.DrawableRes.ct);
        } else if (id == AppResources.DrawableRes.cu) {
            ret = new bj(context, AppResources.DrawableRes.cu);
        } else if (id == AppResources.DrawableRes.cv) {
            ret = new z(context, AppResources.DrawableRes.cv);
        } else if (id == AppResources.DrawableRes.cw) {
            ret = new n(context, AppResources.DrawableRes.cw);
        } else if (id == AppResources.DrawableRes.ch) {
            // ch and ci both build f and differ only in the float, 0.85098f against 0.1f.
            ret = new f(context, 0.85098f, AppResources.DrawableRes.ch);
        } else if (id == AppResources.DrawableRes.ci) {
            ret = new f(context, 0.1f, AppResources.DrawableRes.ci);
        } else if (id == AppResources.DrawableRes.cj) {
            ret = new o(context, AppResources.DrawableRes.cj);
        } else if (id == AppResources.DrawableRes.ck) {
            ret = new l(context, AppResources.DrawableRes.ck);
        } else if (id == AppResources.DrawableRes.cl) {
            // cl and cm both build ak and differ only in the float, 0.15f against 0.8f.
            ret = new ak(context, 0.15f, AppResources.DrawableRes.cl);
        } else if (id == AppResources.DrawableRes.cm) {
            ret = new ak(context, 0.8f, AppResources.DrawableRes.cm);
        } else if (id == AppResources.DrawableRes.cn) {
            ret = new as(context, AppResources.DrawableRes.cn);
        } else if (id == AppResources.DrawableRes.co) {
            ret = new at(context, AppResources.DrawableRes.co);
        } else if (id == AppResources.DrawableRes.ax) {
            ret = new d_2(context, AppResources.DrawableRes.ax);
        } else if (id == AppResources.DrawableRes.az) {
            ret = new x(context, AppResources.DrawableRes.az);
        } else if (id == AppResources.DrawableRes.aA) {
            ret = new bp(context, AppResources.DrawableRes.aA);
        } else if (id == AppResources.DrawableRes.aB) {
            ret = new bs(context, AppResources.DrawableRes.aB);
        } else if (id == AppResources.DrawableRes.aC) {
            ret = new br(context, AppResources.DrawableRes.aC);
        } else if (id == AppResources.DrawableRes.aD) {
            ret = new h(context, AppResources.DrawableRes.aD);
        } else if (id == AppResources.DrawableRes.aE) {
            ret = new i(context, AppResources.DrawableRes.aE);
        } else if (id == AppResources.DrawableRes.aF) {
            ret = new ag(context, AppResources.DrawableRes.aF);
        } else if (id == AppResources.DrawableRes.aG) {
            ret = new ay(context, AppResources.DrawableRes.aG);
        } else if (id == AppResources.DrawableRes.ay) {
            ret = new az(context, AppResources.DrawableRes.ay);
        } else {
            // An id with no branch still yields an object instead of null. This plain Filter is
            // not given cur's id, so its getId() need not match cur.
            ret = new Filter();
        }
        // Params are set after construction, so whatever the constructor set up is overwritten by
        // cur's params. This applies in every branch, including the fallback.
        ret.setParams(cur.getParams());
        return ret;
    }

    /**
     * 用新的effect对象更新已经存在的effect对象
     */
    public static Filter mergeEffect(final Filter preEffect, final Filter curEffect, final Context context) {
        // A null preEffect always leads to a new instance. curEffect must be non-null, because the
        // create path reads its id. When they are equal, the old object is kept and only its
        // params are replaced. Callers should use the returned reference rather than assume either
        // argument is the result.
        final boolean sameEffect = (preEffect != null) && preEffect.equals(curEffect);
        if (sameEffect) {
            preEffect.setParams(curEffect.getParams());
            return preEffect;
        }
        return createEffect(curEffect, context);
    }

    /**
     * 把新列表中相同effect的值写入已有列表；没有已有列表时，复制新列表中的每个effect
     */
    public static Filter mergeEffectLists(final FilterGroup preList, final FilterGroup curList, final Context context) {
        // With an existing list, preList is changed in place and returned, so callers holding it
        // see the new values without using the return value. The loop names are the other way
        // round from the lists: curEffect walks preList and preEffect walks curList. For each
        // equal pair, the value flows from the curList item into the preList item. Items only in
        // preList keep their values, and items only in curList are never added. If curList holds
        // two entries equal to the same preList item, the later one's value is the one that stays.
        final Filter ret;
        if (preList != null) {
            for (final Filter curEffect : preList.getFilters()) {
                for (final Filter preEffect : curList.getFilters()) {
                    if (curEffect.equals(preEffect)) {
                        // AdjustableFilter is tested before IntensityFilter, so a filter that is
                        // both only gets its value copied. The cast of the curList item assumes
                        // that equals() matched it to an item of the same kind.
                        if (curEffect instanceof AdjustableFilter) {
                            ((AdjustableFilter) curEffect).setValue(
                                    ((AdjustableFilter) preEffect).getValue());
                        } else if (curEffect instanceof IntensityFilter) {
                            ((IntensityFilter) curEffect).setIntensity(
                                    ((IntensityFilter) preEffect).getIntensity());
                        }
                    }
                }
            }
            ret = preList;
        } else {
            // With no existing list, every curList item is copied through copyEffect. For types
            // copyEffect does not list it returns null, and that null goes into the new group as
            // is. curList must be non-null on both paths.
            final List<Filter> newList = new ArrayList<Filter>();
            for (final Filter t : curList.getFilters()) {
                newList.add(copyEffect(t, context));
            }
            ret = new FilterGroup(newList);
        }

        return ret;
    }

    /**
     * 从给定的effect，按照同样属性创建新的effect
     */
    private static Filter createBeautyEffect(
            final Filter cur, final Context context) {
        // This works like createEffect but covers a separate set of ids. An id from createEffect's
        // set ends up here as a plain Filter.
        Filter ret;
        final int id = cur.getId();
        if (id == AppResources.DrawableRes.bf) {
            ret = new RgbEffect(context, AppResources.DrawableRes.bf);
        } else if (id == AppResources.DrawableRes.bd) {
            ret = new RbEffect(context, AppResources.DrawableRes.bd);
        } else if (id == AppResources.DrawableRes.aY) {
            ret = new GbEffect(context, AppResources.DrawableRes.aY);
        } else if (id == AppResources.DrawableRes.be) {
            ret = new RgEffect(context, AppResources.DrawableRes.be);
        } else if (id == AppResources.DrawableRes.bi) {
            ret = new Swirl1Effect(context, AppResources.DrawableRes.bi);
        } else if (id == AppResources.DrawableRes.bj) {
            ret = new Swirl2Effect(context, AppResources.DrawableRes.bj);
        } else if (id == AppResources.DrawableRes.bh) {
            ret = new SoulEffect(context, AppResources.DrawableRes.bh);
        } else if (id == AppResources.DrawableRes.bg) {
            ret = new ShakeEffect(context, AppResources.DrawableRes.bg);
        } else if (id == AppResources.DrawableRes.aZ) {
            ret = new Pixel1Effect(context, AppResources.DrawableRes.aZ);
        } else if (id == AppResources.DrawableRes.ba) {
            ret = new Pixel2Effect(context, AppResources.DrawableRes.ba);
        } else if (id == AppResources.DrawableRes.bb) {
            ret = new Pixel3Effect(context, AppResources.DrawableRes.bb);
        } else if (id == AppResources.DrawableRes.bc) {
            ret = new Pixel4Effect(context, AppResources.DrawableRes.bc);
        } else {
            ret = new Filter();
        }

        // A known id gives a BaseEffect, and cur is then cast to BaseEffect to read its effect
        // params. A cur whose id matches one of these branches must therefore be a BaseEffect. The
        // fallback plain Filter takes the ordinary params instead.
        if (ret instanceof BaseEffect) {
            ((BaseEffect) ret).setEffectParams(((BaseEffect) cur).getEffectParams());
        } else {
            ret.setParams(cur.getParams());
        }

        return ret;
    }

    /**
     * 用新的effect对象更新已经存在的effect对象
     */
    public static Filter mergeBeautyEffect(
            final Filter preEffect, final Filter curEffect, final Context context) {
        // The branch below tests curEffect's type but casts preEffect. It relies on equals() only
        // matching filters of the same kind.
        final boolean sameEffect = (preEffect != null) && preEffect.equals(curEffect);

        if (sameEffect) {
            // Reusing preEffect keeps the existing instance and anything it holds apart from
            // params. Only a mismatch or a null preEffect builds a new one.
            if (curEffect instanceof BaseEffect) {
                ((BaseEffect) preEffect).setEffectParams(
                        ((BaseEffect) curEffect).getEffectParams());
            } else {
                preEffect.setParams(curEffect.getParams());
            }
            return preEffect;
        }

        // A new instance is built only when there is no equal existing effect.
        return createBeautyEffect(curEffect, context);
    }

    /**
     * 创建同类型的新effect，并复制其调节值；未知类型返回null
     */
    private static Filter copyEffect(final Filter item, final Context context) {
        Filter ret = null;
        // In an instanceof chain the first match wins. If one listed class extends another, the
        // subclass must come before its parent, or copies of it would be built as the parent type.
        // GrainFilter, ColorSeparationFilter and EdgeGlowFilter are the only ones here that take
        // the context.
        if (item instanceof BrightnessFilter) {
            ret = new BrightnessFilter();
        } else if (item instanceof ContrastFilter) {
            ret = new ContrastFilter();
        } else if (item instanceof HueAdjustItem) {
            ret = new HueAdjustItem();
        } else if (item instanceof HueFilter) {
            ret = new HueFilter();
        } else if (item instanceof VignetteFilter) {
            ret = new VignetteFilter();
        } else if (item instanceof GrainFilter2) {
            ret = new GrainFilter2();
        } else if (item instanceof ColorTempAdjustItem) {
            ret = new ColorTempAdjustItem();
        } else if (item instanceof GlitchBaseFilter) {
            ret = new GlitchBaseFilter();
        } else if (item instanceof SepiaFilter) {
            ret = new SepiaFilter();
        } else if (item instanceof GrainFilter) {
            ret = new GrainFilter(context);
        } else if (item instanceof SharpenFilter) {
            ret = new SharpenFilter();
        } else if (item instanceof ColorSeparationFilter) {
            ret = new ColorSeparationFilter(context);
        } else if (item instanceof EdgeGlowFilter) {
            ret = new EdgeGlowFilter(context);
        }

        // Only the value, or otherwise the intensity, carries over. Every other setting of the
        // copy keeps what its constructor gave it. This assumes ret was set above whenever item is
        // one of these two kinds.
        if (item instanceof AdjustableFilter) {
            ((AdjustableFilter) ret).setValue(((AdjustableFilter) item).getValue());
        } else if (item instanceof IntensityFilter) {
            ((IntensityFilter) ret).setIntensity(((IntensityFilter) item).getIntensity());
        }
        return ret;
    }

    @Override
    public List<Filter> getItemsForType(final int type) {
        // Types 1 to 10 each pick a builder. Any other int, including 0, negatives and values
        // above 10, falls through to k(). Only type 1 is cached in this class.
        if (type == 1) {
            return buildEffectList();
        }
        if (type == 2) {
            return c();
        }
        if (type == 3) {
            return d();
        }
        if (type == 4) {
            return e();
        }
        if (type == 5) {
            return f();
        }
        if (type == 6) {
            return g();
        }
        if (type == 7) {
            return h();
        }
        if (type == 8) {
            return j();
        }
        if (type == 9) {
            return b();
        }
        if (type == 10) {
            return i();
        }
        return k();
    }

    /**
     * Lazily fills the shared cache the first time it is needed.
     */
    private List<Filter> buildEffectList() {
        // The cache is built only while it is empty. The order of the adds below is the order of
        // the returned list. The fields added here are not declared in this class, so they come
        // from EffectCatalog.
        if (effectCache.isEmpty()) {
            effectCache.add(o);
            effectCache.add(a);
            effectCache.add(c);
            effectCache.add(bI);
            effectCache.add(m);
            effectCache.add(f);
            effectCache.add(aS);
            effectCache.add(g);
            effectCache.add(h);
            effectCache.add(i_3);
            effectCache.add(at);
            effectCache.add(j_2);
            effectCache.add(k);
            effectCache.add(aA);
            effectCache.add(bz);
            effectCache.add(bB);
            effectCache.add(bF);
            effectCache.add(bD);
            effectCache.add(ae);
            effectCache.add(bH);
            effectCache.add(n);
            effectCache.add(an);
            effectCache.add(al);
            effectCache.add(ap);
            effectCache.add(bM);
            effectCache.add(e_3);
            effectCache.add(aB);
            effectCache.add(aT);
            effectCache.add(aP);
            effectCache.add(aO);
            effectCache.add(aN);
            effectCache.add(ag);
            effectCache.add(aj);
            effectCache.add(aG);
            effectCache.add(aD);
            effectCache.add(aR);
            effectCache.add(aQ);
            effectCache.add(aL);
            effectCache.add(aJ);
            effectCache.add(aE);
            effectCache.add(aC);
            effectCache.add(aI);
            effectCache.add(aK);
            effectCache.add(aM);
            effectCache.add(S);
            effectCache.add(T);
            effectCache.add(U);
            effectCache.add(V);
            effectCache.add(W);
            effectCache.add(X);
            effectCache.add(Y);
            effectCache.add(Z);
            effectCache.add(aa);
            effectCache.add(ab);
        }
        return effectCache;
    }

    /**
     * Maps the same drawable ids that createEffect handles to StringRes ids. An id added to
     * createEffect without a line here falls through to 0. The checks run in order and the first
     * equal id returns.
     */
    public int getIconResId(final int id) {
        if (id == AppResources.DrawableRes.ai) return AppResources.StringRes.ce;
        if (id == AppResources.DrawableRes.ao) return AppResources.StringRes.cy;
        if (id == AppResources.DrawableRes.ap) return AppResources.StringRes.bx;
        if (id == AppResources.DrawableRes.aq) return AppResources.StringRes.cF;
        if (id == AppResources.DrawableRes.ar) return AppResources.StringRes.bv;
        if (id == AppResources.DrawableRes.as) return AppResources.StringRes.aO;
        if (id == AppResources.DrawableRes.at) return AppResources.StringRes.bZ;
        if (id == AppResources.DrawableRes.au) return AppResources.StringRes.cg;
        if (id == AppResources.DrawableRes.av) return AppResources.StringRes.ch;
        if (id == AppResources.DrawableRes.aj) return AppResources.StringRes.bP;
        if (id == AppResources.DrawableRes.ak) return AppResources.StringRes.bw;
        if (id == AppResources.DrawableRes.al) return AppResources.StringRes.bp;
        if (id == AppResources.DrawableRes.am) return AppResources.StringRes.cc;
        if (id == AppResources.DrawableRes.an) return AppResources.StringRes.aW;
        if (id == AppResources.DrawableRes.bT) return AppResources.StringRes.Q;
        if (id == AppResources.DrawableRes.bX) return AppResources.StringRes.ax;
        if (id == AppResources.DrawableRes.bY) return AppResources.StringRes.bJ;
        if (id == AppResources.DrawableRes.bZ) return AppResources.StringRes.cC;
        if (id == AppResources.DrawableRes.ca) return AppResources.StringRes.bD;
        if (id == AppResources.DrawableRes.cb) return AppResources.StringRes.ag;
        if (id == AppResources.DrawableRes.cc) return AppResources.StringRes.cf;
        if (id == AppResources.DrawableRes.cd) return AppResources.StringRes.bL;
        if (id == AppResources.DrawableRes.ce) return AppResources.StringRes.bQ;
        if (id == AppResources.DrawableRes.bU) return AppResources.StringRes.aM;
        if (id == AppResources.DrawableRes.bV) return AppResources.StringRes.ai;
        if (id == AppResources.DrawableRes.bW) return AppResources.StringRes.bR;
        if (id == AppResources.DrawableRes.P) return AppResources.StringRes.cw;
        if (id == AppResources.DrawableRes.Z) return AppResources.StringRes.bA;
        if (id == AppResources.DrawableRes.aa) return AppResources.StringRes.bi;
        if (id == AppResources.DrawableRes.ab) return AppResources.StringRes.bl;
        if (id == AppResources.DrawableRes.ac) return AppResources.StringRes.bj;
        if (id == AppResources.DrawableRes.ad) return AppResources.StringRes.bn;
        if (id == AppResources.DrawableRes.ae) return AppResources.StringRes.ap;
        if (id == AppResources.DrawableRes.af) return AppResources.StringRes.aP;
        if (id == AppResources.DrawableRes.ag) return AppResources.StringRes.cD;
        if (id == AppResources.DrawableRes.Q) return AppResources.StringRes.aG;
        if (id == AppResources.DrawableRes.R) return AppResources.StringRes.cq;
        if (id == AppResources.DrawableRes.S) return AppResources.StringRes.bz;
        if (id == AppResources.DrawableRes.T) return AppResources.StringRes.bk;
        if (id == AppResources.DrawableRes.U) return AppResources.StringRes.cl;
        if (id == AppResources.DrawableRes.V) return AppResources.StringRes.bV;
        if (id == AppResources.DrawableRes.W) return AppResources.StringRes.bW;
        if (id == AppResources.DrawableRes.X) return AppResources.StringRes.as;
        if (id == AppResources.DrawableRes.Y) return AppResources.StringRes.cd;
        if (id == AppResources.DrawableRes.bA) return AppResources.StringRes.bT;
        if (id == AppResources.DrawableRes.bK) return AppResources.StringRes.bE;
        if (id == AppResources.DrawableRes.bL) return AppResources.StringRes.aS;
        if (id == AppResources.DrawableRes.bM) return AppResources.StringRes.T;
        if (id == AppResources.DrawableRes.bN) return AppResources.StringRes.ae;
        if (id == AppResources.DrawableRes.bO) return AppResources.StringRes.ac;
        if (id == AppResources.DrawableRes.bP) return AppResources.StringRes.bO;
        if (id == AppResources.DrawableRes.bQ) return AppResources.StringRes.cx;
        if (id == AppResources.DrawableRes.bR) return AppResources.StringRes.aT;
        if (id == AppResources.DrawableRes.bB) return AppResources.StringRes.aB;
        if (id == AppResources.DrawableRes.bC) return AppResources.StringRes.bd;
        if (id == AppResources.DrawableRes.bD) return AppResources.StringRes.cp;
        if (id == AppResources.DrawableRes.bE) return AppResources.StringRes.cm;
        if (id == AppResources.DrawableRes.bF) return AppResources.StringRes.aD;
        if (id == AppResources.DrawableRes.bG) return AppResources.StringRes.aE;
        if (id == AppResources.DrawableRes.bH) return AppResources.StringRes.an;
        if (id == AppResources.DrawableRes.bI) return AppResources.StringRes.aQ;
        if (id == AppResources.DrawableRes.bJ) return AppResources.StringRes.ca;
        if (id == AppResources.DrawableRes.aI) return AppResources.StringRes.aw;
        if (id == AppResources.DrawableRes.aQ) return AppResources.StringRes.bC;
        if (id == AppResources.DrawableRes.aR) return AppResources.StringRes.aV;
        if (id == AppResources.DrawableRes.aS) return AppResources.StringRes.bg;
        if (id == AppResources.DrawableRes.aT) return AppResources.StringRes.cj;
        if (id == AppResources.DrawableRes.aU) return AppResources.StringRes.aI;
        if (id == AppResources.DrawableRes.aV) return AppResources.StringRes.bt;
        if (id == AppResources.DrawableRes.aW) return AppResources.StringRes.bS;
        if (id == AppResources.DrawableRes.aX) return AppResources.StringRes.bm;
        if (id == AppResources.DrawableRes.aJ) return AppResources.StringRes.bs;
        if (id == AppResources.DrawableRes.aK) return AppResources.StringRes.ar;
        if (id == AppResources.DrawableRes.aL) return AppResources.StringRes.bh;
        if (id == AppResources.DrawableRes.aM) return AppResources.StringRes.aj;
        if (id == AppResources.DrawableRes.aN) return AppResources.StringRes.ab;
        if (id == AppResources.DrawableRes.aO) return AppResources.StringRes.cA;
        if (id == AppResources.DrawableRes.aP) return AppResources.StringRes.af;
        if (id == AppResources.DrawableRes.bl) return AppResources.StringRes.at;
        if (id == AppResources.DrawableRes.br) return AppResources.StringRes.by;
        if (id == AppResources.DrawableRes.bs) return AppResources.StringRes.br;
        if (id == AppResources.DrawableRes.bt) return AppResources.StringRes.bN;
        if (id == AppResources.DrawableRes.bu) return AppResources.StringRes.V;
        if (id == AppResources.DrawableRes.bv) return AppResources.StringRes.aN;
        if (id == AppResources.DrawableRes.bw) return AppResources.StringRes.bq;
        if (id == AppResources.DrawableRes.bx) return AppResources.StringRes.az;
        if (id == AppResources.DrawableRes.by) return AppResources.StringRes.bc;
        if (id == AppResources.DrawableRes.bm) return AppResources.StringRes.cb;
        if (id == AppResources.DrawableRes.bn) return AppResources.StringRes.bU;
        if (id == AppResources.DrawableRes.bo) return AppResources.StringRes.bu;
        if (id == AppResources.DrawableRes.bp) return AppResources.StringRes.aK;
        if (id == AppResources.DrawableRes.bq) return AppResources.StringRes.bG;
        if (id == AppResources.DrawableRes.m) return AppResources.StringRes.cn;
        if (id == AppResources.DrawableRes.w) return AppResources.StringRes.aY;
        if (id == AppResources.DrawableRes.x) return AppResources.StringRes.bM;
        if (id == AppResources.DrawableRes.y) return AppResources.StringRes.aq;
        if (id == AppResources.DrawableRes.z) return AppResources.StringRes.aL;
        if (id == AppResources.DrawableRes.A) return AppResources.StringRes.bF;
        if (id == AppResources.DrawableRes.B) return AppResources.StringRes.co;
        if (id == AppResources.DrawableRes.C) return AppResources.StringRes.cE;
        if (id == AppResources.DrawableRes.D) return AppResources.StringRes.cr;
        if (id == AppResources.DrawableRes.n) return AppResources.StringRes.bf;
        if (id == AppResources.DrawableRes.o) return AppResources.StringRes.cz;
        if (id == AppResources.DrawableRes.p) return AppResources.StringRes.aC;
        if (id == AppResources.DrawableRes.q) return AppResources.StringRes.ay;
        if (id == AppResources.DrawableRes.r) return AppResources.StringRes.aa;
        if (id == AppResources.DrawableRes.s) return AppResources.StringRes.bb;
        if (id == AppResources.DrawableRes.t) return AppResources.StringRes.ct;
        if (id == AppResources.DrawableRes.u) return AppResources.StringRes.bY;
        if (id == AppResources.DrawableRes.v) return AppResources.StringRes.ak;
        if (id == AppResources.DrawableRes.F) return AppResources.StringRes.ah;
        if (id == AppResources.DrawableRes.G) return AppResources.StringRes.cu;
        if (id == AppResources.DrawableRes.H) return AppResources.StringRes.aR;
        if (id == AppResources.DrawableRes.I) return AppResources.StringRes.av;
        if (id == AppResources.DrawableRes.J) return AppResources.StringRes.W;
        if (id == AppResources.DrawableRes.K) return AppResources.StringRes.bB;
        if (id == AppResources.DrawableRes.L) return AppResources.StringRes.aZ;
        if (id == AppResources.DrawableRes.M) return AppResources.StringRes.cG;
        if (id == AppResources.DrawableRes.N) return AppResources.StringRes.bX;
        if (id == AppResources.DrawableRes.cg) return AppResources.StringRes.aU;
        if (id == AppResources.DrawableRes.cp) return AppResources.StringRes.cB;
        if (id == AppResources.DrawableRes.cq) return AppResources.StringRes.X;
        if (id == AppResources.DrawableRes.cr) return AppResources.StringRes.au;
        if (id == AppResources.DrawableRes.cs) return AppResources.StringRes.aH;
        if (id == AppResources.DrawableRes.ct) return AppResources.StringRes.ci;
        if (id == AppResources.DrawableRes.cu) return AppResources.StringRes.ck;
        if (id == AppResources.DrawableRes.cv) return AppResources.StringRes.aJ;
        if (id == AppResources.DrawableRes.cw) return AppResources.StringRes.al;
        if (id == AppResources.DrawableRes.ch) return AppResources.StringRes.U;
        if (id == AppResources.DrawableRes.ci) return AppResources.StringRes.aX;
        if (id == AppResources.DrawableRes.cj) return AppResources.StringRes.am;
        if (id == AppResources.DrawableRes.ck) return AppResources.StringRes.ad;
        if (id == AppResources.DrawableRes.cl) return AppResources.StringRes.ao;
        if (id == AppResources.DrawableRes.cm) return AppResources.StringRes.cs;
        if (id == AppResources.DrawableRes.cn) return AppResources.StringRes.bK;
        if (id == AppResources.DrawableRes.co) return AppResources.StringRes.aA;
        if (id == AppResources.DrawableRes.ax) return AppResources.StringRes.S;
        if (id == AppResources.DrawableRes.az) return AppResources.StringRes.aF;
        if (id == AppResources.DrawableRes.aA) return AppResources.StringRes.cv;
        if (id == AppResources.DrawableRes.aB) return AppResources.StringRes.be;
        if (id == AppResources.DrawableRes.aC) return AppResources.StringRes.bo;
        if (id == AppResources.DrawableRes.aD) return AppResources.StringRes.Y;
        if (id == AppResources.DrawableRes.aE) return AppResources.StringRes.Z;
        if (id == AppResources.DrawableRes.aF) return AppResources.StringRes.ba;
        if (id == AppResources.DrawableRes.aG) return AppResources.StringRes.bH;
        if (id == AppResources.DrawableRes.ay) return AppResources.StringRes.bI;
        // 0 is never a valid Android resource id, so callers have to treat it as "no entry" rather
        // than load it.
        return 0;
    }

    @Override
    public List<FilterParams> getMenuEntries() {
        // Builds a new list on every call, so callers may change it freely. Each entry takes a
        // StringRes id, a one-letter tag, a DrawableRes id and a color. The tags are not unique:
        // "P" and "D" each appear twice.
        final ArrayList<FilterParams> items = new ArrayList<FilterParams>();
        // Read as Android ARGB, every color has 0xcc in the top byte, which is 204 of 255, about
        // 80 percent opaque. Here 0xcc0090ff gives red 0, green 0x90 = 144 and blue 0xff = 255.
        items.add(new FilterParams(AppResources.StringRes.cR, "P", AppResources.DrawableRes.ao, 0xcc0090ff));
        // This entry and the "F" entry share the color 0xcc35bdc7.
        items.add(new FilterParams(AppResources.StringRes.cQ, "P", AppResources.DrawableRes.bS, 0xcc35bdc7));
        items.add(new FilterParams(AppResources.StringRes.cK, "C", AppResources.DrawableRes.O, 0xccff994b));
        items.add(new FilterParams(AppResources.StringRes.cP, "N", AppResources.DrawableRes.bz, 0xcc59b620));
        items.add(new FilterParams(AppResources.StringRes.cN, "F", AppResources.DrawableRes.aH, 0xcc35bdc7));
        items.add(new FilterParams(AppResources.StringRes.cO, "M", AppResources.DrawableRes.bk, 0xccfb8e67));
        items.add(new FilterParams(AppResources.StringRes.cI, "A", AppResources.DrawableRes.l, 0xcca3af59));
        items.add(new FilterParams(AppResources.StringRes.cS, "S", AppResources.DrawableRes.cf, 0xccb69d41));
        items.add(new FilterParams(AppResources.StringRes.cL, "D", AppResources.DrawableRes.ah, 0xcc57c78f));
        items.add(new FilterParams(AppResources.StringRes.cJ, "B", AppResources.DrawableRes.E, 0xcc4a4a4a));
        items.add(new FilterParams(AppResources.StringRes.cM, "D", AppResources.DrawableRes.aw, 0xccd58fc7));
        return items;
    }

}
