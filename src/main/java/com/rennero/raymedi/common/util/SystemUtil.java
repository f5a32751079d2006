/*
 * Runs external commands and captures their output, moves and copies files, deletes and zips
 * directory contents, and reports disk space. execute wraps executeCommand, which starts two
 * StreamGobbler threads to drain the process's output and error streams while it waits, then joins
 * them before reading their buffers. The renameTo and safeCopy overloads are static synchronized
 * and also hold the shared lock object, so moves made through them run one at a time. renameTo
 * falls back to safeCopy, which uses copy and deletes the source only when the copy succeeded.
 * deleteDirectoryFiles gets its listing newest first from dirListByDescendingDate, which is what
 * lets keepLastCount keep the newest files.
 */
package com.rennero.raymedi.common.util;

import com.rennero.common.fw.io.util.CommArchiveXmlGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileSystemUtils;

public final class SystemUtil {

	private static Logger logger = Logger.getLogger("SystemUtil.class");

	/**
	 * Used in compressFile as the separator between zipEntryDir and the file name inside zip entry
	 * names.
	 */
	private static String fileSeparator = System.getProperty("file.separator");

	private SystemUtil() {
	}

	/**
	 * Returns the standard output, and appends the error buffer after two line separators and a
	 * marker whenever that text is not null and not the literal string "null". executeCommand
	 * throws on a non-zero exit, so the text appended here always comes from a run that exited
	 * with 0.
	 */
	public static String execute(String cmds[], File dir) throws Exception {
		String[] cmdOutput = executeCommand(cmds, dir);
		String errorStr;
		if ((errorStr = cmdOutput[1]) != null && !"null".equals(errorStr)) {
			String lineSep = System.getProperty("line.separator");
			return (cmdOutput[0] + lineSep + lineSep + " ERROR OUTPUT ::: "
					+ lineSep + lineSep + errorStr);
		}
		return cmdOutput[0];
	}

	/**
	 * @param cmds
	 * @param dir
	 * @return
	 * @throws Exception
	 *             Execute system command and send the String array which 0th
	 *             element contains the output string and 1st element contains
	 *             the error string if any
	 */
	public static String[] executeCommand(String cmds[], File dir)
			throws Exception {
		// Kept null until created, so the catch block can tell how far setup got before it logs
		// the partial buffers.
		Process proc = null;
		StreamGobbler error = null;
		StreamGobbler output = null;
		int exit;
		try {
			proc = Runtime.getRuntime().exec(cmds, null, dir);
			// Both streams are drained on their own threads, started before waitFor, because a
			// child process that fills an unread pipe can block and then waitFor would never
			// return.
			error = new StreamGobbler(proc.getErrorStream());
			output = new StreamGobbler(proc.getInputStream());
			error.start();
			output.start();
			exit = proc.waitFor();
			// A non-zero exit is only logged at this point, so the gobblers are still joined and
			// their output collected; the throw comes after the buffers have been read.
			if (exit != 0) {
				// Exit code -1073741502 (0xC0000142): log a pointer to the
				// knowledge base article
				if (exit == -1073741502) {
					StringBuilder message = new StringBuilder(
							"************************");
					message.append(CommonUtil.nl);
					message.append(" Refer the URL: http://kbase.example/index.php?a=458 ");
					message.append(CommonUtil.nl);
					message.append(" for more details to fix this problem.");
					logger.log(Level.INFO, message.toString());
				}
				Exception ex = new Exception("Exit value is not zero - " + exit);
				logger.log(Level.INFO,"The Exception :" + ex.getMessage());
			}
			// Joining first ensures each gobbler has finished appending before its buffer is read
			// below.
			error.join();
			output.join();
		} catch (Exception e) {
			if (output != null) {
				logger.log(Level.INFO, "output=" + output.buffer.toString());
			} else {
				logger.log(Level.INFO, "output=null");
			}
			if (error != null) {
				logger.log(Level.INFO, "error=" + error.buffer.toString());
			} else {
				logger.log(Level.INFO, "error=null");
			}
			throw e;
		}
		String[] cmdOutput = new String[2];
		cmdOutput[0] = output.buffer.toString();
		cmdOutput[1] = error.buffer.toString();
		// A non-zero exit ends in an exception whose message carries both outputs, so callers
		// receive the array only for exit code 0.
		if (exit != 0) {
			logger.log(Level.INFO, "Std Output: " + cmdOutput[0]);
			logger.log(Level.INFO, "Error Output: " + cmdOutput[1]);
			throw new Exception("Exception while executing command : "
					+ cmdOutput[0] + " Error Output :: " + cmdOutput[1]);
		}
		return cmdOutput;
	}

