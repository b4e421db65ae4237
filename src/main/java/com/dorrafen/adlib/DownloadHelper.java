/*
 * Downloads an image or a zip archive from a mirror server picked at random by weight, retrying on
 * other servers when a download fails. The singleton constructor reads the server list once from
 * online config. downloadResources works on a copy of that list and asks getServerUrl for a
 * rewritten URL on each attempt. After each failure it deletes the partial file and drops the used
 * server through getNewServerList. Images are written to a randomly suffixed temporary file,
 * checked by FileUtils.fileTypeCheck, and renamed to the requested name only after success.
 */
package com.dorrafen.adlib;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DownloadHelper {
	
	/**
	 * These two values choose the folder that getServerUrl puts the file under on the chosen
	 * server: "img/" for images and "en/" for the zip.
	 */
	private final int TYPE_IMG = 0;
	private final int TYPE_ZIP = 1;
	
	private static DownloadHelper instance = null;
	/**
	 * Set on the first getInstance call; contexts passed to later calls are ignored.
	 */
	Context mContext;
	
	/**
	 * Source of the random suffixes for temporary image names.
	 */
	private final Random random = new Random();
	/**
	 * Holds the servers that passed the URL, weight and country checks.
	 */
	private List<ServerItem> serverList = new ArrayList<ServerItem>();
	
	private DownloadHelper(Context context) {
		try{
			mContext = context;
			serverList = new ArrayList<ServerItem>();
			//get list in the form {url,weight,country}{url,weight,country}...
			String serverCtrl = OnlineConfigAgent.getInstance().getConfigParams(context, OnLineParams.TypeToName(OnLineParams.Type.server_ctrl));
			
			if (!TextUtils.isEmpty(serverCtrl)){
				serverCtrl = serverCtrl.trim();
				while (true) {
					int l = serverCtrl.indexOf('{');
					if (l < 0)
						break;
					int r = serverCtrl.indexOf('}');
					if (r <= 0)
						break;
					String temp = serverCtrl.substring(l + 1, r);
					if (!TextUtils.isEmpty(temp)) {
						String[] tempArray = temp.split(",");
						if (tempArray != null && tempArray.length > 1) {
							ServerItem sItem = new ServerItem();
							if (tempArray[0].startsWith("http://")) {
								sItem.url = tempArray[0];
							}
							if (!TextUtils.isEmpty(tempArray[1])) {
								try {
									sItem.weight = Integer.parseInt(tempArray[1]);
								} catch (NumberFormatException e) {
									// this entry keeps weight 0 and is skipped below
								}
							}
							if (tempArray.length > 2) {
								sItem.country = tempArray[2];
							}
							if (!TextUtils.isEmpty(sItem.url) && sItem.weight > 0) {
								// The country is null when an entry has only two fields.
								if (AnalysisHelper.getInstance(context).isBelongCountries(sItem.country, true)) {
									serverList.add(sItem);
								}
							}
						}
					}
					serverCtrl = serverCtrl.substring(r + 1);
				}
			}
		}catch(Exception ex){
			// A parse error leaves no servers, so downloads then use the caller's URL unchanged.
			serverList = new ArrayList<ServerItem>();
		}
	}
	
	public static synchronized DownloadHelper getInstance(Context context){
        if (instance == null) {
           instance = new DownloadHelper(context);
        }
        return instance;
    }
	
	private String getServerUrl(int type, String oldUrl, List<ServerItem> sList){
		String url = oldUrl;
		try{
			if (sList != null && sList.size()>0){
				double sum = 0;
				for (ServerItem item : sList){
					sum += item.weight;
				} 
				
				Random random = new Random();
				double ran = random.nextDouble()*sum;
				double currentSum= 0;
				for (int i=0; i<sList.size(); i++){
					currentSum += sList.get(i).weight;
					if (currentSum >= ran){
						int path = url.lastIndexOf('/');
						if (path>0){
							String tail = url.substring(path+1);
							url = sList.get(i).url;
							if (type == TYPE_ZIP){
								if (url.length() != url.lastIndexOf('/')+1){
									url += '/';
								}
								url += "en/" + tail;
							}else if(type == TYPE_IMG){
								if (url.length() != url.lastIndexOf('/')+1){
									url += '/';
								}
								url += "img/" + tail;
							}
						}
						break; 
					}
				}
			}
		}catch (Exception ex){}
		
		return url;
	}
	
	/**
	 * Removes, in place, the first server whose url occurs in currentServer, so a failed mirror is
	 * not picked again. A null argument returns the shared serverList instead, and an exception
	 * returns null.
	 */
	public List<ServerItem> getNewServerList(String currentServer,
			List<ServerItem> oldList) {
		try {
			if (currentServer != null && oldList != null) {
				for (int i = 0; i < oldList.size(); i++) {
					if (currentServer.contains(oldList.get(i).url)) {
						oldList.remove(i);
						break;
					}
				}
			}else{
				oldList = serverList;
			}
			return oldList;

		} catch (Exception ex) {
			return null;
		}
	}
	
	public boolean downloadResources(String url, String filename) {
		boolean isSuc = false;
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection connection = null;
		// A copy, so dropping failed servers leaves the shared list intact.
		List<ServerItem> sList = new ArrayList<ServerItem>();
		
		sList.addAll(serverList);
		
		// The loop runs while this count is at least 0, which allows one attempt per server plus
		// one more. With no servers, only the caller's URL is tried, once.
		int errorCount = sList.size();
		int type;
		String returnName;
		
		// A non-null filename means an image, saved under a temporary name first. A null filename
		// means the zip, stored in the app's private files as zipdata.zip.
		if (filename != null){
			type = TYPE_IMG;
		}else{
			type = TYPE_ZIP;
		}
		
		if (type == TYPE_IMG){
			returnName = filename+"_" + DownloadHelper.getInstance(mContext).random.nextInt(100000000);
		}else{
			returnName = "zipdata.zip";
		}
		
		while (errorCount >= 0) {
			String url_new = instance.getServerUrl(type, url, sList);
			try {
				
				URL resourceUrl = new URL(url_new);
				connection = (HttpURLConnection) resourceUrl.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setUseCaches(false);
				
				int response = connection.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					int read = 0;
					int length = connection.getContentLength();
					is = connection.getInputStream();
					byte[] buffer = new byte[4096];
					
					byte[] header = null;
					byte[] end = null;
					
					if (type == TYPE_IMG){
						// Draws new suffixes until the temporary name is not taken by an existing
						// file.
						while (true){
							File img = new File(returnName);
							if (!img.exists()){
								break;
							}else{
								returnName = filename+"_" + DownloadHelper.getInstance(mContext).random.nextInt(100000000);
							}
						}
							
						fos = new FileOutputStream(returnName);
						
						// keep the first and last 8 bytes to check the image type
						BufferedInputStream bStream = new BufferedInputStream(is);
						int len = 0;
						boolean isFirst = true;
						byte[] temp = new byte[8];
						end = new byte[8];
						while ((len = bStream.read(buffer)) != -1) {
							// header holds the first 8 bytes of the first read.
							if (isFirst){
								header = Arrays.copyOf(buffer, 8);
								isFirst = false;
							}
							
							// end keeps the last 8 bytes seen so far. A read of 8 or more bytes
							// copies its last 8 into both end and temp. A shorter read, say 3
							// bytes, fills end with temp[3..7] followed by the 3 new bytes.
							if (len >= 8){
								for (int z=len-8; z<len; z++){
									temp[z-len+8] = buffer[z];
									end[z-len+8] = buffer[z];
								}
							}else{
								for (int z=len; z<8; z++){
									end[z-len] = temp[z];
								}
								for (int z=0; z<len; z++){
									end[8-len+z] = buffer[z];
								}
							}
							
							fos.write(buffer, 0, len);
							read += len;
						}
					}else if(type == TYPE_ZIP){
						fos = mContext.openFileOutput(returnName, Context.MODE_PRIVATE);
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
							read += len;
						}
					}
					// A length of -1 (chunked, or no length header) takes the read to the end as whole.
					if (length == read || length == -1) {
						if (type == TYPE_ZIP){
							isSuc = true;
						}else{
							//check file type
							int fileType = FileUtils.fileTypeCheck(header, end);
							// Only a result of 0 fails the download; unrecognized types pass.
							if (fileType>0){
								isSuc = true;
							}else{
								isSuc = false;
							}
						}
						// Leaving the loop here still runs the finally block, which closes the
						// streams and keeps the file.
						break;
					} else {
						isSuc = false;
					}
				}
			} catch (Exception e) {
			} finally {
				// A failed attempt (an exception, a non-200 response, a short read or a bad type)
				// deletes the partial file and drops the used server before the next try.
				if (!isSuc){
					File file = type == TYPE_ZIP ? mContext.getFileStreamPath(returnName) : new File(returnName);
					if (file.exists())file.delete();
					
					errorCount--;
					sList = getNewServerList(url_new, sList);
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
				
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
				
				if (connection != null) {
					connection.disconnect();
				}
			}

		}
		
		// The temporary image takes the requested name only after it passed the checks.
		if (isSuc && type == TYPE_IMG){
			File file1 = new File(returnName);
			file1.renameTo(new File(filename));
		}
		
		return isSuc;
	}
	
	
}
