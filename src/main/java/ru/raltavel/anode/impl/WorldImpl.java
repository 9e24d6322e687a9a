/*
 * Owns the native world and the Java mirrors of its contents: bodies, and geoms keyed by native
 * pointer so spaceCollide can resolve collision pairs. Factory methods build bodies, spaces,
 * geoms, joint groups and joints against this world. Geom listeners are told about created boxes,
 * planes, spheres, cylinders and capsules and about every destroyGeom call. step and quickStep
 * share a loop that advances by fixed stepSize increments toward an accumulated goal time, capped
 * by a wall-clock budget per call.
 */
package ru.raltavel.anode.impl;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.raltavel.anode.Body;
import ru.raltavel.anode.Box;
import ru.raltavel.anode.Capsule;
import ru.raltavel.anode.ContactGeom;
import ru.raltavel.anode.Cylinder;
import ru.raltavel.anode.Geom;
import ru.raltavel.anode.Joint;
import ru.raltavel.anode.JointAMotor;
import ru.raltavel.anode.JointBall;
import ru.raltavel.anode.JointContact;
import ru.raltavel.anode.JointFixed;
import ru.raltavel.anode.JointGroup;
import ru.raltavel.anode.JointHinge;
import ru.raltavel.anode.JointHinge2;
import ru.raltavel.anode.JointPiston;
import ru.raltavel.anode.JointSlider;
import ru.raltavel.anode.JointUniversal;
import ru.raltavel.anode.Ode;
import ru.raltavel.anode.Plane;
import ru.raltavel.anode.SimpleSpace;
import ru.raltavel.anode.Space;
import ru.raltavel.anode.Sphere;
import ru.raltavel.anode.SurfaceParameters;
import ru.raltavel.anode.TriMesh;
import ru.raltavel.anode.TriMeshData;
import ru.raltavel.anode.World;
import ru.raltavel.anode.WorldGeomListener;
import ru.raltavel.anode.WorldListener;

public final class WorldImpl extends NativeObject implements World {
    /**
     * Body wrappers of this world. destroy only invalidates them and leaves the native side to
     * worldDestroy.
     */
    List<BodyImpl> bodies = new ArrayList<BodyImpl>();
    /**
     * Maps a native geom pointer to its wrapper. A geom absent from this map never reaches a
     * NearCallback in spaceCollide.
     */
    Map<Long, GeomImpl> geoms = new HashMap<Long, GeomImpl>();
    private List<WorldListener> listeners = new ArrayList<WorldListener>();
    private List<WorldGeomListener> geomListeners = new ArrayList<WorldGeomListener>();
    /**
     * stepSize is the fixed simulation step, in the same units as dt. frameStepSizeMs is the
     * wall-clock budget of one step call. time is the simulated time reached, and goalTime is the
     * time requested by the summed dt values.
     */
    private float stepSize = 0.01f, frameStepSizeMs = 100.0f, time, goalTime;
    
    public WorldImpl() {
        super(Ode.worldCreate());
    }

    public void destroy() {
        //destroy top-level geoms; geoms inside spaces go with their spaces
        ArrayList<GeomImpl> geomsToDestroy = new ArrayList<GeomImpl>(); 
        // Only geoms with no space are destroyed directly. They are gathered first and destroyed
        // in a second pass, so the map is not walked while destroy runs.
        for (GeomImpl geom : geoms.values())
            if (geom.space == null)
                geomsToDestroy.add(geom);
        
        for (GeomImpl geom : geomsToDestroy)
            geom.destroy();
        
        // Clearing the whole map also drops geoms inside spaces, which were not destroyed one by
        // one here.
        geoms.clear();
        
        for (BodyImpl body : bodies)
            body.invalidate();
        bodies.clear();

        //destroy world
        Ode.worldDestroy(getPointer());

        // invalidate comes after worldDestroy, because that call still needs getPointer to return
        // the handle.
        invalidate();
    }

