package ru.raltavel.anogl.utils.mesh;

import java.util.EnumMap;

import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.Mesh;
import ru.raltavel.anogl.MeshMode;
import ru.raltavel.anvma.Vector3;

/**
 * Mesh generator.
 * This class provides set of static methods to generate some
 * frequently used meshes.
 * This basic geometry assumes front faces to be CCW, culling facess
 * to be back ones.
 */
public final class MeshGenerator {
    /**
     * Create plane mesh with specified dimension in XY plane.
     * @param dx dX (i.e. length of X edge of a plane).
     * @param dy dY (i.e. length of Y edge of a plane).
     * @return mesh created.
     */
    public static Mesh createPlane(final float dx,final float dy) {
        return createPlane(dx,dy,1,1);
    }

    /**
     * Create plane mesh with specified dimension in XY plane, and
     * specified repetition value for texture coordinates.
     * @param dx dX (i.e. length of X edge of a plane).
     * @param dy dY (i.e. length of Y edge of a plane).
     * @param u texture repetition in U coordinare X.
     * @param v texture repetition in V coordinare Y.
     * @return mesh created.
     */
    public static Mesh createPlane(final float dx,final float dy,final float u,final float v) {
        // Half extents centre the plane on the origin.
        final float hdx=0.5f*dx,hdy=0.5f*dy;

        // V is 1 at -Y and 0 at +Y, so the texture runs top to bottom. The two triangles wind CCW
        // seen from +Z, matching the +Z normal.
        final float[]  verticesData={
            // Vertex coords  Normals       Texture coords
            -hdx, -hdy, 0, 0, 0, 1, 0, v,
             hdx, -hdy, 0, 0, 0, 1, u, v,
             hdx,  hdy, 0, 0, 0, 1, u, 0,
            -hdx,  hdy, 0, 0, 0, 1, 0, 0,
        };
        final short[] indicesData={
            0,1,2,
            0,2,3,
        };

        final EnumMap<Attribute,Integer> attribPosMap=new EnumMap<Attribute,Integer>(Attribute.class);
        attribPosMap.put(Attribute.POSITION,0);
        attribPosMap.put(Attribute.NORMAL,3);
        attribPosMap.put(Attribute.TEXCOORD,6);
        // Stride is 8 floats per vertex: position at 0, normal at 3, texture coordinate at 6.
        return new Mesh(verticesData,indicesData,8,attribPosMap);
    }

    /**
     * Create parallelepiped mesh (at origin) with specified dimensions.
     * @param dx dX parallelepiped dismension along X axis.
     * @param dy dY parallelepiped dismension along Y axis.
     * @param dz dZ parallelepiped dismension along Z axis.
     * @return mesh created.
     */
    public static Mesh createParallelepiped(final float dx,final float dy,final float dz) {
        return createParallelepiped(0,0,0,dx,dy,dz,1f);
    }

    /**
     * Create parallelepiped mesh (at origin) with specified dimensions
     * and repetition for texture.
     * @param dx dX parallelepiped dismension along X axis.
     * @param dy dY parallelepiped dismension along Y axis.
     * @param dz dZ parallelepiped dismension along Z axis.
     * @param n texture repetition factor. It is equivalent to U & V parameter of
     * <code>createPlane</code> set all to same value (due to texture coordinates
     * calculation principle we cannot pass different values for each plane inside box).
     * @return mesh created.
     */
    public static Mesh createParallelepiped(final float dx,final float dy,final float dz,final float n) {
        return createParallelepiped(0,0,0,dx,dy,dz,n);
    }

    /**
     * Create paralleliped mesh with specified dimensions and offset.
     * @param x X origin coordinate.
     * @param y Y origin coordinate.
     * @param z Z origin coordinate.
     * @param dx dX parallelepiped dismension along X axis.
     * @param dy dY parallelepiped dismension along Y axis.
     * @param dz dZ parallelepiped dismension along Z axis.
     * @return mesh created
     */
    public static Mesh createParallelepiped(float x,float y,float z,float dx, float dy,float dz) {
        return createParallelepiped(x,y,z,dx,dy,dz,1f);
    }

