/*
 * Container page that holds one replaceable child page inside its own FrameLayout. It forwards
 * menu lists, the title view, edit state, back presses, clicks on menu items and scroll requests
 * to that child. replaceChildPageItem detaches the previous child and attaches the new one to the
 * frame. Detaching the container also detaches the child and records that in mChildDetached, so
 * the next attachToParent puts it back. Most forwarding methods dereference mChildItem without a
 * null check, so replaceChildPageItem must have been called before they are used. isInEdit,
 * onBackPressed and scrollToItem return false or 0 when there is no child.
 */
package com.tormero.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.popup.MenuItem;

import java.util.List;

public class ContentPageItem extends BaseCustomPagerItem {
	private final ViewGroup mParent;
	private BaseCustomPagerItem mChildItem;
	/**
	 * True only between a container detach that took the child with it and the next attach that
	 * restores it.
	 */
	private boolean mChildDetached;

	public ContentPageItem(BaseGalleryActivity act) {
		super(act);
		// One frame serves both as this page's content view and as the parent every child is
		// attached to.
		this.mParent = new FrameLayout(act);
		this.mContentView = this.mParent;
	}

	@Override
	public void detachFromParent() {
		if (this.mChildItem != null) {
			this.mChildItem.detachFromParent();
			// The flag is set only when a child existed, so attaching an empty container never
			// tries to restore anything.
			this.mChildDetached = true;
		}
		super.detachFromParent();
	}

	@Override
	public void attachToParent(ViewGroup parent) {
		super.attachToParent(parent);
		// Bring back a child that was detached along with this container.
		if (this.mChildDetached && this.mChildItem != null) {
			this.mChildItem.attachToParent(this.mParent);
			this.mChildDetached = false;
		}
	}

	public BaseCustomPagerItem getChildItem() {
		return this.mChildItem;
	}

	@Override
	public List<MenuItem> getFirstSubPopupItem() {
		return this.mChildItem.getFirstSubPopupItem();
	}

	@Override
	public List<MenuItem> getForthSubPopupItem() {
		return this.mChildItem.getForthSubPopupItem();
	}

	@Override
	public List<MenuItem> getMainPopupItem() {
		return this.mChildItem.getMainPopupItem();
	}

	@Override
	public View getOperationTitleView() {
		return this.mChildItem.getOperationTitleView();
	}

	@Override
	public List<MenuItem> getSecondSubPopupItem() {
		return this.mChildItem.getSecondSubPopupItem();
	}

	@Override
	public List<MenuItem> getThirdSubPopupItem() {
		return this.mChildItem.getThirdSubPopupItem();
	}

	@Override
	public List<MenuItem> getTopMorePopupItem() {
		return this.mChildItem.getTopMorePopupItem();
	}

	@Override
	public List<MenuItem> getTopSubPopupItem() {
		return this.mChildItem.getTopSubPopupItem();
	}

	@Override
	public boolean isInEdit() {
		// With no child, nothing is being edited, so this returns false instead of delegating.
		return this.mChildItem != null && this.mChildItem.isInEdit();
	}

	@Override
	public boolean onBackPressed() {
		if (this.mChildItem != null) {
			return this.mChildItem.onBackPressed();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onMenuItemClick(MenuItem groupItem, View anchor) {
		this.mChildItem.onMenuItemClick(groupItem, anchor);
	}

	public void replaceChildPageItem(BaseCustomPagerItem childItem) {
		if (this.mChildItem != null) {
			// The old child is detached before being replaced, so two children never share the
			// frame.
			this.mChildItem.detachFromParent();
		}
		this.mChildItem = childItem;
		this.mChildItem.attachToParent(this.mParent);
		// Clearing the flag stops a later attachToParent from attaching this freshly attached
		// child a second time.
		this.mChildDetached = false;
	}

	@Override
	public int scrollToItem(ImageEntity entity) {
		if (this.mChildItem != null) {
			return this.mChildItem.scrollToItem(entity);
		}
		// Without a child there is nothing to scroll, so 0 is returned.
		return 0;
	}

	@Override
	public void stopSelectModel() {
		this.mChildItem.stopSelectModel();
	}
}
