/*
 * Tests the text style and font pages of the sticker menu inside a minimal host activity. The
 * first test joins a sticker view holding one text sticker to the style page and clicks its
 * buttons. It then checks the sticker's properties and the undo count reported by the history
 * manager's listener. The second builds a font page and destroys its activity, then expects
 * unregistering that page from the main-thread bus to throw.
 */
package com.tormero.photoeditor.ui.sticker.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;


import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.model.history.HistoryManager;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TextStylePagerItemTest {

    /** The sticker views belong to the editors' base activity. */
    public static class HostActivity extends BaseActivity {
        @Override
        protected int getLayoutId() {
            // The host only needs to be a BaseActivity with some content: it reuses the sticker
            // menu layout and binds nothing.
            return R.layout.layout_sticker_menu;
        }

        @Override
        protected void bindView(View root, Bundle savedInstanceState) {
        }
    }

    /** The style page sets case, alignment, underline and italic on the current text sticker, one undo step each. */
    @Test
    public void stylePageStylesTheCurrentTextSticker() {
        // setup() takes the activity through creation to a visible state, so views can be added to
        // its content.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        StickerView stickerView = new StickerView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(stickerView);
        TextSticker sticker = new TextSticker(activity, 0);
        sticker.setText("Hello").layoutText();
        stickerView.addSticker(sticker);
        // Making it the handling sticker makes it the current sticker that the style page acts on.
        stickerView.setHandlingSticker(sticker);
        // The history manager is a shared singleton, so it is cleared here; entries left by
        // earlier code would otherwise add to the undo count checked at the end.
        HistoryManager.getInstance().reset();
        // A one-element array lets the anonymous listener write the latest undo size back to the
        // test.
        final int[] undoSize = {0};
        HistoryManager.getInstance().setListener(new HistoryManager.StackChangeListener() {
            @Override
            public void onStackChanged(int undo, int redo) {
                undoSize[0] = undo;
            }
        });

        View page = new TextStylePagerItem(activity, stickerView, true).getContentView();
        page.findViewById(R.id.text_format_AA).performClick();
        assertEquals(1, sticker.getTextCurve());
        page.findViewById(R.id.text_alignment_right).performClick();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, sticker.getAlignment());
        page.findViewById(R.id.text_style_underline).performClick();
        page.findViewById(R.id.text_style_italic).performClick();
        assertTrue(sticker.isUnderlined());
        assertTrue(sticker.isItalic());
        assertTrue(page.findViewById(R.id.text_style_italic).isSelected());

        // Choosing the selected format again changes nothing and records nothing.
        page.findViewById(R.id.text_format_AA).performClick();
        // Normal turns italic off but leaves underline on, and it is the fifth recorded change,
        // after case, alignment, underline and italic.
        page.findViewById(R.id.text_style_normal).performClick();
        assertFalse(sticker.isItalic());
        assertTrue(sticker.isUnderlined());

        // One history entry per change; the repeated format click added none.
        assertEquals(5, undoSize[0]);
    }

    /** The font page is on the app bus only while its activity lives. */
    @Test
    public void fontPageLeavesTheBusWhenItsActivityIsDestroyed() {
        // The controller is kept so that the same activity can be destroyed after the page is
        // built.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        TextFontPagerItem page = new TextFontPagerItem(controller.get(), null, new StickerView(controller.get()), false);
        controller.destroy();
        // An IllegalArgumentException from unregister is taken as proof that the page is no longer
        // registered; if no exception is thrown, it was still on the bus.
        try {
            MainThreadBus.getInstance().unregister(page);
            fail("the destroyed activity's font page is still registered on the bus");
        } catch (IllegalArgumentException expected) {
        }
    }
}
