/*
 * Owns a simulation and creates and destroys what lives in it: bodies, geoms inside a given Space,
 * nested simple spaces, joint groups, joints and trimesh data. It also holds solver settings such
 * as gravity, ERP, CFM and contact limits, and advances time with step or quickStep. WorldListener
 * and WorldGeomListener are registered and removed in add and remove pairs.
 */
package ru.raltavel.anode;

public interface World {
    public void addGeomListener(WorldGeomListener listener);
    public void addListener(WorldListener listener);
    public Body createBody();
    public Box createBox(Space s, float lx, float ly, float lz);
    public Capsule createCapsule(Space s, float radius, float length);
    public Cylinder createCylinder(Space s, float radius, float length);
    public JointAMotor createJointAMotor(JointGroup jg);
    public JointBall createJointBall(JointGroup jg);
    /**
     * Builds one contact joint from a SurfaceParameters and one ContactGeom from the array
     * Geom.collide returns; the native call takes both flattened into scalars.
     */
    public JointContact createJointContact(JointGroup jg, SurfaceParameters sp,
            ContactGeom cg);
    public JointFixed createJointFixed(JointGroup jg);
    public JointGroup createJointGroup();
    public JointHinge createJointHinge(JointGroup jg);
    public JointHinge2 createJointHinge2(JointGroup jg);
    public JointPiston createJointPiston(JointGroup jg);
    public JointSlider createJointSlider(JointGroup jg);
    public JointUniversal createJointUniversal(JointGroup jg);
    public Plane createPlane(Space s, float a, float b, float c, float d);
    public SimpleSpace createSimpleSpace(Space s);
    public Sphere createSphere(Space s, float radius);
    public TriMesh createTriMesh(Space s, TriMeshData data);
    public void destroyBody(Body body);
    public void destroyGeom(Geom geom);
    public void destroyJoint(Joint joint);
    public void destroyJointGroup(JointGroup jg);
    public void destroySpace(Space s);
    public void destroyTriMeshData(TriMeshData data);
    /**
     * Derive ERP and CFM for the current step size from the spring constant kp and damping kd.
     */
    public float getSpringDamperCFM(float kp, float kd);
    public float getSpringDamperERP(float kp, float kd);
    /**
     * quickStep and step both advance by stepSize, mirroring Ode.worldQuickStep and Ode.worldStep;
     * the QuickStep setters below are named for the first only.
     */
    public void quickStep(float stepSize);
    public void removeGeomListener(WorldGeomListener listener);
    public void removeListener(WorldListener listener);
    public void setCFM(float cfm);
    public void setContactMaxCorrectingVel(float vel);
    public void setContactSurfaceLayer(float depth);
    public void setERP(float erp);
    public void setGravity(float x, float y, float z);
    public void setMaxAngularSpeed(float maxAngSpeed);
    public void setQuickStepNumIterations(int n);
    public void setQuickStepW(float w);
    public void setStepConstraints(float stepSize, float fps);
    public void step(float stepSize);
}
