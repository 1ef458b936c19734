/*
 * Static entry points that forward to native calls; process_step wraps the returned native record
 * as an owned DetectorOutput.
 */
package adas.swig;

public class swig_adas
{
  public static DetectorOutput process_step(double[] acc, double[] linear, double[] gyro, double[] gpsinfo)
  {
    return new DetectorOutput(swig_adasJNI.process_step(acc, linear, gyro, gpsinfo), true);
  }
  
  public static int adas_jni_init()
  {
    return swig_adasJNI.adas_jni_init();
  }
  
  public static int adas_jni_exit()
  {
    return swig_adasJNI.adas_jni_exit();
  }
}
