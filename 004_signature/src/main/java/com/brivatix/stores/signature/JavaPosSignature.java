package com.brivatix.stores.signature;

import com.brivatix.stores.signature.element.Line;

import java.awt.Point;
import java.util.Vector;

/**
 * Java Pos Signatures are a sequence of coordinate pairs where the x coordinate follows an 'x'
 * and the y coordinate follows a 'y', for example x5y5x10y10.
 * 
 * Consecutive points are joined by lines. The pair x65535y65535 marks a pen up, so no line is
 * drawn between the points on either side of it. A valid signature starts with x65535.
 */

public class JavaPosSignature extends PosSignature implements SignatureInterface {

	// the expected header;
	private static final String validIndicator = "x" + String.valueOf(65535);

	// we use these when determining if the pen is or should be up or down
	private static final int penOffX = 65535;
	private static final int penOffY = 65535;


	// markers preceding the x and y coordinates
	private static final String xToken = "x";
	private static final String yToken = "y";


	protected JavaPosSignature() {
		super();
	}

	protected float getStrokeAdjustmentFactor() {
		return 2f;
	}

	/**
	 * Splitting on 'x' and 'y' leaves an empty first token, so tokens from index 1 alternate x
	 * then y; "x5y5x10y10" gives ["", "5", "5", "10", "10"].
	 */
	public Vector<Line> buildSignatureVector(String signature) {

		Vector<Line> vectorOfLines = new Vector<Line>();

		if (null != signature) {
			String[] splitString = signature.split("[" + xToken + yToken + "]");

			if (splitString.length > 0) {

				try {

					// loop through the tokens creating lines
					int xcoord;
					int ycoord;
					Integer previousX = null;
					Integer previousY = null;
					Integer currentX = null;
					Integer currentY = null;

					for (int i = 1; i < splitString.length; ++i) {
						xcoord = Integer.valueOf(splitString[i]);
						// Consumes the y token in the same pass; an odd token count makes this
						// index run past the array and the catch keeps the lines built so far.
						++i;
						ycoord = Integer.valueOf(splitString[i]);

						// Only the exact pair 65535,65535 lifts the pen; 65535 on one axis alone
						// is treated as an ordinary point.
						if ((penOffX == xcoord) && (penOffY == ycoord)) {
							// current position will be pen up
							currentX = null;
							currentY = null;
						} else {
							currentX = xcoord;
							currentY = ycoord;
						}

						// draw any previous lines that were not
						// pen ups
						if ((null != previousX) && (null != previousY) && (null != currentX) && (null != currentY)) {
							vectorOfLines
									.add(new Line(new Point(previousX.intValue(), previousY.intValue()), new Point(
											currentX.intValue(), currentY.intValue())));
						}

						// now get ready if the pen is down to draw
						// a line
						previousX = currentX;
						previousY = currentY;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		return vectorOfLines;
	}

	public boolean isValid(String signature) {
		boolean ret = false;
		// "x65535" is six characters long, so the first six characters must match it, ignoring
		// case.
		if (null != signature && signature.length() >= 6 && signature.substring(0, 6).equalsIgnoreCase(validIndicator)) {
			ret = true;
		}
		return ret;
	}

	public String convert(Vector<Line> signatureLines) {
		throw new RuntimeException("convert is not implemented!");
	}
}
