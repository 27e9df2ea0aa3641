package unnamed;

import static java.lang.Math.ceil;
import static java.lang.Math.max;
import static java.lang.Math.min;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;

public class ColorExtractor {
	/**
	 * Demosaic the raw bayer image of the configuration, with the
	 * adaptive method in mode 3 and the fast method otherwise
	 * 
	 * @param cc CalibrationConfig
	 * 
	 * @return Four values per pixel: alpha, red, green and blue
	 */
	public static int[] demosaic(CalibrationConfig cc) {
		// Device state 3 selects the slower edge-aware interpolation; every other state uses
		// neighbour copying.
		if(cc.deviceState == 3)
			return demosaicAdaptive(cc);
		else
			return demosaicFast(cc);
	}
	
	/**
	 * Demosaic a raw bayer image
	 * 
	 * @param cc CalibrationConfig
	 * 
	 * @return Four values per pixel: alpha, red, green and blue
	 */
	public static int[] demosaicAdaptive(CalibrationConfig cc) {
		final long timestamp = System.currentTimeMillis();
		// The output is 224 x 224 pixels with four entries each (224 * 224 * 4 = 200704), and
		// entries outside the processed area remain 0.
		final int[] rgb = new int[200704];
		
		int x, y;
		
		// Process the image only two pixels away from the edges
		for(y = 2; y < 222; y += 1) {
			for(x = 2; x < 222; x += 1) {
				int ii = x + y*224;
				rgb[ii * 4 + 0] = 255;
				double g;
				
				// First green interpolation
				if((y%2 == 0 && x%2 == 1) || (y%2 == 1 && x%2 == 0)) {
					int g2x = cc.getPixelAt(x, y - 2);
					int g2y = cc.getPixelAt(x - 2, y);
					int grx = cc.getPixelAt(x, y);
					int g2w = cc.getPixelAt(x + 2, y);
					int g2z = cc.getPixelAt(x, y + 2);
					int g1x = cc.getPixelAt(x, y - 1);
					int g1y = cc.getPixelAt(x - 1, y);
					int g1w = cc.getPixelAt(x + 1, y);
					int g1z = cc.getPixelAt(x, y + 1);
					
					int g2r = (2*grx - g2y - g2w);
					int g2b = (2*grx - g2x - g2z);
					double gRouter = (g1x + g1z + g1y + g1w)/4.0 + (g2r + g2b)/8.0;
					double gRnx = (g1x + g1z)/2.0 + g2b/4.0;
					double gRny = (g1y + g1w)/2.0 + g2r/4.0;
					
					if(Math.abs(g2r) + Math.abs(g1y - g1w) == Math.abs(g2b) + Math.abs(g1x - g1z))
						g = gRouter;
					else {
						if(Math.abs(g2r) + Math.abs(g1y - g1w) >= Math.abs(g2b) + Math.abs(g1x - g1z))
							g = gRnx;
						else
							g = gRny;
					}
				} else {
					g = cc.getPixelValue(ii);
				}
				rgb[ii * 4 + 2] = ColorScale.clamp((int)(g*cc.greenGain));
			}
		}
		
		// Interpolate red and blue with the help of the green plane
		for(y = 2; y < 222; y += 1) {
			for(x = 2; x < 222; x += 1) {
				int ii = x + y*224;
				int g = cc.getPixelValue(ii);
				
				// pi indexes the alpha entry of the pixel; offsets 1, 2 and 3 hold red, green and
				// blue.
				int pi = (x + y*224) * 4;
				int y_m = y - 1, y_M = y + 1, x_m = x - 1, x_M = x + 1;
				
				// Red (br) and blue (bb)
				double br, bb;
				if(y%2 == 0) {
					if(x%2 == 1) {
						int ib, iB, ir, iR, iG, iw, iz, iy, ix;
						ib = rgb[(y_m*224 + x_m)*4 + 2];
						iB = rgb[(y_M*224 + x_M)*4 + 2];
						ir = rgb[(y_m*224 + x_M)*4 + 2];
						iR = rgb[(y_M*224 + x_m)*4 + 2];
						iy = cc.getPixelAt(x_m, y_m);
						iw = cc.getPixelAt(x_M, y_m);
						iz = cc.getPixelAt(x_m, y_M);
						ix = cc.getPixelAt(x_M, y_M);
						iG = rgb[pi + 2];
						
						int ibB = iG*2 - ib - iB;
						int irR = iG*2 - ir - iR;
						
						int abdiff = Math.abs(iy - ix) + Math.abs(ibB);
						int rgdiff = Math.abs(iz - iw) + Math.abs(irR);
						
						if(abdiff == rgdiff)
							bb = (iy + iw + iz + ix + ibB + irR)/4.0;
						else if(abdiff < rgdiff)
							bb = (iy + ix + ibB)/2.0;
						else
							bb = (iz + iw + irR)/2.0;
							
						br = g;
					} else {
						int ib, iB, ir, iR, iG, iw, iz, iy, ix;
						ib = rgb[(y_m*224 + x)*4 + 2];
						iB = rgb[(y_M*224 + x)*4 + 2];
						ir = rgb[(y*224 + x_m)*4 + 2];
						iR = rgb[(y*224 + x_M)*4 + 2];
						iy = cc.getPixelAt(x, y_m);
						iw = cc.getPixelAt(x, y_M);
						iz = cc.getPixelAt(x_m, y);
						ix = cc.getPixelAt(x_M, y);
						iG = rgb[pi + 2];
						
						bb = (2.0*iG - ib - iB)/4.0 + (iy + iw)/2.0;
						br = (2.0*iG - ir - iR)/4.0 + (iz + ix)/2.0;
					}
				} else {
					if(x%2 == 1) {
						int ib, iB, ir, iR, iG, iw, iz, iy, ix;
						ib = rgb[(y*224 + x_m)*4 + 2];
						iB = rgb[(y*224 + x_M)*4 + 2];
						ir = rgb[(y_m*224 + x)*4 + 2];
						iR = rgb[(y_M*224 + x)*4 + 2];
						iy = cc.getPixelAt(x_m, y);
						iw = cc.getPixelAt(x_M, y);
						iz = cc.getPixelAt(x, y_m);
						ix = cc.getPixelAt(x, y_M);
						iG = rgb[pi + 2];
						
						br = (2.0*iG - ir - iR)/4.0 + (iz + ix)/2.0;
						bb = (2.0*iG - ib - iB)/4.0 + (iy + iw)/2.0;
					} else {
						int ib, iB, ir, iR, iG, iw, iz, iy, ix;
						ib = rgb[(y_m*224 + x_m)*4 + 2];
						iB = rgb[(y_M*224 + x_M)*4 + 2];
						ir = rgb[(y_m*224 + x_M)*4 + 2];
						iR = rgb[(y_M*224 + x_m)*4 + 2];
						iy = cc.getPixelAt(x_m, y_m);
						iw = cc.getPixelAt(x_M, y_m);
						iz = cc.getPixelAt(x_m, y_M);
						ix = cc.getPixelAt(x_M, y_M);
						iG = rgb[pi + 2];
						
						int ibB = iG*2 - ib - iB;
						int irR = iG*2 - ir - iR;
						
						int abdiff = Math.abs(iy - ix) + Math.abs(ibB);
						int rgdiff = Math.abs(iz - iw) + Math.abs(irR);
						
						if(abdiff == rgdiff)
							br = (iy + iw + iz + ix + ibB + irR)/4.0;
						else if(abdiff < rgdiff)
							br = (iy + ix + ibB)/2.0;
						else
							br = (iz + iw + irR)/2.0;
							
						bb = g;
					}
				}
				
				rgb[pi + 1] = ColorScale.clamp((int)(br * cc.redGain));
				rgb[pi + 3] = ColorScale.clamp((int)(bb * cc.blueGain));
			}
		}
		
		Logger.log(2, "ImageProcessing", "Time for best demosaicing " + (System.currentTimeMillis() - timestamp) + "ms");
		return rgb;
	}
	
