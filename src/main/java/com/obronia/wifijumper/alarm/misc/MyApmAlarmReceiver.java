/*
 * Receives the daily APM begin and end alarms and calls setAirplaneMode on MyWifiManager
 * accordingly. onReceive drops alarms delivered more than 30 minutes after the time stored in the
 * intent, then wraps checkAPMIds in MyAlarmAlertWakeLock's acquire and release calls. checkAPMIds
 * looks up the stored schedule entry whose begin or end id equals the intent's id and acts only if
 * today is one of its active weekdays. End alarms are also accepted on the day after an active day
 * when the schedule crosses midnight. Weekdays are indexed 0 = Monday to 6 = Sunday via
 * convertDay.
 */
package com.obronia.wifijumper.alarm.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.bean.APMSchedule;
import com.obronia.wifijumper.dao.InitParamDao;

import java.util.Calendar;
import java.util.List;

/**
 * Broadcast-Receiver für APM Alarm Dienst.
 */
public class MyApmAlarmReceiver extends BroadcastReceiver {

    // Helper zum Laden der WIFI-Kommandos
    MyWifiManager myWifiManager;

    // Konstante 30min in Sekunden als Verzögerung
    private static final int STALE_WINDOW = 30 * 60;

    // Logging
    private static Logger log = new Logger(MyApmAlarmReceiver.class);

    /**
     * Empfang des Intents für BEGIN oder END. Alarme, die älter als STALE_WINDOW sind,
     * werden ignoriert; sonst wird anhand der AlarmID aus den Nutzdaten geschaltet.
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Zeitstempel und Id extrahieren
        long currenttime = System.currentTimeMillis();
        // A missing id yields 0. A missing time also yields 0, which makes the alarm look decades
        // old, so it is always dropped below.
        int id = intent.getIntExtra("id", 0);
        long actiontime = intent.getLongExtra("time", 0);

        log.v("AlarmReceiver.onReceive() id " + id + " setFor " + actiontime + " now " + currenttime);
        // STALE_WINDOW is in seconds: 30 * 60 = 1800 s, times 1000 gives 1,800,000 ms. Example: an
        // alarm set for 22:00:00 is handled when delivered at 22:29 and ignored at 22:31.
        if (currenttime > (actiontime + STALE_WINDOW * 1000)) {
            log.v("AlarmReceiver ignoring stale alarm intent id" + id + " setFor " + actiontime + " now " + currenttime);
            return;
        }

        MyAlarmAlertWakeLock.acquireCpuWakeLock(context);

        log.d("############ " + intent.getAction() + " ############## : " + intent.getIntExtra("id", -1));

        // Prüfung auf Matching
        checkAPMIds(context, intent);

        MyAlarmAlertWakeLock.releaseCpuLock();
    }

    /**
     * Key/Value der Extras im Intent mit Soll-Werten vergleichen, um einen Treffer zu erkennen
     *
     * @param intent
     */
    private void checkAPMIds(Context context, Intent intent) {

        // Cached per receiver instance, taken from the singleton on first use.
        if (myWifiManager == null) {
            myWifiManager = WifiJumperSingleton.getInstance().getMyWifiManager();
        }

        List<APMSchedule> apmScheduleList = InitParamDao.getApmScheduleList(context);

        // Aktuellen Wochentag ermitteln (0 = Montag ... 6 = Sonntag)
        Calendar cal = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday; convertDay maps it onto the
        // schedule's Monday-first array index.
        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
        day_of_week = convertDay(day_of_week);

        // The first entry whose begin or end id matches ends the loop, even when today is not an
        // active day, so each id should appear in only one entry.
        for (APMSchedule apmSchedule : apmScheduleList) {

            // Durchlaufe Liste der APMs und suche passende ID
            if (apmSchedule.getIdAlarmBegin() == intent.getIntExtra("id", -1)) {
                if (apmSchedule.getDaysOfWeek()[day_of_week]) {
                    log.v("Startzeitpunkt erreicht");
                    // Airplane mode is only switched on while the call state is idle; a begin
                    // alarm during a call does nothing and is not retried here.
                    if (WifiJumperSingleton.getInstance().getMyWifiManager().isCallStateIdle()) {
                        myWifiManager.setAirplaneMode(true, apmSchedule.isKeepWifiAlive(), apmSchedule.isKeepBluetoothAlive());
                    }
                }
                break;
            }

            // ENDE-Alarm: geht das Intervall über Mitternacht, zählt auch der Folgetag eines aktiven Tages
            if (apmSchedule.getIdAlarmEnd() == intent.getIntExtra("id", -1)) {

                // Passe Tage an, falls ueber Mitternacht hinaus geht
                boolean[] temp_daysOfWeek = recalculateDays(apmSchedule);

                // End alarms switch airplane mode off with no call-state check and pass false for
                // keeping WIFI and Bluetooth.
                if (temp_daysOfWeek[day_of_week]) {
                    log.v("Endzeitpunkt erreicht");
                    myWifiManager.setAirplaneMode(false, false, false);
                }
                break;
            }
        }
    }

