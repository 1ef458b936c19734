/*
 * Enum-like class with three constants that get the values 0, 1 and 2 in declaration order from
 * the one-argument constructor, which takes swigNext and then increments it. swigToEnum maps an
 * int back to its constant, trying it as an array index first and then scanning the array. Any
 * value outside 0 to 2 throws IllegalArgumentException.
 */
package adas.swig;

public final class SlopeType
{
  public static final SlopeType Slope_None = new SlopeType("Slope_None");
  public static final SlopeType Slope_Up = new SlopeType("Slope_Up");
  public static final SlopeType Slope_Down = new SlopeType("Slope_Down");
  private static SlopeType[] swigValues = { Slope_None, Slope_Up, Slope_Down };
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
  
  public static SlopeType swigToEnum(int swigValue)
  {
    if ((swigValue < swigValues.length) && (swigValue >= 0) && (swigValues[swigValue].swigValue == swigValue)) {
      return swigValues[swigValue];
    }
    for (int i = 0; i < swigValues.length; i++) {
      if (swigValues[i].swigValue == swigValue) {
        return swigValues[i];
      }
    }
    throw new IllegalArgumentException("No enum " + SlopeType.class + " with value " + swigValue);
  }
  
  private SlopeType(String swigName)
  {
    this.swigName = swigName;
    this.swigValue = (swigNext++);
  }
  
  private SlopeType(String swigName, int swigValue)
  {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Makes any later constant built with the one-argument constructor continue counting after
    // this explicit value.
    swigNext = swigValue + 1;
  }
  
  private SlopeType(String swigName, SlopeType swigEnum)
  {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue + 1;
  }
}
