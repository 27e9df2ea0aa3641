/*
 * Converts colours between sRGB, CIE XYZ, CIE L*a*b*, LCh and HSL, and measures colour difference
 * with CIEDE2000 or plain RGB distance. RGB to Lab goes through XYZ (rgbToXyz then xyzToLab
 * against D65), and Lab to RGB comes back through labToXyz and xyzToRgb with the same white point.
 * ColorPoint carries L* in lightness, a* in greenRed and b* in blueYellow, and XYZ values use a
 * scale where the white's Y is 100. All methods are static and share only the public static
 * fields.
 */
package unnamed;

public class ColorConverter {

    /**
     * Reference whites as XYZ triples with Y scaled to 100; xyzToLab divides by one and labToXyz
     * multiplies by one, and the shown RGB paths always pass WHITE_POINT_D65.
     */
    public static XyzColor WHITE_POINT_A = new XyzColor(109.850, 100.000, 35.585);
    public static XyzColor WHITE_POINT_C = new XyzColor(98.074, 100.000, 118.232);
    public static XyzColor WHITE_POINT_D50 = new XyzColor(96.422, 100.000, 82.521);
    public static XyzColor WHITE_POINT_D55 = new XyzColor(95.682, 100.000, 92.149);
    public static XyzColor WHITE_POINT_D65 = new XyzColor(95.047, 100.000, 108.883);
    public static XyzColor WHITE_POINT_D75 = new XyzColor(94.972, 100.000, 122.638);
    public static XyzColor WHITE_POINT_F2 = new XyzColor(99.187, 100.000, 67.395);
    public static XyzColor WHITE_POINT_F7 = new XyzColor(95.044, 100.000, 108.755);
    public static XyzColor WHITE_POINT_F11 = new XyzColor(100.966, 100.000, 64.370);

    public static XyzColor WHITE_POINT_A10 = new XyzColor(111.144, 100.000, 35.200);
    public static XyzColor WHITE_POINT_C10 = new XyzColor(97.285, 100.000, 116.145);
    public static XyzColor WHITE_POINT_D50_10 = new XyzColor(96.720, 100.000, 81.427);
    public static XyzColor WHITE_POINT_D55_10 = new XyzColor(95.799, 100.000, 90.926);
    public static XyzColor WHITE_POINT_D65_10 = new XyzColor(94.811, 100.000, 107.304);
    public static XyzColor WHITE_POINT_D75_10 = new XyzColor(94.416, 100.000, 120.641);
    public static XyzColor WHITE_POINT_F2_10 = new XyzColor(103.280, 100.000, 69.026);
    public static XyzColor WHITE_POINT_F7_10 = new XyzColor(95.792, 100.000, 107.687);
    public static XyzColor WHITE_POINT_F11_10 = new XyzColor(103.866, 100.000, 65.627);

    public static double SENTINEL_DOUBLE = -10.0;
    public static int SENTINEL_INT = -10;
    public static double SENTINEL_LARGE_DOUBLE = -100000.0;

