/*
 * Keeps one process-wide record of the device's latest location and a short text address for it.
 * startLocationUpdates either takes the most accurate last-known fix or registers the GPS and
 * network listeners, and every fix funnels through onLocationLoaded into requestAddress, which
 * geocodes on a background executor. Results go out as a WatermarkPlaceholder posted on
 * MainThreadBus and through the single AddressCallback. The last geocoded coordinates and address
 * persist under "last_location" as "latitude,longitude,address"; that entry seeds lastLocation on
 * start and lets fixes within 3 km skip the geocoder.
 */
package com.tormero.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.lb.library.ActivityTracker;
import com.lb.library.DebugFlags;
import com.lb.library.permission.PermissionUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.camera.watermarks.WatermarkPlaceholder;
import com.tormero.event.MainThreadBus;

import java.util.List;

public class LocationHelper {
  /**
   * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
   */
  private volatile static LocationHelper instance;

  /**
   * Text joined as admin area, locality, sub-locality with separator; getLocality and
   * getSubLocality split it back on that layout.
   */
  private String address;
  private Location lastLocation;
  /**
   * Cleared by both startLocationUpdates and stopLocationUpdates, so setCallback must be called
   * after a start to receive results.
   */
  private AddressCallback callback;
  private final String separator = ", ";
  /**
   * One listener per provider; their requesting flags keep startLocationUpdates from registering a
   * provider twice and let stopLocationUpdates remove only what was registered.
   */
  private final ProviderListener[] providers = new ProviderListener[] {
      new ProviderListener(LocationManager.GPS_PROVIDER),
      new ProviderListener(LocationManager.NETWORK_PROVIDER) };

  private static final class LocationInfo {
    double longitude;
    double latitude;
    String addressText;

    public boolean isValid() {
      // Valid only with a non-empty address and coordinates other than exactly 0,0, which is what
      // the fields hold when nothing was parsed.
      return !TextUtils.isEmpty(addressText) && (latitude != 0.0 || longitude != 0.0);
    }
  }

  private static final class ProviderListener implements LocationListener {
    private boolean requesting;
    private final String provider;

    private ProviderListener(String provider) {
      this.provider = provider;
    }

    public String getProvider() {
      return provider;
    }

    public void setRequesting(boolean requesting) {
      this.requesting = requesting;
    }

    public boolean isRequesting() {
      return requesting;
    }

    @Override
    public void onLocationChanged(Location location) {
      // Goes through the singleton, so fixes from either provider update the same shared state.
      LocationHelper.getInstance().onLocationLoaded(location);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
  }

  private LocationHelper() {

  }

