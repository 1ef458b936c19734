/*
 * Feeds the phone's accelerometer, gyroscope and GPS readings into a native detector through
 * swig_adas, and passes each detector result to a caller-supplied listener on the main thread.
 * init posts _init to the main looper. _init starts the native library, registers the location and
 * sensor listeners, and starts a processing thread that runs m_runable. Sensor callbacks write the
 * latest readings into shared arrays under m_senDataLock and call notifyAll. The processing thread
 * waits on that lock, copies and re-orients a snapshot, adds the last GPS fix, and calls
 * process_step at most once per DEAL_DELAY. stop ends the loop, releases the listeners and the
 * native library, and clears m_sInited so that init can run again.
 */
package ixlanex;

import adas.swig.DetectorOutput;
import adas.swig.swig_adas;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.drarilio.adas.AdasUtils;

import java.io.File;
import java.io.FileOutputStream;

public class adas_behavior {
    /**
     * Minimum gap between process_step calls: integer division gives 1000 / 25 = 40 ms, so there
     * are at most about 25 detector steps per second.
     */
    private static int DEAL_DELAY = 1000 / 25;//处理频率
    private static int DELAY_TYPE = SensorManager.SENSOR_DELAY_UI;//传感器更新频率
    private static String TAG = "adas_behavior";
    private boolean m_bRunning = false;
    private Context m_context;
    private SensorManager m_sm;
    /**
     * Guards m_accData, m_linear_accData, m_gyroData and the gravity filter state. It is also the
     * wake-up signal: each sensor callback calls notifyAll on it, and the processing thread waits
     * on it.
     */
    private Object m_senDataLock = new Object();
    private Thread m_processthread;
    private long mStartTime;
    private LocationManager m_locManager;//gps

    private SensorEventListener m_linear_accListener;
    private SensorEventListener m_accListener;
    private SensorEventListener m_gyroListener;

    private SensorEventListener m_linear_accListener_out;
    private SensorEventListener m_accListener_out;
    private SensorEventListener m_gyroListener_out;

    private LocationListener locationListener;


    //陀螺仪
    private Sensor m_GyroSensor;
    //线加速
    private Sensor m_linear_accelerSensor;
    //加速
    private Sensor m_accelerSensor;
    //实时加速度数据 单位m/s^2, 面朝屏幕上方，x轴向右，y轴向上，z轴向外
    private double[] m_linear_accData = new double[3];
    /**
     * Latest raw accelerometer sample, overwritten by each event, so only the newest value is left
     * between processing passes.
     */
    private double[] m_accData = new double[3];
    //实时角速度数据
    private double[] m_gyroData = new double[3];

    //输出
    private AdasOutPutListener m_outputListener;

    //由加速度计低通滤波自行计算线加速度
    private boolean m_bUseSimu_Linear = true;
    /**
     * Low-pass gravity estimate per axis, starting from zero. Early samples therefore count most
     * of gravity as linear acceleration until the settle check below passes.
     */
    private float[] gravity = {0, 0, 0};
    /**
     * Number of consecutive stable gravity updates needed before the processing loop starts
     * calling the detector.
     */
    private static final int GRAVITY_NEEDOK_CNT = 20;
    private int debug_cnt = 0;

    private HandlerThread mDataThread;
    private Handler mDataHandler;

    /**
     * Counts down stable updates; while it is above zero, the processing loop skips each wake-up.
     */
    private int m_gravity_needok_cnt = GRAVITY_NEEDOK_CNT;
    /**
     * Smoothed magnitude of the gravity vector, used only to judge whether the filter has settled.
     */
    private double gravity_average = 0.0;
    /**
     * Reset to zero by each new location and compared against 16 and 360 in the processing loop to
     * override the reported speed.
     */
    private long m_last_speed_cnt = 0;
    private int m_fps_cnt = 0;

    private File mSensorFile;
    private FileOutputStream mFileOutputStream;
    private Location mLocation = null;
    private StringBuffer sb = new StringBuffer();
    /**
     * Receives each DetectorOutput on the main thread, because the processing loop posts every
     * call there.
     */
    public interface AdasOutPutListener {
        void OnOutPut(DetectorOutput output);
    }

