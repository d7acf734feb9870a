/*
 * Static helpers for files on external storage: they build paths under a configurable working
 * folder, and they create, list, search, delete, copy, move and rename files and folders. They
 * also turn sizes into text and sort files by extension for icons and upload filtering. The shared
 * state is targetFolder with its cached targetPath. setTargetFolder sets both, and getTargetPath
 * builds the path lazily while it is empty, so the one-argument createFile and createDir resolve
 * against the folder set last. Moves are a copy followed by a delete of the source, and the delete
 * runs only after a successful copy. Extension checks go through getFileExtensions(String), which
 * lowercases the text after the last dot or yields "*".
 */
package com.android.hht.superstudent.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.hht.superstudent.R;
import com.android.hht.superstudent.entity.SelectFileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

/*************************************************************************************************
 * 文件和文件夹操作工具类
 * 
 * 1,创建文件或文件夹 2,搜索指定文件夹中的文件 3,删除文件和文件夹 4,复制文件或文件夹 5,移动文件或文件夹
 * 6,修改文件或文件夹名字
 ************************************************************************************************/
public class FileOperateUtils {

	/**
	 * Name of the working folder below the storage root; empty means the root itself is the
	 * working path.
	 */
	private static String targetFolder = "";
	/**
	 * Cached absolute working path ending in "/"; empty until setTargetFolder or getTargetPath
	 * fills it.
	 */
	private static String targetPath = "";

	/**
	 * @return the targetFolder
	 */
	public static String getTargetFolder() {
		return targetFolder;
	}

	/**
	 * @param strTargetFolder the targetFolder to set
	 */
	public static void setTargetFolder(final String strTargetFolder) {
		FileOperateUtils.targetFolder = strTargetFolder;
		// The path is rebuilt here at once so getTargetPath cannot return a path for an earlier
		// folder. With root "/sdcard/" and folder "Docs" it becomes "/sdcard/Docs/"; with no card
		// reported it becomes the relative "Docs/".
		FileOperateUtils.targetPath = getSDPath() + targetFolder + "/";
	}

	//取得SD卡的根路径+“/”
	public static String getSDPath() {
		// Stays empty when PublicUtils.hasSDCard() reports false, so every path built from it
		// becomes relative.
		String sPath = "";
		if (PublicUtils.hasSDCard()) {
			sPath = Environment.getExternalStorageDirectory().getPath() + "/";
		}

		return sPath;
	}

	//取得工作目录的路径
	public static String getTargetPath() {
		// The path is computed only while the cache is empty and is reused afterwards. If no card
		// is reported and no folder is set, the result is "" and this branch runs again on every
		// call.
		if (targetPath.isEmpty()) {
			if (targetFolder.isEmpty()) {
				targetPath = getSDPath();
			} else {
				targetPath = getSDPath() + targetFolder + "/";
			}
		}

		return targetPath;
	}

	//取得文件所在路径
	public static String getParentPath(final String strfilePath) {
		String strParentPath = "";
		// The result is the text before the last slash. "/a/b/c.txt" gives "/a/b"; "/c.txt" and
		// "c.txt" both give "".
		if (strfilePath.contains("/")) {
			strParentPath = strfilePath.substring(0, strfilePath.lastIndexOf("/"));
		}

		return strParentPath;
	}

	//取得文件名字
	public static String getFileName(String strFilepath) {
		String strFileName = "";
		if (!strFilepath.isEmpty()) {
			// With no slash, lastIndexOf is -1 and the whole string is kept. "/a/b.txt" gives
			// "b.txt", and a path ending in "/" gives "".
			strFileName = strFilepath.substring(strFilepath.lastIndexOf("/") + 1, strFilepath.length());
		}

		return strFileName;
	}

