/*
 * Deletes files directly inside one directory whose last-modified time is at or before a cutoff
 * and whose names contain one of the configured extensions. Each public method works out a cutoff
 * at 23:59:59 of some day in the default time zone, formats it as text and parses it back, then
 * passes the milliseconds to deleteFiles, which returns the number of successful deletions.
 */
package kr.co.welnonor.eform.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FileDeleteUtility {
	/**
	 * Stays empty unless the second constructor supplies a list; that constructor keeps the
	 * caller's own list, so later changes to it change which files match.
	 */
	private ArrayList<String> targetExtention = new ArrayList<String>();
	private String directoryPathString;

	public FileDeleteUtility(String directoryPathString) {
		this.directoryPathString = directoryPathString;
	}

	public FileDeleteUtility(String directoryPathString, ArrayList<String> targetExtention) {
		this.directoryPathString = directoryPathString;
		this.targetExtention = targetExtention;
	}

	public int deleteFilesForDaysFromToday(int day) {
		int deletedCount = 0;
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = new Date();
		calendar.setTime(date);
		// For day 0 the cutoff is the end of today; for day 3 on the 10th of a month it is
		// 23:59:59 on the 7th.
		calendar.add(Calendar.DAY_OF_MONTH, day * -1);
		
		// Fields are not zero-padded, so month 3 prints as 3 rather than 03; the lenient default
		// parser still accepts it.
		String timeString = String.format("%d-%d-%d 23:59:59", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
		
		try {
			calendar.setTime(formatter.parse(timeString)); // Set basic Date and Time
		} catch (ParseException e) {
			// A parse failure deletes nothing and reports 0.
			return deletedCount;
		}
		
		deletedCount = deleteFiles(calendar.getTime().getTime());
		
		return deletedCount;
	}

	public int deleteFilesForMonthFromThisMonth(int month) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date date = new Date();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, month * -1);
		
		// Going back one month from any day in March gives the end of February, the 28th or 29th
		// depending on the year.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		String timeString = getLastDateTimeStringOfThisDate(calendar);
		
		int deletedCount = 0;
		try {
			calendar.setTime(formatter.parse(timeString)); // Set basic Date and Time
		} catch (ParseException e) {
			return deletedCount;
		}
		
		deletedCount = deleteFiles(calendar.getTime().getTime());
		
		return deletedCount;
	}
	
	public int deleteFilesForYearFromThisYear(int year) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		Date date = new Date();
		calendar.setTime(date);
		calendar.add(Calendar.YEAR, year * -1);
		
		// The maximum month is December, so the cutoff is 31 December of the year year years back.
		calendar.set(Calendar.MONTH, calendar.getActualMaximum(Calendar.MONTH));
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		String timeString = getLastDateTimeStringOfThisDate(calendar);
		
		int deletedCount = 0;
		try {
			calendar.setTime(formatter.parse(timeString)); // Set basic Date and Time
		} catch (ParseException e) {
			return deletedCount;
		}
		
		deletedCount = deleteFiles(calendar.getTime().getTime());
		
		return deletedCount;
	}
	
	public int deleteFilesFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// Only the day of the given date counts; its time of day becomes 23:59:59.
		calendar.setTime(date);
		String timeString = getLastDateTimeStringOfThisDate(calendar);
		
		int deletedCount = 0;
		try {
			calendar.setTime(formatter.parse(timeString)); // Set basic Date and Time
		} catch (ParseException e) {
			return deletedCount;
		}
		
		deletedCount = deleteFiles(calendar.getTime().getTime());
		
		return deletedCount;
	}
	
	// Deletes matching files last modified at or before the given time
	private int deleteFiles(long basicDateTime) {
		 int deleteFileCount = 0;
		 
		 File directory = new File(directoryPathString);
		 File[] files = directory.listFiles();
		 // listFiles gives null when the path is not a readable directory, and then nothing is
		 // deleted.
		 if (files == null) {
			 return deleteFileCount;
		 }
		 
		 // Entries are not filtered by type, so an empty subdirectory that passes both tests is
		 // removed too; failed deletions are not counted.
		 for (File file : files) {
			long lastModified = file.lastModified();
			if(lastModified > basicDateTime) {
				continue;
			}
			
			if(!isTargetExtention(file.getName())) {
				continue;
			}
			
			if(file.delete()) {
				++deleteFileCount;
			}
		}
		 
		return deleteFileCount;
	}
	
	// An empty extension list matches every file
	private boolean isTargetExtention(String fileName) {
		if(targetExtention.size() == 0) {
			return true;
		}else {
			for(String extention : targetExtention) {
				// Matches the text anywhere in the name, so pdf matches both report.pdf and
				// report.pdf.bak.
				if(fileName.contains(extention)) {
					return true;
				}
			}
			
			return false;
		}
	}
	
	private String getLastDateTimeStringOfThisDate(Calendar calendar) {
		String timeString = String.format("%d-%d-%d 23:59:59", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
		return timeString;
	}
}
