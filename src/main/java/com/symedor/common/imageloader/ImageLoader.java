/*
 * Shows remote images in ImageViews through a memory cache, a per-id file cache and a four-thread
 * download pool. displayImage records the view's latest encoded url in imageViews, shows a
 * memory-cached bitmap or the default resource, and queues a PhotosLoader. The loader reads the
 * cached file or downloads it, stores the result in memoryCache, then posts a BitmapDisplayer to
 * the UI thread of the view's Activity. Both the loader and the displayer check imageViews first,
 * so a view bound to another url in the meantime is left alone.
 */
package com.symedor.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.symedor.common.http.HttpClientUtils;
import com.symedor.common.util.StreamUtils;
import com.symedor.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loading method
 * 
 * @Class ImageLoader.java
 *
 */
public class ImageLoader {
	
	private static final String TAG = "ImageLoader";
	
	private  Context mContext = null;
    private  MemoryCache memoryCache = new MemoryCache();
    private  FileCache fileCache;
    /**
     * Maps each view to the url it last asked for. Weak keys let views be collected, and the map
     * is synchronized because pool threads read it while the UI thread writes it.
     */
    private  Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private  ExecutorService executorService;
    
    
    public ImageLoader(Context context, String imageCacheFolder){
    	this.mContext = context;
    	fileCache = new FileCache(context, imageCacheFolder);
        // At most four loads run at once; further tasks wait in the pool's queue.
        executorService = Executors.newFixedThreadPool(4);
    }
    
    public  void displayImage(String id, String url, ImageView imageView, int defaultResId, int defWidth, int defHeight){
    	displayImage(id, url, imageView, false, defaultResId, defWidth, defHeight);
    }
    
    public  void displayImage(String id, String url, ImageView imageView, boolean alwaysLoadImg, int defaultResId, int defWidth, int defHeight){
    	String encodeUrl = StringUtils.encodeUrl(url);
    	// Recorded before any task is queued, so imageViewReused matches this url and rejects
    	// older tasks still pending for the same view.
    	imageViews.put(imageView, encodeUrl);
        Bitmap bitmap = memoryCache.get(encodeUrl);
        if(bitmap!=null){
            imageView.setImageBitmap(bitmap);
            
            // With alwaysLoadImg, the cached bitmap is shown at once and a fresh load is still
            // queued, which replaces it when done.
            if(alwaysLoadImg){
            	addPhoto2Queue(id, encodeUrl, imageView, defaultResId, defWidth, defHeight);
            }
        }else
        {
            addPhoto2Queue(id, encodeUrl, imageView, defaultResId, defWidth, defHeight);
            imageView.setImageResource(defaultResId);
        }
    }
        
    private  void addPhoto2Queue(String id, String url, ImageView imageView, int defaultResId,int defWidth, int defHeight){
    	PhotoToLoad p = new PhotoToLoad(id, url, imageView, defaultResId, defWidth, defHeight);
        executorService.submit(new PhotosLoader(p));
    }

    /**
     * First decodes the file cached for this id and url, sampled to about defWidth by defHeight.
     * Only when that yields null does it download the url into the same file and decode again.
     */
    private Bitmap getBitmap(String id, String url, int defWidth, int defHeight) {
        File file = fileCache.getFile(id, url);
        
        //First, try get from sd
        Bitmap bm = BitmapUtils.decodeSampledBitmapFromFile(mContext, file, defWidth, defHeight);
        if(bm==null){
        	//from web
    		InputStream in = null;
    		OutputStream out = null;
    		try {
    			in = HttpClientUtils.getStream(mContext, url, null);
    			out = new FileOutputStream(file);
    			StreamUtils.copy(in, out);
    			bm = BitmapUtils.decodeSampledBitmapFromFile(mContext, file, defWidth, defHeight);
    		} catch (IOException e) {
    			Log.e(TAG, "getBitmap error，url：" + url);
    			e.printStackTrace();
    			// Deletes a partly written file so the next call downloads again instead of
    			// decoding broken data.
    			file.delete();
    		} catch (Exception ex) {
    			Log.e(TAG, "getBitmap error，url：" + url);
    			ex.printStackTrace();
    			file.delete();
    		} finally{
    			StreamUtils.close(out);
    			StreamUtils.close(in);
    		}
        }
        return bm;
    }
    
    //Task for the queue
    private class PhotoToLoad {
        public String id;
        public String url;
        public ImageView imageView;
        public int defaultResId;
        public int defWidth;
        public int defHeight;
        
        public PhotoToLoad(String mid, String u, ImageView i, int defaultResId, int defWidth, int defHeight){
        	this.id = mid;
            this.url=u; 
            this.imageView=i;
            this.defaultResId = defaultResId;
            this.defWidth = defWidth;
            this.defHeight = defHeight;
        }
    }
    
    
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad = photoToLoad;
        }
        
        @Override
        public void run() {
            // Skips the whole load when the view has since been bound to another url.
            if(imageViewReused(photoToLoad))
                return;
            Bitmap bmp = getBitmap(photoToLoad.id, photoToLoad.url, photoToLoad.defWidth, photoToLoad.defHeight);
            memoryCache.put(photoToLoad.url, bmp);
            // Checked again because the load can take long, and the view may have been reused
            // during it.
            if(imageViewReused(photoToLoad))
                return;
            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
            Activity a=(Activity)photoToLoad.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }
    
    /**
     * Determine whether the View is reused, that is, that the View is already marked for new task later?
     * @param photoToLoad
     * @return
     */
    boolean imageViewReused(PhotoToLoad photoToLoad){
        String tag = imageViews.get(photoToLoad.imageView);
        if(tag==null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }
    
    //Used to display the bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){
        	bitmap = b;
        	photoToLoad = p;
        }
        
        public void run(){
            if(imageViewReused(photoToLoad))
                return;
            // A failed load leaves the default resource on the view.
            if(bitmap!=null)
                photoToLoad.imageView.setImageBitmap(bitmap);
            else
                photoToLoad.imageView.setImageResource(photoToLoad.defaultResId);
        }
    }

    /**
     * Clears only memoryCache; files written by fileCache stay on disk.
     */
    public  void clearCache() {
        memoryCache.clear(); 
    }

}
