/*
 * Connects a download notification callback to one RecommendItemInfo and keeps that item's
 * apkLoadState current. The state is APK_LOADING from construction, APK_LOADED on success and
 * APK_UNLOAD on failure; the other events go straight to the superclass.
 */
package com.dorletec.appstore;

import com.dorletec.executor.RuiHttpTask;
import com.dorletec.notify.RuiHttpApkNotifyCallback;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Updates the download state of a recommended item while its APK loads.
 */
public class RecommendApkLoadCallback extends RuiHttpApkNotifyCallback
{
  private RecommendItemInfo info;
  public RecommendApkLoadCallback(RecommendItemInfo info)
  {
    // Integer.parseInt throws NumberFormatException for a versionCode that is not a number, so the
    // callback cannot be built for such an item.
    super(info.getComponent(),Integer.parseInt(info.versionCode),info.getTitleByLocale(Locale.getDefault()).toString());
    this.info=info;
    this.info.apkLoadState=RecommendItemInfo.APK_LOADING;
  }

  @Override
  public void onWait(RuiHttpTask<File,? extends OutputStream> task)
  {
    super.onWait(task);
  }

  @Override
  public void onStart(RuiHttpTask<File,? extends OutputStream> task)
  {
    super.onStart(task);
  }

  @Override
  public void onSuccess(RuiHttpTask<File,? extends OutputStream> task,
                        File t,boolean inCache)
  {
    super.onSuccess(task,t,inCache);
    // The state is set only after the superclass has handled the finished file.
    this.info.apkLoadState=RecommendItemInfo.APK_LOADED;
  }

  @Override
  public void onFaile(RuiHttpTask<File,? extends OutputStream> task,
                      String description)
  {
    super.onFaile(task,description);
    // Back to APK_UNLOAD, so a later tap offers the download again.
    this.info.apkLoadState=RecommendItemInfo.APK_UNLOAD;
  }

  @Override
  public void onFinish(RuiHttpTask<File,? extends OutputStream> task)
  {
    super.onFinish(task);
  }
}
