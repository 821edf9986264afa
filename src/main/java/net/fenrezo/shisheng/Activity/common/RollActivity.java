/*
 * Shows live accelerometer readings for the x, y and z axes, along with the lowest and highest
 * value seen on each axis since the screen opened. onCreate binds nine text views and registers
 * this activity as the accelerometer listener, and onDestroy unregisters it. Each reading is
 * handed through a Handler to a runnable that updates the shared min/max fields and the labels.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import net.fenrezo.shisheng.R;

public class RollActivity extends Activity implements SensorEventListener {

    TextView ax_max,ax_min,ax_now;
    TextView ay_max,ay_min,ay_now;
    TextView az_max,az_min,az_now;

    /**
     * Running minimum and maximum for each axis, all starting at 0. A minimum label therefore
     * changes only once a negative reading arrives, and a maximum label only once a positive one
     * does. For example, a first x of 3.2 sets xa and ax_max, while xi stays 0 and ax_min keeps
     * its layout text.
     */
    float xi=0,xa=0,yi=0,ya=0,zi=0,za=0;
    private SensorManager sm ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_roll);

        ax_max =(TextView) findViewById(R.id.ax_max);
        ax_min =(TextView) findViewById(R.id.ax_min);
        ax_now =(TextView) findViewById(R.id.ax_now);

        ay_max =(TextView) findViewById(R.id.ay_max);
        ay_min =(TextView) findViewById(R.id.ay_min);
        ay_now =(TextView) findViewById(R.id.ay_now);

        az_max =(TextView) findViewById(R.id.az_max);
        az_min =(TextView) findViewById(R.id.az_min);
        az_now =(TextView) findViewById(R.id.az_now);

        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sm.registerListener(this,sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }
    @Override
    protected void onDestroy() {
        sm.unregisterListener(this);
        super.onDestroy();
    }
    /**
     * Created together with the activity on the main thread, so posted runnables run on that
     * thread, where the text views may be updated.
     */
    Handler handler=new Handler();
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
            final float values[]=event.values;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    float ax=values[0];
                    float ay=values[1];
                    float az=values[2];
                    // Each axis is checked against its minimum and maximum separately; a reading
                    // equal to the current bound leaves that label unchanged.
                    if(ax<xi){
                        xi=ax;
                        ax_min.setText(String.valueOf(ax));
                    }
                    if(ax>xa){
                        xa=ax;
                        ax_max.setText(String.valueOf(ax));
                    }
                    ax_now.setText(String.valueOf(ax));
                    if(ay<yi){
                        yi=ay;
                        ay_min.setText(String.valueOf(ay));
                    }
                    if(ay>ya){
                        ya=ay;
                        ay_max.setText(String.valueOf(ay));
                    }
                    ay_now.setText(String.valueOf(ay));
                    if(az<zi){
                        zi=az;
                        az_min.setText(String.valueOf(az));
                    }
                    if(az>za){
                        za=az;
                        az_max.setText(String.valueOf(az));
                    }
                    az_now.setText(String.valueOf(az));
                }
            });
        }
    }

    /**
     * Accuracy changes are ignored; only new readings matter here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


}
