/*
 * ImageView that shows an image given by URL. It checks ImageCache first; otherwise it downloads
 * the image to the disk cache on a new thread and posts the decoded bitmap back through a Handler.
 * url records which URL the shown bitmap came from, so a repeat request is skipped.
 * LauncherApplication.mQueueImgCacheMap marks file names with a download in flight, so another
 * view does not start a second one.
 */
package com.dorrafen.adlib.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrafen.adlib.LauncherApplication;
import com.dorrafen.adlib.UtilHelper;
import com.dorrafen.adlib.cache.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class AsyncImageView extends ImageView {
	private String url = null;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setImageBitmap(Bitmap bm) {
		// Clearing url lets a later setImageUrl with the old URL load again.
		url = null;
		super.setImageBitmap(bm);
	}
	
	public void setImageBitmap(Bitmap bm, String url) {
		this.url = url;
		super.setImageBitmap(bm);
	}
	
	public void setImageUrl(Context ctx, String imgUrl) {
		if (this.url != null && this.url.equals(imgUrl)) {
			// do nothing
		} else {
			if (imgUrl != null) {
				// The name is "img-" plus the hash of the text after the last slash, or of the
				// whole URL if no slash lies past index 0: a URL ending in "/b.png" gives "img-" +
				// "b.png".hashCode(). ImageLoader and ExitDialog use the same rule.
				String saveFileName = "img-" + imgUrl.hashCode();
				int pos = imgUrl.lastIndexOf('/');
				if (pos > 0) {
					String shortname = imgUrl.substring(pos+1);
					saveFileName = "img-" + shortname.hashCode();
				}
				Bitmap bm = null;
				try {
					bm = ImageCache.getBitmapFromCache(saveFileName);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (bm != null) {
					setImageBitmap(bm, imgUrl);
				} else {
					// If this name is already downloading, this view gets no callback and keeps
					// its current image.
					if (!LauncherApplication.mQueueImgCacheMap.containsKey(saveFileName)) {
						// The Handler binds to the calling thread's Looper, so callers need one;
						// handleMessage runs on that thread, where the view may be touched.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								Result result = (Result) msg.obj;
								if (result != null && result.bitmap != null) {
									AsyncImageView.this.setImageBitmap(result.bitmap, imgUrl);
									ImageCache.cacheBitmap(result.location, result.bitmap);
								}
							}
						};
						// Obtaining the message from the handler makes the handler its target,
						// which run() reads to send the message back.
						Message message = handler.obtainMessage();
						new Thread(new ImageLoader(message, imgUrl)).start();
					}
				}
			}
		}
	}
	
	private class Result {
		Bitmap bitmap;
		String location;
	}

	private class ImageLoader implements Runnable {
		private Message message;
		private String imgLocation;

		public ImageLoader(Message msg, String imgURI) {
			this.message = msg;
			this.imgLocation = imgURI;
		}

		public void run() {
			HttpURLConnection conn = null;
			// The same name that setImageUrl, ImageCache and UtilHelper.getCacheImgPathByUrl use.
			String saveFileName = "img-" + imgLocation.hashCode();
			int pos = imgLocation.lastIndexOf('/');
			if (pos > 0) {
				String shortname = imgLocation.substring(pos+1);
				saveFileName = "img-" + shortname.hashCode();
			}
			try {
				try {
					LauncherApplication.mQueueImgCacheMap.put(saveFileName, true);
					conn = (HttpURLConnection) new URL(imgLocation).openConnection();
					try (InputStream is = conn.getInputStream();
							FileOutputStream fos = new FileOutputStream(UtilHelper.IMG_CACHE_PATH + File.separator + saveFileName)) {
						byte[] buffer = new byte[1024];
						int len;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
					}
				} catch (Exception e) {
					// The finally block still runs, so the handler gets a message with a null obj
					// and ignores it.
					return;
				}
				try {
					Bitmap bm = BitmapFactory.decodeFile(UtilHelper.IMG_CACHE_PATH + File.separator + saveFileName);
					Result result = new Result();
					result.bitmap = bm;
					result.location = saveFileName;
					message.obj = result;
				} catch (Exception e) {
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				message.getTarget().sendMessage(message);
				LauncherApplication.mQueueImgCacheMap.remove(saveFileName);
			}
		}

	}
}
