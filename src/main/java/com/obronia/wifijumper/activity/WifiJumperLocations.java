/*
 * Lets the user manage named areas, each defined by one or more mobile radio cells and optionally
 * a stored map position. It lists them, and through the options and context menus lets the user
 * create, rename, delete, lock or unlock an area, add or remove cells, and fix or show its
 * position. Each action reads the current cell from the TelephonyManager via MyWifiHelper and the
 * position from MyLocationManager, and persists changes through WifiLocationDao, addressed by list
 * index. The fields marker and loc carry the cell and position found by one step into the dialog
 * callback that later saves them. Location requests run between onResume and onPause, and onPause
 * then runs a scan through the singleton's wifi manager.
 */
package com.obronia.wifijumper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.obronia.wifijumper.R;
import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.alarm.misc.Logger;
import com.obronia.wifijumper.alarm.misc.MyLocationManager;
import com.obronia.wifijumper.alarm.misc.MyWifiHelper;
import com.obronia.wifijumper.bean.RadioCell;
import com.obronia.wifijumper.bean.WifiLocation;
import com.obronia.wifijumper.bean.WifiLocationPosition;
import com.obronia.wifijumper.dao.WifiLocationDao;
import com.obronia.wifijumper.listadapter.LocationAdapter;

import java.util.List;

/**
 * Verwaltet die Bereiche, in denen Scans vorgenommen werden sollen.
 */
public class WifiJumperLocations extends Activity {
	
	/**
	 * Ids passed to showDialog; onCreateDialog builds the matching dialog for each of them.
	 */
	static final int DIALOG_NO_MAPS_ACTIVITY_FOUND = 4;
	static final int DIALOG_NOT_IN_LOCATION = 5;
	static final int DIALOG_NO_LOCATION_SERVICE_EXIT = 6;
	
	
	/**Anzeige-Liste der Lokalitäten*/
	private ListView lvWifiLocations;
	private ListAdapter locationListAdapter;
	
	/**
	 * Areas are addressed by their index in the DAO's element list; every context-menu action
	 * passes that index to getElement, set and remove.
	 */
	private WifiLocationDao wifiLocationDao;
	/**Verwaltung der Standortabfrage*/
	private MyLocationManager locMan;
	/**Liefert Informationen über die bestehende physikalische Verbindung zum Handynetz*/
	private TelephonyManager tm;
	/**Zuletzt ermittelter Standort*/
	private WifiLocationPosition loc;
	/**Aktuelle Funkzelle*/
	private RadioCell marker;


	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 0;

	private static Logger log = new Logger(WifiJumperLocations.class);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wifiLocationDao = new WifiLocationDao(this);

		// The DAO must already exist here, because refreshView asks it whether any area is stored
		// to choose the layout.
		refreshView();