    /**
     * Kl, Kc and Kh divide the lightness, chroma and hue terms, so 1.0 weighs them equally and 0
     * would divide by zero; identical inputs give 0 because every delta is 0.
     */
    public static double deltaE2000(ColorPoint color1, ColorPoint color2, double Kl, double Kc, double Kh) {
        double pow25To7 = Math.pow(25, 7);

        // Step 1
        double C1 = Math.sqrt(color1.greenRed * color1.greenRed + color1.blueYellow * color1.blueYellow);
        double C2 = Math.sqrt(color2.greenRed * color2.greenRed + color2.blueYellow * color2.blueYellow);
        double barC = (C1 + C2) / 2.0;
        // G scales up a* for low-chroma pairs: at barC = 0 the ratio is 0 and a* is multiplied by
        // 1.5, while at barC = 25 G is about 0.146.
        double G = 0.5 * (1.0 - Math.sqrt(Math.pow(barC, 7) / (Math.pow(barC, 7) + pow25To7)));
        double a1Prime = (1.0 + G) * color1.greenRed;
        double a2Prime = (1.0 + G) * color2.greenRed;
        double CPrime1 = Math.sqrt(a1Prime * a1Prime + color1.blueYellow * color1.blueYellow);
        double CPrime2 = Math.sqrt(a2Prime * a2Prime + color2.blueYellow * color2.blueYellow);
        double barCPrime = (CPrime1 + CPrime2) / 2.0;

        double hPrime1 = radiansToDegrees(Math.atan2(color1.blueYellow, a1Prime));
        if (hPrime1 < 0) {
            hPrime1 += 360;
        }
        double hPrime2 = radiansToDegrees(Math.atan2(color2.blueYellow, a2Prime));
        if (hPrime2 < 0) {
            hPrime2 += 360;
        }
        double barhPrime = (hPrime1 + hPrime2) / 2.0;
        // Hues more than 180 apart are averaged the other way round the circle: 350 and 10 average
        // to 180, plus 180 gives 360, the same angle as 0.
        if (Math.abs(hPrime1 - hPrime2) > 180) {
            barhPrime += 180;
        }
        double T = 1.0 - 0.17 * Math.cos(degreesToRadians(barhPrime - 30))
                + 0.24 * Math.cos(degreesToRadians(2 * barhPrime))
                + 0.32 * Math.cos(degreesToRadians((3 * barhPrime) + 6))
                - 0.20 * Math.cos(degreesToRadians((4 * barhPrime) - 63));

        // The hue difference is wrapped into -180..180: h1 = 350 and h2 = 10 give -340, and since
        // h2 <= h1 it becomes 20.
        double deltahPrime = hPrime2 - hPrime1;
        if (Math.abs(deltahPrime) <= 180) {
        } else if (Math.abs(deltahPrime) > 180 && hPrime2 <= hPrime1) {
            deltahPrime += 360;
        } else {
            deltahPrime -= 360;
        }

        double deltaLPrime = color2.lightness - color1.lightness;
        double deltaCPrime = CPrime2 - CPrime1;
        // The hue difference is scaled by the geometric mean of both chromas, so it is 0 whenever
        // either colour has zero chroma.
        double deltaHPrime = 2.0 * Math.sqrt(CPrime1 * CPrime2) * Math.sin(degreesToRadians(deltahPrime / 2.0));

        // Step 3
        double barLPrime = (color1.lightness + color2.lightness) / 2.0;
        // SL is 1 at mean lightness 50 and grows as the mean moves away from 50; SC grows linearly
        // with mean chroma.
        double SL = 1.0 + ((0.015 * ColorScale.square(barLPrime - 50)) / Math.sqrt(20 + ColorScale.square(barLPrime - 50.0)));
        double SC = 1.0 + 0.045 * barCPrime;
        double SH = 1.0 + 0.015 * barCPrime * T;
        // deltaTheta peaks at 30 when the mean hue is 275 and falls off over about 25 degrees; RT
        // drives the cross term that mixes chroma and hue differences.
        double deltaTheta = 30 * Math.exp(-(ColorScale.square((barhPrime - 275) / 25)));
        double RC = 2.0 * Math.sqrt(Math.pow(barCPrime, 7) / (Math.pow(barCPrime, 7) + pow25To7));
        double RT = -RC * Math.sin(2 * degreesToRadians(deltaTheta));

        // Step 4
        double deltaE = Math.sqrt(
                ColorScale.square((deltaLPrime) / (Kl * SL))
                        + ColorScale.square((deltaCPrime) / (Kc * SC))
                        + ColorScale.square((deltaHPrime) / (Kh * SH))
                        + (RT * (deltaCPrime / (Kc * SC)) * (deltaHPrime / (Kh * SH)))
        );

        return deltaE;
    }

    public static double deltaE(ColorPoint color1, ColorPoint color2) {
        return deltaE2000(color1, color2, 1.0, 1.0, 1.0);
    }

    public static HslColor labToLch(ColorPoint color) {
        // atan2 gives -pi..pi; positive angles convert directly and the rest become 360 minus
        // their size, so -pi/2 gives 270 and exactly 0 gives 360.
        double H = Math.atan2(color.blueYellow, color.greenRed);

        if (H > 0) {
            H = (H / Math.PI) * 180.0;
        } else {
            H = 360 - (Math.abs(H) / Math.PI) * 180.0;
        }

        // HslColor carries L, chroma (the length of the a*, b* vector) and hue in degrees;
        // lchToLab reverses this.
        return new HslColor(
                color.lightness,                                       //L
                Math.sqrt(ColorScale.square(color.greenRed) + ColorScale.square(color.blueYellow)), //C
                H
        );
    }

    public static XyzColor labToXyz(ColorPoint color1, XyzColor whitePoint) {
        // Inverts the Lab curve: each value is cubed when its cube exceeds 0.008856, otherwise the
        // linear segment is undone. L* = 100 with a* = b* = 0 gives 1 on all axes, so the result
        // equals the white point.
        double y = (color1.lightness + 16.0) / 116.0;
        double x = (color1.greenRed / 500.0) + y;
        double z = y - (color1.blueYellow / 200.0);

        double X, Y, Z;

        Y = ((Math.pow(y, 3) > 0.008856) ? Math.pow(y, 3) : ((y - 16.0 / 116.0) / 7.787));
        X = ((Math.pow(x, 3) > 0.008856) ? Math.pow(x, 3) : ((x - 16.0 / 116.0) / 7.787));
        Z = ((Math.pow(z, 3) > 0.008856) ? Math.pow(z, 3) : ((z - 16.0 / 116.0) / 7.787));

        return new XyzColor(X * whitePoint.x, Y * whitePoint.y, Z * whitePoint.z);
    }

