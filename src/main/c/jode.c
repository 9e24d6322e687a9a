/*
 * jode: JNI bindings of ru.raltavel.anode.Ode over ODE (0.16, double precision).
 * Every Java long is a native handle (dWorldID, dBodyID, dGeomID, dJointID, ...); 0 is NULL.
 * Floats are widened to dReal on the way in and narrowed back on the way out.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <ode/ode.h>

#define J(name) JNICALL Java_ru_raltavel_anode_Ode_##name
#define ARGS JNIEnv *env, jclass cls
#define W(h) ((dWorldID)(intptr_t)(h))
#define B(h) ((dBodyID)(intptr_t)(h))
#define G(h) ((dGeomID)(intptr_t)(h))
#define S(h) ((dSpaceID)(intptr_t)(h))
#define JT(h) ((dJointID)(intptr_t)(h))
#define JG(h) ((dJointGroupID)(intptr_t)(h))
#define H(p) ((jlong)(intptr_t)(p))

static jclass vector3Class, quaternionClass, contactGeomClass;
static jmethodID vector3Init, quaternionInit, contactGeomInit;

static jclass globalClass(JNIEnv *env, const char *name)
{
    jclass local = (*env)->FindClass(env, name);
    jclass global = local ? (*env)->NewGlobalRef(env, local) : NULL;
    if (local)
        (*env)->DeleteLocalRef(env, local);
    return global;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    vector3Class = globalClass(env, "ru/raltavel/anvma/Vector3");
    quaternionClass = globalClass(env, "ru/raltavel/anvma/Quaternion");
    contactGeomClass = globalClass(env, "ru/raltavel/anode/ContactGeom");
    if (!vector3Class || !quaternionClass || !contactGeomClass)
        return JNI_ERR;
    vector3Init = (*env)->GetMethodID(env, vector3Class, "<init>", "(FFF)V");
    quaternionInit = (*env)->GetMethodID(env, quaternionClass, "<init>", "(FFFF)V");
    contactGeomInit = (*env)->GetMethodID(env, contactGeomClass, "<init>", "(FFFFFFFJJII)V");
    if (!vector3Init || !quaternionInit || !contactGeomInit)
        return JNI_ERR;
    dInitODE();
    return JNI_VERSION_1_6;
}

static jobject vector3(JNIEnv *env, const dReal *v)
{
    return (*env)->NewObject(env, vector3Class, vector3Init,
            (jfloat)v[0], (jfloat)v[1], (jfloat)v[2]);
}

/* ODE keeps quaternions as w, x, y, z, the order of Quaternion's constructor. */
static jobject quaternion(JNIEnv *env, const dReal *q)
{
    return (*env)->NewObject(env, quaternionClass, quaternionInit,
            (jfloat)q[0], (jfloat)q[1], (jfloat)q[2], (jfloat)q[3]);
}

/*
 * JointParam ordinals (LO_STOP, HI_STOP, VEL, FMAX, FUDGE_FACTOR, BOUNCE, CFM, STOP_ERP, STOP_CFM,
 * SUSPENSION_ERP, SUSPENSION_CFM, ERP) onto ODE's parameters of the same meaning; ODE has LoVel
 * and HiVel after Vel. The axis (ordinal * 256) is ODE's parameter group (dParamGroup = 0x100).
 */
static const int jointParams[] = {
    dParamLoStop, dParamHiStop, dParamVel, dParamFMax, dParamFudgeFactor, dParamBounce,
    dParamCFM, dParamStopERP, dParamStopCFM, dParamSuspensionERP, dParamSuspensionCFM, dParamERP
};

static int odeParam(jint parameter)
{
    return (parameter & ~0xff) + jointParams[parameter & 0xff];
}

/* ---- bodies ---- */

JNIEXPORT void J(bodyAddForce)(ARGS, jlong b, jfloat fx, jfloat fy, jfloat fz)
{ dBodyAddForce(B(b), fx, fy, fz); }

JNIEXPORT void J(bodyAddForceAtPos)(ARGS, jlong b, jfloat fx, jfloat fy, jfloat fz,
        jfloat px, jfloat py, jfloat pz)
{ dBodyAddForceAtPos(B(b), fx, fy, fz, px, py, pz); }

