/*
 * Enum-like class whose ten constants are numbered by native getters called during class
 * initialization, so each constant carries the value the native code uses, whatever its
 * declaration position. DetectorOutput sends these values through swigValue() and maps native ints
 * back through swigToEnum. swigToEnum checks the array slot whose index equals the int first, then
 * searches every constant, and throws IllegalArgumentException when none matches.
 */
package adas.swig;

public final class Vehicle_Motion
{
  public static final Vehicle_Motion VMotion_Unknown = new Vehicle_Motion("VMotion_Unknown", swig_adasJNI.VMotion_Unknown_get());
  public static final Vehicle_Motion VMotion_Shutdown = new Vehicle_Motion("VMotion_Shutdown", swig_adasJNI.VMotion_Shutdown_get());
  public static final Vehicle_Motion VMotion_Stop = new Vehicle_Motion("VMotion_Stop", swig_adasJNI.VMotion_Stop_get());
  public static final Vehicle_Motion VMotion_RUN = new Vehicle_Motion("VMotion_RUN", swig_adasJNI.VMotion_RUN_get());
  public static final Vehicle_Motion VMotion_Acc = new Vehicle_Motion("VMotion_Acc", swig_adasJNI.VMotion_Acc_get());
  public static final Vehicle_Motion VMotion_Brake = new Vehicle_Motion("VMotion_Brake", swig_adasJNI.VMotion_Brake_get());
  public static final Vehicle_Motion VMotion_QuickAcc = new Vehicle_Motion("VMotion_QuickAcc", swig_adasJNI.VMotion_QuickAcc_get());
  public static final Vehicle_Motion VMotion_SuddenBrake = new Vehicle_Motion("VMotion_SuddenBrake", swig_adasJNI.VMotion_SuddenBrake_get());
  public static final Vehicle_Motion VMotion_Bump = new Vehicle_Motion("VMotion_Bump", swig_adasJNI.VMotion_Bump_get());
  public static final Vehicle_Motion VMotion_SuddenBump = new Vehicle_Motion("VMotion_SuddenBump", swig_adasJNI.VMotion_SuddenBump_get());
  private static Vehicle_Motion[] swigValues = { VMotion_Unknown, VMotion_Shutdown, VMotion_Stop, VMotion_RUN, VMotion_Acc, VMotion_Brake, VMotion_QuickAcc, VMotion_SuddenBrake, VMotion_Bump, VMotion_SuddenBump };
  /**
   * Assigned after the constants are built because static initializers run top to bottom, so the
   * counter is 0 once the class has finished loading.
   */
  private static int swigNext = 0;
  private final String swigName;
  private final int swigValue;
  
  public final int swigValue()
  {
    return this.swigValue;
  }
  
  public String toString()
  {
    return this.swigName;
  }
  
  public static Vehicle_Motion swigToEnum(int swigValue)
  {
    // The index shortcut holds only when the constant at that position carries the same value,
    // e.g. 7 returns VMotion_SuddenBrake directly only if the native value of VMotion_SuddenBrake
    // is 7.
    if ((swigValue < swigValues.length) && (swigValue >= 0) && (swigValues[swigValue].swigValue == swigValue)) {
      return swigValues[swigValue];
    }
    // Linear search covers native numbering that has gaps or a different order from swigValues.
    for (int i = 0; i < swigValues.length; i++) {
      if (swigValues[i].swigValue == swigValue) {
        return swigValues[i];
      }
    }
    // Reached for negative ints and for any int that no constant carries, including values outside
    // the native enum.
    throw new IllegalArgumentException("No enum " + Vehicle_Motion.class + " with value " + swigValue);
  }
  
  private Vehicle_Motion(String swigName)
  {
    this.swigName = swigName;
    this.swigValue = (swigNext++);
  }
  
  private Vehicle_Motion(String swigName, int swigValue)
  {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Keeps implicit numbering contiguous after an explicit value: a value of 9 would make the
    // next implicit constant 10.
    swigNext = swigValue + 1;
  }
  
  private Vehicle_Motion(String swigName, Vehicle_Motion swigEnum)
  {
    this.swigName = swigName;
    // An alias copies the value of an existing constant, so two constants can share one number and
    // swigToEnum returns whichever it finds first.
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue + 1;
  }
}