  public static boolean hasEnabledProvider(LocationManager locationManager) {
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  /**
   * 获取一个精度最好的上一次位置信息
   */
  private Location findBestLastLocation(LocationManager manager) {
    Location location = null;
    // Only enabled providers are asked; null fixes and fixes at exactly 0,0 are skipped below.
    List<String> providers = manager.getProviders(true);
    String temp = null;
    for (String provider : providers) {
      Location locationTemp = manager.getLastKnownLocation(provider);
      if (locationTemp == null) {
        continue;
      }

      temp = String.valueOf(locationTemp.getLatitude()) + "," + locationTemp.getLongitude();
      if ("0.0,0.0".equals(temp)) {
        continue;
      }
      if (location == null) {
        location = locationTemp;
      } else {
        // A smaller getAccuracy is a smaller error radius, so the lower value wins; on a tie the
        // earlier provider's fix is kept.
        if (locationTemp.getAccuracy() < location.getAccuracy()) {
          location = locationTemp;
        }
      }
    }
    // Null when no enabled provider has a usable fix.
    return location;
  }

  public static LocationHelper getInstance() {
    if (instance == null) {
      synchronized (LocationHelper.class) {
        if (instance == null) {
          instance = new LocationHelper();
        }
      }
    }
    return instance;
  }

  private LocationInfo loadSavedLocation() {
    LocationInfo info = new LocationInfo();
    String value = FuDataPreferences.getInstance().getString("last_location", null);
    if (TextUtils.isEmpty(value)) {
      return info;
    }
    // Only the first two commas split the value, so the address may hold commas itself:
    // "31.2,121.5,A, B" gives index1 4, index2 10 and address "A, B".
    int index1 = value.indexOf(",");
    int index2 = value.indexOf(",", index1 + 1);
    // index2 below the last index guarantees at least one address character; otherwise info keeps
    // its defaults and isValid is false.
    if (index1 > 0 && index2 > index1 && index2 < (value.length() - 1)) {
      info.latitude = Double.parseDouble(value.substring(0, index1));
      info.longitude = Double.parseDouble(value.substring(index1 + 1, index2));
      info.addressText = value.substring(index2 + 1);
    }
    return info;
  }

  private String lookupAddress(double latitude, double longitude) {
    // A saved fix less than 3 km away reuses its address and no geocoder call is made.
    LocationInfo info = loadSavedLocation();
    if (info.isValid()) {
      double distance = distanceKm(longitude, latitude, info.longitude, info.latitude);
      if (distance < 3) {
        return info.addressText;
      }
    }
    Application application = ActivityTracker.getInstance().getApplication();
    Geocoder geoCoder = new Geocoder(application);
    try {
      // Asks for at most one result; a network or service failure throws and lands in the catch
      // below.
      List<Address> listAddress = geoCoder.getFromLocation(latitude, longitude, 1);
      if (!listAddress.isEmpty()) {
        Address addr = listAddress.get(0);
        String adminArea = addr.getAdminArea();
        String locality = addr.getLocality();
        String subLocality = addr.getSubLocality();
        StringBuilder builer = new StringBuilder();
        if (!TextUtils.isEmpty(adminArea)) {
          builer.append(adminArea);
        }
        if (!TextUtils.isEmpty(locality)) {
          if (builer.length() > 0) {
            builer.append(separator);
          }
          builer.append(locality);
        }
        if (!TextUtils.isEmpty(subLocality)) {
          if (builer.length() > 0) {
            builer.append(separator);
          }
          builer.append(subLocality);
        }
        if (builer.length() > 0) {
          info.latitude = latitude;
          info.longitude = longitude;
          info.addressText = builer.toString();
        }
      }
    } catch (Exception e) {
      DebugFlags.logException("LocationHelper", e);
    }
    // When geocoding failed or found no parts, info still holds the loaded entry: a valid one 3 km
    // or more away is returned and rewritten unchanged, and an invalid one is not saved and its
    // addressText, possibly null, is returned.
    if (info.isValid()) {
      saveLocation(info);
    }
    return info.addressText;
  }

  private void saveLocation(LocationInfo info) {
    // Same layout that loadSavedLocation parses.
    String text = info.latitude + "," + info.longitude + "," + info.addressText;

    FuDataPreferences.getInstance().putString("last_location", text);

  }

  /**
   * Haversine great-circle distance in kilometres on a sphere of the equatorial radius; note that
   * each point is passed longitude first.
   */
  public double distanceKm(double longitude1, double latitude1, double longitude2,
      double latitude2) {
    double a, b;
    double R = 6378.137; // 赤道半径
    latitude1 = Math.toRadians(latitude1);
    latitude2 = Math.toRadians(latitude2);
    a = latitude1 - latitude2;
    b = Math.toRadians(longitude1) - Math.toRadians(longitude2);
    // Central angle between the two points, in radians.
    double distance =
        2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(latitude1)
            * Math.cos(latitude2) * Math.pow(Math.sin(b / 2), 2)));
    // Scales by the radius and keeps four decimals: an angle giving 1.23456789 km becomes
    // round(12345.6789) = 12346, returned as 1.2346.
    distance = Math.round(distance * R * 10000);
    return distance / 10000;
  }

  public void requestAddress() {
    BackgroundExecutor.getLocationExecutor().execute(new Runnable() {
      @Override
      public void run() {
        // With no fix yet nothing is posted and the callback only hears failure.
        if (lastLocation != null) {
          address = lookupAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
          MainThreadBus.getInstance().post(new WatermarkPlaceholder());
          // Copied to a local so a callback cleared by stopLocationUpdates between the check and
          // the call is not dereferenced.
          AddressCallback current = callback;
          if (current == null) {
            return;
          }

          // Success means a non-empty address, whether it came from the saved entry or the
          // geocoder.
          current.addressLoad(!TextUtils.isEmpty(address));
        } else {
          AddressCallback current = callback;
          if (current == null) {
            return;
          }
          current.addressLoad(false);
        }
      }
    });
  }

