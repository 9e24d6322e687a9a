/*
 * Shared base of the joint wrappers. It keeps the owning world, adds the joint to its group's
 * joints list on construction, and removes it from that list in destroy.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.Body;
import ru.raltavel.anode.Joint;
import ru.raltavel.anode.Ode;

public abstract class JointImpl extends NativeObject implements Joint {
    final WorldImpl world;
    JointGroupImpl group;
    
    public JointImpl(long pointer, WorldImpl world, JointGroupImpl group) {
        super(pointer);
        this.world = world;
        // Without a group the field stays null, which destroy reads as nothing to unregister.
        if (group != null) {
            this.group = group;
            this.group.joints.add(this);
        }
    }

    public void destroy() {
        // This check makes repeated destroy calls a no-op, where a second call would otherwise
        // throw from getPointer.
        if (isValid()) {
            Ode.jointDestroy(getPointer());
            invalidate();
            if (group != null) {
                group.joints.remove(this);
                group = null;
            }
        }
    }

    @Override
    public void attach(Body body1, Body body2) {
        // Null bodies reach Ode as 0. Any non-null Body must be a BodyImpl, or the cast throws.
        Ode.jointAttach(getPointer(),
                body1 == null ? 0 : ((BodyImpl) body1).getPointer(),
                body2 != null ? ((BodyImpl) body2).getPointer() : 0);
    }

    @Override
    public void enable(boolean enable) {
        Ode.jointEnable(getPointer(), enable);
    }
}
