/*
 * Checks how PosterPagerAdapter splits templates into pages. The template list is written as JSON,
 * parsed with Gson into a TemplateBean and given to setData. The test then counts the rows that
 * each created page lists.
 */
package com.tormero.photoeditor.ui.template.poster;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.TemplateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosterPagerAdapterTest {

    /**
     * One photo cell; a template gets as many copies of it as it has photo cells.
     */
    private static final String LOC = "{\"left\":0,\"top\":0,\"right\":10,\"bottom\":10}";

    /**
     * With locations = 2 the location array becomes [LOC,LOC], which makes a two-photo template.
     */
    private static String template(String type, boolean hot, int locations) {
        StringBuilder loc = new StringBuilder();
        for (int i = 0; i < locations; i++) {
            loc.append(i == 0 ? "" : ",").append(LOC);
        }
        return "{\"type\":\"" + type + "\",\"template\":\"t.zip\",\"preview\":\"p.jpg\",\"width\":10,\"height\":10,"
                + "\"hot\":" + hot + ",\"location\":[" + loc + "]}";
    }

    /**
     * Builds the page with createPage and counts the items in its poster recycler.
     */
    private static int rows(PosterPagerAdapter adapter, int page) {
        RecyclerView list = adapter.createPage(page).getContentView().findViewById(R.id.poster_recycler_view);
        return list.getAdapter().getItemCount();
    }

    /** Templates job: one page per type; "All" and "Hot" are built from the others; only one-photo templates are listed. */
    @Test
    public void pagesListOnePhotoTemplatesPerType() {
        // Love has hot/1 photo, plain/1 photo and hot/2 photos; Travel has hot/1 photo.
        String json = "{\"types\":[{\"type\":\"All\"},{\"type\":\"Hot\"},{\"type\":\"Love\"},{\"type\":\"Travel\"}],\"templates\":["
                + template("Love", true, 1) + "," + template("Love", false, 1) + "," + template("Love", true, 2) + ","
                + template("Travel", true, 1) + "]}";
        TemplateBean bean = new Gson().fromJson(json, TemplateBean.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PosterPagerAdapter adapter = new PosterPagerAdapter(activity, null);
        // No pages exist before setData.
        assertEquals(0, adapter.getCount());

        adapter.setData(bean);
        assertEquals(4, adapter.getCount());
        // All: the three one-photo templates; the two-photo Love one is left out.
        assertEquals(3, rows(adapter, 0));
        // Hot: the hot Love and the hot Travel template, both with one photo.
        assertEquals(2, rows(adapter, 1));
        // Love: its two one-photo templates.
        assertEquals(2, rows(adapter, 2));
        assertEquals(1, rows(adapter, 3));
    }
}
