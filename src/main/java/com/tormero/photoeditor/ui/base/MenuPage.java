/*
 * Base for a menu page. The constructor inflates getLayoutId before any subclass field is
 * initialised. isAnimation, isOverlay and getHeight steer MenuSwitcher, and show, hide and
 * onBackPressed are hooks with empty or false defaults.
 */
package com.tormero.photoeditor.ui.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class MenuPage {
    protected AppCompatActivity activity;
    protected View view;

    public MenuPage(AppCompatActivity activity) {
        this.activity = activity;
        view = activity.getLayoutInflater().inflate(getLayoutId(), null);
    }

    public View getView() {
        return view;
    }

    public abstract int getHeight();

    protected abstract int getLayoutId();

    public boolean isAnimation() {
        return true;
    }

    public boolean isHideActionBar() {
        return true;
    }

    public boolean isOverlay() {
        return false;
    }

    public abstract void initView();

    public boolean onBackPressed() {
        return false;
    }

    public void show() {

    }

    public void hide() {

    }
}
