/*
 * Lets the user choose the location text for a watermark: a header row offers the text typed into
 * the edit box or the GPS locality, and below it a history of addresses kept in a SQLite
 * "location" table and filtered as the user types. A choice is saved in FuDataPreferences under
 * "EDIT_LOCATION", with null marking the GPS locality. The activity then finishes and posts a
 * WatermarkPlaceholder on MainThreadBus. The adapter keeps allLocations, loaded from the database
 * on a background thread, and shownLocations, the filtered list that fills the rows after the
 * single header. Its editMode flag, toggled by the header's remove button, turns rows into delete
 * buttons. LocationHelper does the locating and reports back through addressLoad.
 */
package com.tormero.camera.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.google.android.material.divider.MaterialDividerItemDecoration;
import com.lb.library.CollectionUtil;
import com.lb.library.DbUtil;
import com.lb.library.DensityUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.StatusBarUtil;
import com.lb.library.BackgroundExecutor;
import com.lb.library.database.DatabaseHelperWrapper;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.camera.watermarks.LocationDbHelper;
import com.tormero.camera.watermarks.WatermarkPlaceholder;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.LocationHelper;

import java.util.ArrayList;
import java.util.List;

public class EditLocationActivity extends BaseActivity implements View.OnClickListener, LocationHelper.AddressCallback {

    /**
     * Every database method below opens the database through this wrapper and closes it again in
     * its finally block.
     */
    private DatabaseHelperWrapper databaseProxy;
    /**
     * Progress dialog shown while a location request runs; it is set back to null once dismissed,
     * so a null value means no request is showing.
     */
    private ProgressDialog requestLocationDialog;
    private LocationAdapter locationAdapter;
    /**
     * Posted one second after a location result. It closes the progress dialog and stops location
     * updates, and it does nothing if the dialog is already gone or was cancelled.
     */
    private final Runnable dismissDialog = new Runnable() {
        @Override
        public void run() {
            if (requestLocationDialog != null && requestLocationDialog.isShowing()) {
                requestLocationDialog.dismiss();
                requestLocationDialog = null;
                LocationHelper.getInstance().stopLocationUpdates(EditLocationActivity.this);
            }
        }
    };
    private AppCompatEditText locationEditView;

