/*
 * Takes a sticker group from the shop list through its details screen and a download from the
 * local server, then hands it back to the calling editor as an activity result. The test builds
 * the shop and clicks the first group. It builds the details screen from the captured intent and
 * clicks download until three files land in the group folder and the button reaches state 2. It
 * clicks again and passes the details result into the shop by hand, since the two activities are
 * built separately.
 */
package com.tormero.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.model.download.ButtonProgressView;
import com.tormero.photoeditor.model.download.DownloadHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ShopActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void aDownloadedStickerGroupIsReturnedToTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorTestSupport.grantStorage();
        // Opened from an editor (module 1) on the sticker page alone.
        Intent intent = new Intent(app, ShopActivity.class)
                .putExtra("key_open_module", 1)
                .putExtra("key_shop_open_pager", ShopActivity.PAGER_STICKER)
                .putExtra("key_shop_show_all_pager", false);
        // setup() takes the shop through create, start and resume, so its pages are laid out
        // before the list is searched.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();

        // The sticker page lists the groups of the shipped resource list.
        RecyclerView groups = shop.findViewById(R.id.rv_sticker);
        EditorTestSupport.waitUntil(() -> groups.findViewHolderForAdapterPosition(0) != null);
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click must start ShopDetailsActivity for a result. Its intent is reused as is to
        // build that screen, so the extras the shop put in reach the details screen unchanged.
        ShadowActivity.IntentForResult details = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(ShopDetailsActivity.class.getName(), details.intent.getComponent().getClassName());

        // Download the group's stickers from the (local) server.
        ShopDetailsActivity details1 = Robolectric.buildActivity(ShopDetailsActivity.class, details.intent).setup().get();
        ButtonProgressView button = details1.findViewById(R.id.download_progress);
        button.performClick();
        // The wait ends only when the group folder holds exactly three files. More or fewer files
        // keep it waiting until waitUntil gives up.
        File folder = new File(DownloadHelper.downloadDir + "/Sticker/Shapes");
        EditorTestSupport.waitUntil(() -> {
            File[] files = folder.listFiles();
            return files != null && files.length == 3;
        });

        // Once downloaded, the same screen's button turns to "use"; using it hands the name back.
        EditorTestSupport.waitUntil(() -> button.getState() == 2);
        button.performClick();
        ShadowActivity result = shadowOf(details1);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("Shapes", result.getResultIntent().getStringExtra("key_use_group"));

        // The details result is fed to the shop as if the details screen had finished. Idling the
        // main looper lets the shop handle it and set its own result, which must carry the same
        // group name.
        shadowOf(shop).receiveResult(details.intent, Activity.RESULT_OK, result.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("Shapes", shadowOf(shop).getResultIntent().getStringExtra("key_use_group"));
    }
}
