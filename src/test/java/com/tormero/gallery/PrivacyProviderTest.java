/*
 * Checks that the privacy content provider serves a hidden file it has listed. The test registers
 * the provider under its authority, then puts an entity into the provider's static entities map by
 * reflection under the key "/1". It reads that entry back through the content resolver: a query
 * gives the display name and size, getType gives the MIME type, and opening the Uri yields a
 * descriptor of the file's size. A Uri whose path has no map entry must query to null.
 */
package com.tormero.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.hide.provider.PrivacyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PrivacyProviderTest {

    @Test
    @SuppressWarnings("unchecked")
    public void servesAListedHiddenFileByNameSizeAndContent() throws Exception {
        GalleryTestSupport.setUp();
        File file = GalleryTestSupport.addImage("Pictures/.hide", "secret.png", 1000L);
        // Registering under this authority lets the resolver route content Uris with it to the
        // provider.
        Robolectric.setupContentProvider(PrivacyProvider.class, "com.tormero.beautycam.gallery.privacy");
        ImageEntity entity = new ImageEntity();
        entity.setPath(file.getAbsolutePath());
        Field field = PrivacyProvider.class.getDeclaredField("entities");
        field.setAccessible(true);
        ((Map<String, ImageEntity>) field.get(null)).put("/1", entity);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.tormero.beautycam.gallery.privacy/1");
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // Columns are read by name. A missing column gives index -1, which would fail the
            // read.
            cursor.moveToFirst();
            assertEquals("secret.png", cursor.getString(cursor.getColumnIndex("_display_name")));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex("_size")));
        }
        assertEquals("image/png", resolver.getType(uri));
        ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r");
        assertEquals(file.length(), descriptor.getStatSize());
        // The path "/2" has no entry in the map, and the query must return null rather than an
        // empty cursor.
        assertNull(resolver.query(Uri.parse("content://com.tormero.beautycam.gallery.privacy/2"), null, null, null, null));
    }
}
