/*
 * Writes log entries both to Android's log under the tag "Obronia" and to an app-private file,
 * each prefixed with the logging class and the calling method. Debug, verbose, info and warn
 * entries, in their long and short forms, are written only while the static isLogEnabled is set;
 * error entries are always written. File access needs the singleton's context. sendLog2Mail copies
 * the file to the external cache and offers it through FileProvider in a share chooser, and
 * cleanUp deletes both copies.
 */
package com.obronia.wifijumper.alarm.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.obronia.wifijumper.WifiJumperSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Logger {

    /** The prefix of the class that is logging. */
    private String prefix;
    /** The date format for a log entry. */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy' 'HH:mm:ss:SSSS: ",
                                                               Locale.getDefault());
    /** Whether logging is enabled. */

    public static boolean isLogEnabled = false;
    /** Name of the log file. */
    private static final String LOG_FILENAME = "wifjumper_log.txt";
    /** Tag für Android Log. */
    public static final String LOG_TAG = "Obronia";

    /**
     * Creates a new Logger for the given class.
     *
     * @param clazz the class in which is logged
     */
    public Logger(Class<?> clazz) {
        // Only the simple class name is kept, for example "Eula".
        this.prefix = clazz.getSimpleName();
    }

    /**
     * Creates a new Logger.
     */
    protected Logger() { }

    /**
     * For logging in the debug level.
     *
     * @param txt the log entry
     */
    public void debug(String txt) {

        if (isLogEnabled) {

        	// Index 2 of the stack is the caller of debug (0 is getMethodName, 1 is debug), so a
        	// call from Eula.goForward logs "Eula.goForward text".
        	Log.d(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        }
    }

    /**
     * For logging in the debug level.
     *
     * @param txt the log entry
     */
    public void d(String txt) {

        if (isLogEnabled) {

        	Log.d(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        }
    }

    /**
     * For logging in the verbose level.
     *
     * @param txt the log entry
     */
    public void v(String txt) {

        if (isLogEnabled) {

        	Log.v(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        }
    }

    /**
     * For logging in the verbose level.
     *
     * @param txt the log entry
     */
    public void verbose(String txt) {

        if (isLogEnabled) {

        	Log.v(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        }
    }

    /**
     * For logging in the info level.
     *
     * @param txt the log entry
     */
    public void info(String txt) {

        if (isLogEnabled) {

        	Log.i(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        }
    }

    /**
     * For logging in the info level.
     *
     * @param txt the log entry
     */
    public void i(String txt) {

        if (isLogEnabled) {

        	Log.i(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        }
    }

    /**
     * For logging in the warn level.
     *
     * @param txt the log entry
     */
    public void warn(String txt) {

        if (isLogEnabled) {

        	Log.w(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        }
    }

    /**
     * For logging in the warn level.
     *
     * @param txt the log entry
     */
    public void w(String txt) {

        if (isLogEnabled) {

        	Log.w(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        }
    }

    /**
     * For logging in the error level.
     *
     * @param txt     the log entry
     * @param thrown the thrown object
     */
    public void error(String txt, Throwable thrown) {

        // Error entries skip the isLogEnabled check, so they reach logcat and the file even while
        // logging is off.
        if (thrown == null) {
            Log.e(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        } else {
            Log.e(LOG_TAG,
                  prefix + "." + getMethodName(2) + " " + txt + ": " + Log.getStackTraceString(thrown));
			writeLog(this.prefix + "." + getMethodName(2) +  " " + txt + ": " + Log.getStackTraceString(thrown));
        }
    }

    /**
     * For logging in the error level.
     *
     * @param txt     the log entry
     * @param thrown the thrown object
     */
    public void e(String txt, Throwable thrown) {

        if (thrown == null) {
            Log.e(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
        } else {
            Log.e(LOG_TAG,
                  prefix + "." + getMethodName(2) + " " + txt + ": " + Log.getStackTraceString(thrown));
			writeLog(this.prefix + "." + getMethodName(2) + " " + txt + ": " + Log.getStackTraceString(thrown));
        }
    }

    /**
     * For logging in the error level.
     *
     * @param txt the log entry
     */
    public void error(String txt) {
        Log.e(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
		writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
    }

    /**
     * For logging in the error level.
     *
     * @param txt the log entry
     */
    public void e(String txt) {
        Log.e(LOG_TAG, prefix + "." + getMethodName(2) + " " + txt);
		writeLog(this.prefix + "." + getMethodName(2) + " " + txt);
    }

    /**
     * The fixed depth assumes a direct call from one of the public logging methods; calling it
     * from a deeper helper would report the wrong frame.
     */
    private String getMethodName(int depth) {
        Throwable t = new Throwable();
        return t.getStackTrace()[depth].getMethodName();
    }

    public static void writeLog(String txt) {
		
    	// Returns without writing until the singleton holds a context.
    	if (WifiJumperSingleton.getMyContext() == null) {
			return;
		}
		
		// MODE_APPEND adds to the private file, and the file is opened and closed for every
		// entry, also when writing fails.
		try (OutputStreamWriter out = new OutputStreamWriter(WifiJumperSingleton.getMyContext().
					openFileOutput(LOG_FILENAME, Context.MODE_APPEND))) {
		
			// Each entry is a timestamp, then prefix and text, ended by a carriage return and no
			// newline.
			out.write(sdf.format(Calendar.getInstance().getTime()) + txt + "\r");
			out.flush();
		} catch (IOException e){
			Log.e(LOG_TAG, "Fehler bem Schreiben in die Logdatei", e);
			e.printStackTrace();
		}
	}

	public static void sendLog2Mail() {

    	if (WifiJumperSingleton.getMyContext() == null) {
            return;
        }

        // If the copy fails, the failure is only logged and the method still goes on to share
        // whatever file exists at the target path.
        copyLogs();
    	
    	String fullEmailAttachmentFile = WifiJumperSingleton.getMyContext().getExternalCacheDir() + "/" + Logger.LOG_FILENAME;
    	
    	// getUriForFile throws IllegalArgumentException if the file is not under a path configured
    	// for this provider authority.
    	Uri uri = FileProvider.getUriForFile(WifiJumperSingleton.getMyContext(),
				"com.obronia.wifijumper.provider", new File (fullEmailAttachmentFile));

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("*/*");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
				"logs@mailhost.example" });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "WifiJumper Logs");
		sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// NEW_TASK is needed because the stored context may not be an Activity; the read grant
		// lets the receiving app open the content URI.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = Intent.createChooser(sendIntent, "Send mail via ...");
        // The chooser is the intent actually started, so it needs NEW_TASK as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		WifiJumperSingleton.getMyContext().startActivity( intent );
	}
	
	/**
	 * Overwrites the external-cache copy with the private log file. A missing log file or any
	 * other IOException is logged under "tag" and swallowed.
	 */
	private static void copyLogs() {

		// Both streams are closed also when the copy fails.
		try (InputStream in = WifiJumperSingleton.getMyContext().openFileInput(LOG_FILENAME)) {
			String fullEmailAttachmentFile = WifiJumperSingleton.getMyContext().getExternalCacheDir() + "/" + Logger.LOG_FILENAME;
			File file = new File(fullEmailAttachmentFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			try (OutputStream out = new FileOutputStream(fullEmailAttachmentFile)) {
				copyFile(in, out);

				// write the output file
				out.flush();
			}


		} catch (IOException e) {
			Log.e("tag", "Failed to copy file: " + LOG_FILENAME, e);
		}
	}

	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	/**
	 * Unlike writeLog, this does not check for a missing context, so it must only run after the
	 * singleton context is set.
	 */
	public static void cleanUp() {

    	// Temp. Logfile löschen
		WifiJumperSingleton.getMyContext().deleteFile(Logger.LOG_FILENAME);
		String fullEmailAttachmentFile = WifiJumperSingleton.getMyContext().getExternalCacheDir() + "/" + Logger.LOG_FILENAME;
		File f = new File(fullEmailAttachmentFile);

		if (f.exists()) {
			f.delete();
		}
	}
}
