/*
 * Looks up the app's generated resource IDs by name through reflection on the package's R inner
 * classes, and extracts zip archives to disk. Each lookup loads its R class once, keeps it in a
 * static field, and returns 0 when the class or field cannot be read. Both decompress methods walk
 * the archive's entries, send every output path through resolveEntry, and stop at the first entry
 * that fails. One returns the created files and directories; the other returns a comma-joined list
 * of extracted file names.
 */
package com.dorrafen.adlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ResourcesHelper {
	
	/**
	 * Each of these six caches is filled on the first lookup of its kind and shared by all
	 * callers, so the package name of the first Context wins. A failed load leaves the field null,
	 * and the next call tries again.
	 */
	static Class<?> idClass = null;
	static Class<?> layoutClass = null;
	static Class<?> drawableClass = null;
	static Class<?> stringClass = null;
	static Class<?> styleClass = null;
	static Class<?> attrClass = null;
	
	/**
	 * Reads the static int field named name from "<package>.R$id". For example, package
	 * "com.example.app" and name "title" read com.example.app.R$id.title. Returns 0 if the class
	 * or field is missing, so callers must treat 0 as not found.
	 */
	public static int getId(Context context, String name){
		if(idClass == null){
			try {
				idClass = Class.forName(context.getPackageName()+".R$id");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(idClass != null){
			try{
				// For a static field the object passed to getInt is ignored.
				return idClass.getField(name).getInt(idClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Same lookup as getId, against R$layout.
	 */
	public static int getLayout(Context context, String name){
		if(layoutClass == null){
			try {
				layoutClass = Class.forName(context.getPackageName()+".R$layout");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(layoutClass != null){
			try{
				return layoutClass.getField(name).getInt(layoutClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Same lookup as getId, against R$drawable.
	 */
	public static int getDrawable(Context context, String name){
		if(drawableClass == null){
			try {
				drawableClass = Class.forName(context.getPackageName()+".R$drawable");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(drawableClass != null){
			try{
				// Unlike the other lookups, this catch takes any exception, such as a
				// NullPointerException from a null name, and turns it into 0.
				return drawableClass.getField(name).getInt(drawableClass);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return 0;	
	}
	
	/**
	 * Same lookup as getId, against R$string.
	 */
	public static int getString(Context context, String name){
		if(stringClass == null){
			try {
				stringClass = Class.forName(context.getPackageName()+".R$string");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(stringClass != null){
			try{
				return stringClass.getField(name).getInt(stringClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Same lookup as getId, against R$style.
	 */
	public static int getStyle(Context context, String name){
		if(styleClass == null){
			try {
				styleClass = Class.forName(context.getPackageName()+".R$style");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(styleClass != null){
			try{
				return styleClass.getField(name).getInt(styleClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Same lookup as getId, against R$attr.
	 */
	public static int getAttr(Context context, String name){
		if(attrClass == null){
			try {
				attrClass = Class.forName(context.getPackageName()+".R$attr");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(attrClass != null){
			try{
				return attrClass.getField(name).getInt(attrClass);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public static void unzip(Context context){
		try (InputStream source = context.getAssets().open("data.zip");
				ZipInputStream unzip = new ZipInputStream(source)) {
			ZipEntry ze = unzip.getNextEntry();
			ze.isDirectory();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Extracts into the zip file's own parent directory and returns directories and files in entry
	 * order. Each file is added before its bytes are written, so after a failure the list still
	 * holds the failing entry and everything before it.
	 */
	public List<File> decompress(File zipFile){
		List<File> files = new ArrayList<File>();
		ZipFile zfile = null;
		try {
			zfile = new ZipFile(zipFile);
			Enumeration<?> entries = zfile.entries();	
			ZipEntry zipEntry = null;
			while( entries.hasMoreElements()){
				InputStream in = null;
				FileOutputStream out = null;
				try {
					zipEntry = (ZipEntry)entries.nextElement();
					String entryName = zipEntry.getName();
					
					String fileDirStr = zipFile.getParentFile().getPath();
					if (zipEntry.isDirectory()) {
						// Directory entry names end with "/", so "img/" becomes "img" before it is
						// resolved.
						entryName = entryName.substring(0, entryName.length() - 1);
						File fileDir = resolveEntry(fileDirStr, entryName);
						fileDir.mkdirs();                          
						files.add(fileDir);
						continue;
					}
					
					
					// For "img/a/b.png", extPos is 5 and "img/a" is created before the file is
					// opened.
					int extPos = entryName.lastIndexOf("/"); // create the entry's parent directories
					if( extPos != -1){
						File fileDir = resolveEntry(fileDirStr, entryName.substring(0, extPos));
						fileDir.mkdirs();
					}
					
					// resolveEntry throws if the entry would land outside the target directory,
					// which ends extraction for all remaining entries.
					File file = resolveEntry(fileDirStr, zipEntry.getName());
					files.add(file);
					in = zfile.getInputStream(zipEntry);
					out = new FileOutputStream(file);
					
					byte[] buffer = new byte[1024];
					int c;
					while (((c = in.read(buffer)) != -1)) {
						out.write(buffer, 0, c);
					}
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
					// Rethrowing leaves the loop; the finally block closes this entry's streams,
					// then the outer catch logs the error and the list gathered so far is
					// returned.
					throw new IOException("decompress error" + e.toString());
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (IOException e) {
					}
					try {
						if (out != null)
							out.close();
					} catch (IOException e) {
						}
				}
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}
		finally{
			// Closes the archive whether extraction finished or failed.
			try{
				if(zfile != null)
					zfile.close();
			}	
			catch(IOException e){
	
			}
			
		}
		
		return files;
	}
	
	/**
	 * Joins base and entry name, then compares canonical paths, which resolve ".." and symbolic
	 * links. The result must equal the base or start with base plus a separator. The separator
	 * keeps a sibling such as "/data/out2" from passing for base "/data/out", and an entry "../x"
	 * throws.
	 */
	private static File resolveEntry(String baseDir, String entryName) throws IOException {
		File file = new File(baseDir + File.separator + entryName);
		String basePath = new File(baseDir).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator))
			throw new IOException("zip entry outside target directory: " + entryName);
		return file;
	}
	
	/**
	 * Passing the context's resources lets the drawable take its density from them.
	 */
	public static Drawable bmp2Drawable(Context context, Bitmap bmp){
		return new BitmapDrawable(context.getResources(), bmp);
	}
	
	/**
	 * Creates out, extracts every entry into it, and returns the last path part of each regular
	 * file, joined by commas. Entries "a.txt", "img/" and "img/b.png" give "a.txt,b.png". After an
	 * IOException, the names gathered so far are returned, including the entry that failed, since
	 * its name is appended before it is written.
	 */
	public static String decompress(File zipFile, File out){
		StringBuilder result = new StringBuilder();
		ZipFile zfile = null;
		try {
			zfile = new ZipFile(zipFile);
			Enumeration<?> entries = zfile.entries();	
			out.mkdirs();
			
			ZipEntry zipEntry = null;
			boolean hasfile = false;
			while( entries.hasMoreElements()){
				InputStream in = null;
				FileOutputStream os = null;
				try{
					zipEntry = (ZipEntry)entries.nextElement();
					String entryName = zipEntry.getName();
	
					if (zipEntry.isDirectory()) {
						entryName = entryName.substring(0, entryName.length() - 1);
						File fileDir = resolveEntry(out.getPath(), entryName);
						fileDir.mkdirs();
						continue;
					}
					
					int extPos = entryName.lastIndexOf("/"); // create the entry's parent directories
					if( extPos != -1){
						File fileDir = resolveEntry(out.getPath(), entryName.substring(0, extPos));
						fileDir.mkdirs();
					}
					
					File file = resolveEntry(out.getPath(), zipEntry.getName());
					// hasfile puts a comma only between names, never before the first.
					if(hasfile)
						result.append(",");
					hasfile = true;
					result.append(file.getName());
					in = zfile.getInputStream(zipEntry);
					os = new FileOutputStream(file);
					
					byte[] buffer = new byte[1024];
					int c;
					while (((c = in.read(buffer)) != -1)) {
						os.write(buffer, 0, c);
					}
					os.flush();
				} catch (IOException e) {
					e.printStackTrace();
					throw new IOException("decompress error" + e.toString());
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (IOException e) {}
					
					try {
						if (os != null)
							os.close();
					} catch (IOException e) {}
					
					
				}
				
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}
		finally{
			try{
				if(zfile != null)
					zfile.close();
			}
			catch(IOException e){
	
			}
		}
		
		return result.toString();
	}
}
