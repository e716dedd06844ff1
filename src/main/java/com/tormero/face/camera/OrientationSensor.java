/*
 * Turns accelerometer readings into screen orientation changes in 90-degree steps and tracks
 * whether the light is low. start, stop and setLightSensorEnabled only set flags and hand sensor
 * registration to the default background executor. Each task there rechecks started, so a later
 * stop wins over an earlier start. onSensorChanged turns a reading into a raw angle and snaps it
 * to a quadrant, with hysteresis against the last reported one. It notifies the listener on every
 * accelerometer event and, on a real change, rotates views through RotationManager.
 */
package com.tormero.face.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.lb.library.BackgroundExecutor;
import com.tormero.camera.model.ui.rotate.RotationManager;

public class OrientationSensor implements SensorEventListener {

	private final Context appContext;

	/**
	 * Starts true and no shown method clears it, so updateSensorRegistration always wants the
	 * accelerometer registered.
	 */
	private boolean accelerometerRequested = true;

	private boolean lightRequested;

	/**
	 * The registered flags mirror what the SensorManager holds, so registration calls are skipped
	 * when request and registration already agree.
	 */
	private boolean accelerometerRegistered;

	private boolean lightRegistered;

	private final Object lock = new Object();

	private SensorManager sensorManager;

	private WindowManager windowManager;

	private Sensor accelerometer, lightSensor;

	/**
	 * Starts at 0; -1 means the device lay too flat. A repeated equal angle yields no new
	 * orientation.
	 */
	private int lastRawAngle;

	/**
	 * The last reported quadrant; a new reading must differ from it by more than 60 degrees before
	 * a change is reported.
	 */
	private int lastDisplayOrientation;

	private int orientation;

	private OnOrientationChangedListener listener;

	private boolean dark;

	private boolean started;

