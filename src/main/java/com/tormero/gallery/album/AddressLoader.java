/*
 * Reverse-geocodes every image from ImageRepository on one worker thread and writes the resulting
 * address parts and place name onto each ImageEntity. startLoading rebuilds the shared task queue
 * and starts a fresh AddressWorker, which drains the queue one task at a time until it is stopped
 * or superseded, then posts the result list to the callback through a Handler. Completed tasks are
 * counted against the queue size, and the task that brings the count to the total posts ImageRef
 * index 0 on MainThreadBus.
 */
package com.tormero.gallery.album;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.tormero.event.MainThreadBus;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ImageRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AddressLoader {
  private int totalCount;
  private int finishedCount;

  private ResultCallback callback;
  /**
   * Built with no Looper argument, so the loader must be created on a thread with a Looper;
   * notifyResults delivers on that thread.
   */
  private final Handler handler;
  private boolean running = false;
  private final Geocoder geocoder;
  /**
   * A Vector because startLoading fills it on the caller's thread while the worker removes from
   * it.
   */
  private final Vector<AddressTask> tasks = new Vector<>();
  private final ConnectivityManager connectivity;
  private final List<Object> results = new ArrayList<>();
  /**
   * Names the one worker allowed to continue; an older worker sees a different value and stops
   * after its current task.
   */
  private volatile AddressWorker currentWorker;

  public AddressLoader(Context context) {
    handler = new Handler();
    geocoder = new Geocoder(context, context.getResources().getConfiguration().locale);
    connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  private synchronized void setRunning(boolean is) {
    running = is;
  }

  private synchronized boolean isRunning() {
    return running;
  }

  class AddressWorker extends Thread {

    @Override
    public void run() {
      // Counts reset per run. Tasks that saved an address, got an empty reply or failed raise
      // finishedCount. Reaching totalCount posts ImageRef index 0.
      totalCount = tasks.size();
      finishedCount = 0;
      try {
        // Task errors are caught inside AddressTask.run, so the catch below ends the loop quietly
        // on queue errors, such as startLoading emptying the Vector between isEmpty and remove.
        while (running && currentWorker == this) {
          if (tasks.isEmpty()) {
            break;
          }
          AddressTask task = tasks.remove(0);
          task.run();
        }
      } catch (Exception e) {
      }

      // A superseded worker leaves running alone, since the flag now belongs to the newer worker.
      if (currentWorker == this) {
        setRunning(false);
      }
      notifyResults();
    }
  }

  private boolean hasNetwork() {
    if (connectivity == null) {
      return false;
    }
    // True as soon as any network reports CONNECTED; a null manager or an empty array means no
    // network.
    NetworkInfo[] info = connectivity.getAllNetworkInfo();
    if (info.length > 0) {
      for (int i = 0; i < info.length; i++) {
        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
          return true;
        }
      }
    }
    return false;
  }

  private List<AddressTask> buildTasks() {
    List<AddressTask> tasks = new ArrayList<AddressTask>();
    // One task per image currently in the repository, in repository order.
    for (ImageEntity imageEntity : ImageRepository.getInstance().getImages()) {
      AddressTask addressTask = new AddressTask();
      addressTask.entity = imageEntity;
      tasks.add(addressTask);
    }
    return tasks;
  }

  private void notifyResults() {
    if (callback == null) {
      return;
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Hands over a copy and then clears, both on the handler thread, so the callback may keep
        // its list.
        callback.onResults(new ArrayList<Object>(results));
        results.clear();
      }
    });
  }

  public void startLoading() {
    if (isRunning()) {
      setRunning(false);
    }
    // The queue is rebuilt even when no network follows, but then no worker runs.
    tasks.clear();
    tasks.addAll(buildTasks());
    if (tasks.isEmpty()) {
      return;
    }

    // Without a connected network nothing starts and running stays false.
    if (!hasNetwork()) {
      return;
    }

    // Set before start so the new worker's loop condition holds on its first check.
    setRunning(true);
    AddressWorker worker = new AddressWorker();
    currentWorker = worker;
    worker.start();
  }

  class AddressTask implements Runnable {
    public ImageEntity entity;

    @Override
    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null)
        return false;
      if (getClass() != o.getClass())
        return false;
      AddressTask other = (AddressTask) o;
      // Tasks match by entity path alone.
      return entity.getPath().equals(other.entity.getPath());
    }

    @Override
    public void run() {
      try {
        // One result at the entity's stored coordinates; geocoder failures go to the catch and
        // still count as finished.
        List<Address> listAddress = geocoder.getFromLocation(entity.getLatitude(), entity.getLongitude(), 1);
        if (listAddress != null && !listAddress.isEmpty()) {
          Address addr = listAddress.get(0);
          StringBuilder builer = new StringBuilder();
          String country = addr.getCountryName();
          String province = addr.getAdminArea();
          String city = addr.getSubAdminArea();
          String area = addr.getLocality();
          String street = addr.getSubLocality();
          String thoroughfare = addr.getThoroughfare();

          // Place name prefers the sub-admin area, then locality, admin area and country: with no
          // sub-admin area and locality "X" it becomes "X".
          String _temp = city;
          if (TextUtils.isEmpty(_temp) && area != null) {
            _temp = area;
          }
          if (TextUtils.isEmpty(_temp) && province != null) {
            _temp = province;
          }
          if (TextUtils.isEmpty(_temp) && country != null) {
            _temp = country;
          }

          // Parts are joined finest to coarsest with plain commas, so thoroughfare "T", locality
          // "L" and country "C" give "T,L,C"; each non-empty part is also stored on the entity.
          if (!TextUtils.isEmpty(thoroughfare)) {
            builer.append(thoroughfare);
            entity.setThoroughfare(thoroughfare);
          }
          if (!TextUtils.isEmpty(street)) {
            if (!TextUtils.isEmpty(builer)) {
              builer.append(",");
            }
            builer.append(street);
            entity.setSubLocality(street);
          }
          if (!TextUtils.isEmpty(area)) {
            if (!TextUtils.isEmpty(builer)) {
              builer.append(",");
            }
            builer.append(area);
            entity.setLocality(area);
          }
          if (!TextUtils.isEmpty(city)) {
            if (!TextUtils.isEmpty(builer)) {
              builer.append(",");
            }
            builer.append(city);
            entity.setSubAdminArea(city);
          }
          if (!TextUtils.isEmpty(province)) {
            if (!TextUtils.isEmpty(builer)) {
              builer.append(",");
            }
            builer.append(province);
            entity.setAdminArea(province);
          }
          if (!TextUtils.isEmpty(country)) {
            if (!TextUtils.isEmpty(builer)) {
              builer.append(",");
            }
            builer.append(country);
            entity.setCountryName(country);
          }
          // Only a non-empty text other than the literal "unknow_address" is stored and persisted
          // through markDone.
          if (!TextUtils.isEmpty(builer) && !"unknow_address".equals(builer.toString())) {
            entity.setAddress(builer.toString());

            if (!TextUtils.isEmpty(_temp)) {
              entity.setPlaceName(_temp);
            }
            markDone();
          }
        } else {
          finishedCount++;
          if (finishedCount == totalCount) {
            ImageRef imageRef = ImageRef.ofIndex(0);
            MainThreadBus.getInstance().post(imageRef);
          }
        }
      } catch (Exception e) {
        finishedCount++;
        if (finishedCount == totalCount) {
          ImageRef imageRef = ImageRef.ofIndex(0);
          MainThreadBus.getInstance().post(imageRef);
        }
      }
    }

    private void markDone() {
      // The entity is saved to the repository before counting, so the final ImageRef post comes
      // after the last update.
      ImageRepository.getInstance().updateEntity(entity);
      finishedCount++;
      if (finishedCount == totalCount) {
        ImageRef imageRef = ImageRef.ofIndex(0);
        MainThreadBus.getInstance().post(imageRef);
      }
    }
  }

  public interface ResultCallback {
    public void onResults(List<Object> results);
  }

  public void setCallback(ResultCallback callback) {
    this.callback = callback;
  }
}
