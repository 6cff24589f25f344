/*
 * Holds resource values as public static int constants, one nested class per resource kind, plus
 * Styleable, which pairs attribute id arrays with positions into them. In each kind other than
 * Styleable, every value shares the same top 16 bits with the rest of its class, and its low 16
 * bits repeat the hex suffix of the constant's name. No class here holds state or can be created,
 * since each constructor is private. The Styleable arrays take the form a styled-attribute read
 * expects, and their position constants index that read's result.
 */
package app.res;

/**
 * All members are static; the private constructor keeps the holder from being created.
 */
public final class ResourceIds {
  private ResourceIds() {
  }

  /**
   * View ids, all under 0x7f0a; each name ends in the low four hex digits of its value, so id0041
   * is 0x7f0a0041.
   */
  public static final class Id {
    /**
     * Compile-time constants: code that uses them holds its own copy of the value and sees a
     * change here only when it is rebuilt.
     */
    public static final int id0041 = 0x7f0a0041;

    public static final int id0042 = 0x7f0a0042;

    public static final int id0043 = 0x7f0a0043;

    public static final int id0044 = 0x7f0a0044;

    public static final int id0045 = 0x7f0a0045;

    public static final int id0046 = 0x7f0a0046;

    public static final int id0047 = 0x7f0a0047;

    public static final int id0054 = 0x7f0a0054;

    public static final int id0057 = 0x7f0a0057;

    public static final int id0059 = 0x7f0a0059;

    public static final int id0061 = 0x7f0a0061;

    public static final int id0062 = 0x7f0a0062;

    public static final int id0123 = 0x7f0a0123;

    public static final int id0192 = 0x7f0a0192;

    public static final int id033d = 0x7f0a033d;

    public static final int id0428 = 0x7f0a0428;

    public static final int id0479 = 0x7f0a0479;

    public static final int id05f2 = 0x7f0a05f2;

    public static final int id06b6 = 0x7f0a06b6;

    public static final int id06f7 = 0x7f0a06f7;

    public static final int id06f8 = 0x7f0a06f8;

    public static final int id0739 = 0x7f0a0739;

    public static final int id0757 = 0x7f0a0757;

    public static final int id0834 = 0x7f0a0834;

    public static final int id0835 = 0x7f0a0835;

    public static final int id09df = 0x7f0a09df;

    /**
     * From here the ids id0027 to id0040 are interleaved with the larger ones; declaration order
     * has no effect, since each constant is an independent int.
     */
    public static final int id0027 = 0x7f0a0027;

    public static final int id09e9 = 0x7f0a09e9;

    public static final int id0028 = 0x7f0a0028;

    public static final int id09ea = 0x7f0a09ea;

    public static final int id0029 = 0x7f0a0029;

    public static final int id09eb = 0x7f0a09eb;

    public static final int id002a = 0x7f0a002a;

    public static final int id0cb3 = 0x7f0a0cb3;

    public static final int id002b = 0x7f0a002b;

    public static final int id0cb6 = 0x7f0a0cb6;

    public static final int id002c = 0x7f0a002c;

    public static final int id0e9e = 0x7f0a0e9e;

    public static final int id002d = 0x7f0a002d;

    public static final int id0e9f = 0x7f0a0e9f;

    public static final int id002e = 0x7f0a002e;

    public static final int id0ea0 = 0x7f0a0ea0;

    public static final int id002f = 0x7f0a002f;

    public static final int id0ea1 = 0x7f0a0ea1;

    public static final int id0030 = 0x7f0a0030;

    public static final int id0ea5 = 0x7f0a0ea5;

    public static final int id0031 = 0x7f0a0031;

    public static final int id0eba = 0x7f0a0eba;

    public static final int id0032 = 0x7f0a0032;

    public static final int id0ebb = 0x7f0a0ebb;

    public static final int id0033 = 0x7f0a0033;

