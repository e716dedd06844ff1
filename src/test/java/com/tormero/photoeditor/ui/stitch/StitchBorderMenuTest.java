/*
 * Launches the stitch editor on two photos, builds its border menu against the stitch view, and
 * checks how the colour list and the width seek bar drive that view. The width bar is enabled only
 * while a non-transparent border colour is chosen, and its progress becomes the view's border
 * ratio.
 */
package com.tormero.photoeditor.ui.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.manager.params.StitchParams;
import com.tormero.photoeditor.ui.EditorTestSupport;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.stitch.StitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StitchBorderMenuTest {

    /** Stitch job: two photos joined, a border colour and width from the border menu. */
    @Test
    public void borderMenuColoursAndWidensTheStitch() throws Exception {
        StitchActivity activity = EditorTestSupport.launch(StitchActivity.class, StitchParams.TAG,
                new StitchParams().setPhotos(EditorTestSupport.photos(2)));
        StitchView stitchView = activity.findViewById(R.id.stitch_view);
        // Confirms that both launch photos reached the stitch view before the menu acts on it.
        assertEquals(2, stitchView.getPhotos().size());

        // The menu is built here and laid out by hand so its list rows exist and can be clicked.
        StitchBorderMenu menu = new StitchBorderMenu(activity, stitchView);
        EditorTestSupport.layout(menu.getView());
        CustomSeekBar width = menu.getView().findViewById(R.id.seek_bar_border);
        // With no border colour the width bar stays off.
        assertFalse(width.isEnabled());

        RecyclerView colors = menu.getView().findViewById(R.id.color_recycler);
        // Row 2 is any colour row; the test checks only that the result is not transparent and
        // that the width bar turns on.
        EditorTestSupport.clickRow(colors, 2);
        assertNotEquals(Color.TRANSPARENT, stitchView.getBorderColor());
        assertTrue(width.isEnabled());

        // Progress maps one to one onto the view, so 30 on the bar reads back as a border ratio of
        // 30.
        width.setProgress(30);
        assertEquals(30, stitchView.getBorderRatio());

        // Row 0 is "none": the border goes transparent and the width bar is off again.
        EditorTestSupport.clickRow(colors, 0);
        assertEquals(Color.TRANSPARENT, stitchView.getBorderColor());
        assertFalse(width.isEnabled());
    }
}
