/*
 * Checks that picking a row in the ratio menu, built against a live freestyle activity, changes
 * that activity's current ratio.
 */
package com.tormero.photoeditor.ui.freestyle;

import static org.junit.Assert.assertNotEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.manager.params.FreestyleParams;
import com.tormero.photoeditor.ui.EditorTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatioMenuTest {

    /** Freestyle job: photos placed freely on a canvas whose ratio comes from the ratio menu. */
    @Test
    public void ratioMenuSetsTheCanvasRatio() throws Exception {
        FreestyleActivity activity = EditorTestSupport.launch(FreestyleActivity.class, FreestyleParams.TAG,
                new FreestyleParams().setPhotos(EditorTestSupport.photos(2)));
        RatioEntity before = activity.getCurrentRatio();

        RatioMenu menu = new RatioMenu(activity);
        EditorTestSupport.layout(menu.getView());
        RecyclerView list = menu.getView().findViewById(R.id.rv_ratio);
        // Rows are tried from index 1 upward until the ratio object changes; the loop compares by
        // reference, and the final assertion fails only if no row gave a different ratio.
        for (int row = 1; row < list.getAdapter().getItemCount(); row++) {
            EditorTestSupport.clickRow(list, row);
            if (activity.getCurrentRatio() != before) {
                break;
            }
        }
        assertNotEquals(before, activity.getCurrentRatio());
    }
}