JNIEXPORT void J(bodyAddForceAtRelPos)(ARGS, jlong b, jfloat fx, jfloat fy, jfloat fz,
        jfloat px, jfloat py, jfloat pz)
{ dBodyAddForceAtRelPos(B(b), fx, fy, fz, px, py, pz); }

JNIEXPORT void J(bodyAddRelForce)(ARGS, jlong b, jfloat fx, jfloat fy, jfloat fz)
{ dBodyAddRelForce(B(b), fx, fy, fz); }

JNIEXPORT void J(bodyAddRelForceAtPos)(ARGS, jlong b, jfloat fx, jfloat fy, jfloat fz,
        jfloat px, jfloat py, jfloat pz)
{ dBodyAddRelForceAtPos(B(b), fx, fy, fz, px, py, pz); }

JNIEXPORT void J(bodyAddRelForceAtRelPos)(ARGS, jlong b, jfloat fx, jfloat fy, jfloat fz,
        jfloat px, jfloat py, jfloat pz)
{ dBodyAddRelForceAtRelPos(B(b), fx, fy, fz, px, py, pz); }

JNIEXPORT void J(bodyAddRelTorque)(ARGS, jlong b, jfloat tx, jfloat ty, jfloat tz)
{ dBodyAddRelTorque(B(b), tx, ty, tz); }

JNIEXPORT void J(bodyAddTorque)(ARGS, jlong b, jfloat tx, jfloat ty, jfloat tz)
{ dBodyAddTorque(B(b), tx, ty, tz); }

JNIEXPORT jlong J(bodyCreate)(ARGS, jlong w)
{ return H(dBodyCreate(W(w))); }

JNIEXPORT void J(bodyDestroy)(ARGS, jlong b)
{ dBodyDestroy(B(b)); }

JNIEXPORT void J(bodyEnable)(ARGS, jlong b, jboolean enabled)
{
    if (enabled)
        dBodyEnable(B(b));
    else
        dBodyDisable(B(b));
}

JNIEXPORT jobject J(bodyGetAngularVel)(ARGS, jlong b)
{ return vector3(env, dBodyGetAngularVel(B(b))); }

JNIEXPORT jobject J(bodyGetLinearVel)(ARGS, jlong b)
{ return vector3(env, dBodyGetLinearVel(B(b))); }

JNIEXPORT jobject J(bodyGetPosition)(ARGS, jlong b)
{ return vector3(env, dBodyGetPosition(B(b))); }

JNIEXPORT jobject J(bodyGetRotation)(ARGS, jlong b)
{ return quaternion(env, dBodyGetQuaternion(B(b))); }

JNIEXPORT jboolean J(bodyIsEnabled)(ARGS, jlong b)
{ return dBodyIsEnabled(B(b)) ? JNI_TRUE : JNI_FALSE; }

JNIEXPORT void J(bodySetAngularVel)(ARGS, jlong b, jfloat x, jfloat y, jfloat z)
{ dBodySetAngularVel(B(b), x, y, z); }

JNIEXPORT void J(bodySetDynamic)(ARGS, jlong b)
{ dBodySetDynamic(B(b)); }

JNIEXPORT void J(bodySetForce)(ARGS, jlong b, jfloat x, jfloat y, jfloat z)
{ dBodySetForce(B(b), x, y, z); }

JNIEXPORT void J(bodySetGravityMode)(ARGS, jlong b, jboolean mode)
{ dBodySetGravityMode(B(b), mode ? 1 : 0); }

JNIEXPORT void J(bodySetGyroscopicMode)(ARGS, jlong b, jboolean mode)
{ dBodySetGyroscopicMode(B(b), mode ? 1 : 0); }

JNIEXPORT void J(bodySetKinematic)(ARGS, jlong b)
{ dBodySetKinematic(B(b)); }

JNIEXPORT void J(bodySetLinearVel)(ARGS, jlong b, jfloat x, jfloat y, jfloat z)
{ dBodySetLinearVel(B(b), x, y, z); }

