/*
 * Converts colors between packed sRGB ints and CAM16 appearance values: hue, chroma and J, plus
 * the UCS J*, a* and b*. fromInt runs the forward model with PartnerInfo.DEFAULT. It linearizes
 * the channels, goes through XYZ to cone responses, scales them by rgbD, compresses them, and then
 * derives hue, J, chroma and the UCS coordinates. fromJch builds an instance from given J, chroma
 * and hue. toInt runs the inverse steps with caller-supplied viewing conditions, using CupSize's
 * matrices, and ends with ColorUtils.XYZToColor.
 */
package color;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public final class Cam16 {
    // Hue in CAM16, in degrees
    public final float hue;
    // Chroma in CAM16
    public final float chroma;
    // Lightness J in CAM16
    public final float lightness;
    // J* coordinate in CAM16-UCS
    public final float saturation;
    // a* coordinate in CAM16-UCS
    public final float aStar;
    // b* coordinate in CAM16-UCS
    public final float bStar;

    public Cam16(float hue, float chroma, float lightness, float saturation, float aStar, float bStar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.saturation = saturation;
        this.aStar = aStar;
        this.bStar = bStar;
    }

    public static Cam16 fromInt(int argb) {
        PartnerInfo viewingConditions = PartnerInfo.DEFAULT;

        float redL = CupSize.linearized(Color.red(argb));
        float greenL = CupSize.linearized(Color.green(argb));
        float blueL = CupSize.linearized(Color.blue(argb));
        // linear RGB to XYZ
        float[][] rgbToXyz = CupSize.SRGB_TO_XYZ;
        float x = rgbToXyz[0][0] * redL + rgbToXyz[0][1] * greenL + rgbToXyz[0][2] * blueL;
        float y = rgbToXyz[1][0] * redL + rgbToXyz[1][1] * greenL + rgbToXyz[1][2] * blueL;
        float z = rgbToXyz[2][0] * redL + rgbToXyz[2][1] * greenL + rgbToXyz[2][2] * blueL;
        // XYZ to cone responses, then chromatic adaptation
        float[][] xyzToCam16Rgb = CupSize.XYZ_TO_CAM16RGB;
        float rT = xyzToCam16Rgb[0][0] * x + xyzToCam16Rgb[0][1] * y + xyzToCam16Rgb[0][2] * z;
        float gT = xyzToCam16Rgb[1][0] * x + xyzToCam16Rgb[1][1] * y + xyzToCam16Rgb[1][2] * z;
        float bT = xyzToCam16Rgb[2][0] * x + xyzToCam16Rgb[2][1] * y + xyzToCam16Rgb[2][2] * z;
        float rD = viewingConditions.rgbD[0] * rT;
        float gD = viewingConditions.rgbD[1] * gT;
        float bD = viewingConditions.rgbD[2] * bT;

        // Compression works on magnitudes, |rD|·fl/100 raised to 0.42, and the next lines restore
        // the sign, so negative cone responses are compressed symmetrically. In 400·x/(x+27.13), x
        // = 27.13 gives 200.
        float rAF = (float) Math.pow(Math.abs(rD) * viewingConditions.fl / 100.0, 0.42);
        float gAF = (float) Math.pow(Math.abs(gD) * viewingConditions.fl / 100.0, 0.42);
        float bAF = (float) Math.pow(Math.abs(bD) * viewingConditions.fl / 100.0, 0.42);
        float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
        float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
        float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);

        // redness-greenness and yellowness-blueness
        float a = (float) (gA * -12.0 + rA * 11.0 + bA) / 11.0F;
        float b = (float) (rA + gA - bA * 2.0) / 9.0F;
        // u goes into the denominator of t below; p2 is the achromatic response before it is
        // scaled by nbb.
        float u = (21.0F * bA + (rA * 20.0F + gA * 20.0F)) / 20.0F;
        float p2 = (rA * 40.0F + gA * 20.0F + bA) / 20.0F;

        // determine the hue in degrees
        float hue = (float) Math.atan2(b, a) * 180.0F / 3.1415927F;
        // atan2 returns degrees in (-180, 180], so a negative result is wrapped. For example, a =
        // 0 and b < 0 gives -90, which becomes 270.
        if (hue < 0.0F) {
            hue += 360.0F;
        } else if (hue >= 360.0F) {
            hue -= 360.0F;
        }
        float hueRadians = 3.1415927F * hue / 180.0F;

        float ac = p2 * viewingConditions.nbb;
        float aw = viewingConditions.aw;
        float surround = viewingConditions.surround;
        // J = 100·(ac/aw)^(surround·z). When ac equals aw, J is 100.
        float j = (float) Math.pow(ac / aw, viewingConditions.z * surround) * 100.0F;
        Math.sqrt(j / 100.0F);
        float awPlusFour = aw + 4.0F;
        // Hues below 20.14 are shifted up by 360 for the eccentricity term only, so hue 10 is
        // evaluated as 370; the stored hue is unchanged.
        float t = (float) (Math.cos((hue < 20.14 ? hue + 360.0F : hue) * 3.141592653589793 / 180.0 + 2.0) + 3.8)
                * 0.25F * 3846.1538F * viewingConditions.nc * viewingConditions.ncb * (float) Math.sqrt(b * b + a * a) / (u + 0.305F);
        // alpha = t^0.9·(1.64 − 0.29^backgroundRatio)^0.73, and chroma is alpha·sqrt(J/100).
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.backgroundRatio), 0.73) * (float) Math.pow(t, 0.9);
        float chroma = alpha * (float) Math.sqrt(j / 100.0);
        float colorfulness = viewingConditions.flRoot * chroma;
        Math.sqrt(alpha * surround / awPlusFour);

        // CAM16-UCS components
        float mStar = (float) Math.log(colorfulness * 0.0228F + 1.0F) * 43.85965F;
        // a* and b* place M* = ln(1 + 0.0228·M)/0.0228 on the hue angle; 43.85965 is 1/0.0228.
        float a_star = mStar * (float) Math.cos(hueRadians);
        float b_star = mStar * (float) Math.sin(hueRadians);

        // J* = 1.7·J/(1 + 0.007·J) keeps the ends fixed: J = 100 gives 170/1.7 = 100.
        return new Cam16(hue, chroma, j, 1.7F * j / (0.007F * j + 1.0F), a_star, b_star);
    }

    /**
     * Treats lstar as J and h as hue in degrees, and stores both as given without wrapping.
     * Colorfulness comes from c·flRoot, and a*, b* and J* use the same formulas as fromInt.
     */
    public static Cam16 fromJch(float lstar, float c, float h) {
        PartnerInfo viewing = PartnerInfo.DEFAULT;
        double lightnessRatio = lstar / 100.0;
        Math.sqrt(lightnessRatio);
        float awPlusFour = viewing.aw + 4.0F;
        float m = viewing.flRoot * c;
        Math.sqrt(c / (float) Math.sqrt(lightnessRatio) * viewing.surround / awPlusFour);
        float a_m = (float) Math.log(m * 0.0228 + 1.0) * 43.85965F;
        double hue = 3.1415927F * h / 180.0F;
        float a_star = a_m * (float) Math.cos(hue);
        float b_star = a_m * (float) Math.sin(hue);

        return new Cam16(h, c, lstar, 1.7F * lstar / (0.007F * lstar + 1.0F), a_star, b_star);
    }

    public final int toInt(PartnerInfo viewingConditions) {
        float alpha;
        // Zero chroma or zero J gives alpha 0, which avoids dividing by sqrt(0).
        if(this.chroma == 0.0D || (double)this.lightness == 0.0D) {
            alpha = 0.0F;
        } else {
            alpha = this.chroma / (float)Math.sqrt((double)this.lightness / 100.0D);
        }

        float it = alpha;
        // Inverts alpha = t^0.9·k by t = (alpha/k)^(1/0.9).
        float t = (float)Math.pow(it / Math.pow(1.64D - Math.pow(0.29D, (double)viewingConditions.backgroundRatio), 0.73D), 1.1111111111111112D);
        double hueRadians = this.hue * 3.1415927F / 180.0F;
        float et = (float)(Math.cos(2.0D + hueRadians) + 3.8D) * 0.25F;
        // Inverts the J formula of fromInt: ac = aw·(J/100)^(1/(surround·z)).
        float ac = (float)Math.pow((double)this.lightness / 100.0D, 1.0D / (double)viewingConditions.surround / (double)viewingConditions.z) * viewingConditions.aw;
        float p1 = et * 3846.1538F * viewingConditions.nc * viewingConditions.ncb;
        float p2 = ac / viewingConditions.nbb;
        float hsin = (float)Math.sin(hueRadians);
        float hcos = (float)Math.cos(hueRadians);
        // gamma is the magnitude of the opponent pair (a, b) that matches t at this hue; a and b
        // are then its cosine and sine parts.
        float gamma = 23.0F * (p2 + 0.305F) * t / (23.0F * p1 + 11.0F * t * hcos + 108.0F * t * hsin);
        float a = gamma * hcos;
        float b = gamma * hsin;
        // Recovers the three compressed cone responses from p2, a and b.
        float rF = (460.0F * p2 + 451.0F * a + 288.0F * b) / 1403.0F;
        float gF = (460.0F * p2 - 891.0F * a - 261.0F * b) / 1403.0F;
        float bF = (460.0F * p2 - 220.0F * a - 6300.0F * b) / 1403.0F;
        // Inverts the compression with base = 27.13·|F|/(400 − |F|), floored at 0 when |F| exceeds
        // 400. The base is raised to 1/0.42, scaled by 100/fl and given back its sign.
        float rCBase = (float)Math.max(0.0D, 27.13D * (double)Math.abs(rF) / (400.0D - (double)Math.abs(rF)));
        float rC = Math.signum(rF) * (100.0F / viewingConditions.fl) * (float)Math.pow((double)rCBase, 2.380952380952381D);
        float gCBase = (float)Math.max(0.0D, 27.13D * (double)Math.abs(gF) / (400.0D - (double)Math.abs(gF)));
        float gC = Math.signum(gF) * (100.0F / viewingConditions.fl) * (float)Math.pow((double)gCBase, 2.380952380952381D);
        float bCBase = (float)Math.max(0.0D, 27.13D * (double)Math.abs(bF) / (400.0D - (double)Math.abs(bF)));
        float bC = Math.signum(bF) * (100.0F / viewingConditions.fl) * (float)Math.pow((double)bCBase, 2.380952380952381D);
        // Dividing by rgbD undoes the chromatic adaptation applied in fromInt.
        float rCScaled = rC / viewingConditions.rgbD[0];
        float gCScaled = gC / viewingConditions.rgbD[1];
        float bCScaled = bC / viewingConditions.rgbD[2];
        float[][] cam16RgbToXyz = CupSize.CAM16RGB_TO_XYZ;
        float r = cam16RgbToXyz[0][0] * rCScaled + cam16RgbToXyz[0][1] * gCScaled + cam16RgbToXyz[0][2] * bCScaled;
        float g = cam16RgbToXyz[1][0] * rCScaled + cam16RgbToXyz[1][1] * gCScaled + cam16RgbToXyz[1][2] * bCScaled;
        float b_ = cam16RgbToXyz[2][0] * rCScaled + cam16RgbToXyz[2][1] * gCScaled + cam16RgbToXyz[2][2] * bCScaled;
        return ColorUtils.XYZToColor(r, g, b_);
    }
}
