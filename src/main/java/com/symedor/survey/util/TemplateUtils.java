/*
 * Decides which chart template page the app loads and keeps a downloaded copy up to date. A
 * bundled properties asset supplies the bundled template's version, and the preference templatever
 * holds the installed version. download asks the server for the current version. If that version
 * is newer, a background task fetches a zip, unpacks it into a chart folder under the template
 * cache folder and records the new version, or stores 0 on failure. getTemplateUrl compares the
 * two versions to choose between the bundled template and the cached one.
 */
package com.symedor.survey.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.symedor.common.http.HttpClientUtils;
import com.symedor.common.task.MyAsyncTask;
import com.symedor.common.util.FileUtils;
import com.symedor.common.util.Logger;
import com.symedor.common.util.PreferencesUtils;
import com.symedor.common.util.SDCardUtils;
import com.symedor.common.util.StreamUtils;
import com.symedor.common.util.UrlUtils;
import com.symedor.common.util.ZipDeCompress;
import com.symedor.survey.Constants;
import com.symedor.survey.SurveyApplication;
import com.symedor.survey.entity.TemplateEntity;
import com.symedor.survey.task.CheckTemplateVersionTask;
import com.symedor.survey.task.ResponseListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class TemplateUtils {
	private static final String ASSET_PATH = "chart/config.properties";
	private static final String DEFAULT_VALUE = "0";
	public static final String CACHE_TEMPLATE = "template";

	/**
	 * Lazily filled by get. It stays null while the asset is missing or unreadable, so each later
	 * get retries the load.
	 */
	private static Properties configProps = null;

	private static final String CHECK_TEMPLATE_URL = "http://survey.example/api/Login.aspx?action=gettemplateversion&userid=@&systemtype=@&version=@";

	/**
	 * The loaded Properties object is assigned to the cache only after load succeeds, so a read
	 * that fails partway never becomes the cache.
	 */
	private static void loadProperties(Context context) {

		Properties props = new Properties();
		AssetManager asset = context.getAssets();
		InputStream in = null;

		try {			
			// 直接从asset里面调用 
			in = asset.open(ASSET_PATH);
			props.load(in);
			configProps = props;
		} catch (IOException e) {
			Logger.getLogger().e("no " + ASSET_PATH + " file, use default 0." );
		} finally {
			if(in != null){
				StreamUtils.close(in);
			}
		}
	}

	public static String get(Context context, String key) {
		if (configProps == null) {
			loadProperties(context);
		}

		// A missing key or a missing asset yields "0", e.g. get(ctx, "templatever") returns "0"
		// when the asset has no such entry.
		return configProps != null ? configProps.getProperty(key, DEFAULT_VALUE)
				: DEFAULT_VALUE;
	}

	/**
	 * "template" is appended straight after the external files path with no separator in between.
	 * The folder is created on first use and returned with a trailing separator.
	 */
	public static String getTemplateFolder(Context context) {
		String absoluteFolderPath = SDCardUtils.getExternalFileDir(context);
		String templateFolder = new StringBuffer()
				.append(absoluteFolderPath).append(CACHE_TEMPLATE)
				.append(File.separator).toString();
		File folder = new File(templateFolder);
		if(!folder.exists()) {
			folder.mkdirs();
		}
		return templateFolder;
	}

	/**
	 * Runs on DownloadTask's background thread. An empty url returns false without touching the
	 * disk; otherwise it returns true only when the download, unpacking and rename steps all
	 * finish without an exception.
	 */
	private static boolean downloadZip(Context context, String url) {
	  boolean retval = false;
	  if(TextUtils.isEmpty(url)) {
	    return retval;
	  }
	  
	  InputStream in = null;
	  OutputStream out = null;
	  String templateFolder = getTemplateFolder(context);
	  File zipFile = new File(templateFolder, "template.zip");
	  try {
      // A failure here is only logged; the FileOutputStream below creates or truncates the file
      // anyway.
      zipFile.createNewFile();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    
		try {
			in = HttpClientUtils.getStream(context, url, null);
			out = new FileOutputStream(zipFile);
			StreamUtils.copy(in, out);
			
			String chartFolder = templateFolder + "chart" + File.separator;
			//delete old chart folder
			FileUtils.deleteFiles(chartFolder);
			String unpackedName = ZipDeCompress.decompression(zipFile.getAbsolutePath(), templateFolder);
			// The name returned by decompression is treated as a folder inside templateFolder,
			// which is then renamed to chart/.
			File unpackedFolder = new File(templateFolder, unpackedName);
			unpackedFolder.renameTo(new File(chartFolder));
			
			//delete zip file
			FileUtils.deleteFiles(zipFile);
			retval = true;
		} catch (IOException e) {
			Logger.getLogger().e("download error，url：" + url);
			e.printStackTrace();
		} catch (Exception e) {
			Logger.getLogger().e("download error，url：" + url);
			e.printStackTrace();
		} finally {
			// Output is closed before input, on success and failure alike.
			StreamUtils.close(out);
			StreamUtils.close(in);
		}
		return retval;
	}

	/**
	 * Runs as two asynchronous steps. CheckTemplateVersionTask fetches the server's version, using
	 * the login token and two fixed values as URL parameters, so login data must be present.
	 * DownloadTask starts only when the reply parses, its result is "ok" and the server version
	 * exceeds the local one. For example, server 5 against local 3 downloads, while 3 against 3
	 * does nothing.
	 */
	public static void download(final Activity instance) {
	  new CheckTemplateVersionTask(instance, new ResponseListener(){
	    @Override
	    public void onPreExecute() {
	    }
	    
      @Override
      public void onProgressUpdate(String progress) {
      }

      @Override
      public void onPostExecute(String content) {
        TemplateEntity templateEntity = GsonUtils.getEntity(content, TemplateEntity.class);
        if(templateEntity == null){
          return;
        }
        Logger.getLogger().d("templateEntity:" + templateEntity.url);
        if("ok".equals(templateEntity.result)){
          int serverVer = templateEntity.version;
          int localVer = getTemplateVer(instance);
          if(serverVer > localVer){
            new DownloadTask(instance, templateEntity.url, serverVer)
                .executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
          }
        }
      }
      
      @Override
      public void onFail(Exception e) {
        e.printStackTrace();
        // Storing 0 makes getTemplateVer report 0, which steers getTemplateUrl to the bundled
        // template.
        PreferencesUtils.putInt(instance, "templatever", 0);
      }
	  }).executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR, UrlUtils.getUrlWithParams(CHECK_TEMPLATE_URL,
	      new String[] { SurveyApplication.getLoginData().token, "3", "3" }));
	}

	/**
	 * Keeps the Context it was given, an Activity when started from download, until it finishes.
	 * mServerVer is written to preferences only when downloadZip returns true.
	 */
	static class DownloadTask extends MyAsyncTask<String, Void, Boolean> {
	  private Context mContext = null;
	  private String mUrl;
	  private int mServerVer;
	  public DownloadTask(Context context, String url, int serverVer){
	    mContext = context;
	    mUrl = url;
	    mServerVer = serverVer;
	  }
	  
    @Override
    protected Boolean doInBackground(String... params) {
      return downloadZip(mContext, mUrl);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      Logger.getLogger().i("update template from server " + result + "url:" + mUrl);
      // Storing 0 on failure matters because downloadZip may already have deleted the old chart
      // folder. With 0 stored, getTemplateUrl falls back to the bundled template.
      if(result){
        PreferencesUtils.putInt(mContext, "templatever", mServerVer);
      }else{
        //download fail
        PreferencesUtils.putInt(mContext, "templatever", 0);
      }
    }
  };
  
  /**
   * Returns the stored templatever, or the asset's version when none is stored, e.g. nothing
   * stored and an asset value of 2 give 2.
   */
  private static int getTemplateVer(Context context) {
    return PreferencesUtils.getInt(context, "templatever",
        Integer.parseInt(get(context, "templatever")));
  }

	/***
	 * 获取模板URL
	 */
	public static String getTemplateUrl(Context context) {
		String url = null;
		// A true useDebugTemplate preference skips the version check and points at temp_chart.html
		// on external storage.
		boolean useDebugTemplate = PreferencesUtils.getBoolean(context,
				"useDebugTemplate", false);
		if (useDebugTemplate) {
			//从SDCard路径中获取模板
			final StringBuffer sb = new StringBuffer();
			sb.append("file:///")
					.append(Environment.getExternalStorageDirectory().getPath())
					.append("/chart/temp_chart.html");
			Logger.getLogger().d("use template in " + sb.toString());
			url = sb.toString();
		} else {
		  int localVer = getTemplateVer(context);
		  int assetVer = Integer.parseInt(get(context,
          "templatever"));
		  // The cached template is used only when the installed version is strictly newer than the
		  // bundled one. For example, local 4 and asset 3 use the cache, while local 3 and asset 3
		  // use the asset.
		  if(localVer <= assetVer){
		    //从资源文件中获取模板
		    Logger.getLogger().i("use template in asset");
		    url = Constants.TEMPLATE_DEF_URL;
		  }else{
	      StringBuffer sb = new StringBuffer();
	      // This is the chart/temp_chart.html path inside the folder that downloadZip renames into
	      // place.
	      sb.append("file:///")
	          .append(getTemplateFolder(context)).append("chart/temp_chart.html");
	      //从cache路径中获取模板
	      Logger.getLogger().i(sb.toString());
	      url = sb.toString();
		  }
		}
		return url;
	}
}
