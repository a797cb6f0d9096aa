package com.dravaren.mopa1.gp;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.module.IActivityModule;
import com.dravaren.playassetdelivery.PlayAssetDeliveryModule;
import com.dravaren.spark.kernel.Kernel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravaren.mopa1.gp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 318;
  public static final String VERSION_NAME = "4.2.200";
  public static final IActivityModule[] MODULES = new IActivityModule[]{
  new Kernel(),
  new PlayAssetDeliveryModule(),
  new FeaturePack()};

  public static final String[] NATIVE_LIBRARIES = new String[]{"GameAppAndroid"};
}
