package unnamed;

/**
 * A color in a cluster<br>
 * 
 *
 */
public class ColorCluster {

	/** red component */
	public double r;

	/** green component */
	public double g;

	/** blue component */
	public double b;
	
	/** number of pixels */
	public double nbOfPix;
	
	/** x,y position of the pixel */
	public float x, y;
	
	/** was this color created from the PIP image? */
	public boolean fromPip;
	/**
	 * Not set by the constructor, so it stays 0.0 until assigned.
	 */
	public double pipSize;

	/**
	 * Creates a ColorCluster object
	 * @param red double, red component
	 * @param green double, green component
	 * @param blue double, blue component
	 * @param nbOfPix double, number of pixels
	 * @param x, y float, position of the pixel
	 */
	public ColorCluster(double red, double green, double blue, double nbOfPix, float x, float y) {
		this.r = red;
		this.g = green;
		this.b = blue;
		// Pixel count is held as a double.
		this.nbOfPix = nbOfPix;
		this.x = x;
		this.y = y;
		// Only pixel-derived clusters are built here; callers set fromPip and pipSize afterwards.
		fromPip = false;
	}

	@Override
	public String toString() {
		return "ColorFromImage [r=" + this.r + ", g=" + this.g + ", b=" + this.b + ", nbOfPix=" + this.nbOfPix + ", x=" + this.x + ", y=" + this.y + ", fromPip=" + this.fromPip + ", pipSize=" + this.pipSize + "]";
	}
}