    public static final int id0ebc = 0x7f0a0ebc;

    public static final int id0034 = 0x7f0a0034;

    public static final int id0ebe = 0x7f0a0ebe;

    public static final int id0035 = 0x7f0a0035;

    public static final int id0ec4 = 0x7f0a0ec4;

    public static final int id0036 = 0x7f0a0036;

    public static final int id0ec5 = 0x7f0a0ec5;

    public static final int id0037 = 0x7f0a0037;

    public static final int id0eca = 0x7f0a0eca;

    public static final int id0038 = 0x7f0a0038;

    public static final int id0ecc = 0x7f0a0ecc;

    public static final int id0039 = 0x7f0a0039;

    public static final int id0ecd = 0x7f0a0ecd;

    public static final int id003a = 0x7f0a003a;

    public static final int id0ed0 = 0x7f0a0ed0;

    public static final int id003b = 0x7f0a003b;

    public static final int id0ed4 = 0x7f0a0ed4;

    public static final int id003c = 0x7f0a003c;

    public static final int id0ed5 = 0x7f0a0ed5;

    public static final int id003d = 0x7f0a003d;

    public static final int id0f03 = 0x7f0a0f03;

    public static final int id003e = 0x7f0a003e;

    public static final int id0f13 = 0x7f0a0f13;

    public static final int id003f = 0x7f0a003f;

    public static final int id0040 = 0x7f0a0040;

    private Id() {
    }
  }

  /**
   * Layout ids, all under 0x7f0d.
   */
  public static final class Layout {
    public static final int layout0294 = 0x7f0d0294;

    public static final int layout0494 = 0x7f0d0494;

    public static final int layout0495 = 0x7f0d0495;

    public static final int layout056b = 0x7f0d056b;

    public static final int layout056c = 0x7f0d056c;

    public static final int layout0573 = 0x7f0d0573;

    public static final int layout0574 = 0x7f0d0574;

    public static final int layout0578 = 0x7f0d0578;

    public static final int layout0579 = 0x7f0d0579;

    private Layout() {
    }
  }

  /**
   * Drawable ids, all under 0x7f08.
   */
  public static final class Drawable {
    public static final int drawable02d5 = 0x7f0802d5;

    public static final int drawable02d6 = 0x7f0802d6;

    public static final int drawable02d7 = 0x7f0802d7;

    public static final int drawable02d8 = 0x7f0802d8;

    public static final int drawable02d9 = 0x7f0802d9;

    public static final int drawable02da = 0x7f0802da;

    public static final int drawable0583 = 0x7f080583;

    public static final int drawable0584 = 0x7f080584;

    public static final int drawable0585 = 0x7f080585;

    public static final int drawable0586 = 0x7f080586;

    public static final int drawable0587 = 0x7f080587;

    public static final int drawable0588 = 0x7f080588;

    public static final int drawable0589 = 0x7f080589;

    public static final int drawable058c = 0x7f08058c;

    public static final int drawable058d = 0x7f08058d;

    public static final int drawable058e = 0x7f08058e;

    public static final int drawable058f = 0x7f08058f;

    public static final int drawable0590 = 0x7f080590;

    public static final int drawable05b0 = 0x7f0805b0;

    private Drawable() {
    }
  }

  /**
   * Style ids, all under 0x7f13.
   */
  public static final class Style {
    public static final int style00e4 = 0x7f1300e4;

    public static final int style00e5 = 0x7f1300e5;

    public static final int style00e6 = 0x7f1300e6;

    public static final int style00e7 = 0x7f1300e7;

    public static final int style00e8 = 0x7f1300e8;

    public static final int style00e9 = 0x7f1300e9;

    public static final int style00ea = 0x7f1300ea;

    public static final int style078c = 0x7f13078c;

    private Style() {
    }
  }

  /**
   * String ids, all under 0x7f14; the class is named Str, so it does not hide java.lang.String
   * inside this file.
   */
  public static final class Str {
    public static final int string02a7 = 0x7f1402a7;

