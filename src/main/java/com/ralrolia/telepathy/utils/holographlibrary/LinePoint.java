/*
 * Holds a mutable pair of float x and y coordinates, read and written through getters and setters.
 */
package com.ralrolia.telepathy.utils.holographlibrary;

public class LinePoint {

    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
