/*
 * STAND-IN for the vendor's native library (libadas.so), which can't be had here.
 * It holds:
 *  - the driving-behaviour detector behind adas.swig.swig_adasJNI: a plain rule-based detector
 *    that computes each DetectorOutput from its input, with the thresholds named below;
 *  - the licence verifier behind com.drarilio.adas.AdasJniInterface: it refuses every key
 *    (verifySecretKey gives 0) and getSecureCode signs nothing (""). No key is made anywhere.
 *
 * process_step input, as adas_behavior hands it on: acc and linear in m/s^2 (forward axis index 1,
 * vertical index 2), gyro in degrees/s (yaw rate index 2), gps[6] with the speed in m/s at index 4
 * (-1 when unknown).
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <time.h>

/* Enum numbers in declaration order, as the Java enums list them. */
enum { VMotion_Unknown, VMotion_Shutdown, VMotion_Stop, VMotion_RUN, VMotion_Acc, VMotion_Brake,
       VMotion_QuickAcc, VMotion_SuddenBrake, VMotion_Bump, VMotion_SuddenBump };
enum { VDirection_Unkown, VDirection_Forward, VDirection_Backward, VDirection_TurnLeft,
       VDirection_TurnRight, VDirection_SuddenTurnLeft, VDirection_SuddenTurnRight };
enum { Slope_None, Slope_Up, Slope_Down };

#define SUDDEN_BUMP_ACC 6.0   /* |vertical linear|, m/s^2 */
#define BUMP_ACC 3.0
#define QUICK_ACC 3.0         /* forward linear, m/s^2 */
#define ACC 1.5
#define SUDDEN_BRAKE_ACC -4.0
#define BRAKE_ACC -1.5
#define STOP_SPEED 0.5        /* m/s */
#define SUDDEN_TURN_RATE 30.0 /* yaw, degrees/s; left is positive */
#define TURN_RATE 10.0
#define SLOPE_PITCH 5.0       /* degrees */
#define SAFE_TURN_SPEED 8.3   /* m/s */

#define FORWARD 1
#define VERTICAL 2
#define YAW 2
#define GPS_SPEED 4

typedef struct {
    int motion;
    int slope;
    int keepTime;
    int direction;
    double turnAngle;
    int safeWhenTurn;
} DetectorOutput;

static struct {
    int motion;
    int keepTime;
    double turnAngle;
    double lastTime;
} state;

