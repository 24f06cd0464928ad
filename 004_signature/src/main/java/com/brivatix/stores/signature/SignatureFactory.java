/*
 * Picks a signature format by probing the text against each known format, then converts a
 * signature by parsing it into lines, scaling them into a 2000 by 300 box and, for JavaPos input,
 * flipping and shifting them so the origin sits at the lower left. The three static instances
 * serve only as isValid probes. Each getInstance call returns a new object, so bounds written by
 * calculateBounds belong to that call alone. The transformed lines go to a ThreeByteAsciiSignature
 * to produce the output text.
 */
package com.brivatix.stores.signature;

import com.brivatix.stores.signature.element.Line;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.io.FileOutputStream;
import java.util.Vector;

public class SignatureFactory {

	private static final JavaPosSignature jps;
	private static final ThreeByteAsciiSignature tbs;
	private static final SigSignature sbs;

	static {
		jps = new JavaPosSignature();
		tbs = new ThreeByteAsciiSignature();
		sbs = new SigSignature();
	}

	public static final SignatureInterface getInstance(String signature) throws UnknownSignatureTypeException {
		SignatureInterface sInterface = null;

		// Order matters: the first format whose isValid accepts the text wins, so JavaPos text is
		// never tested against the later formats. The SigSignature probe keeps its decoded bytes
		// in itself, not in the returned instance, which decodes again when it builds its lines.
		if (jps.isValid(signature))
			sInterface = new JavaPosSignature();
		else if (tbs.isValid(signature))
			sInterface = new ThreeByteAsciiSignature();
		else if (sbs.isValid(signature))
			sInterface = new SigSignature();
		else
			throw new UnknownSignatureTypeException("Unknown signature type");

		return sInterface;
	}

	// JavaPos X Y from top left stretching to lower right; 3ByteAscii from bottom left stretching to top right
	public static final String convert(String signature, Class<?> toClass) throws UnknownSignatureTypeException {

		String ret = null;
		SignatureInterface sInterface = getInstance(signature);
		// Class names are compared exactly, so asking for the source's own class returns the input
		// untouched, while a subclass or parent class does not match.
		if (toClass.getName().equals(sInterface.getClass().getName()))
			return signature;

		// transform the coordinates into the target coordinate system
		Vector<Line> v = sInterface.buildSignatureVector(signature);

		sInterface.calculateBounds(v);

		// Stretches the bounds to a 2000 by 300 box; an axis with a zero span is left unscaled.
		float widthScale = (sInterface.getMaxX() == sInterface.getMinX()) ? 1 : new Float(PosSignature.defaultConvertWidth) / (sInterface.getMaxX() - sInterface.getMinX());
		float heightScale = (sInterface.getMaxY() == sInterface.getMinY()) ? 1 : new Float(PosSignature.defaultConvertHeight) / (sInterface.getMaxY() - sInterface.getMinY());

		// scale to 3ByteAscii size coordinates
		AffineTransform t = AffineTransform.getScaleInstance(widthScale, heightScale);
		// Each end point goes through the scale and is written back into the same Line, so v is
		// changed in place. For example, an x span of 400 gives widthScale 5, and x 100 becomes
		// 500. The minimum is scaled too, so the lines need not start at 0. Because dest is a
		// Point, the scaled values are rounded to whole numbers.
		for (Line line : v) {
			Point src = line.getBeginPoint();
			Point dest = new Point(src);
			t.transform(src, dest);
			line.setBeginPoint(dest);

			src = line.getEndPoint();
			dest = new Point(src);
			t.transform(src, dest);
			line.setEndPoint(dest);
		}

		// if we are talking JavaPos to 3ByteAscii; we must change the
		// coordinate system that is used, JavaPos puts 0 at top left
		// while 3ByteAscii puts at lower left
		if (sInterface instanceof JavaPosSignature) {

			// flip the y axis
			sInterface.calculateBounds(v);
			// The translate is applied before the scale, so each y becomes maxY - y. With maxY
			// 640, a point at y 600 moves to 40, turning the top-left origin upside down.
			t = AffineTransform.getScaleInstance(1, -1);
			t.translate(0, -1 * sInterface.getMaxY());
			for (Line line : v) {
				Point src = line.getBeginPoint();
				Point dest = new Point(src);
				t.transform(src, dest);
				line.setBeginPoint(dest);

				src = line.getEndPoint();
				dest = new Point(src);
				t.transform(src, dest);
				line.setEndPoint(dest);
			}

			// normalize 0 to lower left
			sInterface.calculateBounds(v);
			t = AffineTransform.getScaleInstance(1, 1);
			// Bounds are recomputed after the flip so this shift moves the smallest x and y to 0;
			// a line whose minimum x was 500 now starts at x 0.
			t.translate(-1 * sInterface.getMinX(), -1 * sInterface.getMinY());
			for (Line line : v) {
				Point src = line.getBeginPoint();
				Point dest = new Point(src);
				t.transform(src, dest);
				line.setBeginPoint(dest);

				src = line.getEndPoint();
				dest = new Point(src);
				t.transform(src, dest);
				line.setEndPoint(dest);
			}
			// Leaves the stored bounds matching the final coordinates.
			sInterface.calculateBounds(v);

		}

		// Only three-byte output is built here; any other target class that differs from the
		// source leaves ret null.
		if (toClass.getName().equals(ThreeByteAsciiSignature.class.getName())) {
			ThreeByteAsciiSignature tbas = new ThreeByteAsciiSignature();
			ret = tbas.convert(v);
		}

		return ret;
	}

