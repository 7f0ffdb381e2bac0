package de.quavotix.cardcontest.util.color;

/**
 * Integer blending helpers for the channels of a Color.
 */
public class ColorUtils {

    /**
     * @return a color with 50% {@code a} 50% {@code b}
     */
    public static Color getAverageColor(Color a, Color b) {
        Color color = new Color(0);
        // Integer division rounds down, so averaging 255 and 0 gives 127.
        color.setR((a.getR() + b.getR()) / 2);
        color.setG((a.getG() + b.getG()) / 2);
        color.setB((a.getB() + b.getB()) / 2);
        return color;
    }

    /**
     * @return a color with {@code percentage}% {@code a} 100%-{@code percentage}% {@code b}
     */
    public static Color getAverageColor(Color a, Color b, int percentage) {
        Color color = new Color(0);
        // The weights always add up to 100, so the result lies between the two inputs. For
        // example, percentage 25 with a.R=200 and b.R=0 gives 5000/100 = 50.
        color.setR((a.getR() * percentage + b.getR() * (100-percentage)) / 100);
        color.setG((a.getG() * percentage + b.getG() * (100-percentage)) / 100);
        color.setB((a.getB() * percentage + b.getB() * (100-percentage)) / 100);
        return color;
    }

    /**
     * Returns the variance between two given colors.
     * @return the variance between two colors
     */
    public static int getColorVariance(Color a, Color b) {
        // Adds up the absolute difference of each channel, so identical colors give 0.
        return Math.abs(a.getR() - b.getR()) + Math.abs(a.getG() - b.getG()) + Math.abs(a.getB() - b.getB());
    }


}