	public OrientationSensor(Context context) {
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Returns the tilt in 0..359 from gravity's x and y, or -1 when x²+y² is below z². Example:
	 * x=9.8, y=0 gives atan2(0,-9.8)=180°, then 90-180=-90, normalized to 270; x=0, y=9.8 gives
	 * 90° and a raw angle of 0.
	 */
	private int computeOrientationAngle(float sensorX, float sensorY, float sensorZ) {

		// Don't trust the angle if the magnitude is small compared to the z
		// value
		int newRawAngle = -1;

		float magnitude = sensorX * sensorX + sensorY * sensorY;
		if (magnitude >= sensorZ * sensorZ) {
			float oneEightyOverPi = 57.29578F;
			float angle = (float) Math.atan2(sensorY, -sensorX) * oneEightyOverPi;
			newRawAngle = (90 - Math.round(angle)) % 360;
			// normalize to 0 - 359 range
			if (newRawAngle < 0) {
				newRawAngle += 360;
			}
		}
		return newRawAngle;
	}

	private void updateSensorRegistration() {
		SensorManager manager = getSensorManager();
		// only register or unregister listeners if something changed
		if (accelerometerRequested && !accelerometerRegistered) {
			manager.registerListener(this, getAccelerometer(), SensorManager.SENSOR_DELAY_NORMAL);
			accelerometerRegistered = true;
		} else if (!accelerometerRequested && accelerometerRegistered) {
			manager.unregisterListener(this, getAccelerometer());
			accelerometerRegistered = false;
		}

		if (lightRequested && !lightRegistered) {
			manager.registerListener(this, getLightSensor(), SensorManager.SENSOR_DELAY_NORMAL);
			lightRegistered = true;
		} else if (!lightRequested && lightRegistered) {
			manager.unregisterListener(this, getLightSensor());
			lightRegistered = false;
		}
	}

	private int getDisplayRotationDegrees() {
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}

	/**
	 * Each lazy getter checks once without the lock and again inside it, so every service or
	 * sensor is looked up only once.
	 */
	private SensorManager getSensorManager() {
		if (sensorManager == null) {
			synchronized (lock) {
				if (sensorManager == null) {
					sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
				}
			}
		}
		return sensorManager;
	}

	private Sensor getLightSensor() {
		if (lightSensor == null) {
			synchronized (lock) {
				if (lightSensor == null) {
					lightSensor = getSensorManager().getDefaultSensor(Sensor.TYPE_LIGHT);
				}
			}
		}
		return lightSensor;
	}

	private Sensor getAccelerometer() {
		if (accelerometer == null) {
			synchronized (lock) {
				if (accelerometer == null) {
					accelerometer = getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				}
			}
		}
		return accelerometer;
	}

	private WindowManager getWindowManager() {
		if (windowManager == null) {
			synchronized (lock) {
				if (windowManager == null) {
					windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
				}
			}
		}
		return windowManager;
	}

	public void start() {
		started = true;
		// The started check skips registration if stop ran before this task.
		BackgroundExecutor.getDefaultExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				updateSensorRegistration();
			}
		});
	}

	public void setOrientationListener(OnOrientationChangedListener listener) {
		this.listener = listener;
	}

	public void setLightSensorEnabled(boolean enabled) {
		if (lightRequested == enabled) {
			return;
		}
		lightRequested = enabled;
		if (started) {
			BackgroundExecutor.getDefaultExecutor().execute(new Runnable() {
				@Override
				public void run() {
					if (!started) {
						return;
					}
					updateSensorRegistration();
				}
			});
		}
	}

	public void stop() {
		started = false;
		BackgroundExecutor.getDefaultExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (started) {
					return;
				}
				if (accelerometerRegistered || lightRegistered) {
					// Unregistering with no sensor argument removes this listener from all
					// sensors, so both flags are cleared together.
					getSensorManager().unregisterListener(OrientationSensor.this);
					accelerometerRegistered = false;
					lightRegistered = false;
				}
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Do nothing
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (listener == null) {
				return;
			}
			int newRawAngle = computeOrientationAngle(event.values[0], event.values[1], event.values[2]);

			int newOrientation = -1;

			if (lastRawAngle != newRawAngle) {
				lastRawAngle = newRawAngle;
				if (newRawAngle != -1) {
					// The distance is folded into 0..180; for example, raw 350 against 0 gives
					// 350, which folds to 10.
					int diff = Math.abs(newRawAngle - lastDisplayOrientation);
					if (diff > 180) {
						diff = 360 - diff;
					}

					// Rounds to the nearest multiple of 90 and can reach 360: raw 300 gives 270,
					// while raw 350 gives 395/90*90 = 360, which getOrientation returns as is.
					orientation = ((newRawAngle + 45) / 90 * 90);
					if (diff > 60) {
						newOrientation = orientation % 360;
						if (lastDisplayOrientation != newOrientation) {
							lastDisplayOrientation = newOrientation;
							// Makes the quadrant relative to the display rotation; for example,
							// quadrant 270 with rotation 0 gives (360-270)%360 = 90.
							newOrientation = (360 - (newOrientation + getDisplayRotationDegrees()) % 360) % 360;
						} else {
							newOrientation = -1;
						}
					}
				}
			}

			int thumbInOR = -1;
			// Maps 0 to 90, 180 to 270, 90 to 0 and 270 to 180; -1 stays -1.
			switch (newOrientation) {
			case 0:
			case 180:
				thumbInOR = newOrientation + 90;
				break;
			case 90:
			case 270:
				thumbInOR = newOrientation - 90;
				break;
			}
			// Runs on every accelerometer event, with -1 values when nothing changed.
			listener.onOrientationSensorChanged(thumbInOR, newOrientation);
			if (newOrientation != -1) {
				RotationManager.getInstance().rotateAll(newOrientation, true);
			}
		} else if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			// Readings under 8 count as dark.
			final boolean dark = event.values[0] < 8 ? true : false;
			if (this.dark != dark) {
				this.dark = dark;
			}
		}
	}

	public boolean isDark() {
		return dark;
	}

	public int getOrientation() {
		return orientation;
	}

	public static interface OnOrientationChangedListener {
		/**
		 * @param thumbInOR
		 *            the new orientation turned by 90 degrees, or -1
		 * @param newOrientation
		 *            the new orientation in degrees, or -1 if it did not change
		 */
		void onOrientationSensorChanged(int thumbInOR, int newOrientation);
	}

}