    /**
     * 初始化数据
     *
     * @param ctx
     * @param startTime
     */
    public void init(Context ctx, long startTime) {
        // Posting to the main looper means _init, and with it requestLocationUpdates (which is
        // given no looper of its own), runs on a thread that has a looper. init returns before
        // that setup is done.
        Handler h = new Handler(ctx.getMainLooper());
        mStartTime = startTime;
        h.post(new Runnable() {
            @Override
            public void run() {
                _init(ctx);
            }
        });
    }

    private boolean m_sInited = false;

    /**
     * A second call returns at once while m_sInited is true, so setup happens only once until stop
     * clears the flag.
     */
    public void _init(Context ctx) {
        if (m_sInited) {
            return;
        }
        if (ctx == null) {
            Log.e(TAG, "input Context ctx is null; lib not running");
            return;
        }
        m_context = ctx.getApplicationContext();
        if (m_context == null) {
            Log.e(TAG, "m_context=ctx.getApplicationContext(); lib not running");
            return;
        }
        m_sInited = true;
        AdasUtils.d(TAG, "adas so init 2 0");
        // The native library is started before any sensor listener can deliver data or the
        // processing thread can call process_step.
        swig_adas.adas_jni_init();
        AdasUtils.d("adas so init 2 1");
        //gps
        init_gps();

        mDataThread = new HandlerThread("AdasThread");
        mDataThread.start();
        mDataHandler = new Handler(mDataThread.getLooper());

        m_sm =  (SensorManager) m_context.getSystemService(Context.SENSOR_SERVICE);

        initAccSensor();

        initGyroSensor();

        AdasUtils.d("adas so init 2 2");

        m_processthread = new Thread(m_runable);

        // m_bRunning must be true before start, because the loop condition is checked first and a
        // false value would end the thread immediately.
        m_bRunning = true;
        m_processthread.start();

        AdasUtils.d("adas so init 2 3");

        flag = false;
        mGpsStartTime = -1;
        mNowTime = -1;
        index = 0;
    }

    private void init_gps() {
        m_locManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {

            // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            // Provider被enable时触发此函数，比如GPS被打开
            @Override
            public void onProviderEnabled(String provider) {
            }

            // Provider被disable时触发此函数，比如GPS被关闭
            @Override
            public void onProviderDisabled(String provider) {
            }

            // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            @Override
            public void onLocationChanged(Location location) {
                // Each new fix resets the counter that the processing loop uses to zero out or
                // invalidate the speed.
                if (location != null) {
                    m_last_speed_cnt = 0;//reset gps speed cnt
                }
            }
        };

        // Asks for GPS updates no more often than every 1000 ms and only after 1 m of movement.
        // The processing loop reads getLastKnownLocation, not the fix delivered here.
        m_locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
    }

    private void initGyroSensor() {
        m_GyroSensor = m_sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        m_gyroListener = new SensorEventListener() {
            //当传感器检测到的数值发生变化时执行
            //x 右－ 左＋
            //y 下－ 上＋
            //Z  内  -
            public void onSensorChanged(SensorEvent sensorEvent) {
                // Gyroscope values arrive in rad/s; the processing loop converts them to deg/s.
                synchronized (m_senDataLock) {
                    m_gyroData[0] = sensorEvent.values[0];
                    m_gyroData[1] = sensorEvent.values[1];
                    m_gyroData[2] = sensorEvent.values[2];
                    // Wakes the processing thread, so each gyroscope event, like each
                    // accelerometer event, can start a loop pass.
                    m_senDataLock.notifyAll();
                }
                // The out listener is called after the lock is released, so caller code does not
                // hold up the processing thread.
                if (null != m_gyroListener_out) {
                    m_gyroListener_out.onSensorChanged(sensorEvent);
                }
            }

            //当传感器的精度发生变化的时候执行
            public void onAccuracyChanged(Sensor sensor, int i) {
                if (null != m_gyroListener_out) {
                    m_gyroListener_out.onAccuracyChanged(sensor, i);
                }
            }
        };
        m_sm.registerListener(m_gyroListener, m_GyroSensor, DELAY_TYPE);
    }

