/*
 * Builds adjusted copies of an Android 4x5 ColorMatrix, stored row-major, where index row*5+col
 * holds one coefficient. Each method copies its argument, writes chosen slots of the copy and
 * returns it, so the caller's matrix never changes. Slots 0, 6, 12 and 18 scale red, green, blue
 * and alpha; slots 4, 9 and 14 add offsets to red, green and blue.
 */
package app.image;

import android.graphics.ColorMatrix;

public final class ColorMatrixEditor {

   public static final ColorMatrixEditor instance = new ColorMatrixEditor();

   private ColorMatrixEditor() {
   }

   /**
    * Limits value to the range from -limit to limit, e.g. clamp(300, 255) gives 255 and
    * clamp(-300, 255) gives -255.
    */
   private final float clamp(float value, float limit) {
      return Math.min(limit, Math.max(-limit, value));
   }

   public final ColorMatrix withAlphaScale(ColorMatrix matrix, int value, int max) {
      matrix = new ColorMatrix(matrix);
      // Maps value from 0 to max onto 1/11 to 1. Value 0 gives 0.0909, and value max gives 1/1.1 +
      // 1/11 = 10/11 + 1/11 = 1.0. A max of 0 divides by zero and yields Infinity or NaN.
      matrix.getArray()[18] = (float) value / ((float) max * 1.1F) + 0.09090909F;
      return matrix;
   }

   public final ColorMatrix withBlueScale(ColorMatrix matrix, int value, int max) {
      matrix = new ColorMatrix(matrix);
      // Value over max, so 128 of 255 sets the blue scale to about 0.502.
      matrix.getArray()[12] = (float) value / (float) max;
      return matrix;
   }

   public final ColorMatrix withBrightness(ColorMatrix matrix, float offset, float limit) {
      offset = this.clamp(offset, limit);
      matrix = new ColorMatrix(matrix);
      float[] array = matrix.getArray();
      // The same clamped offset goes to the red, green and blue fifth column; the alpha offset in
      // slot 19 is left as is.
      array[14] = offset;
      array[9] = offset;
      array[4] = offset;
      return matrix;
   }

   public final ColorMatrix withGreenScale(ColorMatrix matrix, int value, int max) {
      matrix = new ColorMatrix(matrix);
      matrix.getArray()[6] = (float) value / (float) max;
      return matrix;
   }

   // Rotates the hue by hue / 100 * PI radians using the luminance weights 0.213, 0.715 and 0.072.
   public final ColorMatrix withHueRotate(ColorMatrix matrix, int hue) {
      matrix = new ColorMatrix(matrix);
      float[] array = matrix.getArray();
      // The row sums are read before any write, because the writes below overwrite the slots they
      // come from.
      float redSum = array[0] + array[1] + array[2];
      float one = 1;
      float greenOffset = array[5] + array[6] + array[7] - one;
      float blueOffset = array[10] + array[11] + array[12] - one;
      // Hue 50 gives PI/2, where cos is 0 and sin is 1. Hue 0 gives cos 1 and sin 0, so slots 0, 6
      // and 12 each become their row's old three-entry sum and the other six slots become 0.
      // Offsets and the alpha row are not touched.
      double angle = hue / 100.0F * 3.1415927F;
      float cos = (float) Math.cos(angle);
      float sin = (float) Math.sin(angle);
      float redRest = one - 0.213F;
      array[0] = cos * redRest + 0.213F + sin * -0.213F + (redSum - one);
      float greenTerm = cos * -0.715F + 0.715F;
      array[1] = -0.715F * sin + greenTerm;
      float blueTerm = -0.072F * cos + 0.072F;
      float blueRest = one - 0.072F;
      array[2] = blueTerm + sin * blueRest;
      float redTerm = -0.213F * cos + 0.213F;
      array[5] = redTerm + 0.143F * sin;
      array[6] = (one - 0.715F) * cos + 0.715F + 0.14F * sin + greenOffset;
      array[7] = blueTerm + -0.283F * sin;
      array[10] = redTerm + -redRest * sin;
      array[11] = greenTerm + 0.715F * sin;
      array[12] = cos * blueRest + 0.072F + sin * 0.072F + blueOffset;
      return matrix;
   }

   public final ColorMatrix withRedScale(ColorMatrix matrix, int value, int max) {
      matrix = new ColorMatrix(matrix);
      matrix.getArray()[0] = (float) value / (float) max;
      return matrix;
   }
}
