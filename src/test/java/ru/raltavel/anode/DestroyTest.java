/*
 * Checks which Java handles stop working when their native objects are freed, by destroying a
 * body, a geom, a group's joints, a space with a mesh in it and the world. Any later call on a
 * freed handle must throw a RuntimeException. It also shows what outlives a destroyed neighbour: a
 * geom outlives its body, and trimesh data can be freed after its mesh's space.
 */
package ru.raltavel.anode;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import ru.raltavel.anode.impl.TriMeshDataImpl;

public class DestroyTest {
    private static void assertInvalid(ThrowingRunnable use) {
        // NativeObject.getPointer throws rather than hand a freed handle to the native side.
        assertThrows(RuntimeException.class, use);
    }

    @Test
    public void destroyedObjectsThrowOnLaterUse() {
        final World world = WorldFactory.get().createWorld();
        final Space space = world.createSimpleSpace(null);
        final Body body = world.createBody();
        final Geom sphere = world.createSphere(space, 1);
        sphere.setBody(body);
        final Geom box = world.createBox(space, 1, 1, 1);
        final Body other = world.createBody();
        // This sphere and the hinge belong to no space or group, so only the world's destruction
        // frees them.
        world.createSphere(null, 1).setBody(other);
        world.createJointHinge(null).attach(body, other);

        world.destroyBody(body);
        assertInvalid(new ThrowingRunnable() {
            public void run() { body.getPosition(); }
        });
        // The sphere outlives its body, so setting its position must not throw.
        sphere.setPosition(0, 0, 1);

        world.destroyGeom(box);
        assertInvalid(new ThrowingRunnable() {
            public void run() { box.getPosition(); }
        });

        // emptying a group frees its joints; a mesh's data is free once the mesh's space is gone
        JointGroup contacts = world.createJointGroup();
        final Joint joint = world.createJointBall(contacts);
        contacts.emptyGroup();
        assertInvalid(new ThrowingRunnable() {
            public void run() { joint.attach(null, other); }
        });
        Space meshes = world.createSimpleSpace(space);
        TriMeshData data = new TriMeshDataImpl();
        world.createTriMesh(meshes, data);
        world.destroySpace(meshes);
        world.destroyTriMeshData(data);

        WorldFactory.get().destroyWorld(world);
        assertInvalid(new ThrowingRunnable() {
            public void run() { world.setGravity(0, 0, -1); }
        });
        assertInvalid(new ThrowingRunnable() {
            // other and sphere were never destroyed one by one; destroying the world frees them
            // too.
            public void run() { other.getPosition(); }
        });
        assertInvalid(new ThrowingRunnable() {
            public void run() { sphere.getPosition(); }
        });
    }
}