		// Created after the first refreshView; onResume starts requesting on it, so it must exist
		// before the activity resumes.
		locMan = new MyLocationManager(getApplicationContext());
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	}


	/**
	 * The view argument plays no part in the result, which is why onOptionsItemSelected can pass
	 * the list view (possibly still null). A cell already owned by any area is refused; otherwise
	 * the position is fetched and the name dialog is shown.
	 */
	public void btn_createLocation(View view) {
		try {
			//Abfrage der aktuellen Zellentinformationen
			List<CellInfo> cellList = tm.getAllCellInfo();
			CellLocation cl = tm.getCellLocation();

			// Suche in der Liste nach der RadioCell auf deren Basis der Bereichg angelegt werden soll 
			marker = MyWifiHelper.getCellId(cellList, cl);
			if (marker != null) {
				log.d("Aktuelle Zelle: " + marker.toString());

				// Ueberpruefen, ob die CellId schon existiert
				WifiLocation wlocation = isCellIdInUse(marker);
				// isCellIdInUse returns the first area in list order that already holds this cell,
				// so a cell belongs to at most one area when created this way.
				if (wlocation == null) {
					//Abfrage der Standortinformationen
					loc = locMan.getCellIdLocation();
					// A missing position does not stop creation: after confirming the notice, the
					// area is still created, just without a position.
					if (loc == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(R.string.positionNoLocationReceived)
								.setCancelable(true)
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												showCreateDialog();
											}
										}
								);
						builder.show();
					} else {
						showCreateDialog();
					}
				} else {
					// The message names the area that already owns the cell.
					zeigeText(getString(R.string.cellExistsInLocation, wlocation.getName()));
				}
			} else {
				zeigeText(getString(R.string.positionNoCellFound));
			}
		} catch (SecurityException e) {
			// Cell queries throw SecurityException when the location permission is not granted;
			// the user only gets a toast and nothing is created.
			Toast.makeText(getApplicationContext(), "Fehler: Sie haben der App die Berechitung entzogen!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the shared fields marker and loc when Save is pressed, not when the dialog opens, so
	 * any intervening call that reassigns them changes what gets stored.
	 */
	private void showCreateDialog() {
		// Eingabe-Dialog fuer den Bereichsnamen anzeigen
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.enterTitle);

		// Textfeld fuer die Eingabe des Namens
		final EditText input = new EditText(this);
		input.setSingleLine();
		alert.setView(input);
		
		// Falls OK gedrueckt wird ...
		alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Text aus der Anzeigeliste holen und Leerzeichen ellminieren
				String value = input.getText().toString().trim();
				if (isProvidedLocationNameValid(value)) {
					// neuen Bereich erstellen
					WifiLocation loc_ = new WifiLocation();
					loc_.setName(value);
					// The new area starts with exactly one cell, the one found in
					// btn_createLocation.
					loc_.getCellIdList().add(marker);
					if (loc != null) {
						loc_.setPosition(loc);
					}
					wifiLocationDao.addElement(loc_);
					refreshView();
				}
			}
		});

		// Dialog anzeigen
		AlertDialog ad = alert.create();
		ad.show();
	}

	/**
	 * Swaps the whole content view on every call, so after a create, delete, rename or cell change
	 * the list is rebuilt from the DAO's current elements. The list view field is only reassigned
	 * when at least one area exists.
	 */
	private void refreshView() {
		if (wifiLocationDao.hasElement()) {
			setContentView(R.layout.locations);
			createList();
		} else {
			setContentView(R.layout.locations_empty);
		}
	}

	/**
	 * Looks up the list in the freshly set layout, so it must run after
	 * setContentView(R.layout.locations).
	 */
	private void createList() {
		lvWifiLocations = findViewById(R.id.lvWifiLocations);
		lvWifiLocations.setMinimumHeight(300);
		lvWifiLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
						long id) {
				log.v("Location selektiert: " + position);
			}
		});
		// Needed on every rebuild because the list view is a new instance after each
		// setContentView; without it long-press would show no context menu.
		registerForContextMenu(lvWifiLocations);

		// Neuen rowAdapter kreieren
		locationListAdapter = new LocationAdapter(
			getApplicationContext(),
			R.layout.locationrow, 0, 
			wifiLocationDao.getElements().toArray(new WifiLocation[0])
			);
		lvWifiLocations.setAdapter(locationListAdapter);
	}

	/**
	 * Bei Bedarf das Optionsmenue erstellen
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_locations, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menueeintrag angeclickt?
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.opt_addLocation) {
			log.d("Option 'opt_addLocation' gedraeckt");
			// Menu-driven creation shares the same path as the button handler.
			btn_createLocation(lvWifiLocations);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Validation des Bereichsnamen.
	 * 
	 * @param name neuer Bereichsname
	 * @return true, falls der Name nicht leer und noch nicht vergeben ist
	 */
	protected boolean isProvidedLocationNameValid(String name) {
		// Rejects an empty name, a null element list, or any name equal to one already stored;
		// case matters, so "home" is accepted next to "Home". In a rename, keeping the current
		// name also counts as taken: renaming "Home" to "Home" shows positionInUse and returns
		// false.
		List<WifiLocation> elements = wifiLocationDao.getElements();
		// Check, ob der Name valide ist
		if (name.length() > 0 && elements != null) {
			//Check, ob der Name schon vergeben ist
			for (int i = 0; i < elements.size(); i++) {
				if (name.equals(elements.get(i).getName())) {
					zeigeText(getString(R.string.positionInUse));
					return false;
				}
			}
		} else {
			Toast.makeText(
				getApplicationContext(),
				getString(R.string.positionNotCreated),
				Toast.LENGTH_LONG
			).show();
			return false;
		}

		return true;
	}

	/**
	 * Sucht den Bereich, dem die CellId bereits zugeordnet ist.
	 * 
	 * @param rcell zu pruefende Funkzelle
	 * @return Bereich mit dieser CellId oder null
	 */
	private WifiLocation isCellIdInUse(RadioCell rcell) {
		// Checks the given cell id against the cells of all areas and returns the first owning
		// area, or null when none matches or the list is null.
		List<WifiLocation> elems = wifiLocationDao.getElements();
		if (elems != null) {
			// WifiLocation-List durchschauen
			for (int i = 0; i < elems.size(); i++) {
				WifiLocation loc_ = elems.get(i);
				// RadioCell-List eines Knotens durchschauen
				for (RadioCell rc : loc_.getCellIdList()) {
					//Existiert die CellId schon
					if (rcell.getMyCellId() == rc.getMyCellId()) {
						//WifiLocation zurueckgiben
						return loc_;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Context-Menu android-like
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contextlocation, menu);

		// The long-pressed row's adapter position picks the area whose state decides the menu
		// items.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		WifiLocation wloc = wifiLocationDao.getElement(info.position);
		log.d("View-Id:" + info.position);
		// Items are addressed by index in the inflated menu: index 4 is hidden when the area has
		// no position, index 5 when it has one.
		if (!wloc.hasPosition()) {
			menu.getItem(4).setVisible(false);
		} else {
			menu.getItem(5).setVisible(false);
		}

		// Lock-Status abfragen (wenn aktiv, dann "entsperren", ansonsten "sperren")
		if (wifiLocationDao.getElement(info.position).isLocked()) {
			menu.getItem(6).setTitle(getString(R.string.setUnlock));
		} else {
			menu.getItem(6).setTitle(getString(R.string.setLock));
		}
	}

	/**
	 * Context-Menu Reaction bei click
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Each action receives the row id from the context menu info, cast to int, and uses it as
		// the DAO index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Feedback an SingleLocation	
		switch (item.getItemId()) {
			case R.id.opt_ShowCells:
				log.d("Verbunde Funkzellen anzeigen!");
				showLocationCells((int) info.id);
				return true;
			case R.id.opt_DeleteLocation:
				deleteLocation((int) info.id);
				return true;
			case R.id.opt_getPosition:
				log.d("Position bestimmen");
				getPosition((int) info.id);
				return true;
			case R.id.opt_RenameLocation:
				log.d("Bereich umbenennen!");
				renameLocation((int) info.id);
				return true;
			case R.id.opt_setLock:
				log.d("Zone absperren");
				setZoneLock((int) info.id);
				return true;
			case R.id.opt_AddPosition:
				log.d("Aktuelle Position hinzufuegen");
				addCell((int) info.id);
				return true;
			case R.id.opt_ShowOnMap:
				log.d("Position auf Karte anzeigen");
				showPosition((int) info.id);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Flips the locked flag and writes the area back at the same index; the list is not rebuilt
	 * here.
	 */
	private void setZoneLock(int id) {
		WifiLocation loc = wifiLocationDao.getElement(id);

		if (loc.isLocked()) {
			loc.setLocked(false);
		} else {
			loc.setLocked(true);
		}

		// Lock setzen
		wifiLocationDao.set(id, loc);
	}

	/**
	 * Removal only happens on OK; the refresh afterwards is needed because every later index
	 * shifts down by one.
	 */
	private void deleteLocation(final int id) {
		// Loeschen ok?
		AlertDialog.Builder builder = new AlertDialog.Builder(lvWifiLocations.getContext());
		builder.setTitle(getString(R.string.attention));
		builder.setMessage(getString(R.string.positonDelete));

		// Falls OK gedrueckt wird ... Knoten aus Liste loeschen
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				wifiLocationDao.remove(id);
				refreshView();
			}
		}).setNegativeButton(R.string.cancel, null);

		// Dialog anzeigen
		builder.show();
	}

	/**
	 * Aktuellen Standort ueber LocationManager. holen
	 * 
	 * @param position
	 */
	private void getPosition(int position) {
		// Stores a new position only while the device is inside the area, i.e. while the current
		// cell belongs to it, then opens the map at it.
		try {
			WifiLocation loc_ = wifiLocationDao.getElement(position);

			//Abfrage der aktuellen Zellentinformationen
			List<CellInfo> cellList = tm.getAllCellInfo();
			CellLocation cl = tm.getCellLocation();

			// Suche in der Liste nach der RadioCell auf deren Basis der Bereichg angelegt werden soll 
			marker = MyWifiHelper.getCellId(cellList, cl);
			if (marker != null) {
				// Position nur bestimmen, falls wir uns auch wirklich in dem Bereich befinden
				if (loc_.containsCellId(marker.getMyCellId())) {
					loc = locMan.getCellIdLocation();
					// Position vorhanden?
					if (loc != null) {
						loc_.setPosition(loc);
						wifiLocationDao.set(position, loc_);
						showLocationOnMap(loc_);
					} else {
						// No position available: the dialog offers to open the system location
						// source settings.
						showDialog(DIALOG_NO_LOCATION_SERVICE_EXIT);
					}
				} else {
					// Ausserhalb des Bereichs
					log.d("Ausserhalb aktuellen Bereichs");
					showDialog(DIALOG_NOT_IN_LOCATION);
				}
			} else {
				zeigeText(getString(R.string.positionNoCellFound));
			}
		} catch (SecurityException e) {
			Toast.makeText(getApplicationContext(), "Fehler: Sie haben der App die Berechitung entzogen!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Darstellung einer WifiLocation in einer Kartenanwendung
	 * 
	 * @param position
	 */
	private void showPosition(int position) {
		WifiLocation loc_ = wifiLocationDao.getElement(position);
		showLocationOnMap(loc_);
	}

	/**
	 * Umbenennung des Bereichs
	 * 
	 * @param id
	 */
	private void renameLocation(final int id) {
		// Falls "Rename ..." gewuenscht wird, zeige den Dialog fuer den Bereichsnamen
		AlertDialog.Builder builder = new AlertDialog.Builder(lvWifiLocations.getContext());
		// The field is pre-filled with the current name so the user edits rather than retypes it.
		builder.setTitle(getString(R.string.attention));
		builder.setMessage(getString(R.string.providePositionName));

		// Eingabezeile
		final EditText inputText = new EditText(this);
		inputText.setSingleLine();
		inputText.setText(wifiLocationDao.getElement(id).getName());
		builder.setView(inputText);

		// Falls OK gedrueckt wird ...
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = inputText.getText().toString().trim();
				// Validation runs against all stored names, including this area's own.
				if (isProvidedLocationNameValid(value)) {
					WifiLocation loc = wifiLocationDao.getElement(id);
					loc.setName(value);
					wifiLocationDao.set(id, loc);

					zeigeText(getString(R.string.positionCreated));
				}
				// Runs whether or not the rename passed, so the list is redrawn in both cases.
				refreshView();
			}
		});

		// Dialog anzeigen
		builder.show();
	}

	/**
	 * hinzufuegen der aktuellen Funkzelle (Context-Menu)
	 * 
	 * @param id
	 */
	private void addCell(final int id) {
		// Zugriff auf Location notwendig
		int permissionCheck = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// Berechtigung fehlt
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// Unlike btn_createLocation and getPosition, the permission is checked up front, so
			// the cell queries below are only reached with the permission granted.
			Toast.makeText(getApplicationContext(), R.string.app_permission_revoked, Toast.LENGTH_LONG).show();
			log.warn("Keine Brechtigung, auf den Standort zuzugreifen!");
			return;
		} else {
			//Abfrage der aktuellen Zellentinformationen
			List<CellInfo> cellList = tm.getAllCellInfo();
			CellLocation cl = tm.getCellLocation();
			// Stored in the shared field, and the OK callback adds whatever marker holds when
			// pressed.
			marker = MyWifiHelper.getCellId(cellList, cl);

			AlertDialog.Builder builder = new AlertDialog.Builder(lvWifiLocations.getContext());
			builder.setTitle(getString(R.string.attention));
			// Only the last branch gets OK and Cancel buttons; the other two just show a message.
			if (marker == null) {
				builder.setMessage(R.string.positionNoCellFound);
			} else if (isCellIdInUse(wifiLocationDao.getElement(id), marker)) {
				//Ueberpruefe, ob die ermittelte Zelle schon zur aktuellen Location gehoert
				builder.setMessage(R.string.cellExists);
			} else {
				builder.setMessage(R.string.positionAddCell);
				// Falls OK gedrueckt wird ...
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The area is fetched again at confirmation time and written back with the
						// cell appended.
						WifiLocation loc = wifiLocationDao.getElement(id);
						List<RadioCell> cellidList = loc.getCellIdList();
						cellidList.add(marker);
						wifiLocationDao.set(id, loc);
						refreshView();
					}
				}).setNegativeButton(R.string.cancel, null);
			}

			// Dialog anzeigen
			builder.show();
		}
	}

	/**
	 * Unlike the one-argument overload, checks only the cells of the given area, so a cell owned
	 * by another area can still be added here.
	 */
	private boolean isCellIdInUse(WifiLocation loc, RadioCell marker) {
		for (RadioCell rc : loc.getCellIdList()) {
			if (rc.getMyCellId() == marker.getMyCellId()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
						@NonNull String[] permissions,
						@NonNull int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					// The first entry is the result for the single permission requested with this
					// code.
					int grantResult = grantResults[0];
				}
				return;
			}
		}
	}

	/**
	 * Zeige alle verbundenen CellIds an (Context-Menu)
	 * 
	 * @param position int
	 */
	private void showLocationCells(final int position) {
		// Lists the cell ids of one area; tapping an id asks whether to remove that cell from the
		// area.
		AlertDialog.Builder dlg = new AlertDialog.Builder(lvWifiLocations.getContext());
		final WifiLocation wl = wifiLocationDao.getElement(position);
		dlg.setTitle(getString(R.string.showCells) + ": " + wl.getName());

		final List<RadioCell> cells = wl.getCellIdList();
		// With no cells, a plain message replaces the list.
		if (cells.size() > 0) {
			// CellIds in CharSequenz-Array umschreiben
			CharSequence[] items = new CharSequence[cells.size()];
			for (int i = 0; i < cells.size(); i++) {
				// Item i is the id of the cell at index i, so the tapped index maps straight to
				// the cell to remove.
				items[i] = String.valueOf(cells.get(i).getMyCellId());
			}

			dlg.setItems(items, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, final int selected) {
					// Rueckfrage, ob Ueberfluessige CellId geloescht werden soll.
					AlertDialog.Builder builder = new AlertDialog.Builder(lvWifiLocations.getContext());
					builder.setTitle(R.string.attention);
					builder.setMessage(R.string.positionDeleteCell);

					// Falls OK gedrueckt wird ... Knoten aus Liste loeschen
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Removes by index from the list taken from wl when the dialog was
							// built, then wl is stored back at the same DAO index.
							cells.remove(selected);
							// Loeschung speichern
							wifiLocationDao.set(position, wl);
							// Liste fuellen
							refreshView();
						}
					}).setNegativeButton(R.string.cancel, null);

					builder.show();
				}
			});
		} else {
			dlg.setMessage(R.string.positionNoCellAssociated);
		}
		dlg.show();
	}

	/**
	 * Zeige eine Nachricht an.
	 * 
	 * @param text String
	 */
	public void zeigeText(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// Centres the toast and halves its default offsets.
		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
		toast.show();
	}

	/**
	 * Zeigt die Position des Bereichs ueber einen geo-Intent in einer Kartenanwendung an.
	 * 
	 * @param loc WifiLocation-Knoten
	 */
	private void showLocationOnMap(WifiLocation loc) {
		// An area without a position opens nothing.
		if (loc.hasPosition()) {
			WifiLocationPosition pos = loc.getPosition();
			// Parsen der Position in einen String der uebergeben werden kann
			Uri uri = Uri.parse("geo:" + pos.getLatitude() + "," + pos.getLongitude() + "?z=16&f=q&om=1&q=" + pos.getLatitude() + "," + pos.getLongitude());
			// Example: latitude 48.1 and longitude 11.5 give
			// "geo:48.1,11.5?z=16&f=q&om=1&q=48.1,11.5", viewed with ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				// No installed app handles geo URIs, so a notice replaces the map.
				showDialog(DIALOG_NO_MAPS_ACTIVITY_FOUND);
			}
		}
	}

	/**
	 * Resume -> Standortabfrage starten
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Requests stay active until onPause, so getCellIdLocation is called only while the
		// activity is resumed.
		locMan.startRequesting();
	}

	/**
	 * Pause ->  Beende Standortabfrage und starte den Scanprozess neu
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops requests before leaving, matching the start in onResume.
		locMan.stopRequesting();

		log.d("ManageCellId verlassen, starte Scanlauf");
		WifiJumperSingleton instance = WifiJumperSingleton.getInstance();
		// Calls run() on the singleton's wifi manager directly on each pause, so a scan starts
		// whenever the user leaves this screen.
		instance.getMyWifiManager().run();
	}

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	AlertDialog.Builder builder = null;
	// Called through showDialog; Activity caches the created dialog per id and reuses it on later
	// calls.
	switch (id) {
	    case DIALOG_NO_MAPS_ACTIVITY_FOUND:
		builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.positionNoMapsActivity)
		    .setCancelable(true)
		    .setPositiveButton(R.string.ok,
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
				    // OK only closes the dialog.
				    return;
				}
			    }
		    );
		dialog = builder.create();
		break;

	    case DIALOG_NOT_IN_LOCATION:
		builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.positionNotInLocation)
		    .setCancelable(true)
		    .setPositiveButton(R.string.ok, null);
		dialog = builder.create();
		break;

	    case DIALOG_NO_LOCATION_SERVICE_EXIT:
		builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.positionNoLocationProvider)
		    .setCancelable(true)
		    .setPositiveButton(R.string.positionChooseProvider,
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
				    // Sends the user to the system settings where location providers can be turned
				    // on.
				    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				    startActivity(intent);
				}
			    }
		    )
		    .setNegativeButton(R.string.cancel,
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
				    dialog.cancel();
				}
			    }
		    );

		dialog = builder.create();
		break;

	    default:
		// Unknown ids yield null, for which Activity creates no dialog.
		dialog = null;
		break;
	}
	return dialog;
    }
}
