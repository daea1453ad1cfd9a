/*
 * Holds public int arrays and int index constants as static final fields, with no methods. Each
 * array lists its values in ascending order. Nothing in this class ties an index constant to a
 * particular array, so reordering an array changes what every index pointing into it selects.
 */
package app.res;

public abstract class StyleableAttrs {

   /**
    * Five entries: styleableD repeats the first four and styleableV the last, so a change here
    * must be matched in those two arrays.
    */
   public static final int[] styleableX = new int[]{
      16842930, 16843256, 2130903503, 2130903504, 2130904352
   };
   public static final int[] styleableD = new int[]{
      16842930, 16843256, 2130903503, 2130903504
   };
   /**
    * The longest array, with 36 entries and positions 0 to 35. It is the only array here that the
    * values 17 and above among the index constants fall inside.
    */
   public static final int[] styleableI = new int[]{
      16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
      16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129,
      2130903091, 2130903093, 2130903435, 2130903438, 2130903489, 2130903491, 2130903604, 2130903634,
      2130903639, 2130903669, 2130903700, 2130903711, 2130903955, 2130903983, 2130904055, 2130904073,
      2130904094, 2130904154, 2130904295, 2130904378
   };
   /**
    * Holds the same four values as styleableLowerU0, but the two are separate arrays, so a write
    * to one leaves the other as it was.
    */
   public static final int[] styleableLowerT0 = new int[]{16842994, 16843049, 16843050, 2130903092};
   public static final int[] styleableLowerU0 = new int[]{16842994, 16843049, 16843050, 2130903092};
   /**
    * Seventeen entries, positions 0 to 16; the value 16, held by attrZ, is its last slot.
    */
   public static final int[] styleableB0 = new int[]{
      2130903227, 2130903444, 2130903477, 2130903482, 2130903996, 2130903997, 2130903998, 2130903999,
      2130904000, 2130904001, 2130904002, 2130904003, 2130904004, 2130904005, 2130904053, 2130904159,
      2130904160
   };
   public static final int[] styleableC0 = new int[]{
      16842994, 16843062, 2130903086, 2130903876, 2130904052, 2130904082, 2130904348
   };
   /**
    * Index constants are constant expressions, so code that reads them keeps its own copy of the
    * value until that code is rebuilt. Several names share a value: attrM, attrB and attrN0 are
    * all 3.
    */
   public static final int attrF = 1;
   public static final int attrM = 3;
   public static final int attrN = 4;
   public static final int attrA = 2;
   public static final int attrB = 3;
   public static final int attrC = 4;
   public static final int attrK0 = 0;
   public static final int attrK = 1;
   public static final int attrL0 = 1;
   public static final int attrM0 = 2;
   public static final int attrN0 = 3;
   public static final int attrO0 = 4;
   public static final int attrP0 = 5;
   public static final int attrQ0 = 6;
   public static final int attrR0 = 7;
   public static final int attrS0 = 8;
   public static final int attrU = 11;
   public static final int attrZ = 16;
   public static final int[] styleableLowerV0 = new int[]{16843239, 2130903663, 2130903956};
   public static final int[] styleableLowerA = new int[]{16843534, 2130904056};
   /**
    * All six values appear, in the same order, inside the ten-entry styleableU0 and styleableJ0.
    */
   public static final int[] styleableLowerB = new int[]{
      16843247, 16843248, 16843249, 2130903448, 2130904155, 2130904156
   };
   /**
    * Twelve entries, so positions 0 to 11 are in range.
    */
   public static final int[] styleableLowerI = new int[]{
      16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903441, 2130903442,
      2130903443, 2130903447, 2130903941, 2130903995
   };
   public static final int attrLowerA1 = 5;
   public static final int attrLowerE = 2;
   public static final int attrLowerF = 3;
   /**
    * The values 22 to 25 here, like 26 to 35 further down, lie beyond the end of every array
    * except the 36-entry styleableI.
    */
   public static final int attrLowerI0 = 25;
   public static final int attrLowerF0 = 22;
   public static final int attrLowerG0 = 23;
   public static final int attrLowerH0 = 24;
   public static final int attrLowerK = 1;
   public static final int attrLowerL = 2;
   public static final int attrLowerM = 3;
   public static final int attrLowerN = 4;
   public static final int attrLowerO = 5;
   public static final int attrLowerP = 6;
   public static final int attrLowerQ = 7;
   public static final int attrLowerR = 8;
   public static final int attrLowerS = 9;
   public static final int attrV = 12;
   public static final int attrW = 13;
   public static final int attrX = 14;
   public static final int attrY = 15;
   public static final int[] styleableLowerY0 = new int[]{16843039, 16843040, 2130903865, 2130903870};
   /**
    * A single entry equal to the last value of styleableX; only position 0, the value of attrJ
    * among others, is in range.
    */
   public static final int[] styleableV = new int[]{2130904352};
   public static final int attrJ = 0;
   public static final int attrO = 5;
   public static final int attrP = 6;
   public static final int attrQ = 7;
   public static final int attrR = 8;
   public static final int attrS = 9;
   public static final int attrT0 = 9;
   public static final int attrT = 10;
   public static final int attrV0 = 0;
   public static final int attrW0 = 1;
   public static final int attrX0 = 2;
   public static final int attrY0 = 3;
   public static final int attrZ0 = 4;
   /**
    * Ten entries, identical in value and order to styleableJ0 below.
    */
   public static final int[] styleableU0 = new int[]{
      16843247, 16843248, 16843249, 16843627, 16843628, 2130903448, 2130904155, 2130904156,
      2130904163, 2130904164
   };
   public static final int attrLowerZ0 = 2;
   public static final int attrD0 = 1;
   public static final int attrA0 = 3;
   public static final int attrE0 = 2;
   public static final int attrF0 = 3;
   public static final int attrG0 = 4;
   public static final int attrH0 = 5;
   public static final int attrI0 = 6;
   public static final int attrLowerA0 = 17;
   public static final int attrLowerC = 0;
   public static final int attrLowerC0 = 19;
   public static final int attrLowerD = 1;
   public static final int attrLowerD0 = 20;
   public static final int attrLowerD1 = 8;
   public static final int attrLowerE0 = 21;
   public static final int attrLowerE1 = 9;
   public static final int attrLowerG = 4;
   public static final int attrLowerH = 5;
   public static final int attrLowerJ = 0;
   /**
    * attrLowerJ0 through attrLowerS0 run from 26 to 35, ending at the last position of styleableI.
    */
   public static final int attrLowerJ0 = 26;
   public static final int attrLowerK0 = 27;
   public static final int attrLowerL0 = 28;
   public static final int attrLowerM0 = 29;
   public static final int attrLowerN0 = 30;
   public static final int attrLowerO0 = 31;
   public static final int attrLowerP0 = 32;
   public static final int attrLowerQ0 = 33;
   public static final int attrLowerR0 = 34;
   public static final int attrLowerS0 = 35;
   public static final int attrLowerT = 10;
   public static final int attrLowerU = 11;
   public static final int attrLowerW = 0;
   public static final int attrLowerW0 = 1;
   public static final int attrLowerX0 = 2;
   public static final int attrLowerY = 0;
   public static final int attrLowerZ = 1;
   public static final int attrE = 0;
   public static final int attrG = 2;
   public static final int attrH = 3;
   public static final int attrL = 2;
   /**
    * Repeats styleableU0 value for value, as a separate array object.
    */
   public static final int[] styleableJ0 = new int[]{
      16843247, 16843248, 16843249, 16843627, 16843628, 2130903448, 2130904155, 2130904156,
      2130904163, 2130904164
   };
   public static final int attrLowerB0 = 18;
   public static final int attrLowerB1 = 6;
   /**
    * attrLowerB0 = 18 again fits only styleableI, while 6 and 7 fit any array with eight or more
    * entries: styleableI, styleableB0, styleableLowerI, styleableU0 and styleableJ0.
    */
   public static final int attrLowerC1 = 7;
}