    @Override
    public void addressLoad(boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                locationAdapter.notifyItemChanged(0);
                if (requestLocationDialog != null && requestLocationDialog.isShowing()) {
                    requestLocationDialog.setMessage(getString(success ? R.string.request_location_locating_success : R.string.request_location_locating_failed));
                    MainThreadRunner.getInstance().removeCallbacks(dismissDialog);
                    MainThreadRunner.getInstance().postDelayed(dismissDialog, 1000L);
                }
            }
        });
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(this, true);
        Toolbar toolbar = findViewById(R.id.edit_location_tb);
        toolbar.setNavigationOnClickListener(this);
        LocationDbHelper dbHelper = new LocationDbHelper(this);
        databaseProxy = new DatabaseHelperWrapper(dbHelper);
        findViewById(R.id.request_location).setOnClickListener(this);
        final AppCompatImageView clearButton = findViewById(R.id.location_edit_clear);
        clearButton.setOnClickListener(this);
        locationEditView = findViewById(R.id.location_edit_view);
        locationEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default IME handling.
                return false;
            }
        });
        locationEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text leaves delete mode.
                locationAdapter.editMode = false;
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    // allLocations is null until the background load finishes and is empty when
                    // there is no history. In either case only the header is rebound, so its
                    // typed-text row follows the input.
                    ArrayList<LocationInfo> allLocations = locationAdapter.getAllLocations();
                    if (allLocations != null && !allLocations.isEmpty()) {
                        ArrayList<LocationInfo> newShownLocations = locationAdapter.getShownLocations();
                        // The shown list object is reused: it is refilled from the full history
                        // and then filtered in place. setShownLocations then only triggers a
                        // redraw, which also rebinds the header.
                        newShownLocations.clear();
                        newShownLocations.addAll(allLocations);
                        // Both the typed text and each address are lowercased, so matching ignores
                        // case. With history "Paris" and "Park Ave", typing "PAR" keeps both, and
                        // "pari" keeps only "Paris".
                        final String keywords = s.toString().toLowerCase();
                        // Drop every location whose address does not contain the typed text
                        CollectionUtil.removeIf(newShownLocations, new CollectionUtil.RemoveFilter() {
                            public boolean matches(LocationInfo object) {
                                return !object.address.toLowerCase().contains(keywords);
                            }

                            @Override
                            public boolean canRemove(Object o) {
                                return matches((LocationInfo) o);
                            }
                        });
                        locationAdapter.setShownLocations(newShownLocations);
                    } else {
                        locationAdapter.notifyItemChanged(0);
                    }
                } else {
                    // Empty text hides the clear button and restores the full history into the
                    // shown list.
                    clearButton.setVisibility(View.INVISIBLE);
                    ArrayList<LocationInfo> newShownLocations = locationAdapter.getShownLocations();
                    newShownLocations.clear();
                    newShownLocations.addAll(locationAdapter.getAllLocations());
                    locationAdapter.setShownLocations(newShownLocations);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        locationAdapter = new LocationAdapter();
        RecyclerView recyclerView = findViewById(R.id.location_recycler_view);
        recyclerView.setAdapter(locationAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        MaterialDividerItemDecoration dividerItemDecoration = new MaterialDividerItemDecoration(this, RecyclerView.VERTICAL);
        dividerItemDecoration.setDividerColor(getResources().getColor(R.color.black_line));
        // The divider is inset 22 dp at the start and 8 dp at the end and is 1 pixel thick.
        dividerItemDecoration.setDividerInsetStart(DensityUtils.dp2px(this, 22.0f));
        dividerItemDecoration.setDividerInsetEnd(DensityUtils.dp2px(this, 8.0f));
        dividerItemDecoration.setDividerThickness(1);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // With no item animator, rebinds and removals redraw at once without change animations.
        recyclerView.setItemAnimator(null);
    }

    /**
     * Runs on the calling thread, which here is the UI thread from a dialog button. It resets the
     * saved choice to the GPS locality and deletes every history row. Errors are swallowed, so a
     * failed delete leaves the table as it was.
     */
    public void clearLocations() {
        try {
            FuDataPreferences.getInstance().putString("EDIT_LOCATION", null);
            SQLiteDatabase database = databaseProxy.openDatabase();
            database.delete("location", null, null);
        } catch (Exception e) {

        } finally {
            databaseProxy.closeDatabase();
        }
    }

    /**
     * Clears the saved choice only when it is exactly the address being deleted, so the selection
     * falls back to the GPS locality. The delete matches by address, so every row with that
     * address goes, including duplicates.
     */
    public void deleteLocation(String address) {
        try {
            String location = FuDataPreferences.getInstance().getString("EDIT_LOCATION", null);
            if (!TextUtils.isEmpty(location) && location.equals(address)) {
                FuDataPreferences.getInstance().putString("EDIT_LOCATION", null);
            }
            SQLiteDatabase database = databaseProxy.openDatabase();
            database.delete("location", "address = ?", new String[]{address});
        } catch (Exception e) {

        } finally {
            databaseProxy.closeDatabase();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_location;
    }

    /**
     * The current time in milliseconds is stored with the address, and queryLocations sorts by it
     * newest first. No duplicate check is made here, and errors are swallowed.
     */
    public void insertLocation(String address) {
        try {
            SQLiteDatabase database = databaseProxy.openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", System.currentTimeMillis());
            contentValues.put("address", address);
            database.insert("location", null, contentValues);
        } catch (Exception e) {

        } finally {
            databaseProxy.closeDatabase();
        }
    }

    @Override
    public void onBackPressed() {
        // In delete mode, Back only leaves that mode. The rows from position 1 are rebound to hide
        // their delete buttons. The header gets payload 1, so only its remove button is reset.
        if (locationAdapter.editMode) {
            locationAdapter.editMode = false;
            locationAdapter.notifyItemRangeChanged(1, locationAdapter.getItemCount());
            locationAdapter.notifyItemChanged(0, 1);
        } else {
            // Leaving the screen also posts the event so that subscribers of the watermark event
            // refresh.
            super.onBackPressed();
            MainThreadBus.getInstance().post(new WatermarkPlaceholder());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Nothing happens when no location provider is enabled. Otherwise a cancelable progress
        // dialog is shown and location updates are started.
        if (id == R.id.request_location) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && LocationHelper.hasEnabledProvider(locationManager)) {
                requestLocationDialog = new ProgressDialog(this, R.style.RequestLocation);
                requestLocationDialog.setCancelable(true);
                requestLocationDialog.setMessage(getString(R.string.request_location_locating));
                requestLocationDialog.show();
                boolean locationUpdates = LocationHelper.getInstance().startLocationUpdates(this, true);
                LocationHelper.getInstance().setCallback(this);
                // If startLocationUpdates returns false, the address is requested directly. The
                // callback is registered before this call, so that result still reaches
                // addressLoad.
                if (!locationUpdates) {
                    LocationHelper.getInstance().requestAddress();
                }
            }
        } else if (id == R.id.location_edit_clear) {
            locationEditView.setText("");
        } else {
            onBackPressed();
        }
    }

    @Subscribe
    public void onDataChanged(WatermarkPlaceholder event) {
        locationAdapter.notifyItemChanged(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops location updates. The try block covers unregister, because Otto throws for
        // an object that is not registered.
        LocationHelper.getInstance().stopLocationUpdates(this);
        try {
            MainThreadBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainThreadBus.getInstance().register(this);
    }

    /**
     * Called from loadLocations on a background thread. It returns the addresses newest first. If
     * an exception occurs, it returns whatever rows were read before it, possibly none.
     */
    public ArrayList<LocationInfo> queryLocations() {
        SQLiteDatabase database = databaseProxy.openDatabase();
        ArrayList<LocationInfo> locations = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM location ORDER BY time DESC", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    locations.add(new LocationInfo(time, address));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            databaseProxy.closeDatabase();
            DbUtil.closeQuietly(cursor);
        }
        return locations;
    }

    /**
     * Header row: the "use typed text" option, the GPS locality with its check mark, and the
     * button that enters delete mode and clears the history.
     */
    private class LocationHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView locationTextView;
        private final TextView enterTextView;
        private final View enterLocationLayout;
        private final AppCompatImageView gpsLocationCheckBtn;
        private final AppCompatImageView removeHistoryBtn;

        public LocationHeaderHolder(View itemView) {
            super(itemView);
            enterLocationLayout = itemView.findViewById(R.id.enter_location_layout);
            enterLocationLayout.setOnClickListener(this);
            removeHistoryBtn = itemView.findViewById(R.id.remove_history_btn);
            removeHistoryBtn.setOnClickListener(this);
            enterTextView = itemView.findViewById(R.id.enter_text);
            locationTextView = itemView.findViewById(R.id.location_text);
            gpsLocationCheckBtn = itemView.findViewById(R.id.gps_location_check_btn);
            itemView.findViewById(R.id.gps_location_layout).setOnClickListener(this);
        }

        public void bind() {
            updateEnter(locationEditView.getText());
            locationTextView.setText(LocationHelper.getInstance().getLocality());
            String location = FuDataPreferences.getInstance().getString("EDIT_LOCATION", null);
            // The check mark on the GPS row shows when no choice is saved or when the saved text
            // equals the current locality.
            gpsLocationCheckBtn.setVisibility(location == null || location.equals(LocationHelper.getInstance().getLocality()) ? View.VISIBLE : View.GONE);
            updateClearBtn();
        }

        /**
         * The button is reset to unselected and black only outside delete mode. In delete mode it
         * keeps its red tint and selected state.
         */
        public void updateClearBtn() {
            if (!locationAdapter.editMode) {
                removeHistoryBtn.setSelected(false);
                ImageViewCompat.setImageTintList(removeHistoryBtn, ColorStateList.valueOf(getResources().getColor(R.color.black_primary)));
            }
        }

        @Override
        public void onClick(final View v) {
            int id = v.getId();
            if (id == R.id.remove_history_btn) {
                // The remove button works in two taps. The first tap, when the button is not
                // selected, turns it red and puts the rows into delete mode. The second tap asks
                // to clear all history. It is ignored while the shown list is empty, which
                // includes a filter that hides every row.
                if (!CollectionUtil.isEmpty(locationAdapter.getShownLocations())) {
                    if (v.isSelected()) {
                        new AlertDialog.Builder(EditLocationActivity.this)
                                .setTitle(R.string.delete)
                                .setMessage(R.string.clear_all_edit_location_history)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        clearLocations();
                                        locationAdapter.editMode = false;
                                        // After clearing, the history is reloaded in the
                                        // background. This leaves both lists empty and drops any
                                        // filter that was applied.
                                        locationAdapter.loadLocations();
                                        v.setSelected(false);
                                        ImageViewCompat.setImageTintList(removeHistoryBtn, ColorStateList.valueOf(getResources().getColor(R.color.black_primary)));
                                    }
                                }).show();
                    } else {
                        ImageViewCompat.setImageTintList(removeHistoryBtn, ColorStateList.valueOf(0xffff0000));
                        locationAdapter.editMode = true;
                        locationAdapter.notifyItemRangeChanged(1, locationAdapter.getItemCount());
                        v.setSelected(true);
                    }
                }
            } else if (id == R.id.enter_location_layout) {
                // The text is captured on the UI thread before the insert runs in the background.
                // The preference is saved at once, so the choice does not wait for the database
                // write.
                final String enteredText = enterTextView.getText().toString();
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        insertLocation(enteredText);
                    }
                });
                FuDataPreferences.getInstance().putString("EDIT_LOCATION", enteredText);
                finish();
                MainThreadBus.getInstance().post(new WatermarkPlaceholder());
            } else if (id == R.id.gps_location_layout) {
                // Choosing the GPS row stores null, which later binds read as "use the locality".
                FuDataPreferences.getInstance().putString("EDIT_LOCATION", null);
                finish();
                MainThreadBus.getInstance().post(new WatermarkPlaceholder());
            }
        }

        public void updateEnter(Editable s) {
            // The typed-text row is hidden while the edit box is empty.
            enterLocationLayout.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            enterTextView.setText(s);
        }
    }

    /**
     * Position 0 is always the header. Position n maps to shownLocations at index n - 1.
     */
    private class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This list is a separate list from allLocations, so filtering never changes the full
         * history. Both lists hold the same LocationInfo objects.
         */
        private ArrayList<LocationInfo> shownLocations;
        private ArrayList<LocationInfo> allLocations;
        private final int headerCount = 1;
        private boolean editMode = false;

        public LocationAdapter() {
            loadLocations();
        }

        public ArrayList<LocationInfo> getShownLocations() {
            return shownLocations;
        }

        public void setShownLocations(ArrayList<LocationInfo> locations) {
            this.shownLocations = locations;
            notifyDataSetChanged();
        }

        public ArrayList<LocationInfo> getAllLocations() {
            return allLocations;
        }

        /**
         * Queries on a background thread and swaps both lists in on the UI thread. The shown list
         * becomes a fresh copy with no filter applied.
         */
        public void loadLocations() {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<LocationInfo> locations = queryLocations();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shownLocations = new ArrayList<>(locations);
                            allLocations = locations;
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Until the first load finishes, shownLocations is null and only the header is
            // counted.
            return headerCount + (shownLocations != null ? shownLocations.size() : 0);
        }

        // Position 0 is the header (view type 1), the rest are location rows
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LocationHolder) {
                ((LocationHolder) holder).bind(shownLocations.get(position - 1));
            } else if (holder instanceof LocationHeaderHolder) {
                LocationHeaderHolder headerHolder = (LocationHeaderHolder) holder;
                headerHolder.bind();
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // Only the first payload is checked, and only the value 1 has an effect. An empty
            // payload list falls back to the framework, which calls the full bind above.
            if (payloads.size() > 0) {
                // Payload 1 only refreshes the header's clear button
                if ((Integer) payloads.get(0) == 1) {
                    LocationHeaderHolder headerHolder = (LocationHeaderHolder) holder;
                    headerHolder.updateClearBtn();
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new LocationHeaderHolder(LayoutInflater.from(EditLocationActivity.this).inflate(R.layout.edit_location_header, parent, false));
            } else {
                return new LocationHolder(LayoutInflater.from(EditLocationActivity.this).inflate(R.layout.edit_location_item, parent, false));
            }
        }

    }

    /**
     * History row. Tapping it selects the address, and in delete mode its delete button removes
     * the address after confirmation.
     */
    private class LocationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View locationSelectBtn;
        private final AppCompatImageView locationDeleteBtn;
        private final TextView locationTextView;
        private LocationInfo locationInfo;

        public LocationHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            locationTextView = itemView.findViewById(R.id.location_text_view);
            locationDeleteBtn = itemView.findViewById(R.id.location_delete_btn);
            locationDeleteBtn.setOnClickListener(this);
            locationSelectBtn = itemView.findViewById(R.id.location_select_btn);
        }

        public void bind(LocationInfo locationInfo) {
            this.locationInfo = locationInfo;
            locationTextView.setText(locationInfo.address);
            String location = FuDataPreferences.getInstance().getString("EDIT_LOCATION", null);
            // The selected mark shows only outside delete mode and only on a row whose address
            // equals the saved choice. In delete mode the delete button shows and the text turns
            // to the secondary color.
            locationSelectBtn.setVisibility(locationAdapter.editMode || !locationInfo.address.equals(location) ? View.GONE : View.VISIBLE);
            locationDeleteBtn.setVisibility(locationAdapter.editMode ? View.VISIBLE : View.GONE);
            int textColor = getResources().getColor(locationAdapter.editMode ? R.color.black_secondary : R.color.black_primary);
            locationTextView.setTextColor(textColor);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.location_delete_btn) {
                new AlertDialog.Builder(EditLocationActivity.this)
                        .setTitle(R.string.delete)
                        .setMessage(R.string.delete_one_edit_location_history)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteLocation(locationInfo.address);
                                // LocationInfo does not override equals, so these removals match
                                // by identity. They work because both lists hold the same objects.
                                locationAdapter.getShownLocations().remove(locationInfo);
                                locationAdapter.getAllLocations().remove(locationInfo);
                                // getAdapterPosition already includes the header offset, so it is
                                // the right index to remove.
                                locationAdapter.notifyItemRemoved(getAdapterPosition());
                                // Once the whole history is gone, delete mode ends and the header
                                // gets payload 1. The payload resets only the remove button's tint
                                // and selection.
                                if (CollectionUtil.isEmpty(locationAdapter.getAllLocations())) {
                                    locationAdapter.editMode = false;
                                    locationAdapter.notifyItemChanged(0, 1);
                                }
                            }
                        }).show();
            } else {
                // In delete mode a tap on the row does nothing. Otherwise the address is saved as
                // the choice and the screen closes.
                if (!locationAdapter.editMode) {
                    FuDataPreferences.getInstance().putString("EDIT_LOCATION", locationInfo.address);
                    finish();
                    MainThreadBus.getInstance().post(new WatermarkPlaceholder());
                }
            }
        }
    }

    /**
     * Immutable pair of the stored time and address. Its toString builds a readable text form, and
     * equality stays by identity.
     */
    private static class LocationInfo {
        private final long time;
        private final String address;

        public LocationInfo(long time, String address) {
            this.time = time;
            this.address = address;
        }

        @Override
        public String toString() {
            return "LocationInfo{" + "time=" + time + ", address='" + address + '\'' + '}';
        }
    }

}