	/******************************************** 第1项，创建文件或文件夹 ********************************************/
	/**
	 * 创建文件，指定全路径和文件名
	 * 
	 * @param strfileName 取得SD的全路径+文件名
	 * @return 返回创建成功的文件
	 */
	public static File createFile(String strfileName) {
		// The name is appended directly, so it relies on getTargetPath ending in "/", which holds
		// whenever a folder or card is present.
		File targetFile = new File(getTargetPath() + strfileName);
		try {
			// createNewFile returns false for an existing file and that result is ignored. An
			// IOException is only printed, so the returned File may already exist or may not exist
			// at all.
			targetFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return targetFile;
	}

	/**
	 * 在指定路径创建文件，指定路径和文件名
	 * 
	 * @param strfileParentpath 文件的父路径
	 * @param strfileName 文件的名字
	 * @return 返回创建成功的文件
	 */
	public static File createFile(String strfileParentpath, String strfileName) {
		// Parent and name are always joined with one "/", whether or not the parent already ends
		// in one.
		File targetFile = new File(strfileParentpath + "/" + strfileName);
		try {
			targetFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return targetFile;
	}

	/**
	 * 在指定文件夹创建文件，指定路径和文件名
	 * 
	 * @param fileParent 文件的父文件夹
	 * @param strfileName 文件的名字
	 * @return 返回创建成功的文件
	 */
	public static File createFile(File fileParent, String strfileName) {
		File targetFile = new File(fileParent.getPath() + "/" + strfileName);
		try {
			targetFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return targetFile;
	}

	/**
	 * 创建文件夹，指定全路径和文件名
	 * 
	 * @param strfileName 取得SD的全路径+文件夹名称
	 * @return 返回创建成功的文件夹
	 */
	public static File createDir(String strfileName) {
		File targetDir = new File(getTargetPath() + strfileName);
		// mkdir makes only the last level and its result is ignored. The File is returned whether
		// the folder was created, already existed, or could not be made.
		targetDir.mkdir();

		return targetDir;
	}

	/**
	 * 在指定路径创建文件夹，指定路径和文件名
	 * 
	 * @param strfileParentpath 文件的父路径
	 * @param strfileName 文件的名字
	 * @return 返回创建成功的文件
	 */
	public static File createDir(String strfileParentpath, String strfileName) {
		File targetDir = new File(strfileParentpath + "/" + strfileName);
		targetDir.mkdir();

		return targetDir;
	}

	/**
	 * 在指定文件夹创建文件夹，指定路径和文件名
	 * 
	 * @param fileParent 父文件夹
	 * @param strfileName 创建的文件夹的名字
	 * @return 返回创建成功的文件
	 */
	public static File createDir(File fileParent, String strfileName) {
		File targetDir = new File(fileParent.getPath() + "/" + strfileName);
		targetDir.mkdir();

		return targetDir;
	}

	/******************************************** 第2项，搜索指定文件夹中的文件 ********************************************/
	/**
	 * 取得文件夹里面的所有文件信息 ，如果此文件不是一个目录，不执行
	 * 
	 * @param fileDir 要搜索的文件夹
	 * @param fileNameList 返回的文件名存放地址
	 * @return 返回是否搜索成功
	 */
	public static boolean getDirFiles(final File fileDir, List<String> fileNameList) {
		// Null or non-folder input returns false and leaves the caller's list untouched.
		if (fileDir == null || !fileDir.isDirectory()) {
			return false;
		}

		File[] fileChildren = fileDir.listFiles();
		// listFiles returns null when the folder cannot be read.
		if (fileChildren == null) {
			return false;
		}

		// The list is cleared first so it holds only this folder's direct children, in the order
		// listFiles gives; there is no recursion.
		if (!fileNameList.isEmpty()) {
			fileNameList.clear();
		}

		String strFilename;
		for (File fileitem : fileChildren) {
			strFilename = fileitem.getName();
			fileNameList.add(strFilename);
		}
		return true;
	}

	/**
	 * 取得文件夹里面的文件信息 ，如果此文件不是一个目录，不执行
	 * 
	 * @param fileDir 要搜索的文件夹
	 * @param fileList 返回的文件名存放地址
	 * @return 返回是否搜索成功
	 */
	public static boolean getFilesInDir(final File fileDir, List<File> fileList) {
		if (fileDir == null || !fileDir.isDirectory()) {
			return false;
		}

		File[] fileChildren = fileDir.listFiles();
		if (fileChildren == null) {
			return false;
		}

		if (!fileList.isEmpty()) {
			fileList.clear();
		}

		for (File f : fileChildren) {
			fileList.add(f);
		}
		return true;
	}

	/**
	 * 取得文件夹或文件夹子目录里面符合文件名规则的文件
	 * 
	 * @param rootDir 要搜索的文件夹
	 * @param strNameRule 搜索的规则
	 * @param fileList 返回的文件名存放地址
	 * @return 返回是否搜索成功
	 */
	public static boolean searchFilesWithName(final File rootDir, String strNameRule, List<File> fileList) {
		// fileList is never cleared here. Each recursive call adds to the same list, which is how
		// results from the whole tree are gathered.
		if (rootDir == null || !rootDir.exists() || !rootDir.isDirectory()) {
			return false;
		}

		File[] fileChildren = rootDir.listFiles();
		if (fileChildren == null) {
			return false;
		}
		for (File file : fileChildren) {
			// The match is a case-sensitive substring test, so an empty rule matches every entry.
			// Matching folders are added and then searched as well.
			if (file.getName().contains(strNameRule)) {
				fileList.add(file);
			}

			if (file.isDirectory()) {
				// The recursive result is ignored, so an unreadable subfolder is skipped and the
				// call still returns true.
				searchFilesWithName(file, strNameRule, fileList);
			}
		}

		return true;
	}

	/**
	 * 取得文件夹或文件夹子目录里面符合文件名规则的文件,不包括指定的文件
	 * 
	 * @param rootDir 要搜索的文件夹
	 * @param strNameRule 搜索的规则
	 * @param fileList 返回的文件名存放地址
	 * @param exceptFile 要排除的文件或文件夹
	 * @return 返回是否搜索成功
	 */
	public static boolean searchFilesWithNameWithoutCache(final File rootDir, String strNameRule, List<File> fileList,
			File exceptFile) {
		if (rootDir == null || !rootDir.exists() || !rootDir.isDirectory()) {
			return false;
		}

		File[] fileChildren = rootDir.listFiles();
		if (fileChildren == null) {
			return false;
		}
		for (File file : fileChildren) {
			// File.equals compares pathnames, so exceptFile must use the same path form as the
			// listed children. A skipped folder is not searched, and a null exceptFile skips
			// nothing.
			if (file.equals(exceptFile)) {
				continue;
			}
			
			if (file.getName().contains(strNameRule)) {
				fileList.add(file);
			}

			if (file.isDirectory()) {
				searchFilesWithNameWithoutCache(file, strNameRule, fileList, exceptFile);
			}
		}

		return true;
	}

	/******************************************** 第3项，删除文件和文件夹 ********************************************/
	/**
	 * 删除指定文件,如果是目录不操作
	 * 
	 * @param file 要删除的文件
	 * @return 是否删除成功
	 */
	public static boolean delFile(final File file) {
		// Folders are refused here; delDir removes them.
		if (null == file || !file.exists() || file.isDirectory()) {
			return false;
		}

		boolean bDel = file.delete();
		return bDel;
	}

	/**
	 * 删除指定文件夹,递归删除文件和文件夹,如果为文件,不操作,只删除文件夹
	 * 
	 * @param fDir 要删除的文件夹
	 * @return 是否删除成功
	 */
	public static boolean delDir(final File fDir) {
		if (fDir == null || !fDir.exists() || !fDir.isDirectory()) {
			return false;
		}

		File[] fileChildren = fDir.listFiles();
		// Children are removed depth-first because File.delete removes only empty folders. Their
		// results are ignored, so if any child survives, the final delete returns false.
		for (File file : fileChildren) {
			if (file.isDirectory()) {
				delDir(file);
			} else {
				delFile(file);
			}
		}
		return fDir.delete();
	}

	/**
	 * 清空指定文件夹,递归删除文件和文件夹,如果为文件,不操作
	 * 
	 * @param fDir 要删除的文件夹
	 * @return 是否删除成功
	 */
	public static boolean clearDir(final File fDir) {
		if (fDir == null || !fDir.exists() || !fDir.isDirectory()) {
			return false;
		}

		// The walk is the same as in delDir, but the folder itself is kept. It returns true even
		// when some children could not be deleted.
		File[] fileChildren = fDir.listFiles();
		for (File file : fileChildren) {
			if (file.isDirectory()) {
				delDir(file);
			} else {
				delFile(file);
			}
		}
		return true;
	}

	/******************************************** 第4项，复制文件或文件夹 ********************************************/
	/**
	 * 文件的复制,复制目标文件是一个目录不操作,如果此文件不存在也不操作
	 * 
	 * @param srcFile 源文件
	 * @param tartFile 目标文件
	 * @return 复制是否成功
	 */
	public static boolean copyFileTo(File srcFile, File tartFile) {
		boolean bCopyFile = false;
		// The target must already exist as a file and its contents are overwritten; copyDirTo
		// creates each target before calling this.
		if (srcFile != null && tartFile != null && !srcFile.isDirectory() && !tartFile.isDirectory()
				&& srcFile.exists() && tartFile.exists()) {
			// 取得输入输出流
			try {
				FileInputStream fInS = new FileInputStream(srcFile);
				FileOutputStream fOutS = new FileOutputStream(tartFile);

				// 写缓冲区，数据流块大小
				byte[] buf = new byte[1024];
				int len;
				// It copies in 1024-byte blocks until read returns -1. A 2500-byte file is written
				// as 1024, 1024 and 452 bytes, then flushed.
				while (true) {
					// 读文件
					len = fInS.read(buf);
					if (len == -1) {
						// 写文件
						fOutS.flush();
						break;
					}

					// 写文件
					fOutS.write(buf, 0, len);
				}

				// 结束文件，关闭流
				fOutS.close();
				fInS.close();
			} catch (Exception e) {
				e.printStackTrace();
				// 复制出错时报告失败，moveFileTo 便不删除源文件
				return bCopyFile;
			}

			// Reached only when the loop and both closes finished without an exception.
			bCopyFile = true;
		}

		return bCopyFile;
	}

	/**
	 * 文件夹的复制,源或目标不是存在的目录时不操作
	 * 
	 * @param srcDir 源文件夹
	 * @param tartDir 目标文件夹
	 * @return 复制是否成功
	 */
	public static boolean copyDirTo(File srcDir, File tartDir) {
		boolean bCopyDir = false;
		// Both folders must already exist. The children of srcDir are copied into tartDir; srcDir
		// itself is not recreated inside it.
		if (srcDir == null || tartDir == null || !srcDir.exists() || !tartDir.exists() || !srcDir.isDirectory() || !tartDir.isDirectory()) {
			return bCopyDir;
		} else {
			try {
				File[] listFiles = srcDir.listFiles();
				for (File file : listFiles) {
					// Each child keeps its source name under the target folder.
					File destChild = new File(tartDir.getPath() + "/" + file.getName());
					if (file.isDirectory()) {
						// The mkdir result is ignored, so an existing folder of the same name is
						// copied into and merged.
						destChild.mkdir();

						// The first failing child stops the copy with false. Anything already
						// copied stays in place.
						if (!copyDirTo(file, destChild)) {
							return bCopyDir;
						}
					} else {
						// The empty target is created first because copyFileTo copies only into an
						// existing file.
						destChild.createNewFile();
						if (!copyFileTo(file, destChild)) {
							return bCopyDir;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return bCopyDir;
			}

			bCopyDir = true;
			return bCopyDir;
		}
	}

	/******************************************** 第5项，移动文件或文件夹 ********************************************/
	/**
	 * 移动文件，
	 * 
	 * @param srcFile 源文件
	 * @param tartDir 目标文件
	 * @return 移动是否成功
	 */
	public static boolean moveFileTo(File srcFile, File tartDir) {
		boolean bMoveFile = false;
		//先复制
		bMoveFile = copyFileTo(srcFile, tartDir);
		if (!bMoveFile) {
			return bMoveFile;
		}

		//删除原文件
		delFile(srcFile);

		return bMoveFile;
	}

	/**
	 * 移动文件夹，
	 * 
	 * @param srcDir 源文件夹
	 * @param tartDir 目标文件夹
	 * @return 移动是否成功
	 */
	public static boolean moveDirTo(File srcDir, File tartDir) {
		boolean bMoveDir = false;

		//先复制文件夹
		bMoveDir = copyDirTo(srcDir, tartDir);
		if (!bMoveDir) {
			return bMoveDir;
		}

		//删除原文件夹
		delDir(srcDir);

		return bMoveDir;
	}

	/******************************************** 第6项，重命名文件或文件 ********************************************/
	/**
	 * 改变文件夹或文件的名字
	 * 
	 * @param srcfile 要改变名字的文件
	 * @param strNewname 新的名字
	 * @return 是否改变成功
	 */
	public static boolean renameFile(File srcfile, String strNewname) {
		// The new name stays in the same parent folder; the result is renameTo's boolean.
		return 	srcfile.renameTo(new File(srcfile.getParent() + "/" + strNewname));
	}

	/**
	 * Puts an index before the extension: "/sd/a.png" with 2 gives "/sd/a2.png", and "/sd/readme"
	 * with 3 gives "/sd/readme3".
	 */
	public static String modifyFileName(String strFilepath, final int iNewIndex) {
		String strFilenameall, strFileExtension = "", strFilename = "";

		strFilenameall = getFileName(strFilepath);
		// 名字与带点的扩展名，如 "a.png" 为 "a" 与 ".png"
		int iDotIndex = strFilenameall.lastIndexOf(".");
		strFilename = iDotIndex >= 0 ? strFilenameall.substring(0, iDotIndex) : strFilenameall;
		strFileExtension = iDotIndex >= 0 ? strFilenameall.substring(iDotIndex) : "";

		// String.replace substitutes every occurrence of the name text anywhere in the path, not
		// only in the last segment.
		strFilepath = strFilepath.replace(strFilenameall, strFilename + iNewIndex + strFileExtension);
		return strFilepath;
	}

	/*************************************************************************************************
	 * 
	 * 以下为项目中需要公用的的方法
	 * 
	 ************************************************************************************************/

	/**
	 * 取得文件或文件夹的大小，递归
	 * 
	 * @param resFile 文件或文件夹
	 * @return 文件大小
	 * */
	public static double getFileSizeDou(File resFile) {
		double dFileSize = 0;
		// Null or missing input gives 0. A folder gives the recursive sum of its files' lengths in
		// bytes.
		if (resFile != null && resFile.exists()) {
			if (resFile.isDirectory()) {
				File[] fileChildren = resFile.listFiles();
				// An unreadable folder counts as 0 bytes.
				if (fileChildren == null) {
					return dFileSize;
				}
				for (File file : fileChildren) {
					dFileSize = dFileSize + getFileSizeDou(file);
				}
			} else {
				dFileSize = resFile.length();
			}
		}
		return dFileSize;
	}

	/**
	 * 取得文件或文件夹的大小，递归,并转换成文件的保存格式
	 * 
	 * @param resFile 文件或文件夹
	 * @return 格式化后的文件大小
	 * */
	public static String getFileSizeString(File resFile) {
		return formatFileSize(getFileSizeDou(resFile));
	}

	/**
	 * 转换文件大小
	 * 
	 * @param fileS 文件大小
	 * */
	public static String formatFileSize(final double fileS) {
		// The "#.00" pattern always gives two decimals and drops a zero integer part. 1536 gives
		// "1.50K", 512 gives "512.00B", and 0 gives ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Units step at 1024, 1024² and 1024³ bytes.
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}

		return fileSizeString;
	}

	/**
	 * 判断指定文件夹是否为空
	 * 
	 * @param fileTarget 文件夹
	 * */
	public static boolean isDirEmpty(final File fileTarget) {
		// The result is true only for a readable folder with no entries. Null input, a plain file
		// or an unreadable folder all give false, because listFiles returns null.
		boolean bIsDirEmpty = false;
		if (fileTarget != null) {
			File[] fileList = fileTarget.listFiles();
			if (fileList != null && fileList.length == 0) {
				bIsDirEmpty = true;
			}
		}

		return bIsDirEmpty;
	}

	/**
	 * 判断指定文件夹是否为空
	 * 
	 * @param strTargetPath 文件夹路径
	 * */
	public static boolean isDirEmpty(final String strTargetPath) {
		File fileTarget = new File(strTargetPath);
		return isDirEmpty(fileTarget);
	}

	/**
	 * 判断指定文件夹中是否存在指定文件名
	 * 
	 * @param strFileName 文件名
	 * @param strDirPath 文件夹路径
	 * @return 是否存在
	 * */
	public static boolean isNameExsit(final String strFileName, final String strDirPath) {
		// It checks only direct children, with an exact, case-sensitive name match. A missing or
		// unreadable folder gives false.
		boolean bIsNameExist = false;

		File fileTarget = new File(strDirPath);
		File[] fileChildren = fileTarget.listFiles();
		if (fileChildren == null) {
			return bIsNameExist;
		}
		for (File file : fileChildren) {
			if (strFileName.equals(file.getName())) {
				bIsNameExist = true;
				break;
			}
		}

		return bIsNameExist;
	}

	/**
	 * 取得文件扩展名
	 * 
	 * @param srcFileName 源文件全路径
	 */
	public static String getFileExtensions(final File srcFileName) {
		String strFileExtension = "*";

		//文件存在
		if (srcFileName != null && srcFileName.exists()) {
			String strFileName = srcFileName.getName();
			strFileExtension = getFileExtensions(strFileName);
		}

		return strFileExtension;
	}

	/**
	 * toLowerCase uses the default locale; the lint warning about that is suppressed.
	 */
	@SuppressLint("DefaultLocale")
	public static String getFileExtensions(final String strFileName) {
		String strFileExtension = "*";

		// It takes the text after the last dot, in lower case. "Photo.JPG" gives "jpg", "a.tar.gz"
		// gives "gz", "name." gives "" and no dot gives "*". A dot in a folder name also counts:
		// "/x.y/file" gives "y/file".
		int iDotIndex = strFileName.lastIndexOf(".");
		if (iDotIndex >= 0) {
			strFileExtension = strFileName.substring(iDotIndex + 1, strFileName.length()).toLowerCase();
		}

		return strFileExtension;
	}

	/**
	 * 取得文件扩展名
	 * 
	 * @param strFileName 源文件全路径
	 * @param strFileNameOnly 源文件名
	 * @param strFileExtension 文件名扩展名
	 */
	//TODO 文件名中可能会有多个点，此方法不适合此状况,也可以统一文件名中只有一个点
	public static void getFileExtensionsAndName(final String strFileName, String strFileNameOnly,
			String strFileExtension) {
		int iDotIndex = strFileName.lastIndexOf(".");
		if (iDotIndex >= 0) {
			strFileNameOnly = strFileName.replace(strFileName.substring(iDotIndex, strFileName.length()), "");
		}
	}

	/**
	 * 判断文件是否为图片
	 * 
	 * @param strFileName 源文件名
	 * */
	public static boolean getIsImageFile(final String strFileName) {
		boolean bIsImageFile = false;

		// The extension is already lowercased, so "PIC.PNG" matches "png" here.
		String strFileExtension = getFileExtensions(strFileName);
		if (strFileExtension.equals("bmp") || strFileExtension.equals("gif") || strFileExtension.equals("jpg")
				|| strFileExtension.equals("jpeg") || strFileExtension.equals("png") || strFileExtension.equals("svg")
				|| strFileExtension.equals("ico") || strFileExtension.equals("tif")) {
			bIsImageFile = true;
		}

		return bIsImageFile;
	}

	/**
	 * 判断文件是否为音频
	 * 
	 * @param strFileName 源文件名
	 * */
	public static boolean getIsAudioFile(final String strFileName) {
		boolean bIsImageFile = false;

		String strFileExtension = getFileExtensions(strFileName);
		if (strFileExtension.equals("mp3") || strFileExtension.equals("ogg") || strFileExtension.equals("wav")
				|| strFileExtension.equals("wma")) {
			bIsImageFile = true;
		}

		return bIsImageFile;
	}

	/**
	 * 根据文件类型判断是否为上传文件可以过滤
	 * 
	 * @param strFileName 源文件名
	 * @param nFileType 文件类型
	 * */
	public static boolean getIsFilter(final String strFileName, SelectFileType nFileType) {
		// The result starts as true, so any extension outside this list is filtered. "report.DOCX"
		// gives false, while "a.zip" or a name without a dot gives true.
		boolean bIsFilter = true;

		String strFileExtension = getFileExtensions(strFileName);
		if (strFileExtension.equals("jpg") || strFileExtension.equals("png") || strFileExtension.equals("bmp")
				|| strFileExtension.equals("mp3") || strFileExtension.equals("mp4") || strFileExtension.equals("hht")
				|| strFileExtension.equals("hhtx") || strFileExtension.equals("pdf") || strFileExtension.equals("txt")
				|| strFileExtension.equals("doc") || strFileExtension.equals("docx") || strFileExtension.equals("wps")
				|| strFileExtension.equals("ppt") || strFileExtension.equals("pptx") || strFileExtension.equals("xlm")
				|| strFileExtension.equals("xls") || strFileExtension.equals("xla") || strFileExtension.equals("xlw")
				|| strFileExtension.equals("xlt") || strFileExtension.equals("xlc") || strFileExtension.equals("xlsx")) {
			bIsFilter = false;
		}

		return bIsFilter;
	}

	/**
	 * 取得文件类型的图标资源ID
	 * 
	 * @param strFileName 源文件名
	 * @param bIsBigRID 是否为大图标
	 * */
	public static int getFileResId(final String strFileName, final boolean bIsBigRID) {
		int nResID;
		// The first matching group wins, and each group picks a large or a small drawable.
		// Anything unmatched, including "*", gets the unknown icon. "dat" falls in the video
		// group.
		String strFileExtension = getFileExtensions(strFileName);

		if (strFileExtension.equals("mp4") || strFileExtension.equals("3gp") || strFileExtension.equals("avi")
				|| strFileExtension.equals("mpg4") || strFileExtension.equals("mkv") || strFileExtension.equals("asf")
				|| strFileExtension.equals("wmv") || strFileExtension.equals("flv") || strFileExtension.equals("dat")) {
			if (bIsBigRID) {
				nResID = R.drawable.mp4;
			} else {
				nResID = R.drawable.mp4_s;
			}
		} else if (strFileExtension.equals("doc") || strFileExtension.equals("docx") || strFileExtension.equals("wps")) {
			if (bIsBigRID) {
				nResID = R.drawable.word;
			} else {
				nResID = R.drawable.word_s;
			}
		} else if (strFileExtension.equals("ppt") || strFileExtension.equals("pptx")) {
			if (bIsBigRID) {
				nResID = R.drawable.ppt;
			} else {
				nResID = R.drawable.ppt_s;
			}
		} else if (strFileExtension.equals("xlm") || strFileExtension.equals("xls") || strFileExtension.equals("xla")
				|| strFileExtension.equals("xlw") || strFileExtension.equals("xlt") || strFileExtension.equals("xlc")
				|| strFileExtension.equals("xlsx")) {
			if (bIsBigRID) {
				nResID = R.drawable.excel;
			} else {
				nResID = R.drawable.excel_s;
			}

		} else if (strFileExtension.equals("exe")) {
			if (bIsBigRID) {
				nResID = R.drawable.exe;
			} else {
				nResID = R.drawable.exe_s;
			}
		} else if (strFileExtension.equals("hht") || strFileExtension.equals("iwb") || strFileExtension.equals("hhtx")) {
			if (bIsBigRID) {
				nResID = R.drawable.hht;
			} else {
				nResID = R.drawable.hht_s;
			}
		} else if (strFileExtension.equals("bmp") || strFileExtension.equals("gif") || strFileExtension.equals("jpg")
				|| strFileExtension.equals("jpeg") || strFileExtension.equals("png") || strFileExtension.equals("svg")
				|| strFileExtension.equals("ico") || strFileExtension.equals("tif")) {
			if (bIsBigRID) {
				nResID = R.drawable.img;
			} else {
				nResID = R.drawable.img_s;
			}
		} else if (strFileExtension.equals("pdf")) {
			if (bIsBigRID) {
				nResID = R.drawable.pdf;
			} else {
				nResID = R.drawable.pdf_s;
			}
		} else if (strFileExtension.equals("mp3") || strFileExtension.equals("ogg") || strFileExtension.equals("wav")
				|| strFileExtension.equals("wma")) {
			if (bIsBigRID) {
				nResID = R.drawable.mp3;
			} else {
				nResID = R.drawable.mp3_s;
			}
		} else if (strFileExtension.equals("rar") || strFileExtension.equals("7z") || strFileExtension.equals("zip")
				|| strFileExtension.equals("gz") || strFileExtension.equals("tar")) {
			if (bIsBigRID) {
				nResID = R.drawable.rar;
			} else {
				nResID = R.drawable.rar_s;
			}
		} else if (strFileExtension.equals("swf") || strFileExtension.equals("swfl")) {

			if (bIsBigRID) {
				nResID = R.drawable.swf;
			} else {
				nResID = R.drawable.swf_s;
			}
		} else if (strFileExtension.equals("txt") || strFileExtension.equals("xml") || strFileExtension.equals("html")) {

			if (bIsBigRID) {
				nResID = R.drawable.txt;
			} else {
				nResID = R.drawable.txt_s;
			}
		} else {
			if (bIsBigRID) {
				nResID = R.drawable.unknowex;
			} else {
				nResID = R.drawable.unknowex_s;
			}
		}

		return nResID;
	}

	/**
	 * 取得路径中的文件名（小写）
	 * 
	 * @param strFilePath 文件的路径
	 * @return 文件名
	 */
	public static String getTransferFileName(final String strFilePath) {
		// It takes the text after the last slash, in lower case. With no slash the result is "*",
		// not the whole string as in getFileName.
		String strFileNameOnly = "*";

		int iDotIndex = strFilePath.lastIndexOf("/");
		if (iDotIndex >= 0) {
			strFileNameOnly = strFilePath.substring(iDotIndex + 1, strFilePath.length()).toLowerCase();
		}

		return strFileNameOnly;
	}

	/**
	 * 取得手机里面所有的照片
	 * 
	 * @param pActivity Activity
	 * @param pPicturePathList 图片全路径集合
	 */
	public static void getAllPicturesPath(Activity pActivity, List<String> pPicturePathList) {
		// A null list does nothing. MediaStore is asked for the DATA column of images whose MIME
		// type is one of the three listed. The sort order is null, so rows come in the provider's
		// default order.
		if (pPicturePathList != null) {
			Cursor cursor = pActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA },
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
							+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpg", "image/jpeg",
							"image/png" }, null);
			// The cursor starts at the first row and is advanced exactly getCount() times.
			cursor.moveToFirst();
			int num = cursor.getCount();
			String path = "";
			for (int i = 0; i < num; i++) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				// indexOf != 0 keeps every path that does not begin with the cache data path.
				if (path != null && path.indexOf(SuperConstants.CACHE_DATA_PATH) != 0) {
					pPicturePathList.add(path);
				}
				cursor.moveToNext();
			}
			// This reverses the whole list, including any entries the caller had added before the
			// call.
			Collections.reverse(pPicturePathList);
			cursor.close();
		}
	}

	/**
	 * 获取文件大小显示样式
	 * 
	 * @param pFileSize 文件大小
	 * @return 文件显示信息
	 */
	public static String convertFileSize(long pFileSize) {
		// Values above 100 in a unit get no decimals. 1,572,864 gives "1.5 MB", 157,286,400 gives
		// "150 MB", 3 GB gives "3.0 GB" and 500 gives "500 B". The decimal separator follows the
		// default locale.
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = (mb * 1024);
		if (pFileSize >= gb) {
			return String.format("%.1f GB", (float) pFileSize / gb);
		} else if (pFileSize >= mb) {
			float f = (float) pFileSize / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (pFileSize >= kb) {
			float f = (float) pFileSize / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", pFileSize);
	}

	/**
	 * 取得文件夹或文件夹子目录里面符合文件名规则的文件,不包括缓存目录
	 * 
	 * @param rootDir 要搜索的文件夹
	 * @param strNameRule 搜索的规则
	 * @param fileList 返回的文件名存放地址
	 * @return 返回是否搜索成功
	 */
	public static boolean searchFilesWithNameWithoutCacheLog(final File rootDir, String strNameRule,
			List<File> fileList) {
		// Works like searchFilesWithName, except that it skips the cache and log folders when
		// rootDir equals PublicUtils.getRootFilePath().
		if (rootDir == null || !rootDir.exists() || !rootDir.isDirectory()) {
			return false;
		}

		// 判断是否根目录，如果是根目录需排除缓存目录和缓存LOG目录
		File rootSuperDir = new File(PublicUtils.getRootFilePath());
		// File.equals compares path strings, so rootDir must use the same form as the root path
		// for the exclusion to apply.
		if (rootSuperDir.equals(rootDir)) {
			File cacheDir = new File(SuperConstants.CACHE_DATA_PATH);
			File logDir = new File(SuperConstants.LOG_DATA_PATH);
			File[] fileChildren = rootDir.listFiles();
			for (File file : fileChildren) {
				if (file.equals(cacheDir) || file.equals(logDir)) {
					continue;
				}

				if (file.getName().contains(strNameRule)) {
					fileList.add(file);
				}

				if (file.isDirectory()) {
					// Subfolders go to searchFilesWithName, so the cache and log folders are
					// skipped only directly under the root.
					searchFilesWithName(file, strNameRule, fileList);
				}
			}
		} else {
			// Any other folder is searched exactly as searchFilesWithName would search it.
			File[] fileChildren = rootDir.listFiles();
			for (File file : fileChildren) {
				if (file.getName().contains(strNameRule)) {
					fileList.add(file);
				}

				if (file.isDirectory()) {
					searchFilesWithName(file, strNameRule, fileList);
				}
			}
		}

		return true;
	}
}
