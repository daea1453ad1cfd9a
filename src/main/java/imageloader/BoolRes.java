package imageloader;

/**
 * Bool ids the code reads, defined from the generated R.
 */
public abstract class BoolRes {

  public static final int premiumCustom = com.tallevan.core.R.bool.premium_save;

}