    /**
     * Create paralleliped mesh with specified dimensions offset and repetition for texture.
     * @param x X origin coordinate.
     * @param y Y origin coordinate.
     * @param z Z origin coordinate.
     * @param dx dX parallelepiped dismension along X axis.
     * @param dy dY parallelepiped dismension along Y axis.
     * @param dz dZ parallelepiped dismension along Z axis.
     * @param n texture repetition factor. It is equivalent to U & V parameter of
     * <code>createPlane</code> set all to same value (due to texture coordinates
     * calculation principle we cannot pass different values for each plane inside box).
     * @return mesh created
     */
    public static Mesh createParallelepiped(final float x,final float y,final float z,final float dx,final float dy,final float dz,final float n) {
        // Half extents centre the box on (x,y,z).
        final float hdx=dx*0.5f,hdy=dy*0.5f,hdz=dz*0.5f;

        // Each face has four vertices of its own, so corners shared by three faces get a separate
        // normal and texture coordinate per face, 24 vertices in all.
        final float[] verticesData={
                // Vertex coords  Normals       Texture coords
        //front
             x-hdx,y-hdy,z+hdz, 0, 0, 1,      0, n,
             x+hdx,y-hdy,z+hdz, 0, 0, 1,      n, n,
             x+hdx,y+hdy,z+hdz, 0, 0, 1,      n, 0,
             x-hdx,y+hdy,z+hdz, 0, 0, 1,      0, 0,

        //back
             x+hdx,y-hdy,z-hdz, 0, 0,-1,      0, n,
             x-hdx,y-hdy,z-hdz, 0, 0,-1,      n, n,
             x-hdx,y+hdy,z-hdz, 0, 0,-1,      n, 0,
             x+hdx,y+hdy,z-hdz, 0, 0,-1,      0, 0,

        //left
             x-hdx,y-hdy,z-hdz,-1, 0, 0,      0, n,
             x-hdx,y-hdy,z+hdz,-1, 0, 0,      n, n,
             x-hdx,y+hdy,z+hdz,-1, 0, 0,      n, 0,
             x-hdx,y+hdy,z-hdz,-1, 0, 0,      0, 0,

        //right
             x+hdx,y-hdy,z+hdz, 1, 0, 0,      0, n,
             x+hdx,y-hdy,z-hdz, 1, 0, 0,      n, n,
             x+hdx,y+hdy,z-hdz, 1, 0, 0,      n, 0,
             x+hdx,y+hdy,z+hdz, 1, 0, 0,      0, 0,

        //top
             x-hdx,y+hdy,z+hdz, 0, 1, 0,      0, n,
             x+hdx,y+hdy,z+hdz, 0, 1, 0,      n, n,
             x+hdx,y+hdy,z-hdz, 0, 1, 0,      n, 0,
             x-hdx,y+hdy,z-hdz, 0, 1, 0,      0, 0,

        //bottom
             x-hdx,y-hdy,z-hdz, 0,-1, 0,      0, n,
             x+hdx,y-hdy,z-hdz, 0,-1, 0,      n, n,
             x+hdx,y-hdy,z+hdz, 0,-1, 0,      n, 0,
             x-hdx,y-hdy,z+hdz, 0,-1, 0,      0, 0,
        };

        // Every face uses the same pattern on its own four vertices: 4k,4k+1,4k+2 and
        // 4k,4k+2,4k+3.
        final short[] indicesData={
            0, 1,2, 0,2,3,
            4, 5,6, 4,6,7,
            8, 9,10,8,10,11,
            12,13,14,12,14,15,
            16,17,18,16,18,19,
            20,21,22,20,22,23,
        };

        final EnumMap<Attribute,Integer> attribPosMap=new EnumMap<Attribute,Integer>(Attribute.class);
        attribPosMap.put(Attribute.POSITION,0);
        attribPosMap.put(Attribute.NORMAL,3);
        attribPosMap.put(Attribute.TEXCOORD,6);
        return new Mesh(verticesData,indicesData,8,attribPosMap);
    }

    /**
     * Create axis-aligned wireframe parallelepiped mesh with the specified origin in the (0,0,0) and
     * given dimensions along the axis.
     * @param dx dimension along the X axis.
     * @param dy dimension along the Y axis.
     * @param dz dimension along the Z axis.
     * @return the mesh generated.
     */
    public static Mesh createWireParallelepiped(float dx,float dy,float dz) {
        return createWireParallelepiped(0,0,0,dx,dy,dz);
    }