	/**
	 * Demosaic a raw bayer image by taking the neighbouring values
	 * 
	 * @param cc CalibrationConfig
	 * 
	 * @return Four values per pixel: alpha, red, green and blue
	 */
	public static int[] demosaicFast(CalibrationConfig cc) {
		final long timestamp = System.currentTimeMillis();
		final int[] rgb = new int[200704];
		
		int x, y;
		
		// Process the image only one pixel away from the edges
		for(y = 1; y < 223; y += 1) {
			for(x = 1; x < 223; x += 1) {
				int ii = x + y*224;
				int i = cc.pixelData[ii] & 0xFF;
				int pi = ii * 4;
				boolean y1 = y%2 == 1;
				boolean x1 = x%2 == 1;
				
				rgb[pi] = 255;
				if(y1) {
					if(x1) {
						rgb[pi + 3] = ColorScale.clamp((int)(cc.getPixelValue(ii + 1) * cc.blueGain));
						rgb[pi + 2] = ColorScale.clamp((int)(i * cc.greenGain));
						rgb[pi + 1] = ColorScale.clamp((int)(cc.getPixelValue(ii - 224) * cc.redGain));
					} else {
						rgb[pi + 3] = ColorScale.clamp((int)(i * cc.blueGain));
						rgb[pi + 2] = ColorScale.clamp((int)(cc.getPixelValue(ii - 1) * cc.greenGain));
						rgb[pi + 1] = ColorScale.clamp((int)(cc.getPixelValue(ii - 225) * cc.redGain));
					}
				} else {
					if(x1) {
						rgb[pi + 1] = ColorScale.clamp((int)(i * cc.redGain));
						rgb[pi + 2] = ColorScale.clamp((int)(cc.getPixelValue(ii + 1) * cc.greenGain));
						rgb[pi + 3] = ColorScale.clamp((int)(cc.getPixelValue(ii + 225) * cc.blueGain));
					} else {
						rgb[pi + 3] = ColorScale.clamp((int)(cc.getPixelValue(ii + 224) * cc.blueGain));
						rgb[pi + 2] = ColorScale.clamp((int)(i * cc.greenGain));
						rgb[pi + 1] = ColorScale.clamp((int)(cc.getPixelValue(ii - 1) * cc.redGain));
					}
				}
			}
		}
		
		Logger.log(2, "ImageProcessing", "Time for fast demosaicing " + (System.currentTimeMillis() - timestamp) + "ms");
		return rgb;
	}
	