JNIEXPORT void J(bodySetMass)(ARGS, jlong b, jfloat mass, jfloat cgx, jfloat cgy, jfloat cgz,
        jfloat I11, jfloat I22, jfloat I33, jfloat I12, jfloat I13, jfloat I23)
{
    dMass m;
    dMassSetParameters(&m, mass, cgx, cgy, cgz, I11, I22, I33, I12, I13, I23);
    /* ODE 0.16 refuses a centre off the body origin; as older ODE, the body takes it at the
       origin (PinView shifts its geoms by the centre instead). */
    m.c[0] = m.c[1] = m.c[2] = 0;
    dBodySetMass(B(b), &m);
}

/* ODE wants the centre of mass at the body origin, so the mesh's mass is moved there. */
static void setMassTrimesh(dBodyID b, dMass *m)
{
    dMassTranslate(m, -m->c[0], -m->c[1], -m->c[2]);
    dBodySetMass(b, m);
}

JNIEXPORT void J(bodySetMassTrimesh)(ARGS, jlong b, jfloat density, jlong g)
{
    dMass m;
    dMassSetTrimesh(&m, density, G(g));
    setMassTrimesh(B(b), &m);
}

JNIEXPORT void J(bodySetMassTrimeshTotal)(ARGS, jlong b, jfloat total, jlong g)
{
    dMass m;
    dMassSetTrimeshTotal(&m, total, G(g));
    setMassTrimesh(B(b), &m);
}

JNIEXPORT void J(bodySetPosition)(ARGS, jlong b, jfloat x, jfloat y, jfloat z)
{ dBodySetPosition(B(b), x, y, z); }

JNIEXPORT void J(bodySetRotation)(ARGS, jlong b, jfloat w, jfloat x, jfloat y, jfloat z)
{
    dQuaternion q = { w, x, y, z };
    dBodySetQuaternion(B(b), q);
}

JNIEXPORT void J(bodySetTorque)(ARGS, jlong b, jfloat x, jfloat y, jfloat z)
{ dBodySetTorque(B(b), x, y, z); }

/* ---- collision ---- */

