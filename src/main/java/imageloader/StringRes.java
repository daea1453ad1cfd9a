package imageloader;

/**
 * String ids the code reads, defined from the generated R.
 */
public abstract class StringRes {

  public static final int amazonApiVersion = com.tallevan.core.R.string.amazon_api_version;
  public static final int amazonBucketName = com.tallevan.core.R.string.amazon_bucket_name;

}