	/**
	 * Converts a built-in JavaPos sample to three-byte form and writes the text to a file in the
	 * working directory; write errors are printed, not thrown.
	 */
	public static void main(String args[]) throws UnknownSignatureTypeException {
		String javaPosText = "x65535y65535x79y119x80y119x81y119x81y118x81y118x82y118x82y118x82y118x82y118x83y118x83y117x83y117x82y117x83y117x83y117x83y117x82y117x82y117x82y117x82y117x82y117x82y117x82y117x82y117x81y117x81y117x80y117x79y117x77y117x76y117x75y117x73y117x72y117x71y117x69y118x68y118x67y119x67y120x66y122x65y123x65y124x65y126x65y127x66y128x66y128x68y128x70y128x72y128x74y127x77y126x80y125x82y124x84y123x86y122x87y121x87y120x87y120x87y121x87y122x87y123x87y124x86y125x86y126x87y127x87y128x87y128x88y128x89y129x89y128x90y128x91y127x91y126x92y125x92y124x93y123x93y122x93y122x93y122x93y123x93y124x93y125x93y126x93y127x94y128x95y128x96y128x98y128x100y127x101y126x103y125x105y123x106y122x108y120x109y119x109y118x109y118x109y118x109y119x108y120x108y122x108y123x108y125x108y126x108y128x109y129x110y129x111y129x112y129x113y128x114y127x116y125x117y123x119y121x121y119x65535y65535x132y116x129y118x127y120x126y122x125y123x124y125x123y126x123y127x121y129x121y130x121y131x123y131x125y130x127y129x130y126x136y123x141y119x147y116x152y113x156y110x159y110x159y111x159y115x156y120x153y125x149y130x146y135x142y139x141y141x142y141x144y139x146y137x149y135x153y132x65535y65535x188y114x188y114x188y114x188y114x188y115x188y115x188y116x188y117x188y119x188y121x188y123x188y124x188y126x188y128x188y129x188y130x188y131x188y131x188y132x188y132x188y132x188y132x188y131x188y129x188y128x189y126x189y123x65535y65535x198y113x199y114x199y115x200y115x200y116x199y117x199y118x198y118x198y120x197y121x196y123x195y124x195y125x194y126x195y126x196y126x198y125x201y124x204y123x207y121x210y120x213y119x215y118x216y118x217y118x216y118x215y118x213y120x210y121x207y123x204y124x201y126x65535y65535x205y130x208y129x211y129x212y129x214y128x215y127x216y126x217y125x220y123x222y122x224y120x225y119x226y118x65535y65535x220y125x220y126x221y127x221y127x221y127x222y128x222y128x223y128x224y128x225y128x226y127x228y127x229y126x231y125x232y124x232y123x233y122x234y121x235y121x235y122x236y123x237y124x238y125x239y126x241y127x242y127x244y128x246y127x248y127x250y126x251y125x252y124x253y123x254y122x253y122x253y122x253y123x253y123x253y124x253y125x253y126x254y127x255y128x256y128x257y129x258y129x259y129x260y129x262y128x263y127x263y126x264y125x264y124x265y123x265y121x266y120x266y119x266y118x266y118x267y117x267y117x267y117x267y117x267y118x267y118x267y120x267y121x267y123x268y124x269y126x269y127x271y127x272y128x274y128x275y127x277y126x279y124x282y121x284y117x286y114x65535y65535x303y127x304y128x306y128x309y128x311y129x312y128x314y128x315y128x318y127x320y125x65535y65535x328y118x329y119x334y120x337y122x339y122x340y123x342y123x344y123x349y123x353y122x354y121x354y120x65535y65535x354y116x360y116x65535y65535";

		String signatureText = SignatureFactory.convert(javaPosText, ThreeByteAsciiSignature.class);
		try {
			FileOutputStream fos = new FileOutputStream("PatSample.b64");
			fos.write(signatureText.getBytes());
			fos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