JNIEXPORT jobjectArray J(collide)(ARGS, jlong g1, jlong g2, jint flags)
{
    int max = flags & 0xffff, n, i;
    dContactGeom *contacts = calloc(max ? max : 1, sizeof(dContactGeom));
    jobjectArray result;

    if (!contacts)
        return NULL;
    n = max ? dCollide(G(g1), G(g2), flags, contacts, sizeof(dContactGeom)) : 0;
    result = (*env)->NewObjectArray(env, n, contactGeomClass, NULL);
    for (i = 0; result && i < n; i++)
    {
        dContactGeom *c = &contacts[i];
        jobject o = (*env)->NewObject(env, contactGeomClass, contactGeomInit,
                (jfloat)c->pos[0], (jfloat)c->pos[1], (jfloat)c->pos[2],
                (jfloat)c->normal[0], (jfloat)c->normal[1], (jfloat)c->normal[2],
                (jfloat)c->depth, H(c->g1), H(c->g2), (jint)c->side1, (jint)c->side2);
        if (!o)
            break;
        (*env)->SetObjectArrayElement(env, result, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    free(contacts);
    return result;
}

/* Geom pairs that a space collision reports, gathered as flat handle pairs. */
typedef struct
{
    jlong *pairs;
    int count, capacity;
} Pairs;

static void nearCallback(void *data, dGeomID o1, dGeomID o2)
{
    Pairs *p = data;
    if (p->count + 2 > p->capacity)
    {
        int capacity = p->capacity ? p->capacity * 2 : 64;
        jlong *pairs = realloc(p->pairs, capacity * sizeof(jlong));
        if (!pairs)
            return;
        p->pairs = pairs;
        p->capacity = capacity;
    }
    p->pairs[p->count++] = H(o1);
    p->pairs[p->count++] = H(o2);
}

static jlongArray pairsArray(JNIEnv *env, Pairs *p)
{
    jlongArray result = (*env)->NewLongArray(env, p->count);
    if (result && p->count)
        (*env)->SetLongArrayRegion(env, result, 0, p->count, p->pairs);
    free(p->pairs);
    return result;
}

JNIEXPORT jlongArray J(spaceCollide)(ARGS, jlong s)
{
    Pairs p = { NULL, 0, 0 };
    dSpaceCollide(S(s), &p, nearCallback);
    return pairsArray(env, &p);
}

JNIEXPORT jlongArray J(spaceCollide2)(ARGS, jlong g1, jlong g2)
{
    Pairs p = { NULL, 0, 0 };
    dSpaceCollide2(G(g1), G(g2), &p, nearCallback);
    return pairsArray(env, &p);
}

JNIEXPORT jlong J(simpleSpaceCreate)(ARGS, jlong s)
{ return H(dSimpleSpaceCreate(S(s))); }

JNIEXPORT void J(spaceSetSublevel)(ARGS, jlong s, jint sublevel)
{ dSpaceSetSublevel(S(s), sublevel); }

/* ---- geoms ---- */

JNIEXPORT jlong J(createBox)(ARGS, jlong s, jfloat lx, jfloat ly, jfloat lz)
{ return H(dCreateBox(S(s), lx, ly, lz)); }

JNIEXPORT jlong J(createCapsule)(ARGS, jlong s, jfloat radius, jfloat length)
{ return H(dCreateCapsule(S(s), radius, length)); }

JNIEXPORT jlong J(createCylinder)(ARGS, jlong s, jfloat radius, jfloat length)
{ return H(dCreateCylinder(S(s), radius, length)); }

JNIEXPORT jlong J(createPlane)(ARGS, jlong s, jfloat a, jfloat b, jfloat c, jfloat d)
{ return H(dCreatePlane(S(s), a, b, c, d)); }

JNIEXPORT jlong J(createSphere)(ARGS, jlong s, jfloat radius)
{ return H(dCreateSphere(S(s), radius)); }

JNIEXPORT jlong J(createTriMesh)(ARGS, jlong s, jlong data)
{ return H(dCreateTriMesh(S(s), (dTriMeshDataID)(intptr_t)data, NULL, NULL, NULL)); }

/* A space geom goes with the geoms it holds (ODE's default cleanup mode). */
JNIEXPORT void J(geomDestroy)(ARGS, jlong g)
{ dGeomDestroy(G(g)); }

JNIEXPORT jobject J(geomGetPosition)(ARGS, jlong g)
{ return vector3(env, dGeomGetPosition(G(g))); }

JNIEXPORT jobject J(geomGetRotation)(ARGS, jlong g)
{
    dQuaternion q;
    dGeomGetQuaternion(G(g), q);
    return quaternion(env, q);
}

JNIEXPORT void J(geomSetBody)(ARGS, jlong g, jlong b)
{ dGeomSetBody(G(g), B(b)); }

JNIEXPORT void J(geomSetCategoryBits)(ARGS, jlong g, jint bits)
{ dGeomSetCategoryBits(G(g), (unsigned long)(unsigned int)bits); }

JNIEXPORT void J(geomSetCollideBits)(ARGS, jlong g, jint bits)
{ dGeomSetCollideBits(G(g), (unsigned long)(unsigned int)bits); }

JNIEXPORT void J(geomSetOffsetPosition)(ARGS, jlong g, jfloat x, jfloat y, jfloat z)
{ dGeomSetOffsetPosition(G(g), x, y, z); }

JNIEXPORT void J(geomSetOffsetRotation)(ARGS, jlong g, jfloat w, jfloat x, jfloat y, jfloat z)
{
    dQuaternion q = { w, x, y, z };
    dGeomSetOffsetQuaternion(G(g), q);
}

JNIEXPORT void J(geomSetPosition)(ARGS, jlong g, jfloat x, jfloat y, jfloat z)
{ dGeomSetPosition(G(g), x, y, z); }

JNIEXPORT void J(geomSetRotation)(ARGS, jlong g, jfloat w, jfloat x, jfloat y, jfloat z)
{
    dQuaternion q = { w, x, y, z };
    dGeomSetQuaternion(G(g), q);
}

/* The data starts empty; its only caller passes 0 as handle. */
JNIEXPORT jlong J(geomTriMeshDataCreate)(ARGS, jlong handle)
{ return H(dGeomTriMeshDataCreate()); }

JNIEXPORT void J(geomTriMeshDataDestroy)(ARGS, jlong data)
{ dGeomTriMeshDataDestroy((dTriMeshDataID)(intptr_t)data); }

/* ---- joints ---- */

JNIEXPORT void J(jointAddAMotorTorques)(ARGS, jlong j, jfloat t1, jfloat t2, jfloat t3)
{ dJointAddAMotorTorques(JT(j), t1, t2, t3); }

JNIEXPORT void J(jointAddHinge2Torques)(ARGS, jlong j, jfloat t1, jfloat t2)
{ dJointAddHinge2Torques(JT(j), t1, t2); }

JNIEXPORT void J(jointAddHingeTorque)(ARGS, jlong j, jfloat t)
{ dJointAddHingeTorque(JT(j), t); }

JNIEXPORT void J(jointAddPistonForce)(ARGS, jlong j, jfloat f)
{ dJointAddPistonForce(JT(j), f); }

JNIEXPORT void J(jointAddSliderForce)(ARGS, jlong j, jfloat f)
{ dJointAddSliderForce(JT(j), f); }

JNIEXPORT void J(jointAddUniversalTorques)(ARGS, jlong j, jfloat t1, jfloat t2)
{ dJointAddUniversalTorques(JT(j), t1, t2); }

JNIEXPORT void J(jointAttach)(ARGS, jlong j, jlong b1, jlong b2)
{ dJointAttach(JT(j), B(b1), B(b2)); }

JNIEXPORT jlong J(jointCreateAMotor)(ARGS, jlong w, jlong jg)
{ return H(dJointCreateAMotor(W(w), JG(jg))); }

JNIEXPORT jlong J(jointCreateBall)(ARGS, jlong w, jlong jg)
{ return H(dJointCreateBall(W(w), JG(jg))); }

/* SurfaceParameters' mode bits are ODE's dContact* flags. */
JNIEXPORT jlong J(jointCreateContact)(ARGS, jlong w, jlong jg, jint mode,
        jfloat x, jfloat y, jfloat z, jfloat nx, jfloat ny, jfloat nz, jfloat depth,
        jfloat mu, jfloat mu2, jfloat bounce, jfloat bounce_vel, jfloat soft_erp, jfloat soft_cfm,
        jfloat motion1, jfloat motion2, jfloat motionN, jfloat slip1, jfloat slip2,
        jfloat fdir1_x, jfloat fdir1_y, jfloat fdir1_z, jlong g1, jlong g2, jint side1, jint side2)
{
    dContact c;
    memset(&c, 0, sizeof c);
    c.surface.mode = mode;
    c.surface.mu = mu;
    c.surface.mu2 = mu2;
    c.surface.bounce = bounce;
    c.surface.bounce_vel = bounce_vel;
    c.surface.soft_erp = soft_erp;
    c.surface.soft_cfm = soft_cfm;
    c.surface.motion1 = motion1;
    c.surface.motion2 = motion2;
    c.surface.motionN = motionN;
    c.surface.slip1 = slip1;
    c.surface.slip2 = slip2;
    c.geom.pos[0] = x;
    c.geom.pos[1] = y;
    c.geom.pos[2] = z;
    c.geom.normal[0] = nx;
    c.geom.normal[1] = ny;
    c.geom.normal[2] = nz;
    c.geom.depth = depth;
    c.geom.g1 = G(g1);
    c.geom.g2 = G(g2);
    c.geom.side1 = side1;
    c.geom.side2 = side2;
    c.fdir1[0] = fdir1_x;
    c.fdir1[1] = fdir1_y;
    c.fdir1[2] = fdir1_z;
    return H(dJointCreateContact(W(w), JG(jg), &c));
}

JNIEXPORT jlong J(jointCreateFixed)(ARGS, jlong w, jlong jg)
{ return H(dJointCreateFixed(W(w), JG(jg))); }

JNIEXPORT jlong J(jointCreateHinge)(ARGS, jlong w, jlong jg)
{ return H(dJointCreateHinge(W(w), JG(jg))); }

JNIEXPORT jlong J(jointCreateHinge2)(ARGS, jlong w, jlong jg)
{ return H(dJointCreateHinge2(W(w), JG(jg))); }

JNIEXPORT jlong J(jointCreatePiston)(ARGS, jlong w, jlong jg)
{ return H(dJointCreatePiston(W(w), JG(jg))); }

JNIEXPORT jlong J(jointCreateSlider)(ARGS, jlong w, jlong jg)
{ return H(dJointCreateSlider(W(w), JG(jg))); }

JNIEXPORT jlong J(jointCreateUniversal)(ARGS, jlong w, jlong jg)
{ return H(dJointCreateUniversal(W(w), JG(jg))); }

JNIEXPORT void J(jointDestroy)(ARGS, jlong j)
{ dJointDestroy(JT(j)); }

JNIEXPORT void J(jointEnable)(ARGS, jlong j, jboolean enabled)
{
    if (enabled)
        dJointEnable(JT(j));
    else
        dJointDisable(JT(j));
}

JNIEXPORT jfloat J(jointGetHingeAngle)(ARGS, jlong j)
{ return (jfloat)dJointGetHingeAngle(JT(j)); }

JNIEXPORT jfloat J(jointGetHingeAngleRate)(ARGS, jlong j)
{ return (jfloat)dJointGetHingeAngleRate(JT(j)); }

JNIEXPORT jlong J(jointGroupCreate)(ARGS)
{ return H(dJointGroupCreate(0)); }

JNIEXPORT void J(jointGroupDestroy)(ARGS, jlong jg)
{ dJointGroupDestroy(JG(jg)); }

JNIEXPORT void J(jointGroupEmpty)(ARGS, jlong jg)
{ dJointGroupEmpty(JG(jg)); }

/* rel is JointAMotorAxisRel's ordinal: 0 global, 1 first body, 2 second body, as in ODE. */
JNIEXPORT void J(jointSetAMotorAxis)(ARGS, jlong j, jint axis, jint rel, jfloat x, jfloat y, jfloat z)
{ dJointSetAMotorAxis(JT(j), axis, rel, x, y, z); }

/* mode is JointAMotorMode's ordinal: USER is dAMotorUser, EULER dAMotorEuler. */
JNIEXPORT void J(jointSetAMotorMode)(ARGS, jlong j, jint mode)
{ dJointSetAMotorMode(JT(j), mode); }

JNIEXPORT void J(jointSetAMotorNumAxes)(ARGS, jlong j, jint num)
{ dJointSetAMotorNumAxes(JT(j), num); }

JNIEXPORT void J(jointSetAMotorParam)(ARGS, jlong j, jint parameter, jfloat value)
{ dJointSetAMotorParam(JT(j), odeParam(parameter), value); }

JNIEXPORT void J(jointSetBallAnchor)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetBallAnchor(JT(j), x, y, z); }

JNIEXPORT void J(jointSetBallParam)(ARGS, jlong j, jint parameter, jfloat value)
{ dJointSetBallParam(JT(j), odeParam(parameter), value); }

JNIEXPORT void J(jointSetFixed)(ARGS, jlong j)
{ dJointSetFixed(JT(j)); }

JNIEXPORT void J(jointSetFixedParam)(ARGS, jlong j, jint parameter, jfloat value)
{ dJointSetFixedParam(JT(j), odeParam(parameter), value); }

JNIEXPORT void J(jointSetHinge2Anchor)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetHinge2Anchor(JT(j), x, y, z); }

