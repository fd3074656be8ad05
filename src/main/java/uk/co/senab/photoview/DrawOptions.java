/*
 * Pairs a drawing Path with the color it is drawn in, and both values can be changed after
 * construction through the setters.
 */
package uk.co.senab.photoview;

import android.graphics.Path;

public class DrawOptions {

    private Path wallpath;
    /**
     * The color is stored as a String rather than as a parsed color int, and the constructor
     * passes both values through the setters.
     */
    private String color;

    public DrawOptions(Path wallpath, String strColor) {

        this.setWallpath(wallpath);
        this.setColor(strColor);

    }


    public Path getWallpath() {
        return this.wallpath;
    }

    public void setWallpath(Path wallpath) {
        this.wallpath = wallpath;
    }

    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }

}
