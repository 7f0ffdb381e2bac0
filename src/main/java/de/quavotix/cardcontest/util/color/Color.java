/*
 * Mutable holder for the three colour channels unpacked from a packed ARGB int; alpha is dropped.
 */
package de.quavotix.cardcontest.util.color;

/**
 * The red, green and blue channels of a color, each 0..255.
 */
public class Color {

    private int r;
    private int g;
    private int b;

    public Color(int argb) {
        // Masking with 0xFF removes the bits the arithmetic shift copies in: 0x80FF8000 gives r
        // 255, g 128, b 0.
        r = (argb >> 16) & 0xFF;
        g = (argb >> 8) & 0xFF;
        b = argb & 0xFF;
    }

    public int getR() {
        return r;
    }

    /**
     * The setters store values as given, without a range check.
     */
    public void setR(int r) {
        this.r = r;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }
}
