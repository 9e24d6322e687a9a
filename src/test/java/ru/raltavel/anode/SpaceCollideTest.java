/*
 * Checks which geom pairs a simple space hands to a NearCallback. collect appends both geoms of
 * each pair, so pairs.size() is twice the number of pairs reported. Each test gets a fresh world
 * and space, and the world is destroyed afterwards.
 */
package ru.raltavel.anode;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SpaceCollideTest {
    private World world;
    private Space space;
    private final List<Geom> pairs = new ArrayList<Geom>();
    private final NearCallback collect = new NearCallback() {
        @Override
        public void callback(Geom o1, Geom o2) {
            pairs.add(o1);
            pairs.add(o2);
        }
    };

    @Before
    public void createWorld() {
        world = WorldFactory.get().createWorld();
        space = world.createSimpleSpace(null);
    }

    @After
    public void destroyWorld() {
        WorldFactory.get().destroyWorld(world);
    }

    @Test
    public void categoryAndCollideBitsFilterPairs() {
        // As TrackView: static pieces (category 64, 128) collide only with 2 | 4 | 16.
        Box lane = world.createBox(space, 10, 10, 1);
        lane.setCategoryBits(64);
        // 64 & 22 and 128 & 22 are both 0, so lane and gutter are never paired.
        lane.setCollideBits(22);
        Box gutter = world.createBox(space, 10, 10, 1);
        gutter.setCategoryBits(128);
        gutter.setCollideBits(22);
        space.spaceCollide(collect);
        assertEquals(0, pairs.size());

        Sphere ball = world.createSphere(space, 1);
        ball.setCategoryBits(2);
        // Bits -1 include 64 and 128, and 2 is in 22, so the ball pairs with both lane and gutter.
        // That gives two pairs and four entries, and the ball appears at the same slot of each
        // pair, two entries apart.
        ball.setCollideBits(-1);
        space.spaceCollide(collect);
        assertEquals(4, pairs.size());
        assertEquals(2, pairs.lastIndexOf(ball) - pairs.indexOf(ball));
    }

    @Test
    public void geomWithoutSpaceCollidesOnlyExplicitly() {
        // As TrackView's grab box and PinView.isGrabbed.
        Box grab = world.createBox(null, 2, 2, 2);
        grab.setPosition(0, 0, 0.9f);
        Geom plane = world.createPlane(space, 0, 0, 1, 0);
        space.spaceCollide(collect);
        // grab has no space, so spaceCollide never sees it, and the plane alone forms no pair.
        assertEquals(0, pairs.size());

        // The low 16 bits of the flags cap the count; a resting box face gives 4 contacts.
        assertEquals(4, grab.collide(plane, 32).length);
        ContactGeom[] contacts = grab.collide(plane, 1);
        assertEquals(1, contacts.length);
        // The box's bottom face is at 0.9 - 1 = -0.1, so it sinks 0.1 below the plane z = 0.
        assertEquals(0.1f, contacts[0].depth, 1e-4f);
        assertEquals(1, contacts[0].getNormal().z, 1e-4f);
        assertEquals(-0.1f, contacts[0].z, 1e-4f);

        grab.setPosition(0, 0, 1.5f);
        // At 1.5 the bottom face is at 0.5, clear of the plane.
        assertEquals(0, grab.collide(plane, 1).length);
    }
}
