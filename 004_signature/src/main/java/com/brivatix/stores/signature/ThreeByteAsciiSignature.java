package com.brivatix.stores.signature;

import com.brivatix.stores.signature.element.Line;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;

/**
 * Three (3) byte ASCII compacted signature conversion class.
 *
 * <p>This class is set up in such a manner that allows for a multiple of ways to <b>or</b> the
 * bits that we want to set in our <tt>lower half</tt>.  There are many
 * ways to do this - here is one.
 */
public class ThreeByteAsciiSignature extends PosSignature implements SignatureInterface {
	
	/**
	 * High nibble marking the start of a segment.
	 */
	private static final int SEGMENT_START = 0x60;
	/**
	 * Byte representation for <tt>penup</tt> signature point.
	 */
	private static final byte PEN_UP = (byte) 112;	
	/**
	 * Clear the lower half of a byte.
	 */
	private static final int CLEAR_LOWER_HALF = 0xf0;
	/**
	 * Constants for header<br>
	 * Get the lower half of a byte
	 */
	private static final int GET_LOWER_HALF = 0x0F;
	/**
	 * The segment start byte keeps its high nibble at 0x60 and carries the two top bits of each
	 * absolute coordinate in its low nibble: x bits 10 and 9, then y bits 10 and 9.
	 */
	private static final int X_BIT_10 = 0x08; // 0000 1000
	private static final int X_BIT_9 = 0x04;  // 0000 0100
	private static final int Y_BIT_10 = 0x02; // 0000 0010
	private static final int Y_BIT_9 = 0x01;  // 0000 0001
	/**
	 * Constants for x<n>y<n> bits in bytes
	 */
	private static final int X_BIT_8 = 0x20; 	// 0010 0000
	private static final int X_BIT_7 = 0x10; 	// 0001 0000
	private static final int X_BIT_6 = 0x08; 	// 0000 1000
	private static final int X_BIT_5 = 0x04; 	// 0000 0100
	private static final int X_BIT_4 = 0x02; 	// 0000 0010
	private static final int X_BIT_3 = 0x01; 	// 0000 0001
	private static final int Y_BIT_8 = 0x20; 	// 0010 0000
	private static final int Y_BIT_7 = 0x10; 	// 0001 0000
	private static final int Y_BIT_6 = 0x08; 	// 0000 1000
	private static final int Y_BIT_5 = 0x04; 	// 0000 0100
	private static final int Y_BIT_4 = 0x02; 	// 0000 0010
	private static final int Y_BIT_3 = 0x01; 	// 0000 0001
	/**
	 * The third byte is shared: x uses 0x38 and y uses 0x07. For example, x low bits 101 and y low
	 * bits 011 give 0x2B, which is sent as 0x4B.
	 */
	private static final int X_BIT_2 = 0x20; 	// 0010 0000
	private static final int X_BIT_1 = 0x10; 	// 0001 0000
	private static final int X_BIT_0 = 0x08; 	// 0000 1000
	private static final int Y_BIT_2 = 0x04; 	// 0000 0100
	private static final int Y_BIT_1 = 0x02; 	// 0000 0010
	private static final int Y_BIT_0 = 0x01; 	// 0000 0001
	/**
	 * the byte array from string
	 */
	private byte[] bArray = null; // byte array from string
	
	/**
	 * Constructor.
	 */
	protected ThreeByteAsciiSignature() {
	}
	
