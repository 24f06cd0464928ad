package com.brivatix.stores.signature;

import static org.junit.jupiter.api.Assertions.*;

import com.brivatix.stores.signature.element.Line;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;

class SignatureTest {

	/**
	 * The 65535 pairs split this into two strokes: 3 points, then 2.
	 */
	static final String TWO_STROKES = "x65535y65535x10y10x20y10x20y20x65535y65535x100y50x110y60x65535y65535";

	static String lines(Vector<Line> v) {
		return v.stream().map(l -> l.getBeginXCoord() + "," + l.getBeginYCoord() + ">" + l.getEndXCoord() + ","
				+ l.getEndYCoord()).collect(Collectors.joining(" "));
	}

	/** "MP" data as SigSignature reads it: points from sigOffset - 1, length = sigOffset + sigSize. */
	static String mp(int extra, int... xy) {
		// A 16-byte header plus two bytes per value.
		byte[] b = new byte[16 + 2 * xy.length];
		b[0] = 'M';
		b[1] = 'P';
		b[2] = 17;
		// Only the low byte of sigSize is set, so this holds while the size stays under 256. With
		// extra 0, 17 + size equals b.length; extra 1 breaks the length rule.
		b[4] = (byte) (b.length - 17 + extra);
		for (int i = 0; i < xy.length; i++) {
			// Each value is written high byte first.
			b[16 + 2 * i] = (byte) (xy[i] >> 8);
			b[17 + 2 * i] = (byte) xy[i];
		}
		return Base64.encodeBase64String(b);
	}

