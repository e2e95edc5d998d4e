package de.lorbetor.ucsiflasher;

public final class BuildConfig {
  public static final String APPLICATION_ID = "de.lorbetor.ucsiflasher";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 140;
  public static final String VERSION_NAME = "1.4";
}
