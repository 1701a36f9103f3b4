/*
 * Keeps a process-wide file log next to the Android log: every entry goes to Logger2 and is also
 * appended to a daily text file in the app's external "logs" directory. Building the single
 * instance deletes week-old files and opens today's file for appending. System information is
 * written once, only when that file is new. File writes are posted to one LooperThread queue, so
 * callers do not wait for disk I/O. When the file cannot be opened, the writer stays null and
 * entries skip the file.
 */
package com.talrato.moment.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.talrato.moment.Talrato;
import com.talrato.moment.base.settings.AppSettings;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.framework.unity.TalratoCodecControl;
import com.talrato.moment.util.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * No need to explicitly call FileLog(). Simply use debug(), warn(), error().
 *
 */
public class FileLog {

	/**
	 * The ids match android.util.Log's levels, VERBOSE 2 through ASSERT 7, so a level passed to
	 * log() prints as its letter.
	 */
	private enum LogLevelDisplay {
        V(2), 
        D(3), 
        I(4), 
        W(5), 
        E(6), 
        WTF(7);
        
        int id;
        
        LogLevelDisplay(int i) {
            this.id = i;
        }

        static LogLevelDisplay fromId(int id) {
            for (LogLevelDisplay lld : values())
                if (lld.id == id)
                    return lld;
            // Any other level gives null, which the entry format prints as the text "null".
            return null;
        }
	}
	
	private volatile static FileLog instance = null;
	
    private LooperThread taskQueue;
    private BufferedWriter writer;
    private File logDir, logFile;
    private final SimpleDateFormat dateFormat;

    private FileLog() {
    	dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    	taskQueue = new LooperThread("logQueue");
    	
		logDir = Talrato.appContext.getExternalFilesDir("logs");

        deleteOldLogs();

        createLogFile();
    }
    
    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second check inside the lock stops two threads from each building one.
     */
    public static FileLog getInstance() {
    	FileLog localInstance = instance;
        if (localInstance == null) {
            synchronized (FileLog.class) {
            	localInstance = instance;
                if (localInstance == null)
                	instance = localInstance = new FileLog();
            }
        }
        return localInstance;    	
    }
    
    private void createLogFile() {
    	try {
	        if (logDir != null) {
	        	if (!logDir.exists())
	        		logDir.mkdirs();
	            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	            // The name comes from the date at creation, for example yyyyMMdd.txt, so a process
	            // that keeps running past midnight keeps writing to the day it started.
	            logFile = new File(logDir, dateFormat.format(new Date()) + ".txt");
	            // the writer creates the file, so check before opening it
	            boolean newFile = !logFile.exists();
	            writer = new BufferedWriter(new FileWriter(logFile, true));
	            // The system info is only posted to the queue, while the header line below is
	            // written at once. So in a new file the header comes before the system info.
	            if (newFile)
	            	enqueueSystemInfo();
	            write("\r\n----- start log " + timestamp() + " -----\r\n");
	        }
    	} catch (Exception e) { e.printStackTrace(); }
    }
    
    private String timestamp() {
    	return dateFormat.format(new Date());
    }
    
    public File getLogDir() {
    	return logDir;
    }

    /**
     * Every line ends in CRLF and is flushed right away, so entries reach the file even if the
     * process dies.
     */
    private void write(String text) {
        try {
            writer.write(text);
            writer.write("\r\n");
            writer.flush();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }

	private void enqueueSystemInfo() {
		taskQueue.post(() -> writeSystemInfo());
	}
	
	final void writeSystemInfo() {
		write("----- System Information -----");
		write(String.format("Manufacturer: \t%s", Build.MANUFACTURER));
		write(String.format("Brand: \t%s", Build.BRAND));
		write(String.format("Device: \t%s", Build.DEVICE));
		write(String.format("Model: \t%s", Build.MODEL));
		write(String.format("Product: \t%s", Build.PRODUCT));
		write(String.format("Id: \t%s", Build.ID));
		write(String.format("OS Version: \t%s", System.getProperty("os.version")));
		write(String.format("Release: \t%s", Build.VERSION.RELEASE));
		write(String.format("Api Level: \t%s", Build.VERSION.SDK_INT));
		write(String.format("Country: \t%s", Locale.getDefault().getCountry()));
		write(String.format("Language: \t%s", Locale.getDefault().getLanguage()));
		write(String.format("Codec: \t%s", TalratoCodecControl.getInstance().getCodec()));
		write(String.format("CPU_ABI: \t%s", Build.CPU_ABI));
		write(String.format("CPU_ABI2: \t%s", Build.CPU_ABI2));
		write(String.format("FFMpeg CPU Arch: \t%s", AppSettings.getInstance(Talrato.appContext).getFfmpegCpuArch()));
		write("\r\n----- Network Information -----");
		NetworkInfo info = ((ConnectivityManager) Talrato.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null) write(info.toString());
		write("\r\n----- App Information -----");
		write(String.format("DeviceId: \t%s", AppSettings.getInstance(Talrato.appContext).getDeviceId()));
		write(String.format("Version: \t%s", AppUtils.getVersion(Talrato.appContext)));
		if (UserSession.getCurrent() != null) {
			write(String.format("UserId: \t%s", UserSession.getCurrent().id));
			write(String.format("UserName: \t%s", UserSession.getCurrent().name));
		}
    }
    
    public static void log(String tag, int level, String msg) {
    	Logger2.println(level, tag, null, msg);
    	
    	// The values are captured in the lambda, and the queue writes them in posting order.
    	// Android logging happens even when no file is open.
    	if (getInstance().writer != null) 
        	getInstance().taskQueue.post(() -> writeEntry(level, tag, msg));
    }
    
    static void writeEntry(int level, String tag, String msg) {
        try {
        	getInstance().write(String.format("%s %s/%s:%s",
                getInstance().timestamp(),
                LogLevelDisplay.fromId(level),
                tag,
                msg));
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void debug(String tag, String msg) {
    	log(tag, Log.DEBUG, msg);
    }
    
    public static void warn(String tag, String msg) {
    	log(tag, Log.WARN, msg);
    }
    
    public static void error(String tag, String msg) {
    	log(tag, Log.ERROR, msg);
    }
    
	public static void log(Throwable e) {
		logError(e);
	}

	public static void logException(Throwable e) {
		logError(e);
	}

	public static void logError(Throwable e) {
    	log("Talrato", Log.ERROR, Log.getStackTraceString(e));
	}
	
    /**
     * Closes the writer and then deletes every file in the directory, including today's. The file
     * created again is new, so it gets the system info block again.
     */
    public void clearLogs() {
        if (logDir != null) {
            if (writer != null) {
                try { writer.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            Pipeline.of(logDir.listFiles()).forEach(file -> file.delete());
            createLogFile();
        }
    }
	
    /**
     * Delete logs over one week.
     */
    public void deleteOldLogs() {
        if (logDir != null) {
        	final long now = System.currentTimeMillis();
            Pipeline.of(logDir.listFiles()).forEach(file -> deleteIfExpired(now, file));
        }
    }

    private static void deleteIfExpired(long now, File file) {
    	// One week is 604,800,000 ms, which still fits in an int, so this product does not
    	// overflow.
    	if (now - file.lastModified() > 7 * 24 * 3600 * 1000)
    		file.delete();
    }
}