  private void onLocationLoaded(Location location) {
    if (DebugFlags.DEBUG) {
      Log.e("LocationHelper", "onLocationLoaded: " + location.getLongitude() + ","
          + location.getLatitude());
    }
    // A repeat of the exact same coordinates skips geocoding and reports true at once, leaving
    // address as it was.
    if (lastLocation != null && location != null && lastLocation.getLongitude() == location
        .getLongitude() && lastLocation.getLatitude() == location.getLatitude()) {
      if (callback != null) {
        callback.addressLoad(true);
      }
      return;
    }
    lastLocation = location;
    // Stored before the background lookup so requestAddress reads the new fix.
    requestAddress();
  }

  public void stopLocationUpdates(Activity activity) {
    // Cleared first so lookups still in flight report to nobody.
    callback = null;
    LocationManager manager =
        (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    if (manager == null) {
      return;
    }
    for (ProviderListener listener : providers) {
      // Each listener has its own try, so one failing removal still lets the other provider be
      // removed.
      try {
        if (!listener.isRequesting()) {
          continue;
        }
        manager.removeUpdates(listener);
        listener.setRequesting(false);
      } catch (Exception e) {
        DebugFlags.logException("LocationHelper", e);
      }
    }
  }

  public void setCallback(AddressCallback callback) {
    this.callback = callback;
  }

  public boolean startLocationUpdates(Activity activity, boolean force) {
    callback = null;
    if (lastLocation == null) {
      // With no fix in memory, the saved entry becomes a passive Location and the current address,
      // so callers have something before any new fix arrives.
      LocationInfo info = loadSavedLocation();
      if (info.isValid()) {
        lastLocation = new Location("passive");
        lastLocation.setLatitude(info.latitude);
        lastLocation.setLongitude(info.longitude);
        address = info.addressText;
      }
    }
    // Only the fine permission is checked here, while hasLocationPermission also requires the
    // coarse one.
    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      if (DebugFlags.DEBUG) {
        Log.e("LocationHelper", "start denied 2");
      }
      return false;
    }
    LocationManager locationManager =
        (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null || !hasEnabledProvider(locationManager)) {
      if (DebugFlags.DEBUG) {
        Log.e("LocationHelper", "start denied 3");
      }
      return false;
    }
    // Without force, any usable last-known fix ends the call and no listeners are registered; with
    // force the listeners are always registered.
    if (!force) {
      Location lastKnownLocation = findBestLastLocation(locationManager);
      if (lastKnownLocation != null) {
        onLocationLoaded(lastKnownLocation);
        return true;
      }
    }
    // Updates at most every 2000 ms with a minimum distance of 0, so no distance filter applies.
    long minTime = 2000;
    if (DebugFlags.DEBUG) {
      Log.e("LocationHelper", "start succeed");
    }
    // Registration errors are logged per provider, and true is returned even if both registrations
    // failed.
    for (ProviderListener listener : providers) {
      try {
        if (!listener.isRequesting()) {
          locationManager.requestLocationUpdates(listener.getProvider(), minTime, 0, listener);
          listener.setRequesting(true);
        }
      } catch (Exception e) {
        DebugFlags.logException("LocationHelper", e);
      }
    }
    return true;
  }

  public boolean hasLocationPermission(Context context) {
    return PermissionUtils.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  public Location getLastLocation() {
    return lastLocation;
  }

  public String getAddress() {
    return address;
  }

  public String getLocality() {
    String locality = address;
    if (address != null) {
      // split takes a regex, and ", " has no special characters, so it splits on the literal
      // separator; "A, B, C" gives "B", one or two parts give the first ("A, B" gives "A"), and a
      // null address returns null.
      String[] addressParts = address.split(separator);
      if (addressParts.length > 2) {
        locality = addressParts[1];
      } else {
        locality = addressParts[0];
      }
    }
    return locality;
  }

  public String getSubLocality() {
    String locality = address;
    if (address != null) {
      String[] addressParts = address.split(separator);
      // With three or more parts the last one is returned ("A, B, C" gives "C"); with fewer, the
      // first, the same value getLocality gives.
      if (addressParts.length > 2) {
        locality = addressParts[addressParts.length - 1];
      } else {
        locality = addressParts[0];
      }
    }
    return locality;
  }

  public interface AddressCallback {
    public void addressLoad(boolean success);
  }
}
