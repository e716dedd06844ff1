/*
 * Checks the custom ratio dialog's input rule inside a ShopActivity host that shows only one
 * pager. A width of 3 is refused: the tip becomes visible, the listener is not called and the
 * dialog stays open. A width of 1.5 and a height of 0.5 are accepted even though their ratio is
 * 3:1, since each part lies within half to double. The main looper is idled after show and after
 * each confirm so the fragment transaction and click handling have run before the asserts.
 */
package com.tormero.photoeditor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.entity.RatioEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogCustomRatioTest {

    @Test
    public void aRatioPartOutsideHalfToDoubleShowsTheTipAndAValidOneIsHandedOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.STORAGE_PERMISSIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("key_shop_show_all_pager", false);
        ShopActivity host = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // Holds the width and height from the listener. They stay 0 while the listener has not
        // been called, which the first check relies on.
        float[] set = new float[2];
        DialogCustomRatio dialog = DialogCustomRatio.create(new RatioEntity(20, "Custom", 0, 1f, 1f));
        dialog.setListener((width, height) -> {
            set[0] = width;
            set[1] = height;
        });
        dialog.show(host.getSupportFragmentManager(), "ratio");
        // Without this idle the show transaction has not run, and getView() would still return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();
        EditText width = view.findViewById(R.id.et_width);
        EditText height = view.findViewById(R.id.et_height);

        width.setText("3");
        view.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_custom_ratio_tip).getVisibility());
        // Still 0 here, which proves the refused input never reached the listener.
        assertEquals(0f, set[0], 0f);
        assertTrue(dialog.isAdded());

        width.setText("1.5");
        height.setText("0.5");
        view.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5f, set[0], 0f);
        assertEquals(0.5f, set[1], 0f);
        // isAdded turning false shows that a valid confirm also dismisses the dialog after calling
        // the listener.
        assertFalse(dialog.isAdded());
    }
}
