package com.brivatix.stores.signature;

import com.brivatix.stores.signature.element.Line;

import java.awt.Point;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 data with a header holding the identifier bytes 'M' 'P' and little-endian 16-bit fields,
 * followed by 4-byte big-endian x,y points.
 */
public class SigSignature extends PosSignature {

	// used to get an int from the x and y bytes
	private static final int ONEBYTE_MASK = 0x00FF;

	// byte offsets of the header fields
	private static final int ID0_OFFSET = 0;
	private static final int ID1_OFFSET = 1;
	private static final int ID_LENGTH = 2;
	private static final int SIGOFFSET0_OFFSET = 3;
	private static final int SIGOFFSET1_OFFSET = 2;
	private static final int SIGSIZE0_OFFSET = 5;
	private static final int SIGSIZE1_OFFSET = 4;
	private static final int SIGVERSION_OFFSET = 6;
	private static final int SIGSTATUS_OFFSET = 7;
	private static final int SIGWIDTH0_OFFSET = 9;
	private static final int SIGWIDTH1_OFFSET = 8;
	private static final int SIGHEIGHT0_OFFSET = 11;
	private static final int SIGHEIGHT1_OFFSET = 10;
	private static final int SIGHDPI0_OFFSET = 13;
	private static final int SIGHDPI1_OFFSET = 12;
	private static final int SIGVDPI0_OFFSET = 15;
	private static final int SIGVDPI1_OFFSET = 14;

	// expected identifier bytes at the start of the data
	private static final char ID0 = 'M';
	private static final char ID1 = 'P';

	// coordinate value marking a pen up
	private static final int PEN_UP = 0x4000;

	/**
	 * Set by isValid and reused here; a decoded array already present means any later signature
	 * string passed to this instance is ignored.
	 */
	private byte[] bArray = null;

	protected SigSignature() {
		super();
	}

	@Override
	protected float getStrokeAdjustmentFactor() {
		return 1f;
	}

	public Vector<Line> buildSignatureVector(String signature) {

		Vector<Line> ret = new Vector<Line>();

		if (null != signature && null == bArray) {
			try {
				bArray = Base64.decodeBase64(signature.getBytes());
			} catch (Throwable e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		if (null != bArray && bArray.length > 0) {

			Point previousPoint = null;
			Point currentPoint = null;

			// signature pen stuff
			String identifier = null;
			int sigOffset = 0;
			int sigSizeBytes = 0;
			int sigVersion = 0;
			int sigStatus = 0;
			int sigWidth = 0;
			int sigHeight = 0;
			int sigHdpi = 0;
			int sigVdpi = 0;

			// fist get the header parts
			if ((ID0 == bArray[ID0_OFFSET]) && (ID1 == bArray[ID1_OFFSET])) {
				identifier = new String(bArray, ID0_OFFSET, ID_LENGTH);
			}
			// The high byte is not masked, so it keeps its sign, and the low byte is masked to
			// 0..255; 0x01,0x10 at offsets 3,2 gives 0x0110 = 272.
			sigOffset = ((bArray[SIGOFFSET0_OFFSET] << 8) | (bArray[SIGOFFSET1_OFFSET] & ONEBYTE_MASK));
			sigSizeBytes = bArray[SIGSIZE0_OFFSET];
			sigSizeBytes = (sigSizeBytes << 8) | (bArray[SIGSIZE1_OFFSET] & ONEBYTE_MASK);
			sigVersion = bArray[SIGVERSION_OFFSET];
			sigStatus = bArray[SIGSTATUS_OFFSET];
			sigWidth = ((bArray[SIGWIDTH0_OFFSET] << 8) | (bArray[SIGWIDTH1_OFFSET] & ONEBYTE_MASK));
			sigHeight = ((bArray[SIGHEIGHT0_OFFSET] << 8) | (bArray[SIGHEIGHT1_OFFSET] & ONEBYTE_MASK));
			sigHdpi = ((bArray[SIGHDPI0_OFFSET] << 8) | (bArray[SIGHDPI1_OFFSET] & ONEBYTE_MASK));
			sigVdpi = ((bArray[SIGVDPI0_OFFSET] << 8) | (bArray[SIGVDPI1_OFFSET] & ONEBYTE_MASK));

			// The total length must equal the header offset plus the size; any mismatch throws and
			// lists every header field.
			if (bArray.length != (sigOffset + sigSizeBytes)) {
				throw new RuntimeException("identifier=" + identifier + " sigOffset=" + sigOffset + " sigSizeBytes="
						+ sigSizeBytes + " sigVersion=" + sigVersion + " sigStatus=" + sigStatus + " sigWidth="
						+ sigWidth + " sigHeight=" + sigHeight + " sigHdpi=" + sigHdpi + " sigVdpi=" + sigVdpi);
			}

			// start to build the Vector of points...Lines between the points are implied
			int xCoordinate = 0;
			int yCoordinate = 0;
			// Point data starts at sigOffset - 1, so a sigOffset of 0 gives index -1 and an
			// out-of-bounds error.
			for (int i = (sigOffset - 1); i < bArray.length; ++i) {
				// first to find if pen is up here
				if (((bArray.length > i + 3)
						&& (((int) bArray[i] << 8) | ((int) bArray[i + 1] & ONEBYTE_MASK)) == PEN_UP)
						&& (((int) bArray[i + 2] << 8) | ((int) bArray[i + 3] & ONEBYTE_MASK)) == PEN_UP) {
					// pen up, no line is drawn to the next point; previousPoint and currentPoint
					// are reset so drawing starts fresh from the next pen position
					i += 3; // skip the rest of the four pen-up bytes
					previousPoint = null;
					currentPoint = null;
				} else {
					// pen down, and we should have two more bytes to use to draw a line
					if (bArray.length > i + 3) {
						xCoordinate = ((int) bArray[i] << 8) | ((int) bArray[++i] & ONEBYTE_MASK);
						yCoordinate = ((int) bArray[++i] << 8) | ((int) bArray[++i] & ONEBYTE_MASK);
						// A clone, so the stored line end cannot change if currentPoint changes.
						previousPoint = (currentPoint == null) ? null : (Point) currentPoint.clone();
						currentPoint = new Point(xCoordinate, yCoordinate);

					}

					// After a pen up, or when too few bytes are left, there is no previous point
					// and nothing is added.
					if (previousPoint != null && currentPoint != null)
						ret.add(new Line(previousPoint, currentPoint));
				}
			}
		}

		return ret;
	}

	public boolean isValid(String signature) {
		boolean ret = false;
		if (null != signature) {
			try {
				bArray = Base64.decodeBase64(signature.getBytes());
				if (null != bArray && bArray.length > 0) {
					if ((ID0 == bArray[ID0_OFFSET]) && (ID1 == bArray[ID1_OFFSET])) {
						ret = true;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public String convert(Vector<Line> signatureLines) {
		throw new RuntimeException("convert is not implemented!");
	}
}
