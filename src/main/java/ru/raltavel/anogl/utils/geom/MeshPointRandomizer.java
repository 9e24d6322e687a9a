/*
 * Picks random points on a mesh surface, choosing each triangle in proportion to its area. The
 * constructor builds a normalized cumulative area table once. randomPoint draws a uniform float,
 * finds the first entry at or above the draw, and delegates to that triangle.
 */
package ru.raltavel.anogl.utils.geom;

import java.util.List;
import java.util.Random;

import ru.raltavel.anogl.Mesh;
import ru.raltavel.anvma.Triangle;
import ru.raltavel.anvma.Vector3;

public class MeshPointRandomizer implements PointRandomizer {

    private Random random = new Random();

    private int         trianglesCount;
    private Triangle[]  triangles;
    private float[]     triAccWeights;

    public MeshPointRandomizer(Mesh mesh) {
        List<Triangle> trianglesList = mesh.createTriangles();
        trianglesCount = trianglesList.size();

        triangles = new Triangle[trianglesCount];
        triAccWeights = new float[trianglesCount];

        float accSquare = 0;
        for(int i = 0; i < trianglesCount; i++) {
            Triangle t = trianglesList.get(i);
            triangles[i] = t;
            accSquare += t.area();
            triAccWeights[i] = accSquare;
        }

        float invSumSquare = 1.0f/accSquare;
        for(int i = 0; i < trianglesCount; i++) {
            triAccWeights[i] = triAccWeights[i] * invSumSquare;
        }

        // Makes the last bucket catch any draw that float rounding left above the normalized
        // total. For example, areas 1 and 3 give weights 0.25 and 1.0; a draw of 0.2 picks
        // triangle 0 and a draw of 0.6 picks triangle 1.
        triAccWeights[trianglesCount-1] = Float.MAX_VALUE;
    }

    @Override
    public Vector3 randomPoint() {
        float rand = random.nextFloat();
        for(int i = 0; i < trianglesCount; i++) {
            if(rand <= triAccWeights[i]) {
                return triangles[i].randomPoint();
            }
        }

        return Vector3.ZERO;
    }

}