    /**
     * Create axis-aligned wireframe parallelepiped.
     * @param x origin coordinate along the X axis.
     * @param y origin coordinate along the Y axis.
     * @param z origin coordinate along the Z axis.
     * @param dx dimension along the X axis.
     * @param dy dimension along the Y axis.
     * @param dz dimension along the Z axis.
     * @return mesh generated.
     */
    public static Mesh createWireParallelepiped(float x,float y,float z,float dx,float dy,float dz) {
        final float hdx=dx*0.5f,hdy=dy*0.5f,hdz=dz*0.5f;

        final float[] verticesData={
            //front
            x-hdx,y-hdy,z+hdz,
            x+hdx,y-hdy,z+hdz,
            x+hdx,y+hdy,z+hdz,
            x-hdx,y+hdy,z+hdz,

            //back
            x-hdx,y-hdy,z-hdz,
            x+hdx,y-hdy,z-hdz,
            x+hdx,y+hdy,z-hdz,
            x-hdx,y+hdy,z-hdz,
        };

        // One index pair per edge for LINES: the front loop, the back loop, then the four edges
        // joining them, 12 edges in all.
        final short[] indicesData={
            0,1,1,2,2,3,3,0,
            4,5,5,6,6,7,7,4,
            0,4,1,5,2,6,3,7,
        };

        final EnumMap<Attribute,Integer> attribPosMap=new EnumMap<Attribute,Integer>(Attribute.class);
        attribPosMap.put(Attribute.POSITION,0);
        // Only positions are stored, so the stride is 3 floats.
        return new Mesh(verticesData,indicesData,3,attribPosMap,MeshMode.LINES);
    }

    /**
     * Create sphere mesh with specified radius and default 16 slices and stacks.
     * @param radius radius of a sphere.
     * @return mesh created.
     */
    public static Mesh createSphere(final float radius) {
        return createSphere(radius,16,16);
    }

    /**
     * Create sphere mesh with specified radius, slices and stacks.
     * @param radius radius of a sphere.
     * @param segments number of slices of a sphere.
     * @param rings number of stacks of a sphere.
     * @return mesh created.
     */
    public static Mesh createSphere(final float radius,final int segments,final int rings) {
        // Each row has segments+1 vertices. The last column repeats the first position with u=1,
        // so the texture seam does not wrap back to u=0.
        final int verticesCount=(rings+1)*(segments+1);
        final int indicesCount=rings*6*(segments+1);
        final float deltaRingAngle=(float)Math.PI/rings;
        final float deltaSegAngle=(float)(2f*Math.PI)/segments;
        short verticeIndex=0;

        // Rejects any size above 32768 indices. Every emitting vertex yields six indices, so this
        // also keeps each vertex index below about 10923, well inside the short range. The
        // defaults 16x16 give 289 vertices and 1632 indices.
        if(indicesCount-1>Short.MAX_VALUE) throw new RuntimeException("Sphere indices are out of range");

        final float[] verticesData=new float[verticesCount*8];
        final short[] indicesData=new short[indicesCount];

        // Row i sits at polar angle i*PI/rings from +Y. Row 0 is the top pole (r0=0) and row rings
        // is the bottom pole.
        for(int i=0,vertexPos=0,indexPos=0;i<=rings;i++){
            final float r0=radius*(float)Math.sin(i*deltaRingAngle);
            final float y0=radius*(float)Math.cos(i*deltaRingAngle);

            for(int j=0;j<=segments;j++){
                final float x0=r0*(float)Math.sin(j*deltaSegAngle);
                final float z0=r0*(float)Math.cos(j*deltaSegAngle);

                //add one vertex to the strip which makes up the sphere
                verticesData[vertexPos++]=x0;
                verticesData[vertexPos++]=y0;
                verticesData[vertexPos++]=z0;

                // Positions lie on a sphere around the origin, so the normalised position is the
                // surface normal.
                final Vector3 vNormal=new Vector3(x0,y0,z0).normalise();
                verticesData[vertexPos++]=vNormal.x;
                verticesData[vertexPos++]=vNormal.y;
                verticesData[vertexPos++]=vNormal.z;

                // U runs 0..1 around the Y axis and V runs 0..1 from the top pole down.
                verticesData[vertexPos++]=(float)j/segments;
                verticesData[vertexPos++]=(float)i/rings;

                // Only rows above the last start a band. verticeIndex counts their vertices, and
                // because every row holds segments+1 entries, the count equals each vertex's
                // position in the array.
                if(i!=rings){
                    //each vertex (except the last) has six indices pointing to it
                    indicesData[indexPos++]=(short)(verticeIndex+segments+1);
                    indicesData[indexPos++]=verticeIndex;
                    indicesData[indexPos++]=(short)(verticeIndex+segments);
                    indicesData[indexPos++]=(short)(verticeIndex+segments+1);
                    indicesData[indexPos++]=(short)(verticeIndex+1);
                    indicesData[indexPos++]=verticeIndex;
                    verticeIndex++;
                }
            }
        }

        final EnumMap<Attribute,Integer> attribPosMap=new EnumMap<Attribute,Integer>(Attribute.class);
        attribPosMap.put(Attribute.POSITION,0);
        attribPosMap.put(Attribute.NORMAL,3);
        attribPosMap.put(Attribute.TEXCOORD,6);
        return new Mesh(verticesData,indicesData,8,attribPosMap);
    }