JNIEXPORT void J(jointSetHinge2Axis1)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{
    dVector3 a = { x, y, z };
    dJointSetHinge2Axes(JT(j), a, NULL);
}

JNIEXPORT void J(jointSetHinge2Axis2)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{
    dVector3 a = { x, y, z };
    dJointSetHinge2Axes(JT(j), NULL, a);
}

JNIEXPORT void J(jointSetHinge2Param)(ARGS, jlong j, jint parameter, jfloat value)
{ dJointSetHinge2Param(JT(j), odeParam(parameter), value); }

JNIEXPORT void J(jointSetHingeAnchor)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetHingeAnchor(JT(j), x, y, z); }

JNIEXPORT void J(jointSetHingeAxis)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetHingeAxis(JT(j), x, y, z); }

JNIEXPORT void J(jointSetHingeParam)(ARGS, jlong j, jint parameter, jfloat value)
{ dJointSetHingeParam(JT(j), odeParam(parameter), value); }

JNIEXPORT void J(jointSetPistonAnchor)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetPistonAnchor(JT(j), x, y, z); }

JNIEXPORT void J(jointSetPistonAnchorOffset)(ARGS, jlong j, jfloat x, jfloat y, jfloat z,
        jfloat dx, jfloat dy, jfloat dz)
{ dJointSetPistonAnchorOffset(JT(j), x, y, z, dx, dy, dz); }

