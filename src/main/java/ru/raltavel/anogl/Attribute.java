package ru.raltavel.anogl;

/**
 * Size counts floats per vertex for the attribute, so its byte size is size * 4.
 */
public enum Attribute {
    
    POSITION(3),
    NORMAL(3),
    COLOR(4),
    TANGENT(3),
    BATCHPOS(1),
    TEXCOORD(2),
    TEXCOORD01(4),
    TEXCOORD23(4),
    TEXCOORD45(4),
    TEXCOORD67(4),
    PARAMS0(4),
    PARAMS1(4),
    PARAMS2(4),
    PARAMS3(4),
    PARAMS4(4),
    PARAMS5(4),
    PARAMS6(4),
    PARAMS7(4);

    /**
     * Size of this attribute, i.e. count of float values (e.g. Vec3 has 3 float
     * values [x, y, z], so for Vec3 this parameter is equals 3).
     */
    public final int size;
    
    private Attribute(int size) {
        this.size = size;
    }
}
