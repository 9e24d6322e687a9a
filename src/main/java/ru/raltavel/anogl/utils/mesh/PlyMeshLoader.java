package ru.raltavel.anogl.utils.mesh;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.Mesh;

/**
 * Loads ASCII PLY meshes: a "vertex" element with x, y, z and optionally nx, ny, nz and s, t (or
 * u, v), and a "face" element whose index lists are split into triangle fans. Other properties and
 * elements are skipped.
 * <p>
 * The mesh holds POSITION, then NORMAL and TEXCOORD when present. V is flipped (v = 1 - t),
 * because PLY puts t = 0 at the bottom of the image and the textures start at its top row.
 */
public class PlyMeshLoader implements MeshLoader {

    private static final String[] PROPERTIES = { "x", "y", "z", "nx", "ny", "nz", "s", "t" };

    @Override
    public Mesh loadMesh(final InputStream meshData) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(meshData, "US-ASCII"));
        if (!"ply".equals(readLine(reader))) {
            throw new IOException("Not a PLY file");
        }

        // Header: element names with their counts, and the column of each vertex property.
        List<String> elements = new ArrayList<String>();
        List<Integer> counts = new ArrayList<Integer>();
        int[] columns = { -1, -1, -1, -1, -1, -1, -1, -1 };
        int vertexColumns = 0;
        String line;
        while (!"end_header".equals(line = readLine(reader))) {
            String[] tokens = line.split("\\s+");
            if (tokens[0].equals("element")) {
                elements.add(tokens[1]);
                counts.add(Integer.parseInt(tokens[2]));
            } else if (tokens[0].equals("property") && elements.get(elements.size() - 1).equals("vertex")) {
                String name = tokens[tokens.length - 1];
                name = name.equals("u") ? "s" : name.equals("v") ? "t" : name;
                for (int i = 0; i < PROPERTIES.length; i++) {
                    if (PROPERTIES[i].equals(name)) {
                        columns[i] = vertexColumns;
                    }
                }
                vertexColumns++;
            }
        }
        if (columns[0] < 0 || columns[1] < 0 || columns[2] < 0) {
            throw new IOException("PLY vertices have no x, y, z");
        }

        boolean normals = columns[3] >= 0 && columns[4] >= 0 && columns[5] >= 0;
        boolean texCoords = columns[6] >= 0 && columns[7] >= 0;
        int stride = 3 + (normals ? 3 : 0) + (texCoords ? 2 : 0);
        float[] verticesData = new float[0];
        List<Short> indices = new ArrayList<Short>();

        for (int e = 0; e < elements.size(); e++) {
            String element = elements.get(e);
            int count = counts.get(e);
            if (element.equals("vertex")) {
                verticesData = new float[count * stride];
                for (int i = 0; i < count; i++) {
                    String[] tokens = readLine(reader).split("\\s+");
                    int vi = i * stride;
                    for (int c = 0; c < 3; c++) {
                        verticesData[vi++] = Float.parseFloat(tokens[columns[c]]);
                    }
                    if (normals) {
                        for (int c = 3; c < 6; c++) {
                            verticesData[vi++] = Float.parseFloat(tokens[columns[c]]);
                        }
                    }
                    if (texCoords) {
                        verticesData[vi++] = Float.parseFloat(tokens[columns[6]]);
                        verticesData[vi] = 1f - Float.parseFloat(tokens[columns[7]]);
                    }
                }
            } else if (element.equals("face")) {
                for (int i = 0; i < count; i++) {
                    String[] tokens = readLine(reader).split("\\s+");
                    int n = Integer.parseInt(tokens[0]);
                    // A polygon (v0, v1, ..., vn-1) becomes the fan (v0, vk, vk+1).
                    for (int k = 1; k + 1 < n; k++) {
                        indices.add((short) Integer.parseInt(tokens[1]));
                        indices.add((short) Integer.parseInt(tokens[1 + k]));
                        indices.add((short) Integer.parseInt(tokens[2 + k]));
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    readLine(reader);
                }
            }
        }

        short[] indicesData = new short[indices.size()];
        for (int i = 0; i < indicesData.length; i++) {
            indicesData[i] = indices.get(i);
        }

        EnumMap<Attribute, Integer> attribPosMap = new EnumMap<Attribute, Integer>(Attribute.class);
        attribPosMap.put(Attribute.POSITION, 0);
        if (normals) {
            attribPosMap.put(Attribute.NORMAL, 3);
        }
        if (texCoords) {
            attribPosMap.put(Attribute.TEXCOORD, normals ? 6 : 3);
        }
        return new Mesh(verticesData, indicesData, stride, attribPosMap);
    }

    /**
     * Next line without surrounding blanks, skipping comments.
     *
     * @throws IOException at the end of the data, which is too early everywhere it is called.
     */
    private static String readLine(BufferedReader reader) throws IOException {
        String line;
        do {
            line = reader.readLine();
            if (line == null) {
                throw new IOException("PLY data ends early");
            }
            line = line.trim();
        } while (line.startsWith("comment") || line.startsWith("obj_info"));
        return line;
    }
}