    //不用了，自己算线加速
    private void linear_initAccSensor() {
        // Fills m_linear_accData straight from the platform linear-acceleration sensor.
        // initAccSensor's gravity filter writes into the same array.
        m_linear_accelerSensor = m_sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        m_linear_accListener = new SensorEventListener() {
            //当传感器检测到的数值发生变化时执行
            public void onSensorChanged(SensorEvent sensorEvent) {
                synchronized (m_senDataLock) {
                    m_linear_accData[0] = sensorEvent.values[0];
                    m_linear_accData[1] = sensorEvent.values[1];
                    m_linear_accData[2] = sensorEvent.values[2];
                    m_senDataLock.notifyAll();
                }
                if (null != m_linear_accListener_out) {
                    m_linear_accListener_out.onSensorChanged(sensorEvent);
                }
            }

            //当传感器的精度发生变化的时候执行
            public void onAccuracyChanged(Sensor sensor, int i) {
                if (null != m_linear_accListener_out) {
                    m_linear_accListener_out.onAccuracyChanged(sensor, i);
                }
            }
        };
        m_sm.registerListener(m_linear_accListener, m_linear_accelerSensor, DELAY_TYPE);
    }

    private void initAccSensor() {
        m_accelerSensor = m_sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        m_accListener = new SensorEventListener() {
            //当传感器检测到的数值发生变化时执行
            public void onSensorChanged(SensorEvent sensorEvent) {
                synchronized (m_senDataLock) {
                    //notice xyz not swap
                    //   as new loop start, we will update the sensor data.
                    m_accData[0] = sensorEvent.values[0];
                    m_accData[1] = sensorEvent.values[1];
                    m_accData[2] = sensorEvent.values[2];

                    // Linear acceleration is derived here by subtracting a low-pass gravity
                    // estimate from the raw sample.
                    if (m_bUseSimu_Linear) {
                        float alpha = 0.8f;

                        // The string comparisons pick the smoothing factor alpha. A larger alpha
                        // makes the gravity estimate follow the raw signal more slowly.
                        if ("xinmeng".equals("banya")) {
                            alpha = 0.9f;
                        } else if ("xinmeng".equals("dudu") || "xinmeng".equals("ruilian") || "xinmeng".equals("juntaida")
                                || "xinmeng".equals("bochuanglixiang") ) {
                            alpha = 0.6f;
                        } else if ("xinmeng".equals("mesada")) {
                            alpha = 0.8f;
                        } else if ("xinmeng".equals("yunzhi") || "xinmeng".equals("hebu")) {
                            alpha = 0.65f;
                        } else if ("xinmeng".equals("tianzhiyan") || "xinmeng".equals("dienjie")) {
                            alpha = 0.8f;
                        } else if ("xinmeng".equals("boshifengyun")) {
                            alpha = 0.75f;
                        } else if ("xinmeng".equals("fajue")) {
                            alpha = 0.7f;
                        } else {
                            alpha = 0.8f;
                        }

                        debug_cnt++;
                        // Exponential low-pass filter. With alpha 0.8, gravity starting at 0 and a
                        // steady raw z of 9.8, the first event gives 0.2 × 9.8 = 1.96 and the
                        // second gives 0.8 × 1.96 + 1.96 = 3.53, approaching 9.8 over time.
                        gravity[0] = alpha * gravity[0] + (1 - alpha) * sensorEvent.values[0];
                        gravity[1] = alpha * gravity[1] + (1 - alpha) * sensorEvent.values[1];
                        gravity[2] = alpha * gravity[2] + (1 - alpha) * sensorEvent.values[2];

                        // In the example above, the first event gives a linear z of 9.8 − 1.96 =
                        // 7.84.
                        m_linear_accData[0] = sensorEvent.values[0] - gravity[0];
                        m_linear_accData[1] = sensorEvent.values[1] - gravity[1];
                        m_linear_accData[2] = sensorEvent.values[2] - gravity[2];

                        // The gravity magnitude is smoothed again with factor 0.9. Each update
                        // that rises by less than 0.005 counts down, and a rise of 0.005 or more
                        // restarts the count at 20, so 20 consecutive small changes are needed.
                        // The difference is signed, so any fall counts as stable.
                        if (m_gravity_needok_cnt > 0) {
                            double cur_gravity_xyz = Math.sqrt(gravity[0] * gravity[0] + gravity[1] * gravity[1] + gravity[2] * gravity[2]);
                            double last_average = gravity_average;
                            gravity_average = 0.9 * gravity_average + (1 - 0.9) * cur_gravity_xyz;
                            if ((gravity_average - last_average) < 0.005) {//稳定收敛滤波
                                m_gravity_needok_cnt--;
                            } else {
                                m_gravity_needok_cnt = GRAVITY_NEEDOK_CNT;
                            }
                        }
                    }

                    // Notifies only after the raw, gravity and linear values are all written, so
                    // the waiting thread never copies a half-updated sample.
                    m_senDataLock.notifyAll();
                }
                // The accelerometer out listener must run before the next block, because that
                // block overwrites sensorEvent.values with the linear values and reuses the same
                // event object.
                if (null != m_accListener_out) {
                    m_accListener_out.onSensorChanged(sensorEvent);
                }
                if (m_bUseSimu_Linear && null != m_linear_accListener_out) {
                    sensorEvent.values[0] = (float) m_linear_accData[0];
                    sensorEvent.values[1] = (float) m_linear_accData[1];
                    sensorEvent.values[2] = (float) m_linear_accData[2];
                    m_linear_accListener_out.onSensorChanged(sensorEvent);
                }
            }

            //当传感器的精度发生变化的时候执行
            public void onAccuracyChanged(Sensor sensor, int i) {
                if (null != m_accListener_out) {
                    m_accListener_out.onAccuracyChanged(sensor, i);
                }
            }
        };
        m_sm.registerListener(m_accListener, m_accelerSensor, DELAY_TYPE);
    }

