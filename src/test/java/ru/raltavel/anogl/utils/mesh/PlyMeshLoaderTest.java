package ru.raltavel.anogl.utils.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;

import ru.raltavel.anogl.Mesh;
import ru.raltavel.anvma.Triangle;

public class PlyMeshLoaderTest {

    private static Mesh load(String ply) throws IOException {
        return new PlyMeshLoader().loadMesh(new ByteArrayInputStream(ply.getBytes("US-ASCII")));
    }

    @Test
    public void readsVerticesAndSplitsPolygonsIntoTriangles() throws IOException {
        // A unit quad in z = 0 with an extra colour column and u, v names, as exporters write.
        Mesh mesh = load("ply\nformat ascii 1.0\ncomment made in a test\nelement vertex 4\n"
                + "property float x\nproperty float y\nproperty float z\n"
                + "property float nx\nproperty float ny\nproperty float nz\n"
                + "property uchar red\nproperty float u\nproperty float v\n"
                + "element face 1\nproperty list uchar int vertex_indices\nend_header\n"
                + "0 0 0 0 0 1 255 0 0\n1 0 0 0 0 1 255 1 0\n"
                + "1 1 0 0 0 1 255 1 1\n0 1 0 0 0 1 255 0 0.25\n"
                + "4 0 1 2 3\n");

        assertEquals(8, mesh.getVerticesStride());
        // Position, normal, then (u, 1 - v): rows of the image count from its top.
        float[] v3 = new float[8];
        System.arraycopy(mesh.getVerticesData(), 24, v3, 0, 8);
        assertArrayEquals(new float[] { 0, 1, 0, 0, 0, 1, 0, 0.75f }, v3, 1e-6f);
        List<Triangle> triangles = mesh.createTriangles();
        assertEquals(2, triangles.size());
        assertEquals(1f, triangles.get(1).p2.x, 0f);
        assertEquals(1f, triangles.get(1).p2.y, 0f);
        assertEquals(0f, triangles.get(1).p3.x, 0f);
        assertEquals(1f, triangles.get(0).square() + triangles.get(1).square(), 1e-6f);
    }

    @Test
    public void refusesBinaryAndShortFiles() {
        String[] bad = {
                "ply\nformat binary_little_endian 1.0\nelement vertex 1\nend_header\n",
                "ply\nformat ascii 1.0\nelement vertex 2\nproperty float x\nproperty float y\n"
                        + "property float z\nend_header\n0 0 0\n",
                "solid\n" };
        for (String ply : bad) {
            try {
                load(ply);
                fail(ply);
            } catch (IOException expected) {
            }
        }
    }
}