    /**
     * Reads hue in degrees and saturation and lightness as 0..1 fractions, and returns channels on
     * 0..255. The argument's hue field is divided by 360 in place, so afterwards the caller's
     * object holds a fraction.
     */
    public static RgbColor hslToRgb(Hsl color) {
        color.hue = color.hue / 360.0;
        RgbColor rgbColor = new RgbColor();

        // Zero saturation is grey: every channel is lightness times 255, so lightness 0.5 gives
        // 127.5.
        if (color.saturation == 0.0) {
            rgbColor.red = color.lightness * 255.0;
            rgbColor.green = color.lightness * 255.0;
            rgbColor.blue = color.lightness * 255.0;
        } else {
            double q = color.lightness < 0.5 ? color.lightness * (1.0 + color.saturation) : color.lightness + color.saturation - color.lightness * color.saturation;
            double p = 2.0 * color.lightness - q;
            rgbColor.red = (hueToChannel(p, q, color.hue + (1.0 / 3.0))) * 255.0;
            rgbColor.green = (hueToChannel(p, q, color.hue)) * 255.0;
            rgbColor.blue = (hueToChannel(p, q, color.hue - (1.0 / 3.0))) * 255.0;
        }

        return rgbColor;
    }

    /**
     * Reads channels as 0..255 and returns hue in degrees and saturation and lightness as 0..1.
     */
    public static Hsl rgbToHsl(RgbColor color) {
        Hsl hslColor = new Hsl();

        double r = color.red / 255.0;
        double g = color.green / 255.0;
        double b = color.blue / 255.0;

        double min = Math.min(Math.min(r, g), b);
        double max = Math.max(Math.max(r, g), b);
        double delta = max - min;

        hslColor.lightness = (max + min) / 2.0;

        if (delta == 0) {
            hslColor.hue = 0;
            hslColor.saturation = 0.0;
        } else {
            if (hslColor.lightness < 0.5) {
                hslColor.saturation = delta / (max + min);
            } else {
                hslColor.saturation = delta / (2.0 - max - min);
            }

            // Each delta measures how far a channel sits below the maximum, and the hue is then an
            // offset from the largest channel's sector. Pure red (255, 0, 0) gives deltaB = deltaG
            // = 0.6667 and hue 0; pure green gives 1/3 + 0.6667 - 0.6667 = 1/3, that is 120
            // degrees.
            double deltaR = (((max - r) / 6.0) + (delta / 2.0)) / delta;
            double deltaG = (((max - g) / 6.0) + (delta / 2.0)) / delta;
            double deltaB = (((max - b) / 6.0) + (delta / 2.0)) / delta;

            if (r == max) {
                hslColor.hue = deltaB - deltaG;
            } else if (g == max) {
                hslColor.hue = (1.0 / 3.0) + deltaR - deltaB;
            } else if (b == max) {
                hslColor.hue = (2.0 / 3.0) + deltaG - deltaR;
            }
            // The red branch can go negative, so the fraction is wrapped into 0..1 before it is
            // scaled to degrees.
            if (hslColor.hue < 0) {
                hslColor.hue += 1.0;
            }
            if (hslColor.hue > 1) {
                hslColor.hue -= 1.0;
            }
        }

        hslColor.hue *= 360.0;

        return hslColor;
    }

    /**
     * Removes sRGB gamma (linear below 0.04045, power 2.4 above), scales to 0..100 and applies the
     * matrix. White (255, 255, 255) yields about (95.047, 100.0, 108.883), matching
     * WHITE_POINT_D65.
     */
    public static XyzColor rgbToXyz(RgbColor color) {
        double r = color.red / 255.0;
        double g = color.green / 255.0;
        double b = color.blue / 255.0;

        if (r > 0.04045) {
            r = Math.pow(((r + 0.055) / 1.055), 2.4);
        } else {
            r = r / 12.92;
        }
        if (g > 0.04045) {
            g = Math.pow(((g + 0.055) / 1.055), 2.4);
        } else {
            g = g / 12.92;
        }
        if (b > 0.04045) {
            b = Math.pow(((b + 0.055) / 1.055), 2.4);
        } else {
            b = b / 12.92;
        }

        r *= 100;
        g *= 100;
        b *= 100;

        XyzColor result =
                new XyzColor(
                        r * 0.4124564 + g * 0.3575761 + b * 0.1804375,
                        r * 0.2126729 + g * 0.7151522 + b * 0.0721750,
                        r * 0.0193339 + g * 0.1191920 + b * 0.9503041
                );
        return result;
    }