    /**
     * The loop is stopped and woken before the listeners are removed, and adas_jni_exit comes
     * after the join.
     */
    public void stop() {
        m_bRunning = false;

        AdasUtils.d(TAG, "adas so release 2 6");
        try {
            if (m_processthread != null) {//有 stop 需要 init 重新申请资源，提供稳定性
                synchronized (m_senDataLock) {
                    // notify wakes the processing thread from wait so it sees m_bRunning as false
                    // and breaks; the only waiter on this lock is that thread.
                    m_senDataLock.notify();
                }//释放
                m_processthread.join(300);//申请释放掉 join，否则程序有崩溃的可能
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        AdasUtils.d(TAG, "adas so release 2 0");
        m_processthread = null;

        AdasUtils.d(TAG, "adas so release 2 1");
        if (m_sm != null && m_accListener != null) {
            m_sm.unregisterListener(m_accListener);
        }

        AdasUtils.d(TAG, "adas so release 2 2");
        if (m_sm != null && m_gyroListener != null) {
            m_sm.unregisterListener(m_gyroListener);
        }

        AdasUtils.d(TAG, "adas so release 2 3");
        if (m_locManager != null && locationListener != null) {
            m_locManager.removeUpdates(locationListener);
        }

        AdasUtils.d(TAG, "adas so release 2 4");
        Log.i(TAG + " gps", "status removeUpdates on stop");

        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.flush();
                mFileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mDataThread != null) {
            // quitSafely is called only on API 18 and above; on older versions the reference is
            // just dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mDataThread.quitSafely();
            }
            mDataThread = null;
        }
        if (mDataHandler != null) {
            mDataHandler = null;
        }

        m_sm = null;
        m_locManager = null;
        m_accelerSensor = null;
        m_linear_accelerSensor = null;
        m_GyroSensor = null;
        m_context = null;

        swig_adas.adas_jni_exit();

        AdasUtils.d(TAG, "adas so release 2 5");
        // Clearing m_sInited lets the next init run a full setup again.
        m_sInited = false;

        flag = false;
        mGpsStartTime = -1;
        mNowTime = -1;
        index = 0;
    }

    /**
     * Any of the four listeners may be null, since every callback checks before forwarding. The
     * output listener can be replaced while running and is read once per detector step.
     */
    public void setListener(AdasOutPutListener output, SensorEventListener acclistener,
                            SensorEventListener linear_accListener_out, SensorEventListener gyrolistener) {
        m_outputListener = output;
        m_accListener_out = acclistener;
        m_linear_accListener_out = linear_accListener_out;
        m_gyroListener_out = gyrolistener;
    }

