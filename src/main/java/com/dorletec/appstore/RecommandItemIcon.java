/*
 * Shows one recommended app as a square cell and decides on tap whether to launch, install or
 * download it. onFinishInflate sizes the cell, icon and title from AppStoreUtil's shared sizes,
 * and applayRecommendIemInfo binds a RecommendItemInfo and registers the click listener, so
 * onClick depends on both having run. handleRecommend launches an installed copy whose version is
 * high enough; otherwise it looks for a saved archive through FileUtil. installOrDownload then
 * starts the install intent or falls back to createDownLoadDialog. The bound item's apkLoadState
 * is changed in place here and by RecommendApkLoadCallback, so every holder of the same item sees
 * one state.
 */
package com.dorletec.appstore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadManager;
import com.calvafen.launcher.common.download.DownloadService;
import com.calvafen.launcher.common.utils.FileUtil;

import java.io.File;
import java.util.Locale;

/**
 * Grid cell for one recommended app. A tap launches it if a recent enough version is installed,
 * otherwise installs a saved archive or offers a download. apkLoadState is APK_UNLOAD,
 * APK_LOADED or APK_LOADING.
 */
public class RecommandItemIcon extends LinearLayout implements View.OnClickListener
{

  private String TAG=RecommandItemIcon.class.getSimpleName();
  private boolean DEBUG=false;
  private ImageView mImageView;
  private TextView mTextView;
  /**
   * The bound item; its saved and apkLoadState fields are written by the click path.
   */
  private RecommendItemInfo info;
  private LinearLayout mParent;

  public RecommandItemIcon(Context context)
  {
    super(context);
  }