    /**
     * Create cylinder mesh with specified radius and height with default value segments=16.
     * @param radius radius of a cylinder.
     * @param lengthZ length of a cylinder along the Z axis.
     * @return mesh created.
     */
    public static Mesh createCylinder(final float radius,float lengthZ) {
        return createCylinder(radius,lengthZ,16);
    }

    /**
     * Create cylinder mesh with specified dimensions.
     * @param radius radius of a cylinder.
     * @param lengthZ length of a cylinder along the Z axis.
     * @param segments number of slices of a cylinder.
     * @return mesh created.
     */
    public static Mesh createCylinder(final float radius,final float lengthZ,int segments) {
        // With the default 16 segments: 102 vertices and 306 indices.
        final int verticesCount=(segments+1)*6;
        final int indicesCount=(segments+1)*18;
        final float hlz=0.5f*lengthZ;
        final float deltaSegAngle=(float)(2f*Math.PI)/segments;
        short verticeIndex=0;

        if(indicesCount-1>Short.MAX_VALUE) throw new RuntimeException("Cylinder indices are out of range");

        final float[] verticesData=new float[verticesCount*8];
        final short[] indicesData=new short[indicesCount];

        for(int i=0,vertexPos=0,indexPos=0;i<=5;i++){
            // Each column has six rows: axis centre and cap rim at +Z, side rims at +Z and -Z,
            // then cap rim and axis centre at -Z. Cap rims and side rims are separate vertices so
            // each can carry its own normal.
            final boolean axis=(i==0||i==5);
            final boolean side=(i>1&&i<4);
            final boolean edge=(i==1||i==3);
            final float z=i<3?hlz:-hlz;
            final float v=i<3?1:0;

            for(int j=0;j<=segments;j++){
                float x0,y0;
                //create vertex
                if(axis){
                    x0=y0=0;
                }else{
                    final float angle=j*deltaSegAngle;
                    x0=radius*(float)Math.cos(angle);
                    y0=radius*(float)Math.sin(angle);
                }

                // Cap normals take their sign from z; side normals point outward from the axis.
                Vector3 n=side?new Vector3(x0,y0,0).normalise():new Vector3(0,0,z).normalise();

                verticesData[vertexPos++]=x0;
                verticesData[vertexPos++]=y0;
                verticesData[vertexPos++]=z;

                verticesData[vertexPos++]=n.x;
                verticesData[vertexPos++]=n.y;
                verticesData[vertexPos++]=n.z;

                verticesData[vertexPos++]=(float)j/segments;
                verticesData[vertexPos++]=v;

                if(i!=5){
                    //each vertex (except the last) has six indices pointing to it
                    if(!edge){
                        indicesData[indexPos++]=(short)(verticeIndex+segments+1);
                        indicesData[indexPos++]=verticeIndex;
                        indicesData[indexPos++]=(short)(verticeIndex+segments);
                        indicesData[indexPos++]=(short)(verticeIndex+segments+1);
                        indicesData[indexPos++]=(short)(verticeIndex+1);
                        indicesData[indexPos++]=verticeIndex;
                    }
                    verticeIndex++;
                }
            }
        }

        final EnumMap<Attribute,Integer> attribPosMap=new EnumMap<Attribute,Integer>(Attribute.class);
        attribPosMap.put(Attribute.POSITION,0);
        attribPosMap.put(Attribute.NORMAL,3);
        attribPosMap.put(Attribute.TEXCOORD,6);
        return new Mesh(verticesData,indicesData,8,attribPosMap);
    }

    /**
     * Create capsule mesh with specified radius and height with default values segments=16 and rings=16.
     * @param radius radius of a capsule.
     * @param lengthZ length of a cylinder along the Z axis.
     * @return mesh created.
     */
    public static Mesh createCapsule(final float radius,float lengthZ) {
        return createCapsule(radius,lengthZ,16,16);
    }

