/*
 * Contract shared by the signature formats: isValid identifies the format, and
 * buildSignatureVector parses text into lines. calculateBounds must run on those lines before the
 * width, height and min/max getters describe them.
 */
package com.brivatix.stores.signature;

import com.brivatix.stores.signature.element.Line;

import java.awt.image.BufferedImage;
import java.util.Vector;

public interface SignatureInterface {

	public abstract boolean isValid(String signature);

	public abstract BufferedImage getImage(String signature);

	public abstract String convert(Vector<Line> signatureLines);

	public abstract Vector<Line> buildSignatureVector(String signature);

	public abstract void calculateBounds(Vector<Line> vectorOfLines);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getMaxX();

	public abstract int getMinX();

	public abstract int getMaxY();

	public abstract int getMinY();
}