	private static Object lock = new Object();

	/**
	 * This is synchronized version of renameTo(). It returns true
	 * (success) or False (failure)
	 * 
	 */
	public static synchronized boolean renameTo(String fullSourceFilePath,
			String fullDestFilePath) {
		// Delegates to the three-argument form with overwrite off. The locks are reentrant, so the
		// nested synchronized calls on the class and on lock do not deadlock.
		synchronized (lock) {
			File sourceFile = new File(fullSourceFilePath);
			File destinationFile = new File(fullDestFilePath);
			boolean overwriteDestFile = false;
			return renameTo(sourceFile, destinationFile, overwriteDestFile);
		}
	}

	/**
	 * Same as the String form, but takes File objects directly; overwrite is off.
	 */
	public static synchronized boolean renameTo(File fullSourceFilePath,
			File fullDestFilePath) {
		synchronized (lock) {
			boolean overwriteDestFile = false;
			return renameTo(fullSourceFilePath, fullDestFilePath,
					overwriteDestFile);
		}
	}

	/**
	 * This is synchronized version of renameTo(); falls back to a copy and
	 * delete if the rename fails
	 * 
	 * @param fullSourceFilePath
	 * @param fullDestFilePath
	 * @param overwriteDestFile
	 *            : If true then it may overwrite existing destination file
	 *            using delete operation
	 * @return
	 */
	public static synchronized boolean renameTo(File fullSourceFilePath,
			File fullDestFilePath, boolean overwriteDestFile) {
		// With overwrite on, only an existing regular file is deleted. A failed delete is logged
		// and the rename is still tried. If File.renameTo fails, for example across file systems,
		// the move is retried through safeCopy. The result is true when either the rename or the
		// copy succeeds.
		synchronized (lock) {
			boolean isSuccess = false;

			// if Dest File already exists then delete it
			if (overwriteDestFile) {
				if (fullDestFilePath.exists() && fullDestFilePath.isFile()) {
					boolean ret = fullDestFilePath.delete();
					if (!ret) {
						logger.log(Level.INFO, "Cannot able to delete during overwrite operation "
								+ fullDestFilePath.getAbsolutePath());
					}
				}
			}
			isSuccess = fullSourceFilePath.renameTo(fullDestFilePath);
			logger.log(Level.INFO, "result of move file "
					+ fullSourceFilePath.getAbsolutePath() + "to "
					+ fullDestFilePath.getAbsolutePath() + " is " + isSuccess);
			if (!isSuccess) {
				isSuccess = safeCopy(fullSourceFilePath, fullDestFilePath);
			}
			return isSuccess;
		}
	}

	/**
	 * This is synchronized version of copy() and delete(). It returns
	 * true (success) or False (failure)
	 * 
	 */
	public static synchronized boolean safeCopy(String fullSourceFilePath,
			String fullDestFilePath) {
		// Wraps both paths in File objects and uses the File overload under the same lock.
		synchronized (lock) {
			File sourceFile = new File(fullSourceFilePath);
			File destinationFile = new File(fullDestFilePath);
			return safeCopy(sourceFile, destinationFile);
		}
	}

	public static synchronized boolean safeCopy(File fullSourceFilePath,
			File fullDestFilePath) {
		synchronized (lock) {
			// The && means the source is deleted only after a successful copy. The returned value
			// reflects the copy alone, so true can still leave the source file in place when its
			// delete fails.
			boolean isSuccess = false;
			isSuccess = copy(fullSourceFilePath, fullDestFilePath);
			boolean result = isSuccess && fullSourceFilePath.delete();
			logger.log(Level.SEVERE, "result of deleting "
					+ fullSourceFilePath + " is " + result);
			return isSuccess;
		}
	}

	/**
	 * Copy file to another Directory
	 * 
	 */
	public static boolean copy(String fullSourceFilePath,
			String fullDestFilePath) {
		File sourceFile = new File(fullSourceFilePath);
		File destinationFile = new File(fullDestFilePath);
		return copy(sourceFile, destinationFile);
	}