	/**
	 * Packs each group of four entries, read in the order alpha, red, green, blue, into one color
	 * int; a trailing partial group is ignored.
	 */
	public static int[] toArgb(int[] rgba) {
		final int[] argb = new int[rgba.length / 4];
		final int max = rgba.length / 4;
		for(int i = 0; i < max; ++i) {
			argb[ i ] = Color.argb(
				rgba[ i * 4 ],
				rgba[ i * 4 + 1 ],
				rgba[ i * 4 + 2 ],
				rgba[ i * 4 + 3 ]);
		}
		return argb;
	}
	
	public static List<ColorCluster> getMainColors(Bitmap bm) {
		long timestamp = System.currentTimeMillis();
		Mat init = new Mat();
		Mat thresh = new Mat();
		
		Utils.bitmapToMat(bm, init);
		int rows, cols;
		rows = init.rows();
		cols = init.cols();
		// A five pixel border is cut from every side, leaving an image 10 pixels narrower and 10
		// pixels shorter.
		Rect roi = new Rect(5, 5, init.cols()-10, init.rows()-10);
		Mat cropped = init.submat(roi);
		Size ks = new Size(9, 9);
		Imgproc.GaussianBlur(cropped, cropped, ks, 1.2, 1.2);
		Imgproc.cvtColor(cropped, thresh, 11);
		Imgproc.cvtColor(cropped, cropped, 1);
	
		
		// Reduce the color data into a list of colors and a set
		// of weight to those colors.
		
		Mat reshaped_image = Mat.zeros(1, (bm.getWidth()-10)*(bm.getHeight()-10), cropped.type());
		Mat reshaped_image_mask = Mat.zeros(1, (bm.getWidth()-10)*(bm.getHeight()-10), thresh.type());
		int k = 0;
		for(int i=0; i < cropped.rows(); i++) {
			for (int j = 0; j < cropped.cols(); j++) {
				byte[] rgb = new byte[3];
				cropped.get(i, j, rgb);
				reshaped_image.put(0, k, rgb);
				
				byte[] rgbMask = new byte[1];
				thresh.get(i, j, rgbMask);
				reshaped_image_mask.put(0, k, rgbMask);
				k++;
			}
		}
		
		//Extract the colors
		long timestamppixels = System.currentTimeMillis();
		List<ColorCluster> colorList = extractColors(reshaped_image, reshaped_image_mask, 0);
		
		//If the only color found is really dark, replace it by the average of the middle of the image
		boolean background = false;
		// A single cluster darker than 60 in every channel is treated as background and replaced
		// by the mean color of the centre window.
		if (colorList.size() == 1) {
			ColorCluster colorCluster = colorList.get(0);
			double red = colorCluster.r;
			double green = colorCluster.g;
			double blue = colorCluster.b;
			if (red < 60 && green < 60 && blue < 60) {
				background = true;
				//remove this first color and think of the middle average now
				colorList.remove(0);
			}
		}
		if (background) {
			// The centre is taken from the row count and used for both axes, and its 40x40 window
			// is placed in cropped coordinates.
			int centre = (int)(1.0 * rows / 2 );
			int a = centre - 20;
			int b = centre + 20;
			double red = 0;
			double green = 0;
			double blue = 0;
			//Amount of pixels counted
			double n = 0;
			for (int i = a; i < b; i++) {
				for (int j = a; j < b; j++) {
					byte[] rgb = new byte[3];
					cropped.get(i, j, rgb);
					red += ColorExtractor.unsignedByte(rgb[0]);
					green += ColorExtractor.unsignedByte(rgb[1]);
					blue += ColorExtractor.unsignedByte(rgb[2]);
					n++;
				}
			}
			red /= n;
			green /= n;
			blue /= n;
			//Add a color averaging the middle pixels
			colorList.add(new ColorCluster(red, green, blue, n, 0.0f, 0.0f));

		}

		Collections.sort(colorList, new PickCountComparator());
			
		// At most the five largest clusters are returned, in descending order of pixel count.
		return colorList.subList(0, Math.min(colorList.size(), 5));
	}

