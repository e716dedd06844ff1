package com.tormero.photoeditor.view.viewpager;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Links a TabLayout to a ViewPager2; each tab is set up by the strategy.
 */
public class TabLayoutMediator2 {

    private final TabLayoutMediator mediator;

    public TabLayoutMediator2(@NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager,
                              @NonNull final TabConfigStrategy strategy) {
        mediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                strategy.onConfigureTab(tab, position);
            }
        });
    }

    public void attach() {
        mediator.attach();
    }

    /**
     * Callers override either name; onConfigureTab is the one the mediator calls.
     */
    public interface TabConfigStrategy {
        default void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            configureTab(tab, position);
        }

        default void configureTab(@NonNull TabLayout.Tab tab, int position) {
        }
    }
}
