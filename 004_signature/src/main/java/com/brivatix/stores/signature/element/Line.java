/*
 * Holds a line segment as two java.awt.Point ends, giving their coordinates, setters for each end
 * and a text form.
 */
package com.brivatix.stores.signature.element;

import java.awt.Point;

public class Line {

    private Point beginLine = null;

    private Point endLine = null;

    /**
     * Keeps the given Point objects themselves, so later changes to them show in this line; a null
     * end makes that end's coordinate getters throw NullPointerException.
     */
    public Line(final Point beginLine, final Point endLine) {
        this.beginLine = beginLine;
        this.endLine = endLine;
    }


    public int getBeginXCoord() {
        return this.beginLine.x;
    }

    public int getBeginYCoord() {
        return this.beginLine.y;
    }

    public int getEndXCoord() {
        return this.endLine.x;
    }

    public int getEndYCoord() {
        return this.endLine.y;
    }

    public void setBeginPoint(final Point beginLine) {
        this.beginLine = beginLine;
    }

    public Point getBeginPoint() {
        return this.beginLine;
    }

    public void setEndPoint(final Point endLine) {
        this.endLine = endLine;
    }

    public Point getEndPoint() {
        return this.endLine;
    }

    /**
     * The empty string forces string concatenation, and a null end prints as "null".
     */
    public String toString() {
        return "" + this.beginLine + " " + this.endLine;
    }

}