	/**
	 * Build the {@link java.util.Vector} of {@link Line} points from a base-64 encoded string of
	 * data that represents a digital signature capture
	 * for this type.
	 * 
	 * It is up to the {@link ThreeByteAsciiSignature} to know how these points a put together
	 * to construct an image.
	 * 
	 * @param s String representing base-64 encoded signature coordinates.
	 * @return Vector<Line> List of {@link Line Points}.
	 */
	@Override
	public Vector<Line> buildSignatureVector(String s) {
		
		// Vector of dots
		Vector<Line> ret = new Vector<Line>(); // note here this 'ret' may be an empty vector/no point
		
		// A null input returns an empty vector, and no decoding is attempted.
		if (s != null) {
			// read in raw bytes
			try {
				bArray = Base64.decodeBase64(s.getBytes());
			} catch (Throwable e) {
				e.printStackTrace();
				
				// this will stop processing
				throw new RuntimeException(e);
			}
			
			if (bArray != null) {
				Point previousPoint = null;
				Point currentPoint = null;
				
				// The index is also advanced inside the branches, so each iteration consumes a
				// whole record: 1 byte for pen up, 4 bytes for a segment start, or 3 bytes for an
				// offset.
				for (int i = 0; i < bArray.length; i++) {
					// PEN_UP is 0x70, whose high nibble is not 0x60, so it cannot match the
					// segment start test below.
					if (bArray[i] == PEN_UP) { // 1. Pen Up
						previousPoint = null;
						currentPoint = null;
					} else if ((bArray[i] & CLEAR_LOWER_HALF) == SEGMENT_START) { // 2. Segment Start ("`" to "o")
						// reset values at the start of each segment
						previousPoint = null;
						currentPoint = null;
						
						// the next "3" bytes are the segment start point
						if (bArray.length > (i + 3)) {
							int d1 = (int) bArray[i];
							int x1 = (int) bArray[++i];
							int y1 = (int) bArray[++i];
							int x2 = (int) bArray[++i];
							// Subtracting 32 undoes the printable offset. Valid data bytes
							// 0x20..0x5F become 0..63, which is six bits.
							x1 -= 32;
							y1 -= 32;
							x2 -= 32;
							
							// POSITIVE NUMBERS (X)
							// get x[10]
							BigInteger bi1 = BigInteger.valueOf(0);
							// Absolute coordinates use 11 bits, so x and y range from 0 to 2047
							// and are always non-negative.
							bi1 = ((d1 & X_BIT_10) != 0) ? bi1.setBit(10) : bi1;
							// get x[9]
							bi1 = ((d1 & X_BIT_9) != 0) ? bi1.setBit(9) : bi1;
							// get x[8]
							bi1 = ((x1 & X_BIT_8) != 0) ? bi1.setBit(8) : bi1;
							// get x[7]
							bi1 = ((x1 & X_BIT_7) != 0) ? bi1.setBit(7) : bi1;
							// get x[6]
							bi1 = ((x1 & X_BIT_6) != 0) ? bi1.setBit(6) : bi1;
							// get x[5]
							bi1 = ((x1 & X_BIT_5) != 0) ? bi1.setBit(5) : bi1;
							// get x[4]
							bi1 = ((x1 & X_BIT_4) != 0) ? bi1.setBit(4) : bi1;
							// get x[3]
							bi1 = ((x1 & X_BIT_3) != 0) ? bi1.setBit(3) : bi1;
							// get x[2]
							bi1 = ((x2 & X_BIT_2) != 0) ? bi1.setBit(2) : bi1;
							// get x[1]
							bi1 = ((x2 & X_BIT_1) != 0) ? bi1.setBit(1) : bi1;
							// get x[0]
							bi1 = ((x2 & X_BIT_0) != 0) ? bi1.setBit(0) : bi1;
							
							// POSITIVE NUMBERS (Y)
							// get y[10]
							BigInteger bi2 = BigInteger.valueOf(0);
							bi2 = ((d1 & Y_BIT_10) != 0) ? bi2.setBit(10) : bi2;
							// get y[9]
							bi2 = ((d1 & Y_BIT_9) != 0) ? bi2.setBit(9) : bi2;
							// get y[8]
							bi2 = ((y1 & Y_BIT_8) != 0) ? bi2.setBit(8) : bi2;
							// get y[7]
							bi2 = ((y1 & Y_BIT_7) != 0) ? bi2.setBit(7) : bi2;
							// get y[6]
							bi2 = ((y1 & Y_BIT_6) != 0) ? bi2.setBit(6) : bi2;
							// get y[5]
							bi2 = ((y1 & Y_BIT_5) != 0) ? bi2.setBit(5) : bi2;
							// get y[4]
							bi2 = ((y1 & Y_BIT_4) != 0) ? bi2.setBit(4) : bi2;
							// get y[3]
							bi2 = ((y1 & Y_BIT_3) != 0) ? bi2.setBit(3) : bi2;
							// get y[2]
							bi2 = ((x2 & Y_BIT_2) != 0) ? bi2.setBit(2) : bi2;
							// get y[1]
							bi2 = ((x2 & Y_BIT_1) != 0) ? bi2.setBit(1) : bi2;
							// get y[0]
							bi2 = ((x2 & Y_BIT_0) != 0) ? bi2.setBit(0) : bi2;
							
							int x = bi1.intValue();
							int y = bi2.intValue();
							// The start point only seeds the segment. No line is added until an
							// offset follows it.
							currentPoint = new Point(x, y);
						}
					} else { // 3. Three byte ASCII (0x20 to 0x5F)  
						// this byte and the next 2 bytes hold the x and y offsets
						if (bArray.length > (i + 2)) {
							int x1 = (int) bArray[i];
							int y1 = (int) bArray[++i];
							int x2 = (int) bArray[++i];
							// After the 32 is removed, the payload layout matches the start record
							// without its lead byte.
							x1 -= 32;
							y1 -= 32;
							x2 -= 32;
							
							// RELATIVE OFFSET (X)
							// x[8] is the sign bit - extend it
							BigInteger bi1 = BigInteger.valueOf(0);
							// Offsets are 9-bit two's complement with bit 8 as the sign. Filling
							// bits 8..32 makes intValue, which keeps the low 32 bits, return a
							// negative int. For example, -3 arrives as bits 1 1111 1101 and
							// decodes to 0xFFFFFFFD, which is -3.
							if ((x1 & X_BIT_8) != 0) {
								for (int i2 = 32; i2 >= 8; ) {
									bi1 = bi1.setBit(i2--);
								}
							}
							// get x[7]
							bi1 = ((x1 & X_BIT_7) != 0) ? bi1.setBit(7) : bi1;
							// get x[6]
							bi1 = ((x1 & X_BIT_6) != 0) ? bi1.setBit(6) : bi1;
							// get x[5]
							bi1 = ((x1 & X_BIT_5) != 0) ? bi1.setBit(5) : bi1;
							// get x[4]
							bi1 = ((x1 & X_BIT_4) != 0) ? bi1.setBit(4) : bi1;
							// get x[3]
							bi1 = ((x1 & X_BIT_3) != 0) ? bi1.setBit(3) : bi1;
							// get x[2]
							bi1 = ((x2 & X_BIT_2) != 0) ? bi1.setBit(2) : bi1;
							// get x[1]
							bi1 = ((x2 & X_BIT_1) != 0) ? bi1.setBit(1) : bi1;
							// get x[0]
							bi1 = ((x2 & X_BIT_0) != 0) ? bi1.setBit(0) : bi1;
							
							// RELATIVE OFFSET (Y)
							// y[8] is the sign bit - extend it
							BigInteger bi2 = BigInteger.valueOf(0);
							if ((y1 & Y_BIT_8) != 0) {
								for (int i2 = 32; i2 >= 8; ) {
									bi2 = bi2.setBit(i2--);
								}
							}
							// get y[7]
							bi2 = ((y1 & Y_BIT_7) != 0) ? bi2.setBit(7) : bi2;
							// get y[6]
							bi2 = ((y1 & Y_BIT_6) != 0) ? bi2.setBit(6) : bi2;
							// get y[5]
							bi2 = ((y1 & Y_BIT_5) != 0) ? bi2.setBit(5) : bi2;
							// get y[4]
							bi2 = ((y1 & Y_BIT_4) != 0) ? bi2.setBit(4) : bi2;
							// get y[3]
							bi2 = ((y1 & Y_BIT_3) != 0) ? bi2.setBit(3) : bi2;
							// get y[2]
							bi2 = ((x2 & Y_BIT_2) != 0) ? bi2.setBit(2) : bi2;
							// get y[1]
							bi2 = ((x2 & Y_BIT_1) != 0) ? bi2.setBit(1) : bi2;
							// get y[0]
							bi2 = ((x2 & Y_BIT_0) != 0) ? bi2.setBit(0) : bi2;
							
							// Offsets decode to the range -256..255.
							int x = bi1.intValue();
							int y = bi2.intValue();
							
							// Offsets received before any segment start, or after a pen up, are
							// consumed but produce no line.
							if (currentPoint != null) {
								previousPoint = currentPoint;
								// The point is copied so that the Line just added keeps its own
								// end point when the next offset is applied.
								currentPoint = new Point(currentPoint);
								currentPoint.translate(x, y);
								if (previousPoint != null && currentPoint != null) {
									ret.add(new Line(previousPoint, currentPoint));
								}
							}
						}
					}
				}  // end processing of signature
			} // end base 64 decoded processing
		} // end parameter check
		
		// return data coordinates
		return ret;
	}

