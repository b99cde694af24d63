/*
 * Activity that sets a layout and then at once opens the help page in whatever app handles a VIEW
 * intent. It picks the German page when the default locale's language is "de" and the English page
 * otherwise.
 */
package com.obronia.wifijumper.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obronia.wifijumper.R;

import java.util.Locale;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tabtest);
		
		Uri helpUri;
		
		// Only the language code is compared, so any German region selects the German page.
		if (Locale.getDefault().getLanguage().equals("de")) {
			helpUri = Uri.parse("http://docs-site.example/wp/wifijumper-anleitung/");
		} else {
			helpUri = Uri.parse("http://docs-site.example/wp/en/wifijumper-manual/");
		}

		startActivity(new Intent(Intent.ACTION_VIEW, helpUri));

	}
	
}
