/*
 * Reads the device accelerometer and keeps its latest three axis values. gravityInit looks up the
 * sensor and registers the listener. Each event then overwrites the shared gravity array and, if a
 * callback is set, hands that same array to it. getGravityValue returns that array itself, so
 * callers see later updates in place. gravityDestory unregisters the listener and does nothing
 * before gravityInit.
 */
package dma.xch.hmi.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import dma.xch.hmi.api.callback.GsensorCallback;

@SuppressLint("NewApi")
public class GsensorAPI {
	
	protected static final String TAG = "GsensorAPI";
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Holds x, y and z in that order; this one array is reused for every event and every caller.
     */
    private float[] gravity = new float[3];
    private GsensorCallback mc;
    
    @SuppressLint("NewApi")
	public void gravityInit(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//获取类型
        if (sensor == null) {
            // With no accelerometer only a toast is shown and no listener is registered, so
            // gravity keeps its initial zeros.
            ShareData.showToast(context, "设备无重力感应器！");
            return;
        }
        Log.e(TAG, "init gsensor"+sensorEventListener+sensor);
        sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);//注册监听

    }
    
    @SuppressLint("NewApi")
	public void gravityDestory(){
    	if (sensorManager == null) {
            return;
        }
    	sensorManager.unregisterListener(sensorEventListener);
	}

    public float[] getGravityValue() {
        if (sensorManager == null) {
            throw new RuntimeException("未初始化！");
        }
        return gravity;
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                gravity[0] = sensorEvent.values[0];
                gravity[1] = sensorEvent.values[1];
                gravity[2] = sensorEvent.values[2];
                if(mc!=null){
                	mc.gsensorData(gravity);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };
	public void setGsensorCallBack(GsensorCallback mc) {
		this.mc = mc;
	}
}
