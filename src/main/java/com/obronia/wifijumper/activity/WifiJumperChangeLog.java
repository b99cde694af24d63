/*
 * Activity that, once created, shows a non-cancelable change-log dialog with text from a
 * locale-specific asset. Accepting it starts WifiJumperMain and finishes this activity.
 * WifiJumperCredits also reuses showChangeLog by passing itself as the host activity. In that case
 * the dialog, the assets and the button check all use that activity, and accepting only dismisses
 * the dialog.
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

/**
 * Zeigt nur einen Screen (popup) für das Change-Log der Anwendung.
 */
public class WifiJumperChangeLog extends Activity {

	public static final String ASSET_EULA = "changelog.txt";
	public static final String ASSET_EULA_DE = "changelog_de.txt";
	private static Logger log = new Logger(WifiJumperChangeLog.class);

	/**
	 * Target that goForward starts after the dialog is accepted.
	 */
	Class<WifiJumperMain> MAINCLASS = WifiJumperMain.class;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showChangeLog(this);
	}

	void showChangeLog(final Activity activity) {

		log.v("Newer Version, show dialog");
		final AlertDialog.Builder dlgAlertEula = new AlertDialog.Builder(activity);
		dlgAlertEula.setTitle(activity.getString(R.string.showChangeLog));
		// Only the accept button can close the dialog.
		dlgAlertEula.setCancelable(false);
		dlgAlertEula.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Aus den Credits aufgerufen: nur den Dialog schliessen
				if (!(activity instanceof WifiJumperCredits)) {
					// Reached for any host activity other than WifiJumperCredits.
					goForward();
				}
			}
		});
		// The asset is read through the passed activity, not this instance, which lets a plain
		// instance created by the Credits screen use it.
		dlgAlertEula.setMessage(readAsset(activity));
		dlgAlertEula.create().show();

	}

	public void goForward() {
		startActivity(new Intent(this, MAINCLASS));
		finish();
	}

	/**
	 * Returns changelog_de.txt when the locale language is "de" and changelog.txt for any other
	 * language.
	 */
	private String getAsset() {

		try {
			String eulatextasset;
			// Vergleich ob ein englischer oder deutscher Text benutzt wird.
			if (java.util.Locale.getDefault().getLanguage().equals("de")) {
				eulatextasset = ASSET_EULA_DE;
			} else {
				eulatextasset = ASSET_EULA;
			}
			return eulatextasset;
		} catch (Exception e1) {
			log.error("Fehler: ", e1);
			return "changelog.txt";
		}
	}

	private CharSequence readAsset(Activity activity) {

		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets().open(getAsset()), "ISO-8859-1"));

			StringBuilder buffer = new StringBuilder();
			String line;
			// Lines are joined with a trailing newline each, and the text is decoded as
			// ISO-8859-1.
			while ((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}
			return buffer;
		} catch (IOException e) {
			// An unreadable asset yields an empty message.
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream The stream to close.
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
