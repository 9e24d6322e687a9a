/*
 * Declares what can be done to one simulated rigid body: adding or setting forces and torques,
 * reading and setting position, rotation and velocities, enabling it, switching between dynamic
 * and kinematic, and giving it mass. Most vector inputs come both as three floats and as a
 * Vector3. Many methods line up by name with a body-prefixed native in Ode that acts on a long
 * body handle.
 */
package ru.raltavel.anode;

import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector3;

public interface Body {
    void addForce(float fx, float fy, float fz);
    void addForce(Vector3 f);
    void addForceAtPos(float fx, float fy, float fz, float px, float py, float pz);
    void addForceAtPos(Vector3 f, Vector3 p);
    void addForceAtRelPos(float fx, float fy, float fz, float px, float py, float pz);
    void addForceAtRelPos(Vector3 f, Vector3 p);
    void addRelForce(float fx, float fy, float fz);
    void addRelForce(Vector3 f);
    void addRelForceAtPos(float fx, float fy, float fz, float px, float py, float pz);
    void addRelForceAtPos(Vector3 f, Vector3 p);
    void addRelForceAtRelPos(float fx, float fy, float fz, float px, float py, float pz);
    void addRelForceAtRelPos(Vector3 f, Vector3 p);
    void addRelTorque(float tx, float ty, float tz);
    void addRelTorque(Vector3 t);
    void addTorque(float tx, float ty, float tz);
    void addTorque(Vector3 t);
    void enable(boolean enabled);
    Vector3 getAngularVel();
    Vector3 getLinearVel();
    Vector3 getPosition();
    Quaternion getRotation();
    boolean isEnabled();
    void setAngularVel(float avx, float avy, float avz);
    void setAngularVel(Vector3 av);
    void setDynamic();
    void setForce(float fx, float fy, float fz);
    void setForce(Vector3 f);
    void setGravityMode(boolean mode);
    void setGyroscopicMode(boolean mode);
    void setKinematic();
    void setLinearVel(float lvx, float lvy, float lvz);
    void setLinearVel(Vector3 lv);
    /**
     * The six inertia values are entries of a 3×3 matrix named by row and column; only the upper
     * triangle is given, with the three diagonal terms first.
     */
    void setMass(float mass, float cgx, float cgy, float cgz,
            float I11, float I22, float I33, float I12, float I13, float I23);
    void setMassBox(float density, float lx, float ly, float lz);
    void setMassBoxTotal(float total_mass, float lx, float ly, float lz);
    void setMassCapsule(float density, Direction direction, float radius, float length);
    void setMassCapsuleTotal(float total_mass, Direction direction, float radius, float length);
    void setMassCylinder(float density, Direction direction, float radius, float length);
    void setMassCylinderTotal(float total_mass, Direction direction, float radius, float length);
    void setMassSphere(float density, float radius);
    void setMassSphereTotal(float total_mass, float radius);
    /**
     * The mesh arrives as a Geom; the matching natives Ode.bodySetMassTrimesh and
     * bodySetMassTrimeshTotal take a geom handle beside the body handle.
     */
    void setMassTrimesh(float density, Geom g);
    void setMassTrimeshTotal(float total_mass, Geom g);
    void setPosition(float x, float y, float z);
    void setPosition(Vector3 pos);
    /**
     * Ode.bodySetRotation receives the quaternion as four floats, w first.
     */
    void setRotation(Quaternion q);
    void setTorque(float tx, float ty, float tz);
    void setTorque(Vector3 t);
}
