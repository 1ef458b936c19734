/*
 * Declares the native functions that every wrapper in this package calls, and loads the native
 * library named adas when the class is first initialized. Record accessors take the raw record
 * address plus the Java wrapper that holds it, the enum getters return the native number for each
 * constant, and process_step returns the address of a newly built record.
 */
package adas.swig;

public class swig_adasJNI
{
  static
  {
    // Runs once on first use of this class; if the library cannot be found, System.loadLibrary
    // throws UnsatisfiedLinkError, and this class and each enum class that depends on it fail to
    // initialize.
    System.loadLibrary("adas");
  }
  
  /**
   * Returns the address of a new native record, which must be freed exactly once through
   * delete_DetectorOutput.
   */
  public static final native long new_DetectorOutput();
  
  public static final native void delete_DetectorOutput(long cPtr);
  
  /**
   * Passing the wrapper as self keeps it reachable for the length of the call, so finalization
   * cannot free the record while native code is using it.
   */
  public static final native void DetectorOutput_motion_set(long cPtr, DetectorOutput self, int value);
  
  public static final native int DetectorOutput_motion_get(long cPtr, DetectorOutput self);
  
  public static final native void DetectorOutput_slope_set(long cPtr, DetectorOutput self, int value);
  
  public static final native int DetectorOutput_slope_get(long cPtr, DetectorOutput self);
  
  public static final native void DetectorOutput_keepTime_set(long cPtr, DetectorOutput self, int value);
  
  public static final native int DetectorOutput_keepTime_get(long cPtr, DetectorOutput self);
  
  public static final native void DetectorOutput_direction_set(long cPtr, DetectorOutput self, int value);
  
  public static final native int DetectorOutput_direction_get(long cPtr, DetectorOutput self);
  
  public static final native void DetectorOutput_turnAngle_set(long cPtr, DetectorOutput self, double value);
  
  public static final native double DetectorOutput_turnAngle_get(long cPtr, DetectorOutput self);
  
  public static final native void DetectorOutput_safeWhenTurn_set(long cPtr, DetectorOutput self, int value);
  
  public static final native int DetectorOutput_safeWhenTurn_get(long cPtr, DetectorOutput self);
  
  /**
   * Each enum getter supplies the native number for one constant, and these getters are called
   * only while the enum classes initialize.
   */
  public static final native int VMotion_Unknown_get();
  
  public static final native int VMotion_Shutdown_get();
  
  public static final native int VMotion_Stop_get();
  
  public static final native int VMotion_RUN_get();
  
  public static final native int VMotion_Acc_get();
  
  public static final native int VMotion_Brake_get();
  
  public static final native int VMotion_QuickAcc_get();
  
  public static final native int VMotion_SuddenBrake_get();
  
  public static final native int VMotion_Bump_get();
  
  public static final native int VMotion_SuddenBump_get();
  
  public static final native int VDirection_Unkown_get();
  
  public static final native int VDirection_Forward_get();
  
  public static final native int VDirection_Backward_get();
  
  public static final native int VDirection_TurnLeft_get();
  
  public static final native int VDirection_TurnRight_get();
  
  public static final native int VDirection_SuddenTurnLeft_get();
  
  public static final native int VDirection_SuddenTurnRight_get();
  
  /**
   * Takes four double arrays and returns a record address that swig_adas.process_step wraps as
   * owned.
   */
  public static final native long process_step(double[] acc, double[] linear, double[] gyro, double[] gpsinfo);
  
  /**
   * The int results of init and exit are passed through unchanged by swig_adas.
   */
  public static final native int adas_jni_init();
  
  public static final native int adas_jni_exit();
}
