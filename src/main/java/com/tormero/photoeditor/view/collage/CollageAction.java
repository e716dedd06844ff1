package com.tormero.photoeditor.view.collage;

/**
 * 拼图操作
 */
public  enum CollageAction {
    /**
     * Gesture state; the guide-line view reacts only to MOVE and ZOOM.
     */
    NONE, //无
    DOWN, //按下
    DOUBLE_TAP, //双击
    MOVE, //移动图片
    ZOOM, //缩放图片
    ADJUST, //调整图片布局
    SWAP1, //交换图片
    SWAP2, //交换图片
}
