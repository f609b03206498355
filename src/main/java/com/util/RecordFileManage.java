/*
 * Lock marks are a string set of file paths in the app preferences. checkRecordMemory relies on
 * getStFileLockMark returning newest first, so walking its list from the end visits the oldest
 * recordings first.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrario.MaApplication;
import com.tech.struct.StructFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * The recordings under MaApplication.getLocalVideoPath(), newest first, with their lock marks (paths kept in
 * the preferences). Locked recordings are never removed to make room for a new one.
 */
public class RecordFileManage {
	private static final String SP_RECORD_LOCK = "SP_RECORD_LOCK";
	/**
	 * 100 MiB, that is 104,857,600 bytes of usable space.
	 */
	private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

	private static SharedPreferences getPreferences() {
		return MaApplication.getContext().getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
	}

	public static ArrayList<StructFile> getStFileLockMark() {
		Set<String> setLock = getPreferences().getStringSet(SP_RECORD_LOCK, new HashSet<String>());
		ArrayList<StructFile> list = new ArrayList<StructFile>();
		File[] files = new File(MaApplication.getLocalVideoPath()).listFiles();
		// listFiles gives null when the folder is missing or unreadable; an empty list is returned
		// then.
		if (files == null) {
			return list;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});
		for (File file : files) {
			// Subfolders are skipped, so only plain files are listed or deleted.
			if (file.isFile()) {
				StructFile stFile = new StructFile();
				stFile.setFilePath(file.getPath());
				stFile.setLock(setLock.contains(file.getPath()));
				list.add(stFile);
			}
		}
		return list;
	}

	public static void markLockFile(ArrayList<String> listPath, boolean bIsLock) {
		// The set from getStringSet must not be changed in place, so a copy is edited and written
		// back.
		Set<String> setLock = new HashSet<String>(getPreferences().getStringSet(SP_RECORD_LOCK, new HashSet<String>()));
		if (bIsLock) {
			setLock.addAll(listPath);
		} else {
			setLock.removeAll(listPath);
		}
		// commit writes synchronously, so a following getStFileLockMark sees the new marks.
		getPreferences().edit().putStringSet(SP_RECORD_LOCK, setLock).commit();
	}

	// Enough room to record: if under MIN_FREE_SPACE, the oldest unlocked recordings are deleted first.
	public static boolean checkRecordMemory() {
		File dir = new File(MaApplication.getLocalVideoPath());
		ArrayList<StructFile> list = getStFileLockMark();
		// Stops as soon as space reaches the limit; if every file is locked or deleting all
		// unlocked ones is not enough, false is returned.
		for (int i = list.size() - 1; i >= 0 && dir.getUsableSpace() < MIN_FREE_SPACE; i--) {
			if (!list.get(i).isLock()) {
				// A failed delete is ignored; the final space check decides the result.
				new File(list.get(i).getFilePath()).delete();
			}
		}
		return dir.getUsableSpace() >= MIN_FREE_SPACE;
	}
}