	/**
	 * Copy file to another Directory
	 * 
	 */
	public static boolean copy(File fullSourceFilePath, File fullDestFilePath) {
		// Streams in 1 KB chunks and creates or overwrites the destination file. It returns false
		// after any exception, which is logged; it does not throw.
		boolean isSuccess = true;

		FileInputStream src = null;
		FileOutputStream dest = null;
		int bytesRead;
		byte buffer[] = new byte[1024];

		try {
			src = new FileInputStream(fullSourceFilePath);
			dest = new FileOutputStream(fullDestFilePath);

			while ((bytesRead = src.read(buffer)) != -1) {
				dest.write(buffer, 0, bytesRead);
			}

			// On the normal path each stream is closed and nulled here, so the finally block
			// closes only streams still open after an exception.
			dest.close();
			dest = null;
			src.close();
			src = null;

			logger.log(Level.SEVERE, "Copied " + fullSourceFilePath + " to "
					+ fullDestFilePath);

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in copying  " + fullSourceFilePath + " to "
					+ fullDestFilePath);
			logger.log(Level.INFO, "Exception", e);
			isSuccess = false;
		} finally {
			try {
				if(src != null)
				{
					src.close();
				}
				if(dest != null)
				{
					dest.close();
				}
			} catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
			}
		}

		return isSuccess;
	}

	/**
	 * Get System prop value like user.home
	 */
	public static String getSystemProperty(String propertyName) {

		// Returns "unknown" for a null or empty name, and also when getProperty throws. Otherwise
		// it returns whatever System.getProperty gives, which is null for a property that is not
		// set.
		String propertyValue = "unknown";

		if (propertyName != null && propertyName.length() > 0) {
			try {
				propertyValue = System.getProperty(propertyName);
			} catch (Exception e) {

				logger.log(Level.SEVERE, "Error while get system prop :" + e.getMessage());
			}
		}
		return propertyValue;
	}

	/*
	 * Delete all the Recursive file in This directory
	 */
	public static void deleteRecursizeXmlFilesInThisDirectory(File Directory) {
		// Recurses into subdirectories, deletes the other entries the filter returns, then tries
		// to delete the directory itself. A directory delete succeeds only once the directory is
		// empty. A missing directory is created with mkdirs and then removed again by the final
		// delete.
		if (Directory.exists()) {
			File[] children = Directory.listFiles(new CommArchiveXmlGenerator.FileListFilter("xml"));
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					deleteRecursizeXmlFilesInThisDirectory(children[i]);
				} else {
					children[i].delete();
				}
			}
		} else {
			Directory.mkdirs();
		}
		Directory.delete();
	}

	/**
	 * Same walk as the xml variant, with the caller's extension passed to the filter at every
	 * level and the path taken as a String.
	 */
	public static void deleteRecursizeFilesInThisDirectory(String path,
			String ext) {
		File Directory = new File(path);
		if (Directory.exists()) {
			File[] children = Directory.listFiles(new CommArchiveXmlGenerator.FileListFilter(ext));
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					deleteRecursizeFilesInThisDirectory(children[i].getPath(), ext);
				} else {
					children[i].delete();
				}
			}
		} else {
			Directory.mkdirs();
		}
		Directory.delete();
	}

	/**
	 * Zips only the regular files directly inside dir and skips subdirectories. Each entry is
	 * named by f.getPath(), so it keeps the dir prefix exactly as the caller wrote it.
	 * putNextEntry closes the previous entry, and the stream is closed after the last file.
	 */
	public static void zipDirectory(String dir, String zippedFile)
			throws IOException, IllegalArgumentException {
		File d = new File(dir);
		if (!d.isDirectory()) {
			throw new IllegalArgumentException("Not a directory:  " + dir);
		}
		String[] entries = d.list();
		byte[] buffer = new byte[4096];
		int bytesRead;

		ZipOutputStream zos = new ZipOutputStream(
				new FileOutputStream(zippedFile));
		for (int i = 0; i < entries.length; i++) {
			File f = new File(d, entries[i]);
			if (f.isDirectory()) {
				continue;
			}
			FileInputStream fis = new FileInputStream(f);
			zos.putNextEntry(new ZipEntry(f.getPath()));
			while ((bytesRead = fis.read(buffer)) != -1) {
				zos.write(buffer, 0, bytesRead);
			}
			fis.close();
		}
		zos.close();
	}

	// This method returns the list of files in the Following directory in
	// descending order of modified date
	public static File[] dirListByDescendingDate(File folderPath) {
		// Returns null when folderPath is not a directory. The comparator compares o2 with o1, so
		// larger lastModified values sort first: files stamped 100 and 200 come out as 200, then
		// 100.
		File[] files = null;
		if (!folderPath.isDirectory()) {
			return files;
		}
		files = folderPath.listFiles();
		Arrays.sort(files, new Comparator() {
			@Override
			public final int compare(Object o1, Object o2) {
				return new Long(((File) o2).lastModified())
						.compareTo(new Long(((File) o1).lastModified()));
			}
		});
		return files;
	}

	/**
	 * 
	 * @param folderPath
	 * @return
	 * @throws Exception
	 */
	public static int deleteDirectoryFiles(File folderPath) throws Exception {
		// Passes 0 and 0, which selects the branch that deletes every top-level file.
		return deleteDirectoryFiles(folderPath, 0, 0);
	}

	/**
	 * 
	 * @param folderPath
	 * @param deleteOlderThanDays
	 * @return
	 * @throws Exception
	 */
	public static int deleteDirectoryFiles(File folderPath,
			int deleteOlderThanDays) throws Exception {
		// Passes only the age limit; no count of files is kept.
		return deleteDirectoryFiles(folderPath, deleteOlderThanDays, 0);
	}

	/**
	 * 
	 * @param folderPath
	 * @param pattern
	 * @return
	 * @throws Exception
	 */
	public static int deleteDirectoryFiles(File folderPath, Pattern pattern)
			throws Exception {
		// Deletes every file whose whole name matches the pattern, whatever its age.
		return deleteDirectoryFiles(folderPath, 0, 0, pattern);
	}

	/**
	 * 
	 * @param folderPath
	 * @param deleteOlderThanDays
	 * @param keepLastCount
	 * @return
	 * @throws Exception
	 */
	public static int deleteDirectoryFiles(File folderPath,
			int deleteOlderThanDays, int keepLastCount) throws Exception {
		// Passes no pattern, so every file is a candidate.
		return deleteDirectoryFiles(folderPath, deleteOlderThanDays,
				keepLastCount, null);
	}

	/**
	 * Deletes the files of the directory: all of them, those older than
	 * deleteOlderThanDays, or all but the newest keepLastCount. Files in
	 * subdirectories are all deleted.
	 * 
	 * @return deleted Count
	 */
	@SuppressWarnings("unused")
	public static int deleteDirectoryFiles(File folderPath,
			int deleteOlderThanDays, int keepLastCount, Pattern pattern)
			throws Exception {

		// The mode depends on which int is non-zero. With both non-zero, no branch applies and no
		// top-level file is deleted. A missing path returns 0. The count grows with each delete
		// call made.
		int deletedCount = 0;
		if (!folderPath.exists()) {
			logger.log(Level.INFO, "skipping deleteDirectoryFiles because the path "
					+ folderPath.getAbsolutePath() + " not found");
			return deletedCount;
		}
		long timeInterval;
		int matchedCount = 0;
		File[] files = dirListByDescendingDate(folderPath);

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				// Subdirectories go through the one-argument overload, so pattern, age and keep
				// count are not applied there: every file below is deleted and counted, and the
				// directories themselves remain.
				deletedCount += deleteDirectoryFiles(files[i]);
				continue;
			}
			// This 'if' statement ensures that we detele only the Matched
			// filenames
			if (pattern != null) {
				String fileName = files[i].getName();
				Matcher matcher = pattern.matcher(fileName);
				logger.log(Level.INFO,
						"++++++" + pattern + "+++++++++++++++++++++++++++++++++" + matcher);
				// matches() requires the whole file name to match, not just a substring.
				if (!matcher.matches()) {
					continue;
				}

			}
			if (deleteOlderThanDays == 0 && keepLastCount == 0) {
				files[i].delete();
				deletedCount++;
				logger.log(Level.INFO, "Delete file ::" + files[i].getCanonicalPath());
				continue;
			}
			if (deleteOlderThanDays != 0 && keepLastCount == 0) {
				timeInterval = (System.currentTimeMillis() - files[i]
						.lastModified());
				// The 24L keeps the product in long arithmetic. For 2 days the limit is
				// 2*24*60*60*1000 = 172,800,000 ms, and files at least that old are deleted.
				if (timeInterval >= deleteOlderThanDays * 24L * 60 * 60 * 1000) {
					files[i].delete();
					deletedCount++;
					logger.log(Level.INFO, "Delete file ::" + files[i].getCanonicalPath());
				}
				continue;
			}
			if (deleteOlderThanDays == 0 && keepLastCount != 0) {
				try {
					long currentTime = System.currentTimeMillis();
					long fileModifiedTime = files[i].lastModified();

					// Files arrive newest first and only matching files reach this point. With
					// keepLastCount 3, the first three are kept and the fourth and later are
					// deleted.
					if (matchedCount++ >= keepLastCount) {
						files[i].delete();
						deletedCount++;
						logger.log(Level.INFO, "Delete file ::" + files[i].getCanonicalPath());
					}
				} catch (Exception e) {
					logger.log(Level.INFO, "Exception", e);
				}
			}
		}

		return deletedCount;

	}

	public static double getDiskforHomeDetails() {
		// Computes the used share of the file system holding the working directory as (total -
		// free) / total * 100; the GB scaling cancels out. With total 500 GB and free 125 GB the
		// result is 75.0. It returns 0 on an exception.
		double diskUsagePer = 0;
		try {
			File root = new File(".");
			long total = root.getTotalSpace();
			long free = root.getFreeSpace();
			long diskUsage = (total - free);
			diskUsagePer = (diskUsage / 1024.0 / 1024.0 / 1024.0)
					/ (total / 1024.0 / 1024.0 / 1024.0) * 100;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
		return diskUsagePer;
	}

	public static long getDiskFreeSpace() {
		// Free bytes on the file system that holds the current working directory.
		File root = new File(".");
		return root.getFreeSpace();
	}

	public static String getDiskDetails() {
		// Builds a readable free-space string and returns "" if any step throws.
		DecimalFormat df = new DecimalFormat("0.00");
		String out = "";
		try {
			File root = new File(".");
			String path = root.getAbsolutePath();
			String drive = path;
			// A path such as "C:\app" is cut to "C:"; otherwise the whole absolute path is passed
			// to FileSystemUtils.freeSpaceKb.
			if (path.length() > 2 && path.charAt(1) == ':') {
				drive = path.substring(0, 2);
			}
			double spaceInKB = FileSystemUtils.freeSpaceKb(drive);
			// Below 1024 KB the raw KB value is shown; below 1024*1024 KB it is shown as MB; above
			// that as GB, with two decimals. For example, 3,145,728 KB gives "3.00 GB".
			if (spaceInKB < 1024) {
				out += spaceInKB + " KB";
			} else if (spaceInKB < (1024 * 1024)) {
				out += df.format(spaceInKB / 1024) + " MB";
			} else {
				out += df.format(spaceInKB / (1024 * 1024)) + " GB";
			}
			out += " in Drive : (" + drive + ")";
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception", e);
		}
		return out;
	}

	/**
	 * This method is used to create the zip file for all files having
	 * extension under a specific directory path
	 * 
	 * @param zipFullFilePath
	 * @param filePath
	 * @param fileExt
	 * @param zipEntryDir
	 *            -- Directory inside zip (like /server/) if null under root
	 * @throws Exception
	 */
	public static void compressFile(String zipFullFilePath, String filePath,
			String fileExt, String zipEntryDir) throws Exception {
		// Replaces any existing zip and adds only the files directly in filePath that the
		// extension filter accepts. If anything fails, the partial zip is deleted and the
		// exception is rethrown.
		logger.log(Level.INFO, "Compressing file :: " + zipFullFilePath  + " from filePath " + filePath);

		File f = new File(zipFullFilePath);

		try {
			if (f.exists()) {
				logger.log(Level.INFO, "File Name Already Exists So Deleted");
				f.delete();
			}
			ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(
					zipFullFilePath));
			File dir = new File(filePath);
			File[] files = dir.listFiles(new CommArchiveXmlGenerator.FileListFilter(fileExt));

			for (int i = 0; i < files.length; i++) {
				FileInputStream fin = new FileInputStream(files[i].toString());
				// 2 KB read buffer
				byte[] buf = new byte[2048];
				int no = 0;
				String strTmp = files[i].toString();
				// Keeps the text after the last separator: "/data/logs/a.log" becomes the entry
				// name "a.log".
				int indx = strTmp.lastIndexOf(File.separator);
				String sName = strTmp.substring(indx + 1);
				if (zipEntryDir == null) {
					zipout.putNextEntry(new ZipEntry(sName));
				} else {
					zipout.putNextEntry(new ZipEntry(zipEntryDir + fileSeparator
							+ sName));
				}
				while ((no = fin.read(buf)) > 0) {
					zipout.write(buf, 0, no);
				}
				// Each entry is closed once its bytes are written, and the input file is closed
				// before the next file is opened.
				zipout.closeEntry();
				fin.close();
			}
			logger.log(Level.INFO, "File Zip Completed");
			zipout.close();

		} catch (Exception e) {
			if (f.exists()) {
				logger.log(Level.INFO, "File Name Already Exists So Deleted");
				f.delete();
			}
			throw e;
		}
	}
}
