/*
 * Shows one MenuPage at a time, in either a bottom menu container or an overlay container chosen
 * by the page's isOverlay. setPage swaps the page's view into its container and calls showPage.
 * showPage either slides the container in, by animating its bottom margin from minus the page
 * height to 0, or shows it at once; hidePage does the reverse. Each container's show flag is set
 * at animation start or immediately, and it is the state that isPageShown and handleBack read.
 */
package com.tormero.photoeditor.ui.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lb.library.AnimatorCallbackAdapter;
import com.tormero.photoeditor.R;

public class MenuSwitcher implements ValueAnimator.AnimatorUpdateListener {
    private AppCompatActivity activity;
    private MenuContainer menuContainer;
    private MenuContainer overlayContainer;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * The page whose view is currently added. It stays set after hidePage, so a later setPage with
     * the same page only shows it again.
     */
    private MenuPage currentPage;
    private MenuListener listener;

    public MenuSwitcher(AppCompatActivity activity, MenuListener listener) {
        this.activity = activity;
        this.listener = listener;

        FrameLayout frameLayout = activity.findViewById(R.id.menu_container);
        if (frameLayout != null) {
            menuContainer = new MenuContainer(frameLayout);
        }

        FrameLayout overlayContainerView = activity.findViewById(R.id.overlay_container);
        if (overlayContainerView != null) {
            overlayContainer = new MenuContainer(overlayContainerView);
        }

        // Created without values; showPage and hidePage set the range before each start.
        showAnimator = ValueAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is set when the slide begins, not when it ends, so isPageShown is
                // already true during the animation.
                if (currentPage.isOverlay()) {
                    overlayContainer.show();
                    overlayContainer.show = true;
                } else {
                    menuContainer.show();
                    menuContainer.show = true;
                }
            }
        });

        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility goes off only after the container has slid fully out; the flag was
                // already cleared when the hide started.
                if (currentPage.isOverlay()) {
                    overlayContainer.hide();
                } else {
                    menuContainer.hide();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (currentPage.isOverlay()) {
                    overlayContainer.show = false;
                } else {
                    menuContainer.show = false;
                }
            }
        });
    }

    /**
     * Does nothing without a page. The listener is notified as soon as the show begins, not when
     * the animation finishes.
     */
    private void showPage() {
        if (currentPage == null) {
            return;
        }

        // A hide still sliding out is ended first, so its end callback runs before the page is shown.
        hideAnimator.cancel();

        if (currentPage.isAnimation()) {
            // For a page 300 px tall, the margin runs from -300 to 0, so the container rises from
            // below the bottom edge.
            showAnimator.setIntValues(-currentPage.getHeight(), 0);
            showAnimator.start();
        } else {
            if (currentPage.isOverlay()) {
                overlayContainer.setLayoutParams(0);
                overlayContainer.show();
                overlayContainer.show = true;
            } else {
                menuContainer.setLayoutParams(0);
                menuContainer.show();
                menuContainer.show = true;
            }
        }

        listener.onPageShow(currentPage);
    }

    /**
     * Unlike showPage, this calls the page's own hide hook before notifying the listener.
     */
    public void hidePage() {
        if (currentPage == null) {
            return;
        }

        if (currentPage.isAnimation()) {
            hideAnimator.setIntValues(0, -currentPage.getHeight());
            hideAnimator.start();
        } else {
            if (currentPage.isOverlay()) {
                overlayContainer.hide();
                overlayContainer.show = false;
            } else {
                menuContainer.hide();
                menuContainer.show = false;
            }
        }

        currentPage.hide();
        listener.onPageHide(currentPage);
    }

    public void setPage(MenuPage page) {
        if (currentPage != page) {
            // The old page's hide hook runs only if it was still showing. Its view is then removed
            // and its container reset to zero height and margin.
            if (isPageShown()) {
                currentPage.hide();
            }
            if (currentPage != null) {
                if (currentPage.isOverlay()) {
                    overlayContainer.removeView();
                    overlayContainer.hide();
                } else {
                    menuContainer.removeView();
                    menuContainer.hide();
                }
            }
            currentPage = page;
            (currentPage.isOverlay() ? overlayContainer : menuContainer).addView(currentPage.getView(), currentPage.getHeight());
            showPage();
        } else if (!isPageShown()) {
            showPage();
        }
        // The page's show hook runs on every call, even when the page was already visible.
        currentPage.show();
    }

    public boolean isPageShown() {
        if (currentPage == null) {
            return false;
        }
        MenuContainer container = currentPage.isOverlay() ? overlayContainer : menuContainer;
        return container.show;
    }

    public boolean isShowing(MenuPage page) {
        return currentPage == page && isPageShown();
    }

    public boolean handleBack() {
        if (currentPage == null) {
            return false;
        }
        // While a hide is under way, back is consumed so it cannot start a second hide.
        if (hideAnimator.isStarted() || hideAnimator.isRunning()) {
            return true;
        }
        // The page may claim back first; otherwise the visible page is hidden. Back is passed on
        // only when the current page's container is already hidden.
        if (currentPage.isOverlay() && overlayContainer.show) {
            if (currentPage.onBackPressed()) {
                return true;
            }
            hidePage();
            return true;
        }
        if (!currentPage.isOverlay() && menuContainer.show) {
            if (currentPage.onBackPressed()) {
                return true;
            }
            hidePage();
            return true;
        }
        return false;
    }

    // FreestyleActivity calls the three methods above under these names.
    public void show(MenuPage page) {
        setPage(page);
    }

    public void hide() {
        hidePage();
    }

    public boolean onBackPressed() {
        return handleBack();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Both animators share this listener, and each frame writes the animated value as the
        // active container's bottom margin.
        MenuContainer container = currentPage.isOverlay() ? overlayContainer : menuContainer;
        container.setLayoutParams((int) animation.getAnimatedValue());
    }
}
