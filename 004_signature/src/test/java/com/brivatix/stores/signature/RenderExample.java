package com.brivatix.stores.signature;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.apache.commons.codec.binary.Base64;

/**
 * Example: renders one signature of each format and saves it with SignatureGenerator.save, which
 * always writes out.jpg in the working folder; each out.jpg is then renamed after its format.
 */
public class RenderExample {

	/**
	 * Writes javapos.jpg, threebyteascii.jpg and mp.jpg, replacing any earlier ones.
	 */
	public static void main(String[] args) throws Exception {
		// two wavy strokes, a point every 3 units as a pen pad reports them; the pair 65535 (JavaPos)
		// or 0x4000 ("MP" data) lifts the pen
		StringBuilder javaPos = new StringBuilder();
		ByteArrayOutputStream points = new ByteArrayOutputStream();
		DataOutputStream mpPoints = new DataOutputStream(points);
		for (int stroke = 0; stroke < 2; stroke++) {
			javaPos.append("x65535y65535");
			mpPoints.writeShort(0x4000);
			mpPoints.writeShort(0x4000);
			// 41 points per stroke. Stroke 0 spans x 20..140 and stroke 1 spans x 150..270; y
			// stays within 60 ± 35.
			for (int t = 0; t <= 40; t++) {
				int x = 20 + 130 * stroke + 3 * t;
				int y = 60 + (int) (35 * Math.sin(t / 4.0 + stroke));
				javaPos.append("x" + x + "y" + y);
				mpPoints.writeShort(x);
				mpPoints.writeShort(y);
			}
		}
		// The JavaPos string also ends with a pen-up pair; the MP data does not.
		javaPos.append("x65535y65535");

		// "MP" data: 'M' 'P', sigOffset and sigSize little-endian, the rest of the 16 header bytes 0;
		// the points are read from sigOffset - 1, and sigOffset + sigSize must be the data length
		int size = points.size() - 1;
		// sigOffset 17 puts the first point at byte 16, right after the header. Two strokes of (2
		// + 82) shorts make 336 bytes, so size is 335, and 17 + 335 = 352 = 16 + 336.
		byte[] header = { 'M', 'P', 17, 0, (byte) size, (byte) (size >> 8), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		ByteArrayOutputStream mp = new ByteArrayOutputStream();
		mp.write(header);
		points.writeTo(mp);

		String[] signatures = { javaPos.toString(),
				SignatureFactory.convert(javaPos.toString(), ThreeByteAsciiSignature.class),
				Base64.encodeBase64String(mp.toByteArray()) };
		String[] names = { "javapos.jpg", "threebyteascii.jpg", "mp.jpg" };
		for (int i = 0; i < signatures.length; i++) {
			SignatureInterface signature = SignatureFactory.getInstance(signatures[i]);
			new SignatureGenerator().save(signature.getImage(signatures[i]));
			// Must move before the next save, which writes out.jpg again.
			Files.move(Paths.get("out.jpg"), Paths.get(names[i]), StandardCopyOption.REPLACE_EXISTING);
			// substring(0, 60) needs each signature to be at least 60 characters long.
			System.out.println(names[i] + ": " + signature.getClass().getSimpleName() + ", " + signature.getWidth()
					+ "x" + signature.getHeight() + ", from " + signatures[i].substring(0, 60) + "...");
		}
	}
}
