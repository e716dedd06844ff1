/*
 * Checks that an image with stored coordinates ends up in a location album named after its
 * geocoded place. The test writes a latitude and longitude onto the image's media row, turns the
 * location album on and registers the album manager. It then makes the manager's geocoder answer
 * with Paris, France. After the scan it waits for one address group, opens the address album
 * screen and expects one row and the name "Paris,France".
 */
package com.tormero.gallery;

import android.content.ContentValues;
import android.location.Address;
import android.location.Geocoder;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.AddressAlbumActivity;
import com.tormero.gallery.activity.MainActivity;
import com.tormero.gallery.album.AddressLoader;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationAlbumTest {

    @Test
    public void placesOfTheImagesFormTheLocationAlbums() throws Exception {
        GalleryTestSupport.setUp();
        File image = GalleryTestSupport.addImage("Pictures/Trips", "a.png", 1000L);
        ContentValues place = new ContentValues();
        place.put("latitude", 48.85);
        place.put("longitude", 2.35);
        // Sets the coordinates on the media row whose _data column matches the image's path.
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Files.getContentUri("external"),
                place, "_data = ?", new String[]{image.getAbsolutePath()});
        AppPrefs.getInstance().setShowLocationAlbum(true);
        // The location setting is turned on and the manager registered before the scan, so the
        // scan has the address loader to resolve places with.
        AlbumManager.getInstance().register(RuntimeEnvironment.getApplication());
        Address paris = new Address(Locale.FRANCE);
        paris.setLocality("Paris");
        paris.setCountryName("France");
        // The geocoder's shadow returns this one address for any coordinates it is asked about.
        shadowOf(geocoder()).setFromLocation(Collections.singletonList(paris));

        GalleryTestSupport.scan(1);
        // Address groups get their own wait because a scan of one image is checked by image count,
        // not by finished address lookups.
        GalleryTestSupport.waitFor(() -> ImageRepository.getInstance().getAddressGroups().size() == 1);

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openAddress starts the screen from the host, and the test builds it from the recorded
        // intent.
        AddressAlbumActivity.openAddress(host);
        AddressAlbumActivity activity = Robolectric.buildActivity(AddressAlbumActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        GalleryTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The group name joins locality and country with a comma and no space.
        assertEquals("Paris,France", ImageRepository.getInstance().getAddressGroups().get(0).getBucketName());
    }

    /**
     * Reads the private geocoder reflectively in two steps, the manager's addressLoader field and
     * then that loader's geocoder field. It is called after register so it reads from the loader
     * the scan will use.
     */
    private static Geocoder geocoder() throws ReflectiveOperationException {
        Field loaderField = AlbumManager.class.getDeclaredField("addressLoader");
        loaderField.setAccessible(true);
        Object loader = loaderField.get(AlbumManager.getInstance());
        Field geocoderField = AddressLoader.class.getDeclaredField("geocoder");
        geocoderField.setAccessible(true);
        return (Geocoder) geocoderField.get(loader);
    }
}
