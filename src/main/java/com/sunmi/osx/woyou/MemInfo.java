/*
 * Reads device memory figures: free memory in megabytes from ActivityManager, and total memory in
 * kilobytes from the first line of /proc/meminfo.
 */
package com.sunmi.osx.woyou;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemInfo {
	
	public static long getmem_UNUSED(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE); 
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
        am.getMemoryInfo(mi); 
        // Converts bytes to megabytes by integer division, e.g. 536870912 / 1048576 = 512.
        long MEM_UNUSED = mi.availMem/(1024 * 1024);
        return MEM_UNUSED;
    }
	
	public static long getmem_TOLAL() {
		String path = "/proc/meminfo";
		String firstLine = null;
		long totalSize = 0;
		FileReader fileReader = null;
		BufferedReader br = null;
		try {
			fileReader = new FileReader(path);
			br = new BufferedReader(fileReader, 8);
			String line = br.readLine();
			if (line != null) {
				firstLine = line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					// Closing the BufferedReader also closes the FileReader it wraps.
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// For a first line such as MemTotal: 2048000 kB, the text between ':' and the first 'k' is
		// " 2048000 ", which is trimmed and parsed to 2048000.
		int begin = firstLine.indexOf(':');
		int end = firstLine.indexOf('k');
		totalSize = Integer.parseInt(firstLine.substring(begin + 1, end).trim());
		return totalSize;
	}

}
