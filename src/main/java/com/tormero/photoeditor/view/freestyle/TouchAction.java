package com.tormero.photoeditor.view.freestyle;

/**
 * 在自由布局中每个item的操作，如果当前子item的状态
 */
public enum TouchAction {
	// 无状态
	NONE,
	// 按下状态
	DOWN,
	// 双击状态
	DOUBLE_TAP,
	// 按住移动状态
	MOVE,
	// 放大状态
	ZOOM,
	// 调整状态
	ADJUST,
}