	/**
	 * Compute the average RGB value for the given bitmap
	 * 
	 * @param bm Bitmap to know color for
	 * 
	 * @return A triplet array consisting of the averaged RGB values
	 */
	public static int[] averageRgb(Bitmap bm) {
		final int width = bm.getWidth();
		final int height = bm.getHeight();
		final int n = width * height;
		final int[] img = new int[n];
		
		bm.getPixels(img, 0, width, 0, 0, width, height);

		long r = 0;
		long g = 0;
		long b = 0;
		for(int i = 0; i < n; ++i) {
			int clr = img[i];
			r += Color.red(clr);
			g += Color.green(clr);
			b += Color.blue(clr);
		}

		// The channel sums are kept as longs so large bitmaps cannot overflow; an empty bitmap
		// divides by zero.
		return new int[]{(int)(r / n), (int)(g / n), (int)(b / n)};
	}
	
	/**
	 * Bayer samples inside the half-open rectangle are averaged per color by row and column
	 * parity; a color with no sample in the rectangle gives NaN.
	 */
	public static RgbColor channelMeans(
		CalibrationConfig cc, Point min, Point max) {
		int i,j;
		double r=0,g=0,b=0;
		int nr=0,ng=0,nb=0;
		int ii;
		for(i=min.y; i < max.y; i += 1) {
			for(j=min.x; j < max.x; j += 1) {
				ii = cc.getPixelAt(j, i);
				
				if(i%2 == 0) {
					if(j%2 == 1) {
						r += ii;
						nr += 1;
					} else {
						g += ii;
						ng += 1;
					}
				} else {
					if(j%2 == 1) {
						g += ii;
						ng += 1;
					} else {
						b += ii;
						nb += 1;
					}
				}
			}
		}
		
		RgbColor clr = new RgbColor();
		clr.red = r/nr;
		clr.green = g/ng;
		clr.blue = b/nb;
		
		return clr;
	}
	