    public static ColorPoint rgbToLab(RgbColor color) {
        return xyzToLab(rgbToXyz(color), ColorConverter.WHITE_POINT_D65);
    }

    /**
     * Applies a cube root above 0.008856 and a linear segment below it; the white point itself
     * maps to L* = 100 and a* = b* = 0.
     */
    public static ColorPoint xyzToLab(XyzColor color, XyzColor whitePoint) {
        double x = color.x / whitePoint.x;
        double y = color.y / whitePoint.y;
        double z = color.z / whitePoint.z;

        if (x > 0.008856) {
            x = Math.pow(x, (1.0 / 3.0));
        } else {
            x = (7.787 * x) + (16.0 / 116.0);
        }
        if (y > 0.008856) {
            y = Math.pow(y, (1.0 / 3.0));
        } else {
            y = (7.787 * y) + (16.0 / 116.0);
        }
        if (z > 0.008856) {
            z = Math.pow(z, (1.0 / 3.0));
        } else {
            z = (7.787 * z) + (16.0 / 116.0);
        }

        return new ColorPoint(
                (116.0 * y) - 16.0,
                500.0 * (x - y),
                200.0 * (y - z)
        );
    }

    public static RgbColor labToRgb(ColorPoint color) {
        return xyzToRgb(labToXyz(color, WHITE_POINT_D65));
    }

    public static ColorPoint lchToLab(HslColor lch) {
        return new ColorPoint(
                lch.lightness,
                Math.cos(lch.hue * Math.PI / 180.0) * lch.chroma,
                Math.sin(lch.hue * Math.PI / 180.0) * lch.chroma
        );
    }

    /**
     * Restores sRGB gamma (linear below 0.0031308) and clamps each channel into 0..255, so
     * out-of-gamut colours come back clipped.
     */
    public static RgbColor xyzToRgb(XyzColor xyz) {
        double X = xyz.x / 100.0;
        double Y = xyz.y / 100.0;
        double Z = xyz.z / 100.0;

        double R = 3.2404542 * X + -1.5371385 * Y + -0.4985314 * Z;
        double G = -0.9692660 * X + 1.8760108 * Y + 0.0415560 * Z;
        double B = 0.0556434 * X + -0.2040259 * Y + 1.0572252 * Z;

        if (R > 0.0031308) {
            R = 1.055 * Math.pow(R, (1.0 / 2.4)) - 0.055;
        } else {
            R = 12.92 * R;
        }
        if (G > 0.0031308) {
            G = 1.055 * Math.pow(G, (1.0 / 2.4)) - 0.055;
        } else {
            G = 12.92 * G;
        }
        if (B > 0.0031308) {
            B = 1.055 * Math.pow(B, (1.0 / 2.4)) - 0.055;
        } else {
            B = 12.92 * B;
        }

        return new RgbColor(
                Math.max(0, Math.min(255, R * 255.0)),
                Math.max(0, Math.min(255, G * 255.0)),
                Math.max(0, Math.min(255, B * 255.0))
        );
    }

    //distance in rgb space
    public static double rgbDistance(RgbColor color1, RgbColor color2) {
        // Euclidean distance on 0..255 channels; black to white is about 441.7.
        return (double) Math.sqrt(ColorScale.square(color1.red - color2.red) + ColorScale.square(color1.green - color2.green) + ColorScale.square(color1.blue - color2.blue));
    }

    /**
     * t is a hue position in turns and is wrapped once into 0..1. The level rises from p to q over
     * the first sixth, holds q until one half, falls back to p by two thirds and stays there, so t
     * = 1/12 gives the midpoint of p and q.
     */
    public static double hueToChannel(double p, double q, double t) {
        if (t < 0.0) {
            t += 1.0;
        }
        if (t > 1.0) {
            t -= 1.0;
        }
        if (t * 6.0 < 1.0) {
            return p + (q - p) * 6.0 * t;
        }
        if (t * 2.0 < 1.0) {
            return q;
        }
        if (3.0 * t < 2.0) {
            return p + (q - p) * (2.0 / 3.0 - t) * 6.0;
        }
        return p;
    }

    ///Converts degrees to radians
    public static double degreesToRadians(double degrees) {
        return degrees * Math.PI / 180.0;
    }

    public static double radiansToDegrees(double radians) {
        return radians * 180.0 / Math.PI;
    }


}
