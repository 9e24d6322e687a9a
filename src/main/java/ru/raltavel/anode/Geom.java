/*
 * Describes a collision shape: its pose, an optional owning Body, category and collide bit masks,
 * user data, and pair tests through collide and spaceCollide2.
 */
package ru.raltavel.anode;

import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector3;

public interface Geom
{
    /**
     * Only the top bit is set, so it can be ORed into collide flags beside lower bits.
     */
    final static int CONTACTS_UNIMPORTANT = 0x80000000;

    ContactGeom[] collide(Geom g, int flags);
    Body getBody();
    int getCategoryBits();
    int getCollideBits();
    Vector3 getPosition();
    Quaternion getRotation();
    GeomType getType();
    Object getUserData();
    boolean hasCategory(int c);
    boolean isSpace();
    void setBody(Body body);
    void setCategoryBits(int bits);
    void setCollideBits(int bits);
    void setOffsetPosition(float x, float y, float z);
    void setOffsetPosition(Vector3 pos);
    void setOffsetRotation(Quaternion q);
    void setPosition(float x, float y, float z);
    void setPosition(Vector3 pos);
    void setRotation(Quaternion q);
    void setUserData(Object data);
    void spaceCollide2(Geom g1, NearCallback cb);
}