static double now_seconds(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void reset_state(void) {
    state.motion = -1;
    state.keepTime = 0;
    state.turnAngle = 0;
    state.lastTime = 0;
}

static int motion_of(const double *linear, double speed) {
    double vertical = fabs(linear[VERTICAL]);
    double forward = linear[FORWARD];
    if (vertical > SUDDEN_BUMP_ACC) return VMotion_SuddenBump;
    if (vertical > BUMP_ACC) return VMotion_Bump;
    if (forward > QUICK_ACC) return VMotion_QuickAcc;
    if (forward > ACC) return VMotion_Acc;
    if (forward < SUDDEN_BRAKE_ACC) return VMotion_SuddenBrake;
    if (forward < BRAKE_ACC) return VMotion_Brake;
    if (speed >= 0 && speed < STOP_SPEED) return VMotion_Stop;
    if (speed >= 0) return VMotion_RUN;
    return VMotion_Unknown;
}

static int direction_of(double yaw, double speed) {
    if (yaw > SUDDEN_TURN_RATE) return VDirection_SuddenTurnLeft;
    if (yaw > TURN_RATE) return VDirection_TurnLeft;
    if (yaw < -SUDDEN_TURN_RATE) return VDirection_SuddenTurnRight;
    if (yaw < -TURN_RATE) return VDirection_TurnRight;
    if (speed >= STOP_SPEED) return VDirection_Forward;
    return VDirection_Unkown;
}

static int slope_of(const double *acc, const double *linear) {
    double pitch = atan2(acc[FORWARD] - linear[FORWARD], acc[VERTICAL] - linear[VERTICAL]) * 180.0 / M_PI;
    if (pitch > SLOPE_PITCH) return Slope_Up;
    if (pitch < -SLOPE_PITCH) return Slope_Down;
    return Slope_None;
}

static DetectorOutput *detect(const double *acc, const double *linear, const double *gyro, const double *gps) {
    DetectorOutput *out = calloc(1, sizeof(DetectorOutput));
    double speed = gps[GPS_SPEED];
    double time = now_seconds();
    double elapsed = state.lastTime > 0 ? time - state.lastTime : 0;
    int turning;

    out->motion = motion_of(linear, speed);
    out->direction = direction_of(gyro[YAW], speed);
    out->slope = slope_of(acc, linear);

    turning = out->direction >= VDirection_TurnLeft;
    state.turnAngle = turning ? state.turnAngle + gyro[YAW] * elapsed : 0;
    state.keepTime = out->motion == state.motion ? state.keepTime + 1 : 1;
    state.motion = out->motion;
    state.lastTime = time;

    out->turnAngle = state.turnAngle;
    out->keepTime = state.keepTime;
    out->safeWhenTurn = turning && speed > SAFE_TURN_SPEED ? 0 : 1;
    return out;
}

#define JNI(name) JNIEXPORT jint JNICALL Java_adas_swig_swig_1adasJNI_##name(JNIEnv *env, jclass cls)
#define ENUM_GETTER(name, getter) JNI(getter) { return name; }

ENUM_GETTER(VMotion_Unknown, VMotion_1Unknown_1get)
ENUM_GETTER(VMotion_Shutdown, VMotion_1Shutdown_1get)
ENUM_GETTER(VMotion_Stop, VMotion_1Stop_1get)
ENUM_GETTER(VMotion_RUN, VMotion_1RUN_1get)
ENUM_GETTER(VMotion_Acc, VMotion_1Acc_1get)
ENUM_GETTER(VMotion_Brake, VMotion_1Brake_1get)
ENUM_GETTER(VMotion_QuickAcc, VMotion_1QuickAcc_1get)
ENUM_GETTER(VMotion_SuddenBrake, VMotion_1SuddenBrake_1get)
ENUM_GETTER(VMotion_Bump, VMotion_1Bump_1get)
ENUM_GETTER(VMotion_SuddenBump, VMotion_1SuddenBump_1get)
ENUM_GETTER(VDirection_Unkown, VDirection_1Unkown_1get)
ENUM_GETTER(VDirection_Forward, VDirection_1Forward_1get)
ENUM_GETTER(VDirection_Backward, VDirection_1Backward_1get)
ENUM_GETTER(VDirection_TurnLeft, VDirection_1TurnLeft_1get)
ENUM_GETTER(VDirection_TurnRight, VDirection_1TurnRight_1get)
ENUM_GETTER(VDirection_SuddenTurnLeft, VDirection_1SuddenTurnLeft_1get)
ENUM_GETTER(VDirection_SuddenTurnRight, VDirection_1SuddenTurnRight_1get)

JNI(adas_1jni_1init) {
    reset_state();
    return 0;
}

JNI(adas_1jni_1exit) {
    reset_state();
    return 0;
}

JNIEXPORT jlong JNICALL Java_adas_swig_swig_1adasJNI_new_1DetectorOutput(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(DetectorOutput));
}

JNIEXPORT void JNICALL Java_adas_swig_swig_1adasJNI_delete_1DetectorOutput(JNIEnv *env, jclass cls, jlong ptr) {
    free((DetectorOutput *) (intptr_t) ptr);
}

#define FIELD(field, jtype) \
    JNIEXPORT void JNICALL Java_adas_swig_swig_1adasJNI_DetectorOutput_1##field##_1set( \
            JNIEnv *env, jclass cls, jlong ptr, jobject self, jtype value) { \
        ((DetectorOutput *) (intptr_t) ptr)->field = value; \
    } \
    JNIEXPORT jtype JNICALL Java_adas_swig_swig_1adasJNI_DetectorOutput_1##field##_1get( \
            JNIEnv *env, jclass cls, jlong ptr, jobject self) { \
        return ((DetectorOutput *) (intptr_t) ptr)->field; \
    }

FIELD(motion, jint)
FIELD(slope, jint)
FIELD(keepTime, jint)
FIELD(direction, jint)
FIELD(turnAngle, jdouble)
FIELD(safeWhenTurn, jint)

JNIEXPORT jlong JNICALL Java_adas_swig_swig_1adasJNI_process_1step(JNIEnv *env, jclass cls,
        jdoubleArray acc, jdoubleArray linear, jdoubleArray gyro, jdoubleArray gps) {
    jdouble a[3], l[3], g[3], p[6];
    (*env)->GetDoubleArrayRegion(env, acc, 0, 3, a);
    (*env)->GetDoubleArrayRegion(env, linear, 0, 3, l);
    (*env)->GetDoubleArrayRegion(env, gyro, 0, 3, g);
    (*env)->GetDoubleArrayRegion(env, gps, 0, 6, p);
    return (jlong) (intptr_t) detect(a, l, g, p);
}

JNIEXPORT jint JNICALL Java_com_drarilio_adas_AdasJniInterface_verifySecretKey(JNIEnv *env, jclass cls,
        jobject context, jstring key, jstring partner) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_drarilio_adas_AdasJniInterface_getSecureCode(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
