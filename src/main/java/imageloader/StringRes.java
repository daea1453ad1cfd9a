package imageloader;

/**
 * String ids the code reads, defined from the generated R.
 */
public abstract class StringRes {

  public static final int amazonApiVersion = com.tallevan.core.R.string.amazon_api_version;
  public static final int amazonBucketName = com.tallevan.core.R.string.amazon_bucket_name;
  public static final int app_name = com.tallevan.core.R.string.app_name;
  public static final int appName = com.tallevan.core.R.string.app_name;
  public static final int pro_version = com.tallevan.core.R.string.pro_version;
  public static final int product_week_subscription = com.tallevan.core.R.string.product_week_subscription;
  public static final int product_year_subscription = com.tallevan.core.R.string.product_year_subscription;
  public static final int sku_main_purchase = com.tallevan.core.R.string.sku_main_purchase;
  public static final int sub_week = com.tallevan.core.R.string.sub_week;
  public static final int sub_year = com.tallevan.core.R.string.sub_year;
  public static final int sub_year2 = com.tallevan.core.R.string.sub_year2;
  public static final int sub_year_special = com.tallevan.core.R.string.sub_year_special;

  public static final int bottomPopupArgument = com.tallevan.core.R.string.editor_bottom_popup_argument;
  public static final int bottomPopupMessage = com.tallevan.core.R.string.editor_bottom_popup_message;
  public static final int saveProjectButtonText = com.tallevan.core.R.string.editor_save_project;

}