    @Override
    public void addListener(WorldListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(WorldListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addGeomListener(WorldGeomListener geomListener) {
        geomListeners.add(geomListener);
        //notify the new listener of all geoms in world
        for (Geom geom : geoms.values()) {
            // A listener added late is told about the existing geoms, so it sees what an earlier
            // listener saw. Geoms of types outside these five cases get no call.
            switch (geom.getType()) {
                case BOX:
                    geomListener.boxCreated((Box) geom);
                    break;
                case PLANE:
                    geomListener.planeCreated((Plane) geom);
                    break;
                case SPHERE:
                    geomListener.sphereCreated((Sphere) geom);
                    break;
                case CYLINDER:
                    geomListener.cylinderCreated((Cylinder) geom);
                    break;
                case CAPSULE:
                    geomListener.capsuleCreated((Capsule) geom);
                    break;
            }
        }
    }
    
    @Override
    public void removeGeomListener(WorldGeomListener geomListener) {
        geomListeners.remove(geomListener);
    }

    @Override
    public void setGravity(float x, float y, float z) {
        Ode.worldSetGravity(getPointer(), x, y, z);
    }

    @Override
    public void setERP(float erp) {
        Ode.worldSetERP(getPointer(), erp);
    }

    @Override
    public void setCFM(float cfm) {
        Ode.worldSetCFM(getPointer(), cfm);
    }

    @Override
    public void setContactMaxCorrectingVel(float vel) {
        Ode.worldSetContactMaxCorrectingVel(getPointer(), vel);
    }

    @Override
    public void setContactSurfaceLayer(float depth) {
        Ode.worldSetContactSurfaceLayer(getPointer(), depth);
    }
    
    @Override
    public void setMaxAngularSpeed(float maxSpeed) {
        Ode.worldSetMaxAngularSpeed(getPointer(), maxSpeed);
    }

    @Override
    public Body createBody() {
        return new BodyImpl(this);
    }

    @Override
    public void destroyBody(Body body) {
        ((BodyImpl) body).destroy();
    }

    @Override
    public SimpleSpace createSimpleSpace(Space space) {
        // A null parent is cast as null and becomes a top-level space.
        return new SimpleSpaceImpl(this, (SpaceImpl) space);
    }

    @Override
    public void destroySpace(Space space) {
        ((SpaceImpl) space).destroy(); //also invalidates all child geoms
    }

    @Override
    public Box createBox(Space space, float lx, float ly, float lz) {
        // Listeners run only after the wrapper is fully built, so they can already query it. The
        // same holds for the other geom factories below.
        Box box = new BoxImpl(this, (SpaceImpl) space, lx, ly, lz);
        //call box listeners
        for (WorldGeomListener listener : geomListeners)
            listener.boxCreated(box);
        return box;
    }
    
    @Override
    public Plane createPlane(Space space, float a, float b, float c, float d) {
        Plane plane = new PlaneImpl(this, (SpaceImpl) space, a, b, c, d);
        //call plane listeners
        for (WorldGeomListener listener : geomListeners)
            listener.planeCreated(plane);
        return plane;
    }
    
    @Override
    public Sphere createSphere(Space space, float radius) {
        Sphere sphere = new SphereImpl(this, (SpaceImpl) space, radius);
        //call sphere listeners
        for (WorldGeomListener listener : geomListeners)
            listener.sphereCreated(sphere);
        return sphere;
    }
    
    @Override
    public Cylinder createCylinder(Space space, float radius, float length) {
        Cylinder cylinder = new CylinderImpl (this, (SpaceImpl) space, radius, length);
        //call cylinder listeners
        for (WorldGeomListener listener : geomListeners)
            listener.cylinderCreated(cylinder);
        return cylinder;
    }
    
    @Override
    public Capsule createCapsule(Space space, float radius, float length) {
        Capsule capsule = new CapsuleImpl(this, (SpaceImpl) space, radius, length);
        //call capsule listeners
        for (WorldGeomListener listener : geomListeners)
            listener.capsuleCreated(capsule);
        return capsule;
    }
    
    @Override
    public void destroyTriMeshData(TriMeshData data) {
        ((TriMeshDataImpl) data).destroy();
    }
    
    @Override
    public TriMesh createTriMesh(Space space, TriMeshData data) {
        // No geom listener is called here, and addGeomListener has no TRIMESH case either, so
        // listeners never hear of trimeshes being created.
        return new TriMeshImpl(this, (SpaceImpl) space, (TriMeshDataImpl) data);
    }
    
    @Override
    public void destroyGeom(Geom geom) {
        //call geom listeners
        for (WorldGeomListener listener : geomListeners)
            listener.geomDestroyed(geom);
        ((GeomImpl) geom).destroy();
    }
    
    @Override
    public JointGroup createJointGroup() {
        return new JointGroupImpl();
    }
    
    @Override
    public void destroyJointGroup(JointGroup group) {
        ((JointGroupImpl) group).destroy();
    }
    
    @Override
    public JointBall createJointBall(JointGroup group) {
        // A null group is allowed for every joint factory. The joint is then created outside any
        // group and is removed only through destroyJoint or world teardown.
        return new JointBallImpl(this, (JointGroupImpl) group);
    }

    @Override
    public JointHinge createJointHinge(JointGroup group) {
        return new JointHingeImpl(this, (JointGroupImpl) group);
    }

    @Override
    public JointHinge2 createJointHinge2(JointGroup group) {
        return new JointHinge2Impl(this, (JointGroupImpl) group);
    }

    @Override
    public JointSlider createJointSlider(JointGroup group) {
        return new JointSliderImpl(this, (JointGroupImpl) group);
    }

    @Override
    public JointContact createJointContact(JointGroup group, SurfaceParameters sp, ContactGeom cg) {
        // The contact joint is built from the given surface parameters and contact geometry, and
        // is otherwise created like the other joints.
        return new JointContactImpl(this, (JointGroupImpl) group, sp, cg);
    }
    
    @Override
    public JointUniversal createJointUniversal(JointGroup group) {
        return new JointUniversalImpl(this, (JointGroupImpl) group);
    }
    
    @Override
    public JointAMotor createJointAMotor(JointGroup group) {
        return new JointAMotorImpl(this, (JointGroupImpl) group);
    }

    @Override
    public JointPiston createJointPiston(JointGroup group) {
        return new JointPistonImpl(this, (JointGroupImpl) group);
    }
    
    @Override
    public JointFixed createJointFixed(JointGroup group) {
        return new JointFixedImpl(this, (JointGroupImpl) group);
    }
    
    @Override
    public void destroyJoint(Joint joint) {
        ((JointImpl) joint).destroy();
    }

    @Override
    public float getSpringDamperERP(float kp, float kd) {
        // Uses the current stepSize, so results change after setStepConstraints. For example, with
        // stepSize 0.01, kp 1000 and kd 10: 10 / (10 + 10) gives an ERP of 0.5.
        return stepSize * kp / (stepSize * kp + kd);
    }

    @Override
    public float getSpringDamperCFM(float kp, float kd) {
        // With the same numbers, 1 / (10 + 10) gives a CFM of 0.05.
        return 1 / (stepSize * kp + kd);
    }

    @Override
    public void setQuickStepNumIterations(int numIterations) {
        Ode.worldSetQuickStepNumIterations(getPointer(), numIterations);
    }

    @Override
    public void setQuickStepW(float overRelaxation) {
        Ode.worldSetQuickStepW(getPointer(), overRelaxation);
    }

    @Override
    public void setStepConstraints(float stepSize, float fps) {
        // The new values apply from the next step call and also change the spring-damper
        // conversions above. An fps of 50 gives a 20 ms budget. An fps of 0 gives infinity, so no
        // frame ever counts as overtime.
        this.stepSize = stepSize;
        this.frameStepSizeMs = 1000.0f / fps;
    }

    @Override
    public void step(float dt) {
        fixedStepMethod(false, dt);
    }

    @Override
    public void quickStep(float dt) {
        fixedStepMethod(true, dt);
    }
    
    private void fixedStepMethod(boolean quickStep, float dt) {
        // Each call adds dt to the goal, so leftover time below one step carries over to later
        // calls.
        float expectedGoalTime = goalTime + dt;

        // When there is not enough time for a whole step, only the goal advances and neither the
        // native step nor any listener runs. For example, from time 0 with stepSize 0.01, a dt of
        // 0.005 ends up here.
        if (time + stepSize > expectedGoalTime) {
            goalTime = expectedGoalTime;
        }
        else {
            int numSteps = 0;
            float frameTime;
            boolean frameOvertime = false;
            long startFrameUptimeMs = SystemClock.uptimeMillis();

            for (WorldListener listener : listeners)
                listener.preFrameStep();

            // n is the number of whole steps that fit before the goal. With stepSize 0.01, time 0
            // and an expected goal of 0.016: (int)(0.006 / 0.01) + 1 gives 1 step. The next dt of
            // 0.016 raises the goal to 0.032, and (int)(0.012 / 0.01) + 1 gives 2 steps.
            for (int i = 0, n = (int) ((expectedGoalTime - (time + stepSize)) / stepSize) + 1; i < n; i++) {
                for (WorldListener listener : listeners)
                    listener.preStep(stepSize);

                if (quickStep)
                    Ode.worldQuickStep(getPointer(), stepSize);
                else
                    Ode.worldStep(getPointer(), stepSize);

                for (WorldListener listener : listeners)
                    listener.postStep(stepSize);

                numSteps++;

                long uptimeMs = SystemClock.uptimeMillis();
                // Once this call has used more wall-clock time than frameStepSizeMs, the loop
                // stops even if steps remain.
                if (uptimeMs - startFrameUptimeMs > frameStepSizeMs) {
                    frameOvertime = true;
                    break;
                }
            }
            
            // frameTime counts only the steps actually taken, which can be fewer than n after an
            // overtime break.
            frameTime = numSteps * stepSize;

            for (WorldListener listener : listeners)
                listener.postFrameStep(frameTime);

            time += frameTime;

            // After an overtime break the goal is pulled back to the reached time. The unsimulated
            // remainder is dropped rather than carried into the next call, so the backlog cannot
            // keep growing.
            if (frameOvertime)
                goalTime = time;
            else
                goalTime = expectedGoalTime;
        }
    }

}
