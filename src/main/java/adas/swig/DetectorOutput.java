/*
 * Wraps one native detector output record, reached through the raw address in swigCPtr, so every
 * getter and setter passes that address and this object to a matching native call in swig_adasJNI.
 * Enum-typed fields cross the boundary as plain ints: setters send swigValue(), and enum getters
 * turn the int back into a constant with swigToEnum. Whether delete() frees the record depends on
 * swigCMemOwn, and it then zeroes the address so later calls to delete or finalize do nothing.
 */
package adas.swig;

public class DetectorOutput
{
  /**
   * When true, delete() frees the native record; it is cleared before the free so the record is
   * released at most once.
   */
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;
  
  protected DetectorOutput(long cPtr, boolean cMemoryOwn)
  {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  protected static long getCPtr(DetectorOutput obj)
  {
    // A null wrapper yields address 0 instead of throwing NullPointerException.
    return obj == null ? 0L : obj.swigCPtr;
  }
  
  protected void finalize()
  {
    delete();
  }
  
  /**
   * Synchronized so two threads cannot both see the ownership flag set and free the same record
   * twice.
   */
  public synchronized void delete()
  {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn)
      {
        this.swigCMemOwn = false;
        swig_adasJNI.delete_DetectorOutput(this.swigCPtr);
      }
    }
    // Zeroed even when the record is not owned, so this wrapper stops referring to it either way.
    this.swigCPtr = 0L;
  }
  
  public void setMotion(Vehicle_Motion value)
  {
    // A null value throws NullPointerException here, before any native call.
    swig_adasJNI.DetectorOutput_motion_set(this.swigCPtr, this, value.swigValue());
  }
  
  public Vehicle_Motion getMotion()
  {
    return Vehicle_Motion.swigToEnum(swig_adasJNI.DetectorOutput_motion_get(this.swigCPtr, this));
  }
  
  public int getMotionState()
  {
    // Returns the native int unmapped, so unlike getMotion it cannot throw for a value that no
    // Vehicle_Motion constant carries.
    return swig_adasJNI.DetectorOutput_motion_get(this.swigCPtr, this);
  }
  
  public void setSlope(SlopeType value)
  {
    swig_adasJNI.DetectorOutput_slope_set(this.swigCPtr, this, value.swigValue());
  }
  
  public SlopeType getSlope()
  {
    return SlopeType.swigToEnum(swig_adasJNI.DetectorOutput_slope_get(this.swigCPtr, this));
  }
  
  public void setKeepTime(int value)
  {
    swig_adasJNI.DetectorOutput_keepTime_set(this.swigCPtr, this, value);
  }
  
  public int getKeepTime()
  {
    return swig_adasJNI.DetectorOutput_keepTime_get(this.swigCPtr, this);
  }
  
  public void setDirection(Vehicle_Direction value)
  {
    swig_adasJNI.DetectorOutput_direction_set(this.swigCPtr, this, value.swigValue());
  }
  
  public Vehicle_Direction getDirection()
  {
    return Vehicle_Direction.swigToEnum(swig_adasJNI.DetectorOutput_direction_get(this.swigCPtr, this));
  }
  
  public int getDirectionState()
  {
    // Raw counterpart of getDirection that skips swigToEnum and its exception.
    return swig_adasJNI.DetectorOutput_direction_get(this.swigCPtr, this);
  }
  
  public void setTurnAngle(double value)
  {
    swig_adasJNI.DetectorOutput_turnAngle_set(this.swigCPtr, this, value);
  }
  
  public double getTurnAngle()
  {
    return swig_adasJNI.DetectorOutput_turnAngle_get(this.swigCPtr, this);
  }
  
  public void setSafeWhenTurn(int value)
  {
    swig_adasJNI.DetectorOutput_safeWhenTurn_set(this.swigCPtr, this, value);
  }
  
  public int getSafeWhenTurn()
  {
    return swig_adasJNI.DetectorOutput_safeWhenTurn_get(this.swigCPtr, this);
  }
  
  public DetectorOutput()
  {
    // Allocates a fresh native record and takes ownership, so delete() or finalization frees it.
    this(swig_adasJNI.new_DetectorOutput(), true);
  }
}
