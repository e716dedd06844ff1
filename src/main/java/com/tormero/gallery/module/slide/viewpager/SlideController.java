/*
 * Runs an automatic slide show in a ViewPager. showImages loads a reordered copy of the list into
 * an adapter that repeats it endlessly. start shows the layout, picks a page transformer and
 * schedules run. run advances one page and reschedules itself on the main thread while playing is
 * true. stop cancels the pending run and hides the layout, and resume rebuilds the adapter at the
 * last scrolled position. showImages must be called before start, resume, run or getCurrentEntity,
 * because they all use the list or the adapter.
 */
package com.tormero.gallery.module.slide.viewpager;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.lb.library.pager.BasePagerAdapter;
import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.view.viewpager.MyViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The Controller of the slide show in {@link SlideTouchLayout},
 * It manages the flip action and calling for the root view {@link #touchLayout}
 */
public class SlideController implements Runnable {
    public static int[] animTitleIds = {
            R.string.random,
            R.string.anim_fade,
            R.string.anim_slide,
            R.string.anim_flip,
            R.string.anim_cube,
            R.string.anim_card
    };

    private List<ImageEntity> images;
    private final Handler handler;
    private final BaseActivity activity;
    private final MyViewPager viewPager;
    private final SpeedScroller scroller;
    private final SlideTouchLayout touchLayout;
    private PreviewAdapter adapter;
    private Random random;
    private AbstractPageTransformer currentTransformer;
    private final int transformMode;  // pageTransform Mode, 0 indicates random
    private List<AbstractPageTransformer> transformers;
    private boolean playing;
    /**
     * Left-hand page index and the fraction of the next page shown. onPageScrolled updates both,
     * and resume and getCurrentEntity read them.
     */
    private int currentPosition;
    private float positionOffset;

    public SlideController(BaseActivity activity, SlideTouchLayout layout) {
        this.activity = activity;
        this.touchLayout = layout;
        viewPager = layout.findViewById(R.id.preview_slide_pager);
        viewPager.setScrollble(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                SlideController.this.positionOffset = positionOffset;
                SlideController.this.currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        scroller = new SpeedScroller(viewPager.getContext(), new AccelerateDecelerateInterpolator());
        handler = new Handler(Looper.getMainLooper());
        transformMode = AppPrefs.getInstance().getSlideAnimType();
        // Needs scroller to exist already. If the private field lookup fails, the exception is
        // swallowed and the pager keeps its own scroller timing.
        injectScroller();
    }

    private void injectScroller() {
        try {
            // Replaces ViewPager's private Scroller, so that page changes made by setCurrentItem
            // are animated through SpeedScroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, scroller);
        } catch (Exception ignored) {
        }
    }

    /**
     * Mode 0 returns, on each call, a random pick from five lazily created, shared transformers.
     * Modes 1 to 5 each create one transformer on first use and return it afterwards. Any other
     * mode leaves the result null, so the pager gets no transformer.
     */
    private AbstractPageTransformer pickTransformer() {
        if (transformMode == 0) {
            if (random == null)
                random = new Random();
            if (transformers == null) {
                transformers = new ArrayList<>();
                transformers.add(new DepthTransformer());
                transformers.add(new DefaultTransformer());
                transformers.add(new FlipTransformer());
                transformers.add(new CubeTransformer());
                transformers.add(new ZoomOutTransformer());
            }
            return transformers.get(random.nextInt(transformers.size()));
        }
        if (currentTransformer == null) {
            switch (transformMode) {
                case 5:
                    currentTransformer = new ZoomOutTransformer();
                    break;
                case 1:
                    currentTransformer = new DepthTransformer();
                    break;
                case 2:
                    currentTransformer = new DefaultTransformer();
                    break;
                case 3:
                    currentTransformer = new FlipTransformer();
                    break;
                case 4:
                    currentTransformer = new CubeTransformer();
                    break;
            }
        }
        return currentTransformer;
    }

    /**
     * Stop the slide action,
     */
    public void stop() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(this);
            touchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Show the slide image, and scrolls to the special position.
     *
     * @param images      the images to show
     * @param imageEntity the special image Entity to show as the first
     */
    public void showImages(List<ImageEntity> images, ImageEntity imageEntity) {
        // Copying keeps the caller's list untouched by the shuffle or reverse. Shuffle takes
        // precedence when both settings are on.
        this.images = new ArrayList<>(images);
        if (AppPrefs.getInstance().isSuffleSlide()) {
            Collections.shuffle(this.images);
        } else if (AppConfig.showHidden) {
            Collections.reverse(this.images);
        }
        adapter = new PreviewAdapter();
        viewPager.setAdapter(adapter);
        // The entity is looked up after reordering, so the chosen image is shown first whatever
        // the order.
        viewPager.setCurrentItem(this.images.indexOf(imageEntity), false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Start the slide action, show the {@linkplain #touchLayout}
     */
    public void start(boolean startAtPosition) {
        touchLayout.setVisibility(View.VISIBLE);
        // The transformer is set on every call, even while already playing. The first advance
        // waits the full slidePlayTime seconds because no scroll comes before it.
        viewPager.setPageTransformer(true, pickTransformer());
        if (!playing) {
            playing = true;
            // From here on, every page change the pager animates lasts the scroller's fixed 1000
            // ms.
            scroller.setUseFixedDuration(true);
            // Clearing first leaves at most one pending run, so repeated starts don't speed up the
            // show.
            handler.removeCallbacks(this);
            handler.postDelayed(this, AppConfig.slidePlayTime * 1000L);
        }
    }

    /**
     * Continue the slide action from the current position,
     * It doesn't change the Transformer
     */
    public void resume() {
        handler.removeCallbacks(this);
        int currentItem = currentPosition;
        // A fresh adapter makes the pager rebuild its pages. The transformer and the playing flag
        // stay as they were. run is posted even when stopped, but it does nothing unless playing
        // is true.
        adapter = new PreviewAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentItem, false);
        handler.postDelayed(this, AppConfig.slidePlayTime * 1000L);
    }

    /**
     * @return The current Entity showing on the screen, this method can be used after
     * {@linkplain #start(boolean)} or {@linkplain #resume()}
     */
    public ImageEntity getCurrentEntity() {
        // Past the halfway point of a scroll, the target page covers most of the screen, so
        // getCurrentItem is used; otherwise the left page recorded by onPageScrolled is used. For
        // example, scrolling from 6 to 7 at offset 0.7 returns item 7, which with 5 images maps to
        // index 2.
        int position = positionOffset > .5f ? viewPager.getCurrentItem() : currentPosition;
        if (position < 0)
            position = 0;
        return images.get(position % images.size()); // use modulo for a real showing position
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void run() {
        if (playing) {
            // With a count of Integer.MAX_VALUE, the wrap to 0 is reached only at that bound. Each
            // step moves one page right, and the modulo in the adapter cycles through the images.
            int currentItem = viewPager.getCurrentItem() + 1;
            if (currentItem >= viewPager.getAdapter().getCount()) {
                currentItem = 0;
            }
            if (currentItem >= 0 && currentItem < viewPager.getAdapter().getCount()) {
                // In random mode a new transformer is picked before each page change.
                if (transformMode == 0) {  // pageTransform Mode, 0 indicates random
                    viewPager.setPageTransformer(true, pickTransformer());
                }
                viewPager.setCurrentItem(currentItem, true);
                // The extra second covers the fixed 1000 ms scroll started just above, so each
                // image rests for about slidePlayTime seconds before the next advance.
                handler.postDelayed(this, (AppConfig.slidePlayTime + 1) * 1000L);
            } else {
                stop();
            }
        }
    }

    public class PreviewAdapter extends BasePagerAdapter {
        @Override
        public int getCount() {
            // A practically endless count lets the show keep moving right. Positions map back to
            // images by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(BasePagerAdapter.ViewHolder holder) {
            PreviewHolder vh = (PreviewHolder) holder;
            // Position 12 with 5 images shows index 2.
            ImageEntity entity = images.get(vh.getPosition() % images.size()); // use modulo for a real position
            ImageLoader.loadOriginal(activity, entity, vh.imageView);
        }

        @Override
        public BasePagerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PreviewHolder(LayoutInflater.from(viewPager.getContext()).inflate(R.layout.item_photo_preview, null));
        }

        @Override
        public boolean isRecyclable(BasePagerAdapter.ViewHolder holder) {
            return false;
        }
    }

    public static class PreviewHolder extends BasePagerAdapter.ViewHolder {
        ImageView imageView;

        PreviewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.preview_image_view);
        }
    }
}