	/** Dark pixels in the rectangle x0..x1, y0..y1 (exclusive ends). */
	static int dark(BufferedImage b, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = y0; y < y1; y++)
				n += b.getRGB(x, y) == -1 ? 0 : 1;
		return n;
	}

	@Test
	void detectsFormat() throws Exception {
		String tba = Base64.encodeBase64String("e]+ _ Jp".getBytes());
		assertInstanceOf(JavaPosSignature.class, SignatureFactory.getInstance(TWO_STROKES));
		assertInstanceOf(ThreeByteAsciiSignature.class, SignatureFactory.getInstance(tba));
		assertInstanceOf(SigSignature.class, SignatureFactory.getInstance(mp(0, 1, 1, 2, 2)));
		// Without the 65535 pen-up pairs, the string is not recognised as any format.
		assertThrows(UnknownSignatureTypeException.class, () -> SignatureFactory.getInstance("x1y1x2y2"));
	}

	@Test
	void javaPosPenUpsSplitStrokes() {
		// The pen-up leaves no line from 20,20 to 100,50.
		assertEquals("10,10>20,10 20,10>20,20 100,50>110,60",
				lines(new JavaPosSignature().buildSignatureVector(TWO_STROKES)));
	}

	@Test
	void threeByteAsciiDecodesAndRoundTripsOffsetsPast127() {
		// start 1000,600 (lead 'e' carries bit 9 of x and y), then offset -3,+2, then pen up
		String tba = Base64.encodeBase64String("e]+ _ Jp".getBytes());
		assertEquals("1000,600>997,602", lines(new ThreeByteAsciiSignature().buildSignatureVector(tba)));

		Vector<Line> v = new Vector<Line>();
		// Offsets +255,-256 and -256,+130. The third line starts afresh and moves -130,+130.
		v.add(new Line(new Point(300, 400), new Point(555, 144)));
		v.add(new Line(new Point(555, 144), new Point(299, 274)));
		v.add(new Line(new Point(1500, 20), new Point(1370, 150)));
		String encoded = new ThreeByteAsciiSignature().convert(v);
		assertEquals(lines(v), lines(new ThreeByteAsciiSignature().buildSignatureVector(encoded)));

		// one instance, checked and decoded with one signature, then given another
		ThreeByteAsciiSignature reused = new ThreeByteAsciiSignature();
		// Decoding the second signature on this reused instance must give the same result as a
		// fresh instance.
		assertTrue(reused.isValid(encoded));
		assertEquals("1000,600>997,602", lines(reused.buildSignatureVector(tba)));
		assertEquals(lines(v), lines(reused.buildSignatureVector(encoded)));
	}

	@Test
	void convertsJavaPosToThreeByteAscii() throws Exception {
		// x span 10..110 scales ×20 to 0..2000; y span 10..60 scales ×6 and flips, so y 10→300,
		// 20→240, 50→60, 60→0.
		String tba = SignatureFactory.convert(TWO_STROKES, ThreeByteAsciiSignature.class);
		// scaled to 2000 by 300, y flipped, lower left at 0,0, both strokes kept
		assertEquals("0,300>200,300 200,300>200,240 1800,60>2000,0",
				lines(new ThreeByteAsciiSignature().buildSignatureVector(tba)));
		// Asking for the input's own class returns the very same string.
		assertSame(TWO_STROKES, SignatureFactory.convert(TWO_STROKES, JavaPosSignature.class));
	}

	@Test
	void imageSizeIsSpanCappedAt300By100() throws Exception {
		BufferedImage small = SignatureFactory.getInstance("x65535y65535x0y0x100y40").getImage("x65535y65535x0y0x100y40");
		assertEquals(100, small.getWidth());
		assertEquals(40, small.getHeight());
		// JavaPos has y down: the line from 0,0 starts at the upper left
		assertTrue(dark(small, 0, 0, 20, 20) > 0);
		// The line from 0,0 to 100,40 never enters the lower-left 20×20 box.
		assertEquals(0, dark(small, 0, 20, 20, 40));

		// A 3000×900 span is scaled by 1/10 to the 300×100 cap. The line's middle, 150,45, lies in
		// the checked box.
		BufferedImage big = SignatureFactory.getInstance("x65535y65535x0y0x3000y900").getImage("x65535y65535x0y0x3000y900");
		assertEquals(300, big.getWidth());
		assertEquals(100, big.getHeight());
		assertTrue(dark(big, 140, 40, 160, 60) > 0);

		// a single vertical stroke has no width of its own: it is drawn 1 pixel wide
		BufferedImage vertical = SignatureFactory.getInstance("x65535y65535x10y0x10y40").getImage("x65535y65535x10y0x10y40");
		assertEquals(1, vertical.getWidth());
		assertEquals(40, vertical.getHeight());
		assertTrue(dark(vertical, 0, 0, 1, 40) > 0);

		// 3-byte ASCII has y up, so a line rising from 0,0 starts at the image's lower left
		Vector<Line> v = new Vector<Line>();
		v.add(new Line(new Point(0, 0), new Point(100, 40)));
		String tba = new ThreeByteAsciiSignature().convert(v);
		BufferedImage flipped = new ThreeByteAsciiSignature().getImage(tba);
		// With y up, the line from 0,0 starts at the image's lower left.
		assertTrue(dark(flipped, 0, 20, 20, 40) > 0);
		assertEquals(0, dark(flipped, 0, 0, 20, 20));
	}

	@Test
	void mpDataPenUpAndLengthCheck() throws Exception {
		// The 0x4000 pair breaks the chain, so 60,10 is not joined to 100,20.
		String sig = mp(0, 10, 10, 60, 10, 0x4000, 0x4000, 100, 20, 140, 50);
		assertEquals("10,10>60,10 100,20>140,50", lines(SignatureFactory.getInstance(sig).buildSignatureVector(sig)));

		// 24 bytes of data, but sigOffset 17 plus sigSize 8 claims 25.
		String bad = mp(1, 10, 10, 60, 10);
		RuntimeException e = assertThrows(RuntimeException.class, () -> SignatureFactory.getInstance(bad).getImage(bad));
		assertTrue(e.getMessage().contains("sigOffset=17 sigSizeBytes=8"), e.getMessage());
	}
}
