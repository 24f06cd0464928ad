package com.brivatix.stores.signature;

import com.brivatix.stores.signature.element.Line;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the bounds of the last vector passed to calculateBounds and per-instance image settings;
 * getImage builds the lines, then sets bounds, then draws.
 */
public abstract class PosSignature implements SignatureInterface {

	// min and max coordinates are pixel coordinates not decimal
	// percentages
	private int maxX = Integer.MIN_VALUE;
	private int maxY = Integer.MIN_VALUE;
	private int minX = Integer.MAX_VALUE;
	private int minY = Integer.MAX_VALUE;

	
	// the attributes for the outgoing signature image
	// for the HashMap imageVariables variable
	public static final String ATTRIBUTE_WIDTH = "width";
	public static final String ATTRIBUTE_HEIGHT = "height";
	public static final String ATTRIBUTE_IMAGE_BACKGROUND_COLOR = "backgroundColor";
	public static final String ATTRIBUTE_IMAGE_FOREGROUND_COLOR = "foreGroundColor";
	
	private HashMap<String, Object> imageVariables = null;

	// default values for output image
	// static so only one copy
	protected static final Integer defaultWidth = new Integer(300);
	protected static final Integer defaultHeight = new Integer(100);
	protected static final Integer defaultConvertWidth = new Integer(2000);
	protected static final Integer defaultConvertHeight = new Integer(300);
	protected static final Color defaultBackgroundColor = Color.white;
	protected static final Color defaultForegroundColor = Color.black;
		
	private static HashMap<String, Object> defaultImageVariables = new HashMap<String, Object>();
	static {
		defaultImageVariables.put(ATTRIBUTE_WIDTH, defaultWidth);
		defaultImageVariables.put(ATTRIBUTE_HEIGHT, defaultHeight);
		defaultImageVariables.put(ATTRIBUTE_IMAGE_BACKGROUND_COLOR, defaultBackgroundColor);
		defaultImageVariables.put(ATTRIBUTE_IMAGE_FOREGROUND_COLOR, defaultForegroundColor);
	}


	abstract public Vector<Line> buildSignatureVector(String posSignature);

	abstract protected float getStrokeAdjustmentFactor();

	abstract public String convert(Vector<Line> posSignature);

	private void initialize() {
		// each instance gets its own copy of the defaults
		imageVariables = new HashMap<String, Object>(defaultImageVariables);
	}

	protected PosSignature() {
		initialize();
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMaxY() {
		return maxY;
	}

	public int getMinX() {
		return minX;
	}

	public int getMinY() {
		return minY;
	}

	/**
	 * The configured width, capped at the signature's own span; 300 against a span of 120 gives
	 * 120, so small signatures are never scaled up. A span of 0 gives 1.
	 */
	public int getWidth() {
		return (((Integer) imageVariables.get(ATTRIBUTE_WIDTH)).intValue() < (maxX - minX)) ? ((Integer) imageVariables.get(ATTRIBUTE_WIDTH)).intValue() : Math.max(1, maxX - minX);
	}

	public int getHeight() {
		return (((Integer) imageVariables.get(ATTRIBUTE_HEIGHT)).intValue() < (maxY - minY)) ? ((Integer) imageVariables.get(ATTRIBUTE_HEIGHT)).intValue() : Math.max(1, maxY - minY);
	}

	protected Color getBackgroundColor() {
		return (Color) imageVariables.get(ATTRIBUTE_IMAGE_BACKGROUND_COLOR);
	}

	protected Color getForegroundColor() {
		return (Color) imageVariables.get(ATTRIBUTE_IMAGE_FOREGROUND_COLOR);
	}
	
	public abstract boolean isValid(String signature);

	/**
	 * The order matters: buildSignatureImage reads the bounds that calculateBounds sets from this
	 * same vector.
	 */
	public final BufferedImage getImage(String signature) {

		Vector<Line> vectorOfLines = buildSignatureVector(signature);
		calculateBounds(vectorOfLines);
		return buildSignatureImage(vectorOfLines);
	}

	public void calculateBounds(Vector<Line> vectorOfLines) {
		// reset the max/min
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;

		for (Line currentLine : vectorOfLines) {
			maxX = Math.max(maxX, currentLine.getBeginXCoord());
			maxX = Math.max(maxX, currentLine.getEndXCoord());
			maxY = Math.max(maxY, currentLine.getBeginYCoord());
			maxY = Math.max(maxY, currentLine.getEndYCoord());

			minX = Math.min(minX, currentLine.getBeginXCoord());
			minX = Math.min(minX, currentLine.getEndXCoord());
			minY = Math.min(minY, currentLine.getBeginYCoord());
			minY = Math.min(minY, currentLine.getEndYCoord());
		}
	}

	protected BufferedImage buildSignatureImage(Vector<Line> vectorOfLines) {
		// With a width of 120 and a span of 120 the scale is 1; a span of zero, such as a vertical
		// stroke, counts as 1, so the image is 1 pixel wide and the scale is 1.
		float widthScale = new Float(getWidth()) / Math.max(1, maxX - minX);
		float heightScale = new Float(getHeight()) / Math.max(1, maxY - minY);

		// draw straight into the output size, scaling the signature's own coordinates down
		BufferedImage bi = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);

		Graphics2D g2 = bi.createGraphics();
		g2.setBackground(getBackgroundColor());
		g2.setColor(getBackgroundColor());
		g2.fillRect(0, 0, getWidth(), getHeight());

		AffineTransform t = AffineTransform.getScaleInstance(widthScale, heightScale);
		// Scaling comes before the translate, so the shift by -minX,-minY is applied in signature
		// units and the smallest point lands at 0,0.
		g2.transform(t);
		g2.translate(-1 * minX, -1 * minY);

		g2.setColor(getForegroundColor());
		// The stroke width is divided by the scale so it stays about the adjustment factor in
		// output pixels.
		g2.setStroke(new BasicStroke((1 / widthScale) * getStrokeAdjustmentFactor()));

		for (Line currentLine : vectorOfLines) {
			g2.drawLine(currentLine.getBeginXCoord(), currentLine.getBeginYCoord(), currentLine.getEndXCoord(), currentLine.getEndYCoord());
		}

		g2.dispose();

		return bi;
	}
	
	

}
