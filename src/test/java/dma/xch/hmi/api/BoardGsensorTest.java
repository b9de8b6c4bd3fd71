/*
 * Robolectric tests of HmiClient's board detection from the build serial and of its accelerometer
 * reading. Board type is checked by overwriting Build.SERIAL before initSDK, and the sensor path
 * by adding a shadow accelerometer and pushing events to its listeners.
 */
package dma.xch.hmi.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import dma.xch.hmi.api.callback.GsensorCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BoardGsensorTest {
	private final HmiClient client = HmiClient.getInstance();

	private String typeFor(String serial) {
		// Build.SERIAL is a static final field, so reflection is used to set it before initSDK
		// reads it.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
		client.initSDK();
		return client.getHmiType();
	}

	@Test
	public void boardTypeComesFromTheSerial() {
		// A serial without a known prefix gives the default HMI68CT.
		assertEquals("HMI68CT", typeFor("XYZ-0001"));
		assertEquals("HMI48CT", typeFor("DMAHMI48CT-0001"));
		assertEquals("HMI68BT", typeFor("DMAHMI68BT-0001"));
		assertEquals("HMI48BT", typeFor("DMAHMI48BT-0001"));
		assertEquals("HMI6QBT", typeFor("DMAHMI6QBT-0001"));
		assertEquals("HMI6Q43", typeFor("DMAHMI6Q43-0001"));
		assertEquals("HMI6QCT", typeFor("DMAHMI6QCT-0001"));
		assertEquals("HMI68CT", typeFor("DMAHMI68CT-0001"));
	}

	@Test
	public void gravitySensorReportsUntilClosed() {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		client.initSDK();
		client.gravityInit(app);
		// With no accelerometer, gravityInit shows this toast and registers no listener.
		assertEquals("设备无重力感应器！", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(sm).getListeners().isEmpty());

		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		// A one-element holder, because the anonymous callback cannot assign a local; the clone
		// guards against the reused array changing later.
		final float[][] reported = new float[1][];
		client.gravityInit(app);
		client.setGsensorCallBack(new GsensorCallback() {
			public void gsensorData(float[] gravity) {
				reported[0] = gravity.clone();
			}
		});
		float[] reading = {0.5f, -9.8f, 1.25f};
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, reading).build());
		assertArrayEquals(reading, reported[0], 0f);
		assertArrayEquals(reading, client.getGravityValue(), 0f);

		client.closeGsensor();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		// After closeGsensor no listener is left, so this event must not change the stored
		// reading.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
		assertArrayEquals(reading, client.getGravityValue(), 0f);
	}
}