JNIEXPORT void J(jointSetPistonAxis)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetPistonAxis(JT(j), x, y, z); }

/* Part PRISMATIC is ODE's first parameter group, ROTOIDE the second. */
JNIEXPORT void J(jointSetPistonParam)(ARGS, jlong j, jint parameter, jfloat value)
{ dJointSetPistonParam(JT(j), odeParam(parameter), value); }

JNIEXPORT void J(jointSetSliderAxis)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetSliderAxis(JT(j), x, y, z); }

JNIEXPORT void J(jointSetSliderParam)(ARGS, jlong j, jint parameter, jfloat value)
{ dJointSetSliderParam(JT(j), odeParam(parameter), value); }

JNIEXPORT void J(jointSetUniversalAnchor)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetUniversalAnchor(JT(j), x, y, z); }

JNIEXPORT void J(jointSetUniversalAxis1)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetUniversalAxis1(JT(j), x, y, z); }

JNIEXPORT void J(jointSetUniversalAxis2)(ARGS, jlong j, jfloat x, jfloat y, jfloat z)
{ dJointSetUniversalAxis2(JT(j), x, y, z); }

JNIEXPORT void J(jointSetUniversalParam)(ARGS, jlong j, jint parameter, jfloat value)
{ dJointSetUniversalParam(JT(j), odeParam(parameter), value); }

