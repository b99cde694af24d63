/*
 * Activity that, once created, shows a non-cancelable dialog whose text is read from a
 * locale-specific asset file. Pressing the single button finishes the activity. The text comes
 * from getAsset, which picks the file name, and readAsset, which loads the whole file into the
 * dialog message.
 */
package com.obronia.wifijumper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.alarm.misc.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class LicensingFailed extends Activity {

	public static final String ASSET_LICENSE_FAILED = "licensingFailed.txt";
	public static final String ASSET_LICENSE_FAILED_DE = "licensingFailed_de.txt";
	private static Logger log = new Logger(LicensingFailed.class);

	/**
	 * Target activity that goForward starts before finishing this one.
	 */
	Class<WifiJumperMain> MAINCLASS = WifiJumperMain.class;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(this);
	}

	void showDialog(final Activity activity) {

		log.v("Licensing failed too often, show dialog");
		final AlertDialog.Builder dlgAlertEula = new AlertDialog.Builder(activity);
		dlgAlertEula.setTitle(activity.getString(R.string.showLicenseFailed));
		// Non-cancelable, so back or an outside tap does not dismiss it. Only the button closes
		// it.
		dlgAlertEula.setCancelable(false);
		dlgAlertEula.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				/** activity wird auf jeden Fall geschlossen **/
				finish();
			}
		});
		// The asset is read synchronously on the UI thread before the dialog is shown.
		dlgAlertEula.setMessage(readAsset(activity));
		dlgAlertEula.create().show();

	}

	public void goForward() {
		startActivity(new Intent(this, MAINCLASS));
		finish();
	}

	/**
	 * Returns licensingFailed_de.txt when the locale language is "de" and licensingFailed.txt for
	 * any other language.
	 */
	private String getAsset() {

		try {
			String eulatextasset;
			// Vergleich ob ein englischer oder deutscher Text benutzt wird.
			if (java.util.Locale.getDefault().getLanguage().equals("de")) {
				eulatextasset = ASSET_LICENSE_FAILED_DE;
			} else {
				eulatextasset = ASSET_LICENSE_FAILED;
			}
			return eulatextasset;
		} catch (Exception e1) {
			log.error("Fehler: ", e1);
			// Falls back to the same file as the non-German branch.
			return "licensingFailed.txt";
		}
	}

	private CharSequence readAsset(Activity activity) {

		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open(getAsset()), "ISO-8859-1"));

			StringBuilder buffer = new StringBuilder();
			String line;
			// Every line, the last one included, gets a trailing newline, so a two-line file
			// becomes "a\nb\n".
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			// The StringBuilder is returned as a CharSequence with no copy to String.
			return buffer;
		} catch (IOException e) {
			// A missing or unreadable asset leaves the dialog with an empty message rather than
			// failing.
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream
	 *            The stream to close.
	 */
	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

}
