/*
 * Enum-like class whose seven constants take their int values from native getters in swig_adasJNI
 * during class initialization, so the numbers follow the native definitions rather than
 * declaration order. Loading this class therefore also initializes swig_adasJNI and loads its
 * native library. swigToEnum uses the int as an index into swigValues when the constant at that
 * position carries that same value, and otherwise scans every constant. A value that no constant
 * carries throws IllegalArgumentException.
 */
package adas.swig;

public final class Vehicle_Direction
{
  public static final Vehicle_Direction VDirection_Unkown = new Vehicle_Direction("VDirection_Unkown", swig_adasJNI.VDirection_Unkown_get());
  public static final Vehicle_Direction VDirection_Forward = new Vehicle_Direction("VDirection_Forward", swig_adasJNI.VDirection_Forward_get());
  public static final Vehicle_Direction VDirection_Backward = new Vehicle_Direction("VDirection_Backward", swig_adasJNI.VDirection_Backward_get());
  public static final Vehicle_Direction VDirection_TurnLeft = new Vehicle_Direction("VDirection_TurnLeft", swig_adasJNI.VDirection_TurnLeft_get());
  public static final Vehicle_Direction VDirection_TurnRight = new Vehicle_Direction("VDirection_TurnRight", swig_adasJNI.VDirection_TurnRight_get());
  public static final Vehicle_Direction VDirection_SuddenTurnLeft = new Vehicle_Direction("VDirection_SuddenTurnLeft", swig_adasJNI.VDirection_SuddenTurnLeft_get());
  public static final Vehicle_Direction VDirection_SuddenTurnRight = new Vehicle_Direction("VDirection_SuddenTurnRight", swig_adasJNI.VDirection_SuddenTurnRight_get());
  private static Vehicle_Direction[] swigValues = { VDirection_Unkown, VDirection_Forward, VDirection_Backward, VDirection_TurnLeft, VDirection_TurnRight, VDirection_SuddenTurnLeft, VDirection_SuddenTurnRight };
  /**
   * Static fields initialize in textual order, so this reset to 0 runs after the constants above
   * are built and overwrites whatever their constructor stored.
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
  
  public static Vehicle_Direction swigToEnum(int swigValue)
  {
    // Fast path: if the native side numbers the constants 0 to 6 in declaration order, 3 indexes
    // straight to VDirection_TurnLeft; if not, the loop below finds the match.
    if ((swigValue < swigValues.length) && (swigValue >= 0) && (swigValues[swigValue].swigValue == swigValue)) {
      return swigValues[swigValue];
    }
    for (int i = 0; i < swigValues.length; i++) {
      if (swigValues[i].swigValue == swigValue) {
        return swigValues[i];
      }
    }
    throw new IllegalArgumentException("No enum " + Vehicle_Direction.class + " with value " + swigValue);
  }
  
  private Vehicle_Direction(String swigName)
  {
    this.swigName = swigName;
    this.swigValue = (swigNext++);
  }
  
  private Vehicle_Direction(String swigName, int swigValue)
  {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // For example, an explicit value of 6 leaves swigNext at 7 for any constant built after it
    // with the one-argument constructor.
    swigNext = swigValue + 1;
  }
  
  private Vehicle_Direction(String swigName, Vehicle_Direction swigEnum)
  {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue + 1;
  }
}