/* ---- world ---- */

JNIEXPORT jlong J(worldCreate)(ARGS)
{ return H(dWorldCreate()); }

/* Takes the world's bodies and the joints outside groups with it. */
JNIEXPORT void J(worldDestroy)(ARGS, jlong w)
{ dWorldDestroy(W(w)); }

JNIEXPORT void J(worldQuickStep)(ARGS, jlong w, jfloat stepSize)
{ dWorldQuickStep(W(w), stepSize); }

JNIEXPORT void J(worldSetCFM)(ARGS, jlong w, jfloat cfm)
{ dWorldSetCFM(W(w), cfm); }

JNIEXPORT void J(worldSetContactMaxCorrectingVel)(ARGS, jlong w, jfloat vel)
{ dWorldSetContactMaxCorrectingVel(W(w), vel); }

JNIEXPORT void J(worldSetContactSurfaceLayer)(ARGS, jlong w, jfloat depth)
{ dWorldSetContactSurfaceLayer(W(w), depth); }

JNIEXPORT void J(worldSetERP)(ARGS, jlong w, jfloat erp)
{ dWorldSetERP(W(w), erp); }

JNIEXPORT void J(worldSetGravity)(ARGS, jlong w, jfloat x, jfloat y, jfloat z)
{ dWorldSetGravity(W(w), x, y, z); }

JNIEXPORT void J(worldSetMaxAngularSpeed)(ARGS, jlong w, jfloat s)
{ dWorldSetMaxAngularSpeed(W(w), s); }

JNIEXPORT void J(worldSetQuickStepNumIterations)(ARGS, jlong w, jint n)
{ dWorldSetQuickStepNumIterations(W(w), n); }

JNIEXPORT void J(worldSetQuickStepW)(ARGS, jlong w, jfloat v)
{ dWorldSetQuickStepW(W(w), v); }

JNIEXPORT void J(worldStep)(ARGS, jlong w, jfloat stepSize)
{ dWorldStep(W(w), stepSize); }
