/*
 * Checks PlyMeshLoader on an ASCII PLY read from memory, and MeshGenerator's parallelepiped. The
 * loader must keep position, normal and texture coordinate (eight floats per vertex), skip the
 * other columns, flip v, and split a four-sided face into two triangles that cover the quad. The
 * parallelepiped must have unit normals and texture coordinates reaching its repeat count.
 */
package ru.raltavel.anogl.utils.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;

import ru.raltavel.anogl.Mesh;
import ru.raltavel.anvma.Triangle;

public class PlyMeshLoaderTest {

    private static Mesh load(String ply) throws IOException {
        // The header and values are plain ASCII text.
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

        // Eight floats per vertex: the red column is dropped.
        assertEquals(8, mesh.getVerticesStride());
        // Position, normal, then (u, 1 - v): rows of the image count from its top.
        float[] v3 = new float[8];
        // Offset 24 = 3 * 8 is the fourth vertex, (0, 1, 0).
        System.arraycopy(mesh.getVerticesData(), 24, v3, 0, 8);
        assertArrayEquals(new float[] { 0, 1, 0, 0, 0, 1, 0, 0.75f }, v3, 1e-6f);
        List<Triangle> triangles = mesh.createTriangles();
        // Face 0 1 2 3 becomes two triangles; p2 = vertex 2 and p3 = vertex 3 in the second fit a
        // fan from vertex 0.
        assertEquals(2, triangles.size());
        assertEquals(1f, triangles.get(1).p2.x, 0f);
        assertEquals(1f, triangles.get(1).p2.y, 0f);
        assertEquals(0f, triangles.get(1).p3.x, 0f);
        // Two halves of 0.5 each make up the unit quad.
        assertEquals(1f, triangles.get(0).area() + triangles.get(1).area(), 1e-6f);
    }

    @Test
    public void parallelepipedHasUnitNormalsAndRepeatsItsTexture() {
        float[] data = MeshGenerator.createParallelepiped(0, 0, 0, 2, 4, 6, 3).getVerticesData();
        float maxTexCoord = 0;
        // Steps one vertex of eight floats: offsets 3 to 5 are the normal, 6 and 7 the texture
        // coordinate.
        for (int i = 0; i < data.length; i += 8) {
            // No tolerance: each squared normal length must come out exactly 1.
            assertEquals(1f, data[i + 3] * data[i + 3] + data[i + 4] * data[i + 4] + data[i + 5] * data[i + 5], 0f);
            maxTexCoord = Math.max(maxTexCoord, Math.max(data[i + 6], data[i + 7]));
        }
        // The last argument, 3, is the largest texture coordinate reached.
        assertEquals(3f, maxTexCoord, 0f);
    }
}