    public static final int string02a8 = 0x7f1402a8;

    public static final int string02aa = 0x7f1402aa;

    public static final int string02ad = 0x7f1402ad;

    public static final int string02af = 0x7f1402af;

    public static final int string042d = 0x7f14042d;

    public static final int string042e = 0x7f14042e;

    private Str() {
    }
  }

  /**
   * Integer resource ids under 0x7f0b; inside ResourceIds an unqualified Integer means this nested
   * class, so java.lang.Integer has to be written out in full here.
   */
  public static final class Integer {
    public static final int integer004b = 0x7f0b004b;

    private Integer() {
    }
  }

  /**
   * Dimension ids, all under 0x7f07.
   */
  public static final class Dimen {
    public static final int dimen005d = 0x7f07005d;

    public static final int dimen005e = 0x7f07005e;

    public static final int dimen005f = 0x7f07005f;

    public static final int dimen0060 = 0x7f070060;

    public static final int dimen0061 = 0x7f070061;

    public static final int dimen0062 = 0x7f070062;

    public static final int dimen0063 = 0x7f070063;

    public static final int dimen0414 = 0x7f070414;

    public static final int dimen0415 = 0x7f070415;

    public static final int dimen0416 = 0x7f070416;

    public static final int dimen0417 = 0x7f070417;

    public static final int dimen0418 = 0x7f070418;

    public static final int dimen0419 = 0x7f070419;

    public static final int dimen041a = 0x7f07041a;

    public static final int dimen041b = 0x7f07041b;

    public static final int dimen041c = 0x7f07041c;

    public static final int dimen041d = 0x7f07041d;

    public static final int dimen041e = 0x7f07041e;

    public static final int dimen041f = 0x7f07041f;

    public static final int dimen0420 = 0x7f070420;

    public static final int dimen0421 = 0x7f070421;

    public static final int dimen0422 = 0x7f070422;

    private Dimen() {
    }
  }

  /**
   * Boolean resource ids, all under 0x7f06.
   */
  public static final class Bool {
    public static final int bool002c = 0x7f06002c;

    public static final int bool002d = 0x7f06002d;

    public static final int bool0059 = 0x7f060059;

    public static final int bool005a = 0x7f06005a;

    public static final int bool0451 = 0x7f060451;

    public static final int bool0452 = 0x7f060452;

    private Bool() {
    }
  }

  /**
   * Attribute ids under 0x7f04; their values reappear as entries of the Styleable arrays below,
   * for example attr02d1 is the last entry of attrs0034.
   */
  public static final class Attr {
    public static final int attr0034 = 0x7f040034;

    public static final int attr0237 = 0x7f040237;

    public static final int attr0239 = 0x7f040239;

    public static final int attr023a = 0x7f04023a;

    public static final int attr023b = 0x7f04023b;

    public static final int attr023c = 0x7f04023c;

    public static final int attr023d = 0x7f04023d;

    public static final int attr023e = 0x7f04023e;

    public static final int attr023f = 0x7f04023f;

    public static final int attr0240 = 0x7f040240;

    public static final int attr0241 = 0x7f040241;

    public static final int attr0242 = 0x7f040242;

    public static final int attr0243 = 0x7f040243;

    public static final int attr02d1 = 0x7f0402d1;

    public static final int attr03f2 = 0x7f0403f2;

    public static final int attr045b = 0x7f04045b;

    public static final int attr04a6 = 0x7f0404a6;

    public static final int attr0604 = 0x7f040604;

    private Attr() {
    }
  }

  // Each array lists attribute ids; the int constants after it are indices into that array.
  public static final class Styleable {
    /**
     * Each array is in ascending order of id, which obtainStyledAttributes expects; adding an
     * attribute means inserting it in order and renumbering the position constants after it.
     */
    public static final int[] attrs045b = { 0x7f04045b, 0x7f0404a6 };