    /**
     * Liefert die aktiven Wochentage für den ENDE-Alarm. Liegt die Startzeit nach der Endzeit,
     * wird zu jedem aktiven Tag auch der Folgetag aktiviert.
     *
     * @param apmSchedule
     */
    private boolean[] recalculateDays(APMSchedule apmSchedule) {
        // Passe Tage an, falls ueber Mitternacht hinausgeht
        boolean[] temp_daysOfWeek = new boolean[7];

        // Both calendars are set to today at the begin and end times; begin after end means the
        // interval runs past midnight, and equal times count as not crossing.
        Calendar temp_cal1 = Calendar.getInstance();
        temp_cal1.set(Calendar.HOUR_OF_DAY, apmSchedule.getHourBegin());
        temp_cal1.set(Calendar.MINUTE, apmSchedule.getMinuteBegin());
        temp_cal1.set(Calendar.SECOND, 0);
        Calendar temp_cal2 = Calendar.getInstance();
        temp_cal2.set(Calendar.HOUR_OF_DAY, apmSchedule.getHourEnd());
        temp_cal2.set(Calendar.MINUTE, apmSchedule.getMinuteEnd());
        temp_cal2.set(Calendar.SECOND, 0);

        boolean[] daysOfWeek = apmSchedule.getDaysOfWeek();

        // Example: begin 22:00, end 06:00, active Monday (0) and Sunday (6) gives 0, 1 and 6 true:
        // Monday adds Tuesday, and Sunday wraps to Monday.
        if (temp_cal1.after(temp_cal2)) {

            // Zu jedem aktiven Tag den jeweils naechsten Tag als "True" setzen
            for (int i = 0; i < daysOfWeek.length; i++) {

                // The last branch keeps a day already set as a following day from being
                // overwritten with false when the loop reaches it.
                if (daysOfWeek[i] && i < 6) {
                    // Wenn True ist dieser Tag von Anfang an True
                    temp_daysOfWeek[i] = daysOfWeek[i];

                    // Wenn Tag True ist, dann Tag+1 True setzen
                    temp_daysOfWeek[i + 1] = true;
                    log.v("Startzeit ist nach der Endzeit, zum aktuellen Tag " + i + " wird auch der nächste Tag aktiviert");
                } else if (daysOfWeek[i] && i == 6) {
                    // Letzter Tag von der Reihe ist True, dann den Anfang der Woche true setzen ( beginnend bei 0 )
                    temp_daysOfWeek[i] = daysOfWeek[i];

                    // Wenn Tag True ist, dann Tag+1 True setzen
                    temp_daysOfWeek[0] = true;
                    log.v("Startzeit ist nach der Endzeit, zum aktuellen Tag " + i + " wird auch der nächste Tag aktiviert");
                } else if (!temp_daysOfWeek[i]) {
                    // Bereits als Folgetag gesetzte Tage nicht mit False ueberschreiben
                    temp_daysOfWeek[i] = daysOfWeek[i];
                }
            }
        } else {
            // einfach unveraenderte Liste uebernehmen
            temp_daysOfWeek = daysOfWeek;
        }

        // Without a midnight crossing, the same array that getDaysOfWeek returned is passed back.
        return temp_daysOfWeek;
    }

    /**
     * Umschlüsselung bezogen auf Calendar zur korrekten Kontrolle der aktiven Tage in der Liste der Wochentage
     *
     * @param day_of_week
     * @return
     */
    private int convertDay(int day_of_week) {
        // Example: Monday 2 becomes 0, Saturday 7 becomes 5, and Sunday 1 becomes 1 + 5 = 6.
        if (day_of_week > 1 && day_of_week <= 7)
            day_of_week = day_of_week - 2;
        else
            day_of_week = day_of_week + 5;
        return day_of_week;
    }
}
