/*
 * Resolves app files under a "zhukao" folder inside the app's internal files directory, and
 * creates, copies, renames, deletes and unzips them. Name-based methods take a path relative to
 * that folder and add the prefix through appendBase. Route-based methods take either a path
 * starting with "zhukao", which is relative to the files directory, or a full path. The static
 * block creates the folder when the class first loads, so name-based files can be made directly
 * inside it, but any deeper folders must already exist.
 */
package com.zl.ksassist.util;

import android.text.TextUtils;
import android.util.Log;

import com.zl.ksassist.MainApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 工具类-文件
 *
 */
public class FileUtil {
	
	static{
		// Runs once when the class loads, so MainApplication's context must be available by then.
		FileUtil.initDir("zhukao");
	}

	/**
	 * 初始化文件目录
	 */
	public static void initDir(String dirRoute) {
		File f = new File(MainApplication.getContext().getFilesDir(), dirRoute);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	/**
	 * 返回根目录
	 * 
	 * @return
	 */
	public static File rootFile() {
		return new File(MainApplication.getContext().getFilesDir(), "zhukao");
	}
	
	public static File getFileByName(String fileName) {
		// A null or empty name gives null. Otherwise "a/b.png" maps to <files dir>/zhukao/a/b.png,
		// whether or not that file exists.
		return TextUtils.isEmpty(fileName) ? null : new File(MainApplication
				.getContext().getFilesDir(), appendBase(fileName));
	}
	
	public static String appendBase(String fileName) {
		return new StringBuffer("zhukao").append("/").append(fileName).toString();
	}
	
	/**
	 * Keeps the text after the last "/", so "zhukao/img/a.png" gives "a.png"; a route without "/"
	 * comes back unchanged.
	 */
	public static String getFileNameByRoute(String route){
		int idx = route.lastIndexOf("/");
		if(-1!=idx){
			route = route.substring(idx+1);
		}
		return route;
	}

	/**
	 * 根据文件路径返回相应文件
	 * 
	 * @param route
	 * @return
	 */
	public static File getFileByRoute(String route) {

		// A route is treated as relative to the files directory only when it starts with "zhukao";
		// any other route is used as given.
		return TextUtils.isEmpty(route) ? null : (route.indexOf("zhukao")==0 ? new File(
				MainApplication.getContext().getFilesDir(), route) : new File(
						route));
	}

	/**
	 * Always yields a new empty file, deleting and recreating any existing one. Returns null for
	 * an empty name or when creation fails, for instance when the parent folder is missing.
	 */
	public static File newFileByName(String fileName) {
		File file = null;
		if (TextUtils.isEmpty(fileName)) { // 为空直接退出
			return null;
		}

		file = new File(MainApplication.getContext().getFilesDir(), appendBase(fileName));
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				file = null;
				Log.i(FileUtil.class.getSimpleName(), e.getMessage());
			}
		} else {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				file = null;
				Log.i(FileUtil.class.getSimpleName(), e.getMessage());
			}
		}
		return file;
	}

	public static File newFileByRoute(String route) {
		File file = null;
		if (TextUtils.isEmpty(route)) { // 为空直接退出
			return null;
		}

		// Unlike newFileByName, the route is not prefixed with "zhukao", and an existing file is
		// kept with its content.
		file = new File(MainApplication.getContext().getFilesDir(), route);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				file = null;
				Log.i(FileUtil.class.getSimpleName(), e.getMessage());
			}
		}
		return file;
	}

	/**
	 * 重命名文件
	 * 
	 * @param oldName
	 * @param newName
	 */
	public static void renameFile(String oldName, String newName) {
		File oFile = getFileByName(oldName);
		if (null != oFile && oFile.exists()) {
			// The target is first created empty by newFileByName, then renameTo moves the old file
			// onto it; the boolean result of renameTo is ignored.
			File nFile = newFileByName(newName);
			oFile.renameTo(nFile);
		}
	}

	public static void copyImage(String oldName, String newName) {

	}

	/**
	 * 复制文件
	 * 
	 * @param oldName
	 * @param newName
	 */
	public static void copyFile(String oldName, String newName) {
		File oFile = getFileByName(oldName);
		if (null != oFile && oFile.exists()) {
			// newFileByName clears any existing target, so the copy never appends to old content.
			File nFile = newFileByName(newName);
			FileInputStream fosfrom = null;
			FileOutputStream fosto = null;
			try {
				fosfrom = new FileInputStream(oFile);
				fosto = new FileOutputStream(nFile);
				byte bt[] = new byte[512];
				int c;
				while ((c = fosfrom.read(bt)) != -1) {
					fosto.write(bt, 0, c);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != fosfrom) {
					try {
						fosfrom.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != fosto) {
					try {
						fosto.flush();
						fosto.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 复制文件
	 * 
	 * @param oldpath
	 * @param newpath
	 */
	public static void copyFileByRoute(String oldpath, String newpath) {

		// Both paths are used as given, with no "zhukao" prefix.
		File oFile = new File(oldpath);
		if (null != oFile && oFile.exists()) {
			File nFile = new File(newpath);
			FileInputStream fosfrom = null;
			FileOutputStream fosto = null;
			try {
				fosfrom = new FileInputStream(oFile);
				fosto = new FileOutputStream(nFile);
				byte bt[] = new byte[512];
				int c;
				while ((c = fosfrom.read(bt)) != -1) {
					fosto.write(bt, 0, c);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != fosfrom) {
					try {
						fosfrom.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != fosto) {
					try {
						fosto.flush();
						fosto.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 复制目录
	 * 
	 * @param sourceDir
	 * @param targetDir
	 */
	public static void copyDirectiory(String sourceDir, String targetDir) {
		// 新建目标目录
		(new File(targetDir)).mkdirs();
		// 获取源文件夹当前下的文件或目录
		File[] file = (new File(sourceDir)).listFiles();
		// sourceDir must be an existing directory, because listFiles returns null otherwise. Files
		// are copied with copyFileByRoute and subfolders by recursion.
		for (int i = 0; i < file.length; i++) {
			if (file[i].isFile()) {
				// 源文件
				File sourceFile = file[i];
				// 目标文件
				File targetFile = new File(
						new File(targetDir).getAbsolutePath() + File.separator + file[i].getName());

				copyFileByRoute(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath());
			}
			if (file[i].isDirectory()) {
				// 准备复制的源文件夹
				String dir1 = sourceDir + "/" + file[i].getName();
				// 准备复制的目标文件夹
				String dir2 = targetDir + "/" + file[i].getName();
				copyDirectiory(dir1, dir2);
			}
		}
	}

	/**
	 * 文件是否存在
	 * 
	 * @param filename
	 * @return 存在：true，不存在：false
	 */
	public static boolean exist(String filename) {
		File file = FileUtil.getFileByName(filename);
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 文件(临时文件)是否存在
	 * 
	 * @param filename
	 * @return 存在：true，不存在：false
	 */
	public static boolean tmpExist(String filename) {
		// Looks for the ".tmp" name under which EmotionUtil writes a download before renaming it.
		File file = FileUtil.getFileByName(filename + ".tmp");
		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}

	public static void makeDir(String path) {
		// path must be non-empty, since getFileByName returns null for an empty path; mkdir
		// creates only one level.
		File file = FileUtil.getFileByName(path);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * 解压zip文件
	 * 
	 * @param archive
	 *            zip文件路径
	 * @param decompressDir
	 *            解压存放根目录
	 * @return void
	 */
	public static void unZip(String archive, String decompressDir) throws Exception {

		BufferedInputStream bi;
		// Entry names are decoded as GBK.
		ZipFile zf = new ZipFile(archive, "GBK");
		String baseCanonical = new File(decompressDir).getCanonicalPath();
		Enumeration<ZipEntry> entries = zf.getEntries();
		while (entries.hasMoreElements()) {
			ZipEntry ze = entries.nextElement();
			String entryName = ze.getName();
			// Backslashes in entry names become "/", so entry "a\b.txt" under "/d" lands at
			// "/d/a/b.txt".
			String path = (decompressDir + "/" + entryName).replace("\\", "/");
			// Entries whose canonical path leaves decompressDir, such as "../x", are skipped
			// rather than written.
			if (!isInsideDir(baseCanonical, new File(path))) {
				continue;
			}
			if (ze.isDirectory()) {
				File decompressDirFile = new File(path);
				// Every folder created here gets an empty ".nomedia" file, which keeps Android's
				// media scanner from indexing its images.
				if (!decompressDirFile.exists()) {
					decompressDirFile.mkdirs();
					File nomedia = new File(path + "/" + ".nomedia");
					if (!nomedia.exists()) {
						nomedia.createNewFile();
					}
				}
			} else {

				// The folders for a file entry are created on demand, since a zip archive need not
				// list them as separate entries.
				String fileDir = path.substring(0, path.lastIndexOf("/"));
				File fileDirFile = new File(fileDir);

				if (!fileDirFile.exists()) {
					fileDirFile.mkdirs();
					File nomedia = new File(fileDir + "/" + ".nomedia");
					if (!nomedia.exists()) {
						nomedia.createNewFile();
					}
				}
				
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(path));

				bi = new BufferedInputStream(zf.getInputStream(ze));
				byte[] readContent = new byte[1024];
				int readCount = bi.read(readContent);
				while (readCount != -1) {
					bos.write(readContent, 0, readCount);
					readCount = bi.read(readContent);
				}
				bi.close();
				bos.close();
			}
		}
		zf.close();
	}

	/**
	 * The prefix ends in a separator so that a base of "/data/ab" does not count "/data/abc/x" as
	 * inside; the base itself does count as inside.
	 */
	private static boolean isInsideDir(String baseCanonical, File target) throws IOException {
		String targetCanonical = target.getCanonicalPath();
		String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
		return targetCanonical.equals(baseCanonical) || targetCanonical.startsWith(prefix);
	}

	/**
	 * 根据路径删除文件
	 * 
	 * @param route
	 */
	public static void deleteFileByRoute(String route) {
		File file = FileUtil.getFileByRoute(route);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 */
	public static void deleteFileByName(String fileName) {
		File file = FileUtil.getFileByName(fileName);
		if (file != null && file.exists()) {
			file.delete();
		}
	}
	
    /**
     * Does the same check as exist, resolving the name under "zhukao" and returning false for an
     * empty name.
     */
    public static boolean isExists(String fName) {
        if (!TextUtils.isEmpty(fName)) {
            File file = new File(MainApplication.getContext().getFilesDir(), appendBase(fName));
            return file.exists();
        }
        return false;
    }

}
