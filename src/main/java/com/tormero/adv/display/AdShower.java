package com.tormero.adv.display;

import com.tormero.adv.agent.InterstitialAdAgent;

/**
 * Base for strategies that decide whether an ad may show and how to show it.
 */
public abstract class AdShower {
    /**
     * 执行显示广告的动作，在子类中实现
     *
     * @param ad       封装的广告对象，可能为空
     * @param nullable 没有广告时是否需要显示替代内容
     */
    public abstract void show(InterstitialAdAgent ad, boolean nullable);

    /**
     * 判断当前是否允许显示广告
     */
    public abstract boolean canShow();
}
