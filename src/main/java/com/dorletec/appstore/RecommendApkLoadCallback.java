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
  /**
   * versionCode must be numeric here: parseInt throws on other text, while the click handler falls
   * back to 0.
   */
  public RecommendApkLoadCallback(RecommendItemInfo info)
  {
    super(info.getComponent(),Integer.parseInt(info.versionCode),info.getTitleByLocale(Locale.getDefault()).toString());
    this.info=info;
    // Marks the item as downloading from construction, before any callback fires.
    this.info.apkLoadState=2;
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
    // Downloaded. A later tap installs the saved archive.
    this.info.apkLoadState=1;
  }

  @Override
  public void onFaile(RuiHttpTask<File,? extends OutputStream> task,
                      String description)
  {
    super.onFaile(task,description);
    // Back to 0, so a later tap offers the download again.
    this.info.apkLoadState=0;
  }

  @Override
  public void onFinish(RuiHttpTask<File,? extends OutputStream> task)
  {
    super.onFinish(task);
  }
}