	/**
	 * Builds the image and flips it vertically.
	 */
	@Override
	protected BufferedImage buildSignatureImage(java.util.Vector<Line> vectorOfLines) {
		// The stored y axis increases upward, while image rows increase downward.
		BufferedImage bi = super.buildSignatureImage(vectorOfLines);
		// Scaling by -1 and then translating by the height maps row y to height - y. The
		// translation must be applied after the scale on this transform, or the image lands
		// outside the bounds.
		AffineTransform t = AffineTransform.getScaleInstance(1,-1);

		// put the origin in the upper-left corner
		t.translate(0, -bi.getHeight(null));

		AffineTransformOp op = new AffineTransformOp(t, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		// The destination uses this object's width and height, not the height used for the flip.
		// If the two differ, rows are offset or clipped.
		bi = op.filter(bi,new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB));
		return bi;
	}
	
	/**
	 * Data parser (which is parameter {@link java.lang.String s}), is valid (boolean) for this {@link SignatureInterface signature path}?
	 * 
	 * @param s {@link java.lang.String RAW, undecoded signature data}.
	 * @return boolean {@code true} if the data parameter is consistent with how this type is encoded.
	 */
	@Override
	public boolean isValid(String s) {
		// The input is accepted only when its first decoded byte is a segment start. Empty, null
		// or undecodable input returns false.
		boolean ret = false;
		
		if (s != null) {
			try {
				// The decoded bytes are kept in the field; buildSignatureVector decodes its own
				// string again.
				bArray = Base64.decodeBase64(s.getBytes());
				    if (bArray != null && bArray.length > 0) {
				    	int d1 = (int) bArray[0];
				    	if ( (d1 & CLEAR_LOWER_HALF) == SEGMENT_START) {
				    		ret = true;
				    	}
				    }
			} catch (Throwable e) {
				// Decoding errors are printed and reported as not valid, never thrown.
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * Stroke enlargement factor for this type.
	 */
	@Override
	protected float getStrokeAdjustmentFactor() {
		return 1.1f;
	}
	/**
     * Converts a Vector of Lines to a compacted String
     * @param vectorOfLines Vector of Lines
     * @return String compacted representation of lines
     */
	@Override
	public String convert(final Vector<Line> vectorOfLines) {
        // Bytes are collected in a list because the output length depends on how the lines chain.
        List<Byte> byteList = new ArrayList<>();
        
        ConvertState convertState = new ConvertState();
        for (Line line : vectorOfLines) {
            // The first line, and every line that does not begin at the previous end, opens a new
            // segment with an absolute start point.
            if (convertState.getPreviousPoint() == null) {
                convertState.setPreviousPoint(line.getBeginPoint());
                convertState.setCurrentPoint(line.getEndPoint());
                createSegmentStart(convertState, byteList);
            } else if (convertState.getPreviousPoint().equals(line.getBeginPoint())) {
                convertState.setCurrentPoint(line.getEndPoint());
                createNextPoint(convertState, byteList);
            } else {
                convertState.setPreviousPoint(line.getBeginPoint());
                convertState.setCurrentPoint(line.getEndPoint());
                createSegmentStart(convertState, byteList);
            }
        }
                
        // A single pen up ends the stream. An empty vector therefore encodes to just this byte.
        byteList.add(PEN_UP);
        
        byte[] bytes = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) bytes[i] = byteList.get(i);
        return new String(Base64.encodeBase64(bytes));
	}

    /**
     * Writes the 4-byte absolute start record for the line's begin point, then a 3-byte offset to
     * its end point. Coordinates above 2047 lose their high bits, because only bits 10..0 are
     * tested.
     */
    private void createSegmentStart(ConvertState convertState, List<Byte> byteList) {
        // SEGMENT_START is 0x60, so OR-ing in the four top coordinate bits keeps the byte within
        // 0x60..0x6F.
        byte d1 = SEGMENT_START;
        byte x1 = 0;
        byte y1 = 0;
        byte x2 = 0;
        
        BigInteger bi1 = BigInteger.valueOf(convertState.getPreviousPoint().x);
        d1 |= bi1.testBit(10) ? X_BIT_10 : 0; // get x bit 10
        d1 |= bi1.testBit(9) ? X_BIT_9: 0;    // get x bit 9   
        x1 |= bi1.testBit(8) ? X_BIT_8 : 0;   // get x bit 8
        x1 |= bi1.testBit(7) ? X_BIT_7 : 0;   // get x bit 7
        x1 |= bi1.testBit(6) ? X_BIT_6 : 0;   // get x bit 6
        x1 |= bi1.testBit(5) ? X_BIT_5 : 0;   // get x bit 5
        x1 |= bi1.testBit(4) ? X_BIT_4 : 0;   // get x bit 4
        x1 |= bi1.testBit(3) ? X_BIT_3 : 0;   // get x bit 3
        x2 |= bi1.testBit(2) ? X_BIT_2 : 0;   // get x bit 2
        x2 |= bi1.testBit(1) ? X_BIT_1 : 0;   // get x bit 1
        x2 |= bi1.testBit(0) ? X_BIT_0 : 0;   // get x bit 0
        
        bi1 = BigInteger.valueOf(convertState.getPreviousPoint().y);
        d1 |= bi1.testBit(10) ? Y_BIT_10 : 0; // get y bit 10
        d1 |= bi1.testBit(9) ? Y_BIT_9: 0;    // get y bit 9   
        y1 |= bi1.testBit(8) ? Y_BIT_8 : 0;   // get y bit 8
        y1 |= bi1.testBit(7) ? Y_BIT_7 : 0;   // get y bit 7
        y1 |= bi1.testBit(6) ? Y_BIT_6 : 0;   // get y bit 6
        y1 |= bi1.testBit(5) ? Y_BIT_5 : 0;   // get y bit 5
        y1 |= bi1.testBit(4) ? Y_BIT_4 : 0;   // get y bit 4
        y1 |= bi1.testBit(3) ? Y_BIT_3 : 0;   // get y bit 3
        x2 |= bi1.testBit(2) ? Y_BIT_2 : 0;   // get y bit 2
        x2 |= bi1.testBit(1) ? Y_BIT_1 : 0;   // get y bit 1
        x2 |= bi1.testBit(0) ? Y_BIT_0 : 0;   // get y bit 0

        // adjust with offsets
        x1 += 32;
        y1 += 32;
        x2 += 32;

        byteList.add(d1);
        byteList.add(x1);
        byteList.add(y1);
        byteList.add(x2);
        
        // The accumulators are reused for the offset record, so they must be cleared after the
        // start record is queued.
        x1 = 0;
        y1 = 0;
        x2 = 0;
        
        bi1 = BigInteger.valueOf(convertState.getCurrentPoint().x - convertState.getPreviousPoint().x);
        // Offsets are 9-bit two's complement, so the sign is the offset's own bit 8; offsets from
        // -256 to 255 round-trip.
        x1 |= bi1.testBit(8) ? X_BIT_8 : 0;          // get x bit 8
        x1 |= bi1.testBit(7) ? X_BIT_7 : 0;          // get x bit 7
        x1 |= bi1.testBit(6) ? X_BIT_6 : 0;          // get x bit 6
        x1 |= bi1.testBit(5) ? X_BIT_5 : 0;          // get x bit 5
        x1 |= bi1.testBit(4) ? X_BIT_4 : 0;          // get x bit 4
        x1 |= bi1.testBit(3) ? X_BIT_3 : 0;          // get x bit 3
        x2 |= bi1.testBit(2) ? X_BIT_2 : 0;          // get x bit 2
        x2 |= bi1.testBit(1) ? X_BIT_1 : 0;          // get x bit 1
        x2 |= bi1.testBit(0) ? X_BIT_0 : 0;          // get x bit 0
        
        bi1 = BigInteger.valueOf(convertState.getCurrentPoint().y - convertState.getPreviousPoint().y);
        y1 |= bi1.testBit(8) ? Y_BIT_8 : 0;          // get y bit 8
        y1 |= bi1.testBit(7) ? Y_BIT_7 : 0;          // get y bit 7
        y1 |= bi1.testBit(6) ? Y_BIT_6 : 0;          // get y bit 6
        y1 |= bi1.testBit(5) ? Y_BIT_5 : 0;          // get y bit 5
        y1 |= bi1.testBit(4) ? Y_BIT_4 : 0;          // get y bit 4
        y1 |= bi1.testBit(3) ? Y_BIT_3 : 0;          // get y bit 3
        x2 |= bi1.testBit(2) ? Y_BIT_2 : 0;          // get y bit 2
        x2 |= bi1.testBit(1) ? Y_BIT_1 : 0;          // get y bit 1
        x2 |= bi1.testBit(0) ? Y_BIT_0 : 0;          // get y bit 0

        // adjust with offsets
        x1 += 32;
        y1 += 32;
        x2 += 32;

        byteList.add(x1);
        byteList.add(y1);
        byteList.add(x2);
        
        // The end point becomes the reference for the next line. It is copied so that later
        // changes to the caller's Line do not move it.
        convertState.setPreviousPoint(new Point(convertState.getCurrentPoint()));
    }

    /**
     * Writes one 3-byte relative record from the previous encoded point to the current end point,
     * with the same layout and sign rule as the offset part of a segment start.
     */
    private void createNextPoint(ConvertState convertState, List<Byte> byteList) {
        byte x1 = 0;
        byte y1 = 0;
        byte x2 = 0;
        
        BigInteger bi1 = BigInteger.valueOf(convertState.getCurrentPoint().x - convertState.getPreviousPoint().x);
        x1 |= bi1.testBit(8) ? X_BIT_8 : 0;        // get x bit 8
        x1 |= bi1.testBit(7) ? X_BIT_7 : 0;        // get x bit 7
        x1 |= bi1.testBit(6) ? X_BIT_6 : 0;        // get x bit 6
        x1 |= bi1.testBit(5) ? X_BIT_5 : 0;        // get x bit 5
        x1 |= bi1.testBit(4) ? X_BIT_4 : 0;        // get x bit 4
        x1 |= bi1.testBit(3) ? X_BIT_3 : 0;        // get x bit 3
        x2 |= bi1.testBit(2) ? X_BIT_2 : 0;        // get x bit 2
        x2 |= bi1.testBit(1) ? X_BIT_1 : 0;        // get x bit 1
        x2 |= bi1.testBit(0) ? X_BIT_0 : 0;        // get x bit 0
        
        bi1 = BigInteger.valueOf(convertState.getCurrentPoint().y - convertState.getPreviousPoint().y);
        y1 |= bi1.testBit(8) ? Y_BIT_8 : 0;        // get y bit 8
        y1 |= bi1.testBit(7) ? Y_BIT_7 : 0;        // get y bit 7
        y1 |= bi1.testBit(6) ? Y_BIT_6 : 0;        // get y bit 6
        y1 |= bi1.testBit(5) ? Y_BIT_5 : 0;        // get y bit 5
        y1 |= bi1.testBit(4) ? Y_BIT_4 : 0;        // get y bit 4
        y1 |= bi1.testBit(3) ? Y_BIT_3 : 0;        // get y bit 3
        x2 |= bi1.testBit(2) ? Y_BIT_2 : 0;        // get y bit 2
        x2 |= bi1.testBit(1) ? Y_BIT_1 : 0;        // get y bit 1
        x2 |= bi1.testBit(0) ? Y_BIT_0 : 0;        // get y bit 0

        // adjust values for offset
        x1 += 32;
        y1 += 32;
        x2 += 32;

        byteList.add(x1);
        byteList.add(y1);
        byteList.add(x2);

        // Chaining depends on this: the next line's begin point is compared with this value using
        // equals.
        convertState.setPreviousPoint(new Point(convertState.getCurrentPoint()));
    }
    
    /**
     * Holds the encoder's cursor. A null previous point means the next line starts a new segment.
     */
    private class ConvertState {
        Point previousPoint = null;
        Point currentPoint = null;
        
        void setCurrentPoint(Point p) {
            currentPoint = p;
        }
        
        Point getCurrentPoint() {
            return currentPoint;
        }
        
        void setPreviousPoint(Point p) {
            previousPoint = p;
        }
        
        Point getPreviousPoint() {
            return previousPoint;
        }
    }
    
    public static void main(String[] args) {
        ThreeByteAsciiSignature tbas = new ThreeByteAsciiSignature();
        JavaPosSignature jps = new JavaPosSignature();
        
        String originalString = "eDY1NTM1eTY1NTM1eDUweTExN3g1MHkxMTd4NTB5MTE3eDUyeTExN3g1M3kxMTd4NTR5MTE3eDU1eTExNng1N3kxMTZ4NTl5MTE2eDYxeTExNng2M3kxMTZ4NjV5MTE1eDY2eTExNXg2N3kxMTV4Njh5MTE1eDY4eTExNXg2OHkxMTV4Njl5MTE2eDY5eTExN3g2OXkxMTl4Njl5MTIxeDY5eTEyM3g2OXkxMjV4NzB5MTI2eDcweTEyOHg3MHkxMjl4NzB5MTI5eDcxeTEyOXg3MHkxMjl4NzB5MTI4eDcweTEyNng2OXkxMjR4Njl5MTIyeDY5eTEyMHg2OXkxMTd4Njl5MTE0eDcxeTExMng3MnkxMTB4NzR5MTA4eDc2eTEwN3g3OXkxMDd4ODF5MTA3eDgzeTEwOHg4NXkxMDl4ODZ5MTEweDg2eTExMng4NXkxMTN4ODN5MTE0eDgxeTExNXg3OHkxMTV4NzV5MTE2eDcyeTExNng2NTUzNXk2NTUzNXg5MHkxMjh4ODl5MTI4eDg5eTEyOHg4OXkxMjh4OTB5MTI4eDkweTEyOHg5MHkxMjh4OTF5MTI4eDkzeTEyOHg5NXkxMjh4OTd5MTI3eDEwMHkxMjZ4MTAzeTEyNXgxMDV5MTIzeDEwOHkxMjJ4MTA5eTEyMHgxMTB5MTE4eDExMHkxMTZ4MTEweTExNHgxMDh5MTEyeDEwN3kxMTF4MTA1eTExMHgxMDN5MTA4eDEwMXkxMDh4OTl5MTA4eDk4eTEwOXg5OHkxMTB4OTh5MTEyeDk5eTExNHgxMDF5MTE3eDEwMnkxMjB4MTA0eTEyMngxMDZ5MTI0eDEwN3kxMjZ4MTA5eTEyN3gxMDl5MTI4eDExMHkxMjl4MTEweTEyOXgxMTB5MTI5eDExMHkxMjh4MTA5eTEyN3gxMDl5MTI2eDEwOXkxMjR4MTEweTEyM3gxMTB5MTIyeDExMHkxMjB4MTExeTEyMHgxMTJ5MTE5eDExMnkxMjB4MTEzeTEyMHgxMTR5MTIyeDExNXkxMjN4MTE2eTEyNHgxMTZ5MTI1eDExN3kxMjd4MTE4eTEyN3gxMTl5MTI4eDEyMHkxMjh4MTIweTEyOHgxMjF5MTI4eDEyMnkxMjh4MTIzeTEyN3gxMjR5MTI2eDEyNHkxMjZ4MTI1eTEyNXgxMjV5MTI0eDEyNXkxMjN4MTI2eTEyM3gxMjZ5MTIzeDEyN3kxMjR4MTI5eTEyNXgxMzB5MTI1eDEzMnkxMjZ4MTM0eTEyN3gxMzZ5MTI4eDEzN3kxMjh4MTM5eTEyOHgxNDB5MTI3eDE0MXkxMjZ4MTQyeTEyNXgxNDJ5MTIzeDE0MnkxMjF4MTQyeTEyMHgxNDJ5MTE4eDE0MnkxMTZ4MTQyeTExNHgxNDJ5MTEzeDE0MnkxMTJ4MTQxeTExMngxNDF5MTEyeDE0MXkxMTJ4MTQxeTExM3gxNDF5MTE0eDE0MXkxMTZ4MTQyeTExOHgxNDJ5MTIweDE0M3kxMjJ4MTQ1eTEyNHgxNDZ5MTI1eDE0OHkxMjZ4MTUweTEyN3gxNTN5MTI3eDE1NXkxMjZ4MTU3eTEyNXgxNTl5MTI0eDE2MHkxMjN4MTYyeTEyMngxNjN5MTIxeDE2M3kxMjB4MTYzeTEyMHgxNjN5MTIweDE2M3kxMjF4MTYzeTEyMngxNjN5MTIzeDE2NHkxMjR4MTY0eTEyNXgxNjR5MTI2eDE2NXkxMjd4MTY2eTEyN3gxNjZ5MTI3eDE2N3kxMjZ4MTY4eTEyNXgxNjh5MTI0eDE2OXkxMjR4MTY5eTEyM3gxNjl5MTIzeDE2OXkxMjJ4MTY5eTEyM3gxNjl5MTI0eDE2OXkxMjV4MTY5eTEyN3gxNzB5MTI4eDE3MHkxMzB4MTcxeTEzMngxNzJ5MTMzeDE3MnkxMzR4MTczeTEzNHgxNzN5MTM1eDE3M3kxMzR4MTczeTEzM3gxNzN5MTMyeDE3MnkxMzB4MTcyeTEyOHgxNzJ5MTI2eDE3MnkxMjR4MTcyeTEyMXgxNzJ5MTIweDE3M3kxMTh4MTc0eTExN3gxNzV5MTE2eDE3N3kxMTZ4MTc5eTExN3gxODF5MTE3eDE4M3kxMTh4MTg0eTExOXgxODV5MTIweDE4NnkxMjB4MTg1eTEyMXgxODR5MTIyeDE4M3kxMjJ4MTgxeTEyMngxNzh5MTIyeDY1NTM1eTY1NTM1eDIyOXkxMTd4MjI4eTExN3gyMjd5MTE2eDIyNnkxMTZ4MjI1eTExNXgyMjR5MTE1eDIyM3kxMTR4MjIyeTExNHgyMjB5MTEzeDIxN3kxMTN4MjE0eTExM3gyMTF5MTEzeDIwN3kxMTN4MjA1eTExNXgyMDJ5MTE3eDIwMHkxMTl4MjAweTEyMXgyMDF5MTIzeDIwM3kxMjR4MjA1eTEyNngyMDl5MTI3eDIxMnkxMjd4MjE1eTEyNngyMTd5MTI1eDIxOXkxMjN4MjIweTEyMXgyMjB5MTE5eDIyMHkxMTd4MjIweTExNXgyMjB5MTE0eDIyMHkxMTN4MjE5eTExMngyMTl5MTEyeDIxOXkxMTN4MjE5eTExNHgyMjB5MTE2eDIyMXkxMTh4MjIyeTEyMHgyMjR5MTIyeDIyN3kxMjR4NjU1MzV5NjU1MzV4MjQ0eTExMngyNDR5MTEyeDI0NHkxMTJ4MjQzeTExMngyNDN5MTEzeDI0NHkxMTN4MjQ0eTExNHgyNDR5MTE1eDI0NHkxMTd4MjQ1eTExOXgyNDV5MTIxeDI0NXkxMjN4MjQ2eTEyNXgyNDZ5MTI2eDI0NnkxMjd4MjQ2eTEyOHgyNDZ5MTI5eDI0NnkxMjh4MjQ2eTEyOHgyNDZ5MTI3eDI0NnkxMjV4MjQ2eTEyM3gyNDZ5MTIyeDI0NnkxMTl4MjQ2eTExN3gyNDZ5MTE2eDI0N3kxMTR4MjQ4eTExM3gyNDl5MTEzeDI1MHkxMTN4MjUxeTExNHgyNTJ5MTE1eDI1M3kxMTZ4MjU0eTExOHgyNTZ5MTE5eDI1N3kxMjF4MjU4eTEyMngyNTl5MTIzeDI2MHkxMjN4MjYxeTEyM3gyNjJ5MTIzeDI2M3kxMjJ4MjYzeTEyMXgyNjR5MTE5eDI2NXkxMTh4MjY1eTExNngyNjZ5MTE1eDI2NnkxMTN4MjY3eTExMngyNjh5MTEyeDI2OHkxMTJ4MjY5eTExMngyNjl5MTEzeDI3MHkxMTV4MjcweTExNngyNzF5MTE4eDI3MnkxMjB4MjczeTEyMngyNzN5MTI0eDI3NHkxMjV4Mjc1eTEyNngyNzZ5MTI3eDI3N3kxMjd4Mjc3eTEyNngyNzh5MTI1eDI4MHkxMjV4MjgxeTEyNHgyODN5MTIyeDI4NHkxMjF4Mjg2eTEyMHgyODh5MTE5eDI4OXkxMTh4MjkxeTExN3gyOTJ5MTE3eDI5M3kxMTd4Mjk0eTExN3gyOTR5MTE3eDI5NXkxMTh4Mjk2eTExOHgyOTZ5MTE5eDI5N3kxMTl4Mjk3eTEyMHgyOTh5MTIweDI5OHkxMjB4Mjk4eTEyMHgyOTh5MTIweDI5OHkxMjB4Mjk3eTExOXgyOTd5MTE5eDI5NnkxMTh4Mjk2eTExOHgyOTV5MTE4eDI5M3kxMTh4MjkyeTExOXgyOTF5MTIweDI5MHkxMjF4Mjg5eTEyM3gyODh5MTI0eDI4OHkxMjV4Mjg4eTEyNngyODl5MTI3eDI5MHkxMjd4MjkxeTEyN3gyOTN5MTI3eDI5NHkxMjZ4Mjk2eTEyNXgyOTd5MTI0eDI5N3kxMjN4Mjk4eTEyMngyOTh5MTIyeDI5OHkxMjF4Mjk4eTEyMXgyOTh5MTIxeDI5N3kxMjF4Mjk3eTEyMXgyOTd5MTIyeDI5N3kxMjJ4Mjk3eTEyM3gyOTh5MTI0eDI5OXkxMjR4MzAweTEyNHgzMDF5MTI0eDMwMnkxMjN4MzAzeTEyM3gzMDN5MTIyeDMwNHkxMjJ4MzA1eTEyMXgzMDV5MTIxeDMwNXkxMjF4MzA2eTEyMXgzMDh5MTIxeDMwOXkxMjJ4MzExeTEyM3gzMTN5MTI1eDMxNXkxMjZ4MzE4eTEyOHgzMjB5MTMweDMyMXkxMzJ4MzIyeTEzNHgzMjJ5MTM2eDMyMnkxMzd4MzIxeTEzOHgzMTl5MTM5eDMxOHkxNDB4MzE1eTE0MXgzMTR5MTQxeDMxM3kxNDF4MzEzeTE0MHgzMTR5MTM4eDMxNHkxMzZ4MzE1eTEzNXgzMTd5MTMyeDMxOXkxMzB4MzIweTEyOHgzMjF5MTI2eDMyMnkxMjR4MzIyeTEyM3gzMjJ5MTIyeDMyMnkxMjJ4MzIyeTEyMXgzMjJ5MTIxeDMyMnkxMjF4MzIyeTEyMXgzMjJ5MTIyeDMyMnkxMjJ4MzIzeTEyM3gzMjN5MTI0eDMyM3kxMjV4MzIzeTEyNngzMjN5MTI3eDMyNHkxMjh4MzI0eTEyOHgzMjV5MTI4eDMyNnkxMjd4MzI2eTEyNngzMjd5MTI1eDMyOHkxMjR4MzI4eTEyNHgzMjl5MTIzeDMyOXkxMjJ4MzI5eTEyMngzMjl5MTIyeDMzMHkxMjN4MzMyeTEyNHgzMzN5MTI1eDMzNXkxMjZ4MzM4eTEyNngzNDB5MTI2eDM0MnkxMjZ4MzQ0eTEyNXgzNDZ5MTI0eDM0N3kxMjJ4MzQ4eTEyMHgzNDl5MTE4eDM0OXkxMTZ4MzQ5eTExNHgzNDl5MTEyeDM0OXkxMTB4MzQ5eTEwOXgzNDh5MTA4eDM0N3kxMDl4MzQ3eTEwOXgzNDZ5MTEweDM0NnkxMTJ4MzQ2eTExNHgzNDZ5MTE2eDM0N3kxMTh4MzQ4eTEyMHgzNTB5MTIweDM1MXkxMjF4MzUzeTEyMXgzNTV5MTIxeDM1N3kxMjB4MzYweTExOXgzNjJ5MTE4eDM2M3kxMTZ4MzY0eTExNXgzNjV5MTEzeDM2NnkxMTF4MzY1eTEwOXgzNjV5MTA5eDM2M3kxMDh4MzYyeTEwOXgzNjF5MTEweDM1OXkxMTF4MzU5eTExM3gzNTl5MTE1eDM2MHkxMTd4MzYyeTExOXgzNjN5MTIweDM2NXkxMjB4MzY4eTEyMXgzNzB5MTIxeDM3MXkxMjB4MzcyeTEyMHgzNzN5MTE5eDM3M3kxMTh4MzczeTExOHgzNzN5MTE3eDM3M3kxMTd4MzcyeTExN3gzNzJ5MTE3eDY1NTM1eTY1NTM1eDM3NnkxMjF4Mzc4eTEyMXgzODB5MTIxeDM4MnkxMjF4MzgzeTEyMHgzODR5MTIweDM4NHkxMTl4MzgzeTExOXgzODN5MTE4eDM4MnkxMTh4MzgweTExN3gzNzh5MTE2eDY1NTM1eTY1NTM1";
        
        // The string is decoded as this format first. Only if that check fails is it decoded once
        // and tried as the other signature text format.
        if (tbas.isValid(originalString)) {
            Vector<Line> v = tbas.buildSignatureVector(originalString);
            String convertedString = tbas.convert(v);
            System.out.println(originalString);
            System.out.println(convertedString);
            System.out.println(originalString.equals(convertedString));
        } else if (jps.isValid(new String(Base64.decodeBase64(originalString.getBytes())))) {
            String convertedString = null;
            try {
                convertedString = SignatureFactory.convert(new String(Base64.decodeBase64(originalString.getBytes())), ThreeByteAsciiSignature.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            System.out.println(convertedString);
        } else {
            System.out.println("Not a valid string!");
        }
    }
}
