/*
 * Holds two standalone helpers: one writes an image as a JPEG file, the other Base64-encodes a
 * binary signature file into a text file.
 */
package com.brivatix.stores.signature;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;

public class SignatureGenerator {

	public void save(BufferedImage bi) {
		// The output name is fixed, so each call overwrites the last file. A null image raises
		// RuntimeException, and checked I/O errors come back wrapped in one.
		try {
			if (null == bi)
				throw new RuntimeException("BufferedImage is null");
			ImageIO.write(bi, "jpeg", new File("out.jpg"));
		} catch (Throwable e) {
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws UnknownSignatureTypeException {
		try {
			File f = new File("LeeExample.3ba");
			byte[] binaryData = new byte[(int) f.length()];
			FileInputStream fis = new FileInputStream(f);
			fis.read(binaryData);
			binaryData = Base64.encodeBase64(binaryData);
			FileOutputStream fos = new FileOutputStream("pat.b64");
			fos.write(binaryData);
			fos.close();
			fis.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.exit(0);

	}
}
