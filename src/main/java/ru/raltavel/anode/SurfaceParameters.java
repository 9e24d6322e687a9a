/*
 * Carries the surface settings for World.createJointContact; mode is an OR of the flag constants,
 * whose names match the optional fields.
 */
package ru.raltavel.anode;

public final class SurfaceParameters {
    public static final int MU_2 = 1;
    public static final int FDIR_1 = 2;    
    public static final int BOUNCE = 4;
    public static final int SOFT_ERP = 8;
    public static final int SOFT_CFM = 16;
    public static final int MOTION_1 = 32;
    public static final int MOTION_2 = 64;
    public static final int MOTION_N = 128;
    public static final int SLIP_1 = 256;
    public static final int SLIP_2 = 512;
    public static final int APPROX_1_1 = 0x1000;
    public static final int APPROX_1_2 = 0x2000;
    /**
     * APPROX_1 is 0x3000, exactly APPROX_1_1 (0x1000) OR APPROX_1_2 (0x2000); APPROX_0 sets no
     * bits.
     */
    public static final int APPROX_1 = 0x3000;
    public static final int APPROX_0 = 0;

    public int mode;

    /**
     * Fields from mu to fdir1_z follow the float order of Ode.jointCreateContact.
     */
    public float mu;
    public float mu2;
    public float bounce;
    public float bounce_vel;
    public float soft_erp;
    public float soft_cfm;
    public float motion1;
    public float motion2;
    public float motionN;
    public float slip1;
    public float slip2;
    public float fdir1_x;
    public float fdir1_y;
    public float fdir1_z;
}
