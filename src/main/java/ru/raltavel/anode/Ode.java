/*
 * Exposes the native library loaded as jode through static JNI methods for worlds, bodies, geoms,
 * spaces, collision, joint groups and joints. Native objects cross the boundary as long handles: a
 * create method returns one, and later calls take it as their first argument. Vectors go in as
 * separate floats, rotations as four floats ordered w, x, y, z, and choices such as parameters or
 * axes as int codes; a few getters return objects built natively. Bodies and joints need a world
 * handle, geoms a space handle, and joints also a joint group handle.
 */
package ru.raltavel.anode;

import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector3;

public final class Ode
{
    /**
     * Runs once, when the class is first initialized, so the library is loaded before any native
     * below can run. If the library is missing, System.loadLibrary throws UnsatisfiedLinkError on
     * that first use and the class stays unusable.
     */
    static
    {
        System.loadLibrary("jode");
    }

    /**
     * Force and torque natives share one layout: the body handle, three force or torque
     * components, and for the AtPos and AtRelPos forms a point px, py, pz. Each Body add method
     * has a native here with the same float order.
     */
    native public static void bodyAddForce(long body, 
            float fx, float fy, float fz);
    native public static void bodyAddForceAtPos(long body,
            float fx, float fy, float fz, float px, float py, float pz);
    native public static void bodyAddForceAtRelPos(long body,
            float fx, float fy, float fz, float px, float py, float pz);
    native public static void bodyAddRelForce(long body,
            float fx, float fy, float fz);
    native public static void bodyAddRelForceAtPos(long body,
            float fx, float fy, float fz, float px, float py, float pz);
    native public static void bodyAddRelForceAtRelPos(long body,
            float fx, float fy, float fz, float px, float py, float pz);
    native public static void bodyAddRelTorque(long body,
            float tx, float ty, float tz);
    native public static void bodyAddTorque(long body,
            float tx, float ty, float tz);
    native public static long bodyCreate(long world);
    native public static void bodyDestroy(long body);
    native public static void bodyEnable(long body, boolean enabled);
    /**
     * Unlike the setters, which take loose floats, these getters return Vector3 and Quaternion
     * objects made by native code.
     */
    native public static Vector3 bodyGetAngularVel(long body);
    native public static Vector3 bodyGetLinearVel(long body);
    native public static Vector3 bodyGetPosition(long body);
    native public static Quaternion bodyGetRotation(long body);
    native public static boolean bodyIsEnabled(long body);
    native public static void bodySetAngularVel(long body,
            float avx, float avy, float avz);
    native public static void bodySetDynamic(long body);
    native public static void bodySetForce(long body,
            float fx, float fy, float fz);
    native public static void bodySetGravityMode(long body, boolean mode);
    native public static void bodySetGyroscopicMode(long body, boolean mode);
    native public static void bodySetKinematic(long body);
    native public static void bodySetLinearVel(long body,
            float lvx, float lvy, float lvz);
    /**
     * Takes the whole mass description in one call, in the same order as Body.setMass.
     */
    native public static void bodySetMass(long body, float mass,
            float cgx, float cgy, float cgz,
            float I11, float I22, float I33, float I12, float I13, float I23);
    /**
     * The trimesh mass natives take the mesh's geom handle beside the body handle, with either a
     * density or a total mass.
     */
    native public static void bodySetMassTrimesh(long body,
            float density, long geom);
    native public static void bodySetMassTrimeshTotal(long body,
            float total_mass, long geom);
    native public static void bodySetPosition(long body, float x, float y, float z);
    /**
     * Quaternion components go w first; geomSetOffsetRotation and geomSetRotation use the same
     * order.
     */
    native public static void bodySetRotation(long body,
            float w, float x, float y, float z);
    native public static void bodySetTorque(long body,
            float tx, float ty, float tz);
    /**
     * Tests two geom handles against each other and returns the contacts as a ContactGeom array
     * made natively. flags is an int bit set that may include Geom.CONTACTS_UNIMPORTANT.
     */
    native public static ContactGeom[] collide(long g1, long g2, int flags);
    /**
     * Each shape factory takes the handle of the space the geom goes into and returns the new geom
     * handle, which geomDestroy takes. The float arguments match the World create methods.
     */
    native public static long createBox(long space, float lx, float ly, float lz);
    native public static long createCapsule(long space, float radius, float length);
    native public static long createCylinder(long space, float radius, float length);
    native public static long createPlane(long space, float a, float b, float c, float d);
    native public static long createSphere(long space, float radius);
    /**
     * The data argument is a handle from geomTriMeshDataCreate, so mesh data is created first.
     */
    native public static long createTriMesh(long space, long data);
    native public static void geomDestroy(long geom);
    native public static Vector3 geomGetPosition(long g);
    native public static Quaternion geomGetRotation(long g);
    native public static void geomSetBody(long geom, long body);
    native public static void geomSetCategoryBits(long geom, int bits);
    native public static void geomSetCollideBits(long geom, int bits);
    native public static void geomSetOffsetPosition(long g, float x, float y, float z);
    native public static void geomSetOffsetRotation(long g, float w, float x, float y, float z);
    native public static void geomSetPosition(long g, float x, float y, float z);
    native public static void geomSetRotation(long g, float w, float x, float y, float z);
    native public static long geomTriMeshDataCreate(long handle);
    native public static void geomTriMeshDataDestroy(long data);
    /**
     * Joint drive natives take one value per driven axis: three torques for the angular motor, two
     * for hinge2 and universal, and one torque or force for hinge, piston and slider.
     */
    native public static void jointAddAMotorTorques(long j,
            float torque1, float torque2, float torque3);
    native public static void jointAddHinge2Torques(long j,
            float t1, float t2);
    native public static void jointAddHingeTorque(long j, float t);
    native public static void jointAddPistonForce(long j, float f);
    native public static void jointAddSliderForce(long j, float f);
    native public static void jointAddUniversalTorques(long j,
            float torque1, float torque2);
    native public static void jointAttach(long j, long b1, long b2);
    /**
     * Each joint factory takes a world handle and a joint group handle. It returns the joint
     * handle used by the jointSet, jointAdd and jointDestroy natives.
     */
    native public static long jointCreateAMotor(long world,
            long jointGroup);
    native public static long jointCreateBall(long world,
            long jointGroup);
    /**
     * A contact flattened into scalars: surface mode, point, normal and depth, then the
     * SurfaceParameters fields, the two geoms and their sides.
     */
    native public static long jointCreateContact(long world,
            long jointGroup,
            int mode, float x, float y, float z,
            float nx, float ny, float nz, float depth,
            float mu, float mu2, float bounce,
            float bounce_vel, float soft_erp, float soft_cfm,
            float motion1, float motion2, float motionN,
            float slip1, float slip2,
            float fdir1_x, float fdir1_y, float fdir1_z,
            long g1, long g2,
            int side1, int side2);
    native public static long jointCreateFixed(long world,
            long jointGroup);
    native public static long jointCreateHinge(long world,
            long jointGroup);
    native public static long jointCreateHinge2(long world,
            long jointGroup);
    native public static long jointCreatePiston(long world,
            long jointGroup);
    native public static long jointCreateSlider(long world,
            long jointGroup);
    native public static long jointCreateUniversal(long world,
            long jointGroup);
    native public static void jointDestroy(long j);
    native public static void jointEnable(long j, boolean enabled);
    native public static float jointGetHingeAngle(long j);
    native public static float jointGetHingeAngleRate(long j);
    /**
     * jointGroupCreate takes no world, unlike the joint factories, so a group can be created on
     * its own and then passed to them.
     */
    native public static long jointGroupCreate();
    native public static void jointGroupDestroy(long jg);
    native public static void jointGroupEmpty(long jg);
    /**
     * axis and rel are int codes for a JointAMotorAxis and a JointAMotorAxisRel choice, followed
     * by the axis vector as three floats.
     */
    native public static void jointSetAMotorAxis(long j, int axis,
            int rel, float x, float y, float z);
    native public static void jointSetAMotorMode(long j, int mode);
    native public static void jointSetAMotorNumAxes(long j, int num);
    native public static void jointSetAMotorParam(long j, int parameter,
            float value);
    native public static void jointSetBallAnchor(long j, float x, float y, float z);
    native public static void jointSetBallParam(long j, int parameter, float value);
    native public static void jointSetFixed(long j);
    native public static void jointSetFixedParam(long j, int parameter, float v);
    native public static void jointSetHinge2Anchor(long j,
            float x, float y, float z);
    native public static void jointSetHinge2Axis1(long j,
            float x, float y, float z);
    native public static void jointSetHinge2Axis2(long j,
            float x, float y, float z);
    native public static void jointSetHinge2Param(long j, int parameter,
            float value);
    native public static void jointSetHingeAnchor(long j,
            float x, float y, float z);
    native public static void jointSetHingeAxis(long j,
            float x, float y, float z);
    native public static void jointSetHingeParam(long j, int parameter,
            float value);
    native public static void jointSetPistonAnchor(long j,
            float x, float y, float z);
    native public static void jointSetPistonAnchorOffset(long j,
            float x, float y, float z, float dx, float dy, float dz);
    native public static void jointSetPistonAxis(long j,
            float x, float y, float z);
    native public static void jointSetPistonParam(long j, int parameter,
            float value);
    native public static void jointSetSliderAxis(long j,
            float x, float y, float z);
    native public static void jointSetSliderParam(long j, int parameter,
            float value);
    native public static void jointSetUniversalAnchor(long j,
            float x, float y, float z);
    native public static void jointSetUniversalAxis1(long j,
            float x, float y, float z);
    native public static void jointSetUniversalAxis2(long j,
            float x, float y, float z);
    native public static void jointSetUniversalParam(long j, int parameter,
            float value);
    /**
     * Takes the parent space handle, as World.createSimpleSpace takes a parent Space, and returns
     * the new space handle.
     */
    native public static long simpleSpaceCreate(long s);
    /**
     * Has no callback parameter and returns geom handles as a long array, so handing pairs to a
     * NearCallback is left to Java code.
     */
    native public static long[] spaceCollide(long space);
    native public static void spaceSetSublevel(long s, int sublevel);
    /**
     * worldCreate returns the handle that bodyCreate and every joint factory need; worldDestroy
     * takes it back.
     */
    native public static long worldCreate();
    native public static void worldDestroy(long w);
    /**
     * worldQuickStep and worldStep both advance world w by stepSize;
     * worldSetQuickStepNumIterations and worldSetQuickStepW are named for the quick stepper.
     */
    native public static void worldQuickStep(long w, float stepSize);
    native public static void worldSetCFM(long w, float cfm);
    native public static void worldSetContactMaxCorrectingVel(long w, float vel);
    native public static void worldSetContactSurfaceLayer(long w, float depth);
    native public static void worldSetERP(long w, float erp);
    native public static void worldSetGravity(long w, float x, float y, float z);
    native public static void worldSetMaxAngularSpeed(long w, float s);
    native public static void worldSetQuickStepNumIterations(long w, int n);
    native public static void worldSetQuickStepW(long w, float v);
    native public static void worldStep(long w, float stepSize);

    /**
     * Two-geom form of spaceCollide, which likewise returns handles rather than calling back.
     */
    native public static long[] spaceCollide2(long g1, long g2);
}
