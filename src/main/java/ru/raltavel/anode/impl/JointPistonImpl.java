/*
 * Wraps a native piston joint in the given world and optional group. Vector3 overloads unpack to
 * the float versions, and each call forwards this joint's native pointer to Ode.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.JointParam;
import ru.raltavel.anode.JointPiston;
import ru.raltavel.anode.JointPistonPart;
import ru.raltavel.anode.Ode;
import ru.raltavel.anvma.Vector3;

/**
 * Piston joint
 */
public final class JointPistonImpl extends JointImpl implements JointPiston {
    public JointPistonImpl(WorldImpl world, JointGroupImpl group) {
        // A null group goes to Ode as 0, leaving the joint outside any group.
        super(Ode.jointCreatePiston(world.getPointer(),
                                    group == null ? 0 : group.getPointer()),
              world,
              group);
    }

    @Override
    public void setAnchor(float x, float y, float z) {
        Ode.jointSetPistonAnchor(getPointer(), x, y, z);
    }

    @Override
    public void setAnchor(Vector3 v) {
        setAnchor(v.x, v.y, v.z);
    }

    @Override
    public void setAnchorOffset(float x, float y, float z, float dx, float dy, float dz) {
        // The anchor point and the dx, dy, dz offset go to Ode together in a single native call,
        // with no processing on the Java side.
        Ode.jointSetPistonAnchorOffset(getPointer(), x, y, z, dx, dy, dz);
    }

    @Override
    public void setAnchorOffset(Vector3 v, Vector3 dv) {
        setAnchorOffset(v.x, v.y, v.z, dv.x, dv.y, dv.z);
    }

    @Override
    public void setAxis(float x, float y, float z) {
        Ode.jointSetPistonAxis(getPointer(), x, y, z);
    }

    @Override
    public void setAxis(Vector3 v) {
        setAxis(v.x, v.y, v.z);
    }

    @Override
    public void addForce(float force) {
        // The force is handed to Ode as a single scalar, with no vector or per-part argument.
        Ode.jointAddPistonForce(getPointer(), force);
    }

    @Override
    public void setParam(JointPistonPart part, JointParam param, float value) {
        // Part and parameter share one int, computed as part ordinal times 256 plus parameter
        // ordinal. Part ordinal 1 with parameter ordinal 2 therefore sends 258.
        Ode.jointSetPistonParam(getPointer(), part.ordinal() * 256 + param.ordinal(), value);
    }
}
