package com.util;

import java.io.File;

/**
 * Deleting pictures and recordings.
 */
public class FileUtil {

	public static boolean deleteFile(File file) {
		return file.delete();
	}

	// A file is deleted; a folder is emptied (it stays) and counts as done; a missing path counts as done.
	public static boolean deleteFoder(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// listFiles is null on an I/O error; the folder is then left as it is and still counts
			// as done.
			if (files != null) {
				for (File child : files) {
					// Child results are ignored, and subfolders are emptied but kept.
					deleteFoder(child);
				}
			}
			return true;
		}
		return !file.exists() || file.delete();
	}
}