    /**
     * Create capsule mesh with specified dimensions.
     * @param radius radius of a cylinder.
     * @param lengthZ length of a cylinder along the Z axis.
     * @param segments number of slices of a capsule.
     * @param rings number of rings of half-sphere of a capsule.
     * @return mesh created.
     */
    public static Mesh createCapsule(final float radius,final float lengthZ,int segments,int rings) {
        final boolean even=(rings&1)==0;
        // An even ring count puts one ring exactly on the equator. That ring is emitted twice,
        // once at each end of the body, so the row count grows by one. With rings=16 this gives 17
        // bands and 18 rows, and the equator lands on rows 8 and 9.
        final int capsuleRings=even?rings+1:rings;
        final int halfCapsuleRings=capsuleRings/2;
        final int verticesCount=(capsuleRings+1)*(segments+1);
        final int indicesCount=capsuleRings*6*(segments+1);
        // Angles step by rings, not capsuleRings, so the two hemispheres together span exactly PI.
        final float deltaRingAngle=(float)Math.PI/rings;
        final float deltaSegAngle=(float)(2f*Math.PI)/segments;
        final float halfLength=0.5f*lengthZ;
        short verticeIndex=0;

        // With rings=16 and segments=16 this gives 306 vertices and 1734 indices.
        if(indicesCount-1>Short.MAX_VALUE) throw new RuntimeException("Capsule indices are out of range");

        final float[] verticesData=new float[verticesCount*8];
        final short[] indicesData=new short[indicesCount];

        for(int capsuleRing=0,vertexPos=0,indexPos=0;capsuleRing<=capsuleRings;capsuleRing++){
            float ring=capsuleRing;
            float z0;

            if(capsuleRing>halfCapsuleRings){
                // Past the middle row, ring steps back by one so the lower hemisphere starts again
                // from the equator angle. With odd rings no angle repeats, so no step is taken.
                if(even) ring--;
                z0=-halfLength;
            }else{
                z0=halfLength;
            }

            final float r=radius*(float)Math.sin(ring*deltaRingAngle);
            final float z=radius*(float)Math.cos(ring*deltaRingAngle);
            final float h=z0+z;

            // Maps h from +(halfLength+radius) to v=0 and from -(halfLength+radius) to v=1. A
            // point at h=0 gets v=0.5.
            final float v=0.5f*(-h/(halfLength+radius)+1f);

            for(int i=0;i<=segments;i++){
                final float angle=i*deltaSegAngle;
                final float x0=r*(float)Math.cos(angle);
                final float y0=r*(float)Math.sin(angle);

                verticesData[vertexPos++]=x0;
                verticesData[vertexPos++]=y0;
                verticesData[vertexPos++]=h;

                // Built from the hemisphere-local z rather than h, so normals are those of the
                // sphere before the cap offset. Normals on the body band come out horizontal at
                // the equator.
                Vector3 n=new Vector3(x0,y0,z).normalise();
                verticesData[vertexPos++]=n.x;
                verticesData[vertexPos++]=n.y;
                verticesData[vertexPos++]=n.z;

                verticesData[vertexPos++]=(float)i/segments;
                verticesData[vertexPos++]=v;

                // For both parities the final row has ring equal to rings, so exactly capsuleRings
                // rows emit indices, which matches indicesCount. ring is a float holding whole
                // numbers, so this comparison is exact.
                if(ring!=rings){
                    //each vertex (except the last) has six indices pointing to it
                    indicesData[indexPos++]=(short)(verticeIndex+segments+1);
                    indicesData[indexPos++]=verticeIndex;
                    indicesData[indexPos++]=(short)(verticeIndex+segments);
                    indicesData[indexPos++]=(short)(verticeIndex+segments+1);
                    indicesData[indexPos++]=(short)(verticeIndex+1);
                    indicesData[indexPos++]=verticeIndex;
                    verticeIndex++;
                }
            }
        }

        final EnumMap<Attribute,Integer> attribPosMap=new EnumMap<Attribute,Integer>(Attribute.class);
        attribPosMap.put(Attribute.POSITION,0);
        attribPosMap.put(Attribute.NORMAL,3);
        attribPosMap.put(Attribute.TEXCOORD,6);
        return new Mesh(verticesData,indicesData,8,attribPosMap);
    }

    /**
     * The class holds only static methods, so it is never instantiated.
     */
    private MeshGenerator() {
    }
}