    /**
     * Position constants are named array_attribute and hold that attribute's index, so
     * attrs045b[attrs045b_attr04a6] is 0x7f0404a6, the value of Attr.attr04a6.
     */
    public static final int attrs045b_attr045b = 0;

    public static final int attrs045b_attr04a6 = 1;

    /**
     * Framework ids, those starting 0x01, sort ahead of app ids starting 0x7f, which is why every
     * android-named index here is lower than every attr-named one.
     */
    public static final int[] attrs0034 = { 0x010101a5, 0x0101031f, 0x01010647, 0x7f040034, 0x7f0402d1 };

    public static final int attrs0034_android010101a5 = 0;

    public static final int attrs0034_android0101031f = 1;

    public static final int attrs0034_android01010647 = 2;

    public static final int attrs0034_attr0034 = 3;

    /**
     * Index 4 of attrs0034 is 0x7f0402d1, equal to Attr.attr02d1.
     */
    public static final int attrs0034_attr02d1 = 4;

    /**
     * Eight app attributes, attr0239 through attr0240, at indices 0 through 7 in the same order as
     * their values.
     */
    public static final int[] attrs0239 = { 0x7f040239, 0x7f04023a, 0x7f04023b, 0x7f04023c, 0x7f04023d, 0x7f04023e, 0x7f04023f, 0x7f040240 };

    public static final int attrs0239_attr0239 = 0;

    public static final int attrs0239_attr023a = 1;

    public static final int attrs0239_attr023b = 2;

    public static final int attrs0239_attr023c = 3;

    public static final int attrs0239_attr023d = 4;

    public static final int attrs0239_attr023e = 5;

    public static final int attrs0239_attr023f = 6;

    public static final int attrs0239_attr0240 = 7;

    /**
     * Ten entries: five framework ids at indices 0 to 4, then five app ids at 5 to 9; attr0604 is
     * last because it is the largest value.
     */
    public static final int[] attrs0237 = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f040237, 0x7f040241, 0x7f040242, 0x7f040243, 0x7f040604 };

    public static final int attrs0237_android01010532 = 0;

    public static final int attrs0237_android01010533 = 1;

    public static final int attrs0237_android0101053f = 2;

    public static final int attrs0237_android0101056f = 3;

    public static final int attrs0237_android01010570 = 4;

    public static final int attrs0237_attr0237 = 5;

    public static final int attrs0237_attr0241 = 6;

    public static final int attrs0237_attr0242 = 7;

    public static final int attrs0237_attr0243 = 8;

    public static final int attrs0237_attr0604 = 9;

    /**
     * Framework attributes only, twelve of them at indices 0 to 11, so every position constant
     * here carries the android prefix.
     */
    public static final int[] attrs0101019d = { 0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513 };

    public static final int attrs0101019d_android0101019d = 0;

    public static final int attrs0101019d_android0101019e = 1;

    public static final int attrs0101019d_android010101a1 = 2;

    public static final int attrs0101019d_android010101a2 = 3;

    public static final int attrs0101019d_android010101a3 = 4;

    public static final int attrs0101019d_android010101a4 = 5;

    public static final int attrs0101019d_android01010201 = 6;

    public static final int attrs0101019d_android0101020b = 7;

    public static final int attrs0101019d_android01010510 = 8;

    public static final int attrs0101019d_android01010511 = 9;

    public static final int attrs0101019d_android01010512 = 10;

    public static final int attrs0101019d_android01010513 = 11;

    /**
     * 0x010101a5 also sits at index 0 of attrs0034; one attribute id may appear in several arrays,
     * each with its own position constant.
     */
    public static final int[] attrs010101a5 = { 0x010101a5, 0x01010514 };

    public static final int attrs010101a5_android010101a5 = 0;

    public static final int attrs010101a5_android01010514 = 1;

    private Styleable() {
    }
  }
}