    /**
     * Copies written under the lock and passed to process_step, so the native call sees one
     * snapshot while callbacks keep updating the shared arrays.
     */
    private double[] m_accData_tmp = new double[3];
    private double[] m_linear_accData_tmp = new double[3];
    private double[] m_gyroData_tmp = new double[3];
    /**
     * GPS layout: [0] and [1] hold accuracy / 5, [2] longitude, [3] latitude, [4] speed or -1, and
     * [5] is 1 for a new fix and -1 otherwise.
     */
    private double[] m_gpsData_tmp = new double[6];
    Runnable m_runable = new Runnable() {
        @Override
        public void run() {
            long lasttick = 0;
            long curtick;
            long lastgpstime = 0;
            long curgpstime;

            // Each pass waits for a sensor notification, so the loop follows the sensor event
            // rate, and the DEAL_DELAY check thins it to one detector step per 40 ms.
            while (m_bRunning) {
                boolean need_calc = false;

                synchronized (m_senDataLock) {
                    // m_bRunning is checked again around wait, because stop may clear it while the
                    // thread is outside the lock or waiting.
                    if (!m_bRunning) {
                        break;
                    }
                    try {
                        m_senDataLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!m_bRunning) {
                        break;
                    }
                    //重力滤波尚未收敛，跳过
                    if (m_bUseSimu_Linear && m_gravity_needok_cnt > 0) {
                        // Returns to the wait without a detector step, and lasttick is not
                        // advanced.
                        continue;
                    }

                    try {
                        // The sleep runs while m_senDataLock is held, so sensor callbacks that
                        // arrive during it wait until the copy below finishes.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!m_bRunning) {
                        break;
                    }

                    //按设备安装方向旋转坐标轴，角速度转换为度/秒
                    if ("xinmeng".equals("ruilian") || "xinmeng".equals("banya") || "xinmeng".equals("boshifengyun") ||
                            "xinmeng".equals("pinwang") || "xinmeng".equals("fajue") || "xinmeng".equals("juntaida") ||
                            "xinmeng".equals("bochuanglixiang")) {
                        m_accData_tmp[0] = -m_accData[0];
                        m_accData_tmp[1] = -m_accData[1];
                        m_accData_tmp[2] = m_accData[2];

                        m_linear_accData_tmp[0] = -m_linear_accData[0];
                        m_linear_accData_tmp[1] = -m_linear_accData[1];
                        m_linear_accData_tmp[2] = m_linear_accData[2];

                        m_gyroData_tmp[0] = -m_gyroData[0] * 180 / Math.PI;
                        m_gyroData_tmp[1] = -m_gyroData[1] * 180 / Math.PI;
                        m_gyroData_tmp[2] = m_gyroData[2] * 180 / Math.PI;
                    } else if ("xinmeng".equals("dudu") || "xinmeng".equals("yunzhi") || "xinmeng".equals("pufangda") ||
                            "xinmeng".equals("xinfengweiye") || "xinmeng".equals("hebu")) {
                        // This mapping swaps the axes: for acceleration, new x is old y and new y
                        // is minus old x. For the gyroscope, both swapped axes keep their signs.
                        m_accData_tmp[0] = m_accData[1];
                        m_accData_tmp[1] = -m_accData[0];
                        m_accData_tmp[2] = m_accData[2];

                        m_linear_accData_tmp[0] = m_linear_accData[1];
                        m_linear_accData_tmp[1] = -m_linear_accData[0];
                        m_linear_accData_tmp[2] = m_linear_accData[2];

                        m_gyroData_tmp[0] = m_gyroData[1] * 180 / Math.PI;
                        m_gyroData_tmp[1] = m_gyroData[0] * 180 / Math.PI;
                        m_gyroData_tmp[2] = m_gyroData[2] * 180 / Math.PI;
                    } else if ( "xinmeng".equals("mesada")){
                        // All three axes are negated, and x and y are also swapped.
                        m_accData_tmp[0] = -m_accData[1];
                        m_accData_tmp[1] = -m_accData[0];
                        m_accData_tmp[2] = -m_accData[2];

                        m_linear_accData_tmp[0] = -m_linear_accData[1];
                        m_linear_accData_tmp[1] = -m_linear_accData[0];
                        m_linear_accData_tmp[2] = -m_linear_accData[2];

                        m_gyroData_tmp[0] = -m_gyroData[1] * 180 / Math.PI;
                        m_gyroData_tmp[1] = -m_gyroData[0] * 180 / Math.PI;
                        m_gyroData_tmp[2] = -m_gyroData[2] * 180 / Math.PI;
                    }else if("xinmeng".equals("tianzhiyan") || "xinmeng".equals("dienjie")){
                        m_accData_tmp[0] = -m_accData[0];
                        m_accData_tmp[1] = -m_accData[1];
                        m_accData_tmp[2] = m_accData[2];

                        m_linear_accData_tmp[0] = -m_linear_accData[0];
                        m_linear_accData_tmp[1] = -m_linear_accData[1];
                        m_linear_accData_tmp[2] = m_linear_accData[2];

                        m_gyroData_tmp[0] = -m_gyroData[0] * 180 / Math.PI;
                        m_gyroData_tmp[1] = -m_gyroData[1] * 180 / Math.PI;
                        m_gyroData_tmp[2] = m_gyroData[2] * 180 / Math.PI;
                    } else {
                        // The fallback negates x and y and keeps z for all three sensors.
                        // Multiplying by 180 / π turns rad/s into deg/s, so 1 rad/s becomes about
                        // 57.3 deg/s.
                        m_accData_tmp[0] = -m_accData[0];
                        m_accData_tmp[1] = -m_accData[1];
                        m_accData_tmp[2] = m_accData[2];

                        m_linear_accData_tmp[0] = -m_linear_accData[0];
                        m_linear_accData_tmp[1] = -m_linear_accData[1];
                        m_linear_accData_tmp[2] = m_linear_accData[2];

                        m_gyroData_tmp[0] = -m_gyroData[0] * 180 / Math.PI;
                        m_gyroData_tmp[1] = -m_gyroData[1] * 180 / Math.PI;
                        m_gyroData_tmp[2] = m_gyroData[2] * 180 / Math.PI;
                    }
                }

                // Read outside the lock. [5] is reset to -1 on each pass, so the detector sees 1
                // only on the pass that takes a newer fix.
                Location location = m_locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                m_gpsData_tmp[5] = -1;
                if (null != location) {
                    curgpstime = location.getTime();
                    // A fix counts as new only if its time is more than 500 ms past the last one
                    // used; otherwise [0] to [4] keep the previous values. The first fix passes
                    // because lastgpstime starts at 0.
                    if (curgpstime - lastgpstime > 500) {//if time not update, skip the data.
                        m_gpsData_tmp[0] = location.getAccuracy() / 5;
                        m_gpsData_tmp[1] = m_gpsData_tmp[0];

                        m_gpsData_tmp[2] = location.getLongitude();
                        m_gpsData_tmp[3] = location.getLatitude();

                        if (location.hasSpeed()) {
                            m_gpsData_tmp[4] = location.getSpeed();

                            // Once m_last_speed_cnt passes 16, the speed is sent as 0. Past 360 it
                            // is sent as -1, the same value used when the fix has no speed.
                            if (m_last_speed_cnt > 16) {
                                m_gpsData_tmp[4] = 0;//reset speed
                            }
                            if (m_last_speed_cnt > 360) {
                                m_gpsData_tmp[4] = -1;
                            }
                        } else {
                            m_gpsData_tmp[4] = -1;
                        }

                        //标记本次定位数据为新数据
                        m_gpsData_tmp[5] = 1;

                        lastgpstime = curgpstime;
                    }
                }

                //////////////////////算法处理时间////////////
                curtick = System.currentTimeMillis();
                // With lasttick 1000 and curtick 1030, the 30 ms gap is not over 40, so no step
                // runs. At 1041 a step runs and lasttick becomes 1041. On the first pass lasttick
                // is 0, so a step runs.
                if ((curtick - lasttick) > DEAL_DELAY) {
                    need_calc = true;
                }

                if (need_calc && m_bRunning) {
                    // Runs on the processing thread outside the lock, so sensor callbacks are not
                    // blocked during the native call.
                    final DetectorOutput output = swig_adas.process_step(m_accData_tmp, m_linear_accData_tmp, m_gyroData_tmp, m_gpsData_tmp);
                    lasttick = curtick;
                    final AdasOutPutListener outputListener = m_outputListener;
                    if (null != outputListener) {
                        // Each result is posted to the main looper and delivered there in posting
                        // order.
                        Handler h = new Handler(Looper.getMainLooper());
                        // The listener is taken when the task is queued, so a later setListener
                        // does not reach tasks already posted.
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                outputListener.OnOutPut(output);
                            }
                        });

                    }
                }
                //////////////////////////////////////////////
            }//while end

        }
    };

    private boolean flag = false;
    private long mGpsStartTime = -1;
    private int index = 0;
    private long mNowTime = -1;
}