  public RecommandItemIcon(Context context,
                           AttributeSet attrs)
  {
    super(context,attrs);
  }

  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.mParent=(LinearLayout)findViewById(R.id.recommend);
    // The casts need the cell and its icon and title views to sit inside LinearLayouts, or a
    // ClassCastException is thrown during inflation.
    LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)this.mParent.getLayoutParams();
    // The cell is forced to a square of itemSize, and the title gets the same width so it stays
    // within the cell.
    lp.width=AppStoreUtil.getInstance(this.getContext()).itemSize;
    lp.height=AppStoreUtil.getInstance(this.getContext()).itemSize;
    this.mParent.setLayoutParams(lp);
    this.mImageView=(ImageView)findViewById(R.id.recommend_icon);
    LinearLayout.LayoutParams iconlp=(LinearLayout.LayoutParams)this.mImageView.getLayoutParams();
    iconlp.width=AppStoreUtil.getInstance(this.getContext()).iconSize;
    iconlp.height=AppStoreUtil.getInstance(this.getContext()).iconSize;
    this.mImageView.setLayoutParams(iconlp);
    this.mTextView=(TextView)findViewById(R.id.recommend_text);
    LinearLayout.LayoutParams textLp=(LinearLayout.LayoutParams)this.mTextView.getLayoutParams();
    textLp.width=AppStoreUtil.getInstance(this.getContext()).itemSize;
    this.mTextView.setLayoutParams(textLp);
  }

  public void applayRecommendIemInfo(RecommendItemInfo item)
  {
    this.info=item;
    // The returned bitmap is shown at once; if the cache later delivers one through callBack, that
    // one replaces it.
    Bitmap bitmap=RecommendIconCache.getInstance(getContext()).getBitmap(item,callBack);
    mImageView.setImageBitmap(bitmap);
    String title=(String)info.getTitleByLocale(getContext().getResources().getConfiguration().locale);
    mTextView.setText(title);
    setOnClickListener(this);
  }

  /**
   * Runs after a bitmap is loaded later. It re-reads the title from info, so it shows whichever
   * item was bound last. A null bitmap is ignored and the current image stays.
   */
  private RecommendIconCache.IconCallBack callBack=new RecommendIconCache.IconCallBack()
  {
    @Override
    public void setBitmap(Bitmap bitmap)
    {
      if (bitmap!=null)
      {
        mImageView.setImageBitmap(bitmap);
        String title=(String)info.getTitleByLocale(getContext().getResources().getConfiguration().locale);
        mTextView.setText(title);
      }
    }
  };
  /***
   * Darkens the background while pressed and clears it on release or cancel.
   * @param event the touch event.
   * @return the state of the touch event.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    int action = event.getAction();
    switch(action)
    {
      case MotionEvent.ACTION_DOWN:
        setBackgroundColor(0x7f000000);
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        setBackgroundColor(Color.TRANSPARENT);
        break;
      default:
        break;
    }
    // Handing the event on to super keeps normal click detection, which is what calls onClick.
    return super.onTouchEvent(event);
  }

  @Override
  public void onClick(View v)
  {
    handleRecommend(info);
  }

  private void handleRecommend(RecommendItemInfo info)
  {
    boolean exist=false;
    boolean update=false;
    PackageManager pm=getContext().getPackageManager();
    // If versionCode is missing or not a number it stays 0, so any installed version passes the
    // check below. With "12": installed 15 launches, while installed 10 sets update and goes on to
    // the state switch.
    int versionCode=0;
    try
    {
      versionCode=Integer.parseInt(info.versionCode);
    }
    catch (NumberFormatException e)
    {
    }
    try
    {
      // getPackageInfo throws NameNotFoundException when the package is not installed. In that
      // case exist and update stay false, and control falls through to the switch.
      PackageInfo pkinfo=pm.getPackageInfo(info.packageName,0);
      if (pkinfo.versionCode>=versionCode)
      {
        Intent intent=new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity Context, and
        // RESET_TASK_IF_NEEDED brings an existing task of the app to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(info.getComponent());
        getContext().startActivity(intent);
        return;
      }
      else
      {
        update=true;
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    // The switch has no default, so a state other than these three makes a tap do nothing after
    // the install check.
    switch(info.apkLoadState)
    {
      case RecommendItemInfo.APK_UNLOAD:
      case RecommendItemInfo.APK_LOADED:
        // The archive is looked up by component and the requested versionCode; null means no
        // matching file is saved.
        File f=FileUtil.getArchiveFileByComponent(getContext(),info.getComponent(),versionCode);
        if (f!=null)
        {
          exist=true;
        }
        if (exist)
        {
          // The archive path is stored on the item itself, so other views holding the same item
          // see it too.
          info.saved=f.getPath();
        }
        installOrDownload(exist,info,update);
        break;
      // A download is already running. A finished archive is installed and the state moves to
      // APK_LOADED.
      // Otherwise no second download is started.
      case RecommendItemInfo.APK_LOADING:
        File lf=FileUtil.getArchiveFileByComponent(getContext(),info.getComponent(),versionCode);
        if (lf!=null)
        {
          exist=true;
        }
        if (exist)
        {
          info.saved=lf.getPath();
          info.apkLoadState=RecommendItemInfo.APK_LOADED;
          installOrDownload(exist,info,update);
        }
        else
        {
          // Shows a long toast instead of starting a second download while the archive is not yet
          // present.
          Toast.makeText(getContext(),"\u5df2\u7ecf\u52a0\u5165\u4e0b\u8f7d\u961f\u5217",Toast.LENGTH_LONG).show();
        }
        break;
    }
  }

  /**
   * If the install intent cannot be started, the state goes back to APK_UNLOAD and the download
   * dialog is offered instead.
   */
  private void installOrDownload(boolean exist,
                                 RecommendItemInfo info,
                                 boolean update)
  {
    if (exist)
    {
      try
      {
        getContext().startActivity(info.getInstallIntent());
      }
      catch (Exception e)
      {
        info.apkLoadState=RecommendItemInfo.APK_UNLOAD;
        createDownLoadDialog(info,update);
      }
    }
    else
    {
      createDownLoadDialog(info,update);
    }
  }

  private void createDownLoadDialog(RecommendItemInfo info,
                                    boolean update)
  {
    AlertDialog.Builder adBuilder=new AlertDialog.Builder(getContext());
    // The dialog text uses the configuration locale, while the download name below uses
    // Locale.getDefault().
    Locale locale=getContext().getResources().getConfiguration().locale;
    adBuilder.setTitle(info.getTitleByLocale(locale));
    adBuilder.setMessage(info.getDescriptionByLocale(locale));
    adBuilder.setPositiveButton(R.string.appStore_ok,
                                new DialogInterface.OnClickListener()
                                {
                                  @Override
                                  public void onClick(DialogInterface dialog,
                                                      int which)
                                  {
                                    try
                                    {
                                      DownloadInfo downloadInfo=new DownloadInfo(info.getTitleByLocale(Locale.getDefault()),info.downloadURL,DownloadManager.DOWNLOAD_TYPE_APK,info.getComponent());
                                      DownloadService.startDownload(getContext(),downloadInfo);
                                      // The state moves to APK_LOADING only after startDownload
                                      // returns. If an exception is thrown, it is printed and the
                                      // state stays as it was.
                                      info.apkLoadState=RecommendItemInfo.APK_LOADING;
                                    }
                                    catch (Exception e)
                                    {
                                      e.printStackTrace();
                                    }
                                  }
                                });
    adBuilder.setNegativeButton(R.string.appStore_cancle,
                                new DialogInterface.OnClickListener()
                                {
                                  @Override
                                  public void onClick(DialogInterface dialog,
                                                      int which)
                                  {
                                    dialog.dismiss();
                                  }
                                });
    adBuilder.create().show();
  }
}