	public static class PickCountComparator implements Comparator<ColorCluster> {
		@Override
		public int compare(ColorCluster lhs, ColorCluster rhs) {
			// We inverse the comparer so we get descending order
			return (int)rhs.nbOfPix - (int)lhs.nbOfPix;
		}
		
	}
	
	public static int unsignedByte(byte x) {
		return x & 0xFF;
	}

	/**
	 * Extract the range of high intensity colors from an image
	 *  
	 *  @param rgba Pixels of the image
	 *  
	 *  @param mask Mask values of the same pixels
	 *  
	 *  @param depth For subclustering only (0 for caller)
	 *  
	 *  @return An array containing the extracted colors
	 */
	public static List<ColorCluster> extractColors(final Mat rgba, final Mat mask, int depth) {
		Logger.log(2, "ImageProcessing", "Color extraction started");
		int l_kHistogramSmoothingFactor = (depth*depth) + 3;
		// At depth 0 a rise or fall must exceed 2 percent of the highest bin to count; at depth 1
		// it must exceed 3.
		float l_kHistogramIdSmoothingFactor = (depth*depth) * depth + 2;
		int h, w;
		h = rgba.rows();
		w = rgba.cols();
		
		int nPixels = h * w;
		Logger.log(4, "ImageProcessing", "Image number of pixels " + nPixels);
		
		
		//sum of the histogram values around one bin
		float[] smoothedHz = new float[] {0, 0, 0, 0};
		
		//remember the maximum
		float[] maxHz = new float[] {0, 0, 0, 0};
		
		//all current peak values for each channel
		float[] peaksHz = new float[] {0, 0, 0, 0};
		float[] valleysHz = new float[] {0, 0, 0, 0};
		
		//each channel winning peaks number
		int[] peaksN = new int[] {0, 0, 0, 0};
		
		boolean[] mPeak = new boolean[] {false, false, false, false};
		boolean[] aPeak = new boolean[] {false, false, false, false};
		int[] peakBin = new int[] {0, 0, 0, 0};
		float[] preCalculatedValue = new float[] {0, 0, 0, 0};
		float[] rollingHz = new float[] {0, 0, 0, 0};
		//remember peaks positions
		int[][] peaksBins = new int[4][(int)(20)];
		
		//remember peaks widths
		float[][] peaksWidths = new float[4][(int)(20)];
		
		//for each channel we store our smoothed histogram here
		float[][] histogramHzSmooth = new float[4][(int)(256)];
		float minDegreeOfPeak = l_kHistogramIdSmoothingFactor;
		
		Mat histogramRGB[] = new Mat[4];
		
		Mat Mat_rgb_No_PureWhite = rgba;
		for (int channel_i = 0; channel_i < 4; channel_i++) {
			histogramRGB[channel_i] = new Mat();
			int[] channels = new int[1];
			channels[0]=channel_i;
			float[] range = new float[2];
			
			if (channel_i == 3) {
				Mat_rgb_No_PureWhite = mask;
				channels[0]=0;
			}
			
			// Histogram of the three color channels, the fourth one is the mask
			range[0]=0;
			range[1]=256;
			Imgproc.calcHist(
					Collections.singletonList(Mat_rgb_No_PureWhite),
					new MatOfInt(channels),
					new Mat(),
					histogramRGB[channel_i],
					new MatOfInt(256),
					new MatOfFloat(range)
					);
			
			//smoothing stage for the histogram of this channel
			for( int k = 0; k < 256; ++k ) {
				int nSmooths = 0;
				smoothedHz[channel_i] = 0;
				
				// The window covers k - factor up to k + factor - 1, clipped to 0..255; at depth 0
				// the factor is 3, so up to 6 bins are averaged.
				for(int m = max(k - l_kHistogramSmoothingFactor, 0); m < min(k + l_kHistogramSmoothingFactor, 256); ++m) {
					++nSmooths;
					float[] dataF = new float[1];
					histogramRGB[channel_i].get(m, 0, dataF);
					smoothedHz[channel_i] += dataF[0];
				}
				histogramHzSmooth[channel_i][k] = (float)smoothedHz[channel_i] / nSmooths;
				
				if( histogramHzSmooth[channel_i][k] > maxHz[channel_i] )
					maxHz[channel_i] = histogramHzSmooth[channel_i][k];
			}
			
			
			for( int k = 0; k < 256; ++k ) {
				// Each smoothed histogram is rescaled so its highest bin is 100, which makes
				// minDegreeOfPeak and the threshold of 10 percentages of the peak height.
				histogramHzSmooth[channel_i][k] = (histogramHzSmooth[channel_i][k]  * 100 / maxHz[channel_i]);
			}
			rollingHz[channel_i] = 0.0f;
			
			for(int j = 0; j < 256; ++j) {				
				preCalculatedValue[channel_i] = rollingHz[channel_i];
				rollingHz[channel_i] = histogramHzSmooth[channel_i][j];
				
				//chose first number as peak for PT init
				if(j == 0) {	
					valleysHz[channel_i] = rollingHz[channel_i];
					peaksHz[channel_i] = rollingHz[channel_i];
				}

				//Check that we are above the valley + Smoothing factor
				if( (rollingHz[channel_i] - valleysHz[channel_i]) > minDegreeOfPeak )
				{
					//going up the mountain
					if(!mPeak[channel_i])
					{
						mPeak[channel_i] = true;
						peaksHz[channel_i] = rollingHz[channel_i];
						peakBin[channel_i] = j;
					}
					else
					{
						if(rollingHz[channel_i] >= peaksHz[channel_i])
						{
							peaksHz[channel_i] = rollingHz[channel_i];
							peakBin[channel_i] = j;
						}
					}
					if( j == 255 )
						aPeak[channel_i] = true;
				}
				
				//Check that we are below the peak - Smoothing factor, or at the end of the histogram
				if( (peaksHz[channel_i] - rollingHz[channel_i]) > minDegreeOfPeak 
						|| aPeak[channel_i] )
				{
					//if we are going down from the top
					if(mPeak[channel_i] && rollingHz[channel_i] > 10 && peaksN[channel_i] < 20)
					{
						//remember possible peaks
						mPeak[channel_i] = false;
						peaksBins[channel_i][peaksN[channel_i]] = peakBin[channel_i];
						
						//calc the width of this peak
						float maxSlope = 0.0f;
						int k;
						// The walk stops at the first falling step to the left, so only the rising
						// flank that leads straight into the peak is measured.
						for(k = peakBin[channel_i]; k >= 0; --k)
						{
							
							float slope = histogramHzSmooth[channel_i][k] - histogramHzSmooth[channel_i][max(0, k - 1)];
							if(slope > maxSlope)
								maxSlope = slope;
							else if(slope < 0.0f)
								break;
						}
						// The width is the smoothed peak height divided by the steepest rise found
						// walking left from the peak bin; for example, a height of 100 with a
						// largest rise of 8 per bin gives ceil(12.5) = 13 bins.
						peaksWidths[channel_i][peaksN[channel_i]] = (float)ceil( histogramHzSmooth[channel_i][peakBin[channel_i]] / maxSlope );
						
						//something found, we take max 20
						peaksN[channel_i] = min(20, peaksN[channel_i] + 1);
						valleysHz[channel_i] = rollingHz[channel_i];
					}
					else
					{
						if(rollingHz[channel_i] < valleysHz[channel_i])
							valleysHz[channel_i] = rollingHz[channel_i];
					}
				}
			}	
	    }

		// At least one cluster is always requested, even when no channel produced a peak.
		int nPickCount = max(1, max( peaksN[0], max( peaksN[1], max( peaksN[2], peaksN[3] ))));
		
		//After some depth iterative loops of subclustering, we just take an averaged color for each channel 
		//and return the sub cluster instead of doing much computation.
		if ((depth > 0 && nPickCount > 1 && (float)nPixels/nPickCount < 2000) || depth > 1) {
			Logger.log(6, "ImageProcessing", "Extract color -- case 1");
			//TODO improve sub clustering on this depth if needed, per peak Hz, we could make smaller sub clusters
			byte rgb[] = new byte[3];
			double rSum = 0, gSum = 0, bSum = 0;
			int n = 0;
			for(int i = 0; i < h; i += 1) {
				for(int j = 0; j < w; j += 1) {
					rgba.get(i, j, rgb);
					rSum += unsignedByte(rgb[0]);
					gSum += unsignedByte(rgb[1]);
					bSum += unsignedByte(rgb[2]);
					n += 1;
				}
			}
			rSum = rSum/n; gSum = gSum/n; bSum = bSum/n;
			List<ColorCluster> newColors = new ArrayList<>();
			newColors.add(new ColorCluster(rSum, gSum, bSum, n, 0, 0));
			return newColors;
		}		
	
		
		// When a histogram has only one wide peak, it is split
		// into two clusters.
		if(nPickCount == 1) {
			boolean set_nPickCount_2 = false;
			if (peaksWidths[0][0] > 25) set_nPickCount_2 = true;
			if (peaksWidths[1][0] > 25) set_nPickCount_2 = true;
			if (peaksWidths[2][0] > 25) set_nPickCount_2 = true;
			if (peaksWidths[3][0] > 25) set_nPickCount_2 = true;
			if (set_nPickCount_2) {
				Logger.log(6, "ImageProcessing","We set max number of picks to 2");
				nPickCount = 2;
			}
		}
		
		
		//extract the color corresponding to the single peak
		if (nPickCount == 1) {
			// A single peak is averaged only over pixels lying within one peak width of the first
			// peak bin in all three color channels and in the mask; if no pixel qualifies, n stays
			// 0 and the sums become NaN.
			Logger.log(2, "ImageProcessing", "*** We found one pick ***");
			byte rgb[] = new byte[3];
			byte rgbMask[] = new byte[1];
			double rSum = 0, gSum = 0, bSum = 0;
			double n = 0;
			//average the colors lying inside the peak of every channel
			for(int i = 0; i < h; i += 1) {
				for(int j = 0; j < w; j += 1) {
					//our point position
					rgba.get(i, j, rgb);
					
					mask.get(i, j, rgbMask);
					
					boolean condR = min(255.0f, peaksBins[0][0] + peaksWidths[0][0]) >= unsignedByte(rgb[0]) && unsignedByte(rgb[0]) >= max(0.0f, peaksBins[0][0] - peaksWidths[0][0]);
					boolean condG = min(255.0f, peaksBins[1][0] + peaksWidths[1][0]) >= unsignedByte(rgb[1]) && unsignedByte(rgb[1]) >= max(0.0f, peaksBins[1][0] - peaksWidths[1][0]);
					boolean condB = min(255.0f, peaksBins[2][0] + peaksWidths[2][0]) >= unsignedByte(rgb[2]) && unsignedByte(rgb[2]) >= max(0.0f, peaksBins[2][0] - peaksWidths[2][0]);
					boolean condM = min(255.0f, peaksBins[3][0] + peaksWidths[3][0]) >= unsignedByte(rgbMask[0]) && unsignedByte(rgbMask[0]) >= max(0.0f, peaksBins[3][0] - peaksWidths[3][0]);
					if(condR && condG && condB && condM) {
						rSum += unsignedByte(rgb[0]);
						gSum += unsignedByte(rgb[1]);
						bSum += unsignedByte(rgb[2]);
						n += 1;
					}
				}
			}
			rSum = rSum/n; gSum = gSum/n; bSum = bSum/n;

			// A peak wider than 6 bins lifts that channel's average by the width, capped at 25 and
			// kept below 256; for example, an average of 200 with a width of 10 becomes 210.
			if ((float)peaksWidths[0][0] > 6) {
				rSum = min(255.99, rSum + min(25.0f, (float)peaksWidths[0][0] ));
			}
			if ((float)peaksWidths[1][0] > 6) {
				gSum = min(255.99, gSum + min(25.0f, (float)peaksWidths[1][0] ));
			}
			if ((float)peaksWidths[2][0] > 6) {
				bSum = min(255.99, bSum + min(25.0f, (float)peaksWidths[2][0] ));
					
			}
			List<ColorCluster> newColors = new ArrayList<>();
			newColors.add(new ColorCluster(rSum, gSum, bSum, n, 0, 0));
			return newColors;
		} //end of nPickCount == 1 case
		
		
		//// Going to do a k-means clustering then extract the colors from it
		
		Mat labImage = new Mat();	
		//Convert to Lab, the clustering works on its second and third channels
		Imgproc.cvtColor(rgba,labImage,45);
		int smallImageRows = labImage.rows();
		int smallImageCols = labImage.cols();
		int rgbALargeTypeNumber = labImage.type();
		Mat reshaped_image = new Mat(smallImageRows * smallImageCols, 2, 5);
		byte rgb[] = new byte[3];
		float rgbAABB[] = new float[1];
		float rgbAABB2[] = new float[1];
		for(int i = 0; i < smallImageRows; i += 1) {
			for(int j = 0; j < smallImageCols; j += 1) {
				labImage.get(i, j, rgb);
				rgbAABB[0] = unsignedByte(rgb[1]);
				rgbAABB2[0] = unsignedByte(rgb[2]);
				// Samples are written column by column (index j * rows + i), and the label lookup
				// further down reads them back in the same order.
				reshaped_image.put(j * smallImageRows + i, 0, rgbAABB);
				reshaped_image.put(j * smallImageRows + i, 1, rgbAABB2);
				
			}
		}
		
		
		//main loop -- We perform the kmeans clustering
		Mat labels = new Mat();
		Mat bestLabels = new Mat();
		Mat centers = new Mat();
		TermCriteria termCriteria = new TermCriteria(3,10000,0.0001);
		// Only the second and third Lab channels are clustered, so pixels of similar hue but
		// different lightness end up in the same cluster.
		Core.kmeans(reshaped_image, nPickCount, bestLabels, termCriteria, 5, 2, centers);
		
		
		//Now, lets count the pixels of each cluster
		Mat hist = new Mat();
		int[] channels = new int[1];
		channels[0] = 0;
		float[] range = new float[2];
		range[0]= 0;
		range[1]= nPickCount;
		// With a single cluster no label histogram is built.
		if (nPickCount > 1) {
			bestLabels.convertTo(labels,0);
			//make a 1D histogram of the labels with n bins
			Imgproc.calcHist(Collections.singletonList(labels), new MatOfInt(channels), new Mat(), 
				hist, new MatOfInt(nPickCount), new MatOfFloat(range));
		}
		
		
		List<ColorCluster> colorList = new ArrayList<>();
		int depthType = mask.type();
		long timestamp2x = System.currentTimeMillis();
		
		for (int i = 0; i < nPickCount; i++) {
			float rg[][] = new float[nPickCount][1];
			// The histogram bin gives the cluster size, which sets the length of the single-row
			// matrices that are filled below.
			hist.get(i, 0, rg[i]);
			
			int indexClusterSize = (int)rg[i][0];
			
			Mat rgba_new;
			Mat mask_new;
			
			mask_new = Mat.zeros(1, indexClusterSize, depthType);
			rgba_new = Mat.zeros(1, indexClusterSize, rgbALargeTypeNumber);
			
			//Gather the pixels and mask values of the current cluster
			byte indexRGB[] = new byte[3];
			byte indexRGBM[] = new byte[1];
			int rTemp[] = new int[1];
			int k = 0;
			
			for (int m = 0; m < smallImageRows; m += 1) {
				for (int p = 0; p < smallImageCols; p += 1) {
					bestLabels.get(p*smallImageRows + m, 0, rTemp);
				
					// Meaning our data point belongs to the current cluster
					if (rTemp[0] == i) {
						rgba.get(m, p, indexRGB);
						
						rgba_new.put(0, k, indexRGB);
						
						mask.get(m, p, indexRGBM);
						
						mask_new.put(0, k, indexRGBM);

						k++;
					}
				}
			}
		
			//now we can get the extracted colors of this cluster
			List<ColorCluster> currentPickColorsList = extractColors(rgba_new, mask_new, depth+1);
			// A cluster that yields no colors adds nothing to the result.
			if (currentPickColorsList == null || currentPickColorsList.isEmpty()) continue;
			if(currentPickColorsList != null) colorList.addAll(currentPickColorsList);
			

		}
		long timestamp3 = System.currentTimeMillis();
		Logger.log(5, "ImageProcessing", "Time to extract 3 " + (timestamp3-timestamp2x) + "ms");
		return colorList;
		


	}

}
