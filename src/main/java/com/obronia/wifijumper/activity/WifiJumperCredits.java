/*
 * Activity that shows the credits screen: it hides the send-logs button unless the "loggingOnOff"
 * preference is true, shows the version name, and makes the privacy policy text a clickable link.
 * Its two button handlers reuse WifiJumperChangeLog's dialog with this activity as host, and call
 * Logger.sendLog2Mail.
 */
package com.obronia.wifijumper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.WifiJumperApplicationImpl;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.alarm.misc.MyWifiHelper;
import com.obronia.wifijumper.dao.AbstractDao;

/**
 * Zeigt die Credits mit Versionsnummer und Datenschutzerklaerung.
 */
public class WifiJumperCredits extends Activity {

	private static Logger log = new Logger(WifiJumperCredits.class);

	private Button bSendLogs;
	private TextView tvVersionnumber;
	private TextView tvPrivacyPolicy;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.credits);
		log.d("Credits aufgerufen");
		// MODE_MULTI_PROCESS asks for the file to be re-read, so values written by other processes
		// of the app are seen.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences(
				WifiJumperApplicationImpl.PREFS_NAME, Context.MODE_MULTI_PROCESS);

		boolean loggingEnabled = prefs.getBoolean(AbstractDao.PREFS_LOGGING_ENABLED, false);
		if (!loggingEnabled) {
			bSendLogs = this.findViewById(R.id.ButtonSendLogs);
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			bSendLogs.setVisibility(View.INVISIBLE);
		}

		// Versionsnummer anzeigen
		tvVersionnumber = this.findViewById(R.id.tvVersionnumber);
		// If the version lookup throws, the error is logged and the text view keeps its layout
		// default.
		try {
			tvVersionnumber.setText("Version: " + MyWifiHelper.getVersionName(getApplicationContext()));
		} catch (Exception ex) {
			log.e("Credits Fehler:", ex);
		}

		// Privacy Policy and make it as a clickable link
		String privacyPolicy = this.getString(R.string.privacypolicy);
		tvPrivacyPolicy = this.findViewById(R.id.tvPrivacyPolicy);
		String aHref = "<a href='https://app.privacy-site.example/privacy-policy-2/'>" + privacyPolicy + "</a>";
		// Html.fromHtml turns the anchor into a URL span. The movement method on the next line is
		// what makes the span respond to taps.
		tvPrivacyPolicy.setText(Html.fromHtml(aHref));
		tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void btn_showChangeLog(View _view) {
		// A plain instance is created, not a started activity. showChangeLog uses this activity
		// for the dialog and assets, and its accept button only closes the dialog here.
		WifiJumperChangeLog wcl = new WifiJumperChangeLog();
		wcl.showChangeLog(this);
	}

	public void btn_sendLogs(View _view) {
		Logger.sendLog2Mail();
	}

}
