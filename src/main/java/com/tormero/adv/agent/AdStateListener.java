/*
 * Callbacks through which an AdAgent reports its load result and display stages to interested
 * code.
 */
package com.tormero.adv.agent;

public interface AdStateListener {

    /**
     * 已经加载完毕，但没有显示
     */
    void onLoadResult(boolean success);

    /**
     * 已经显示出来，但没有消失
     */
    void onOpened();

    /**
     * 已经显示
     */
    void onUsed();

    /**
     * 已经显示，并且关闭了，未释放了资源
     */
    void onClosed();
}
