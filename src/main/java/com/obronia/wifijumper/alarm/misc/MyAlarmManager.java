/*
 * Schedules and cancels the app's system alarms through Android's AlarmManager. There are two
 * kinds: a one-shot exact scan alarm delivered to MyScanAlarmReceiver, and, for each APM schedule
 * entry, a pair of daily repeating wake-up alarms for begin and end delivered to
 * MyApmAlarmReceiver. One lazily created instance holds the Context and the AlarmManager service
 * that every method uses. Each cancel method rebuilds an Intent with the same receiver class and
 * action that was used to set the alarm, because a PendingIntent is found again by that identity
 * and not by its extras. setAll and removeAll combine the scan alarm with the alarms for the whole
 * stored schedule list.
 */
package com.obronia.wifijumper.alarm.misc;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obronia.wifijumper.WifiJumperSingleton;
import com.obronia.wifijumper.bean.APMSchedule;
import com.obronia.wifijumper.dao.FluentParamDao;
import com.obronia.wifijumper.dao.InitParamDao;

import java.util.Calendar;
import java.util.List;

/**
 * Alarm Manager ist für Registrierung der Intents für Alarm-Dienste verantwortlich
 */
public class MyAlarmManager {

    // Logging Klasse
    private static Logger log = new Logger(MyAlarmManager.class);

    // Konstanten fuer den Empfang von Broadcasts (Intents)
    public static final String ALARM_ALERT_ACTION_BEGIN = "com.obronia.wifijumper.APM_ALARM_BEGIN";
    /**
     * The begin and end actions get the alarm id prefixed with '#' in setAPMAlarm, so every
     * schedule entry gets its own distinct action string.
     */
    public static final String ALARM_ALERT_ACTION_END = "com.obronia.wifijumper.APM_ALARM_END";
    /**
     * Action of the scan intent; setScanAlarm and removeScanAlarm both use it together with
     * request code 1.
     */
    public static final String WIFIJUMPER_SCAN = "WIFIJUMPER_SCAN";

    // Singelton
    private static MyAlarmManager instance = null;

    // Variables
    private Context ctx;
    /**
     * Obtained once in the constructor from the Context passed to the first getInstance call.
     */
    private AlarmManager am;

    /**
     * Konstruktor für den MyAlarmManager
     *
     * @param ctx
     */
    private MyAlarmManager(Context ctx) {
        this.ctx = ctx;
        this.am = (AlarmManager) this.ctx.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Methode, um Instanz des Singelton zu ermitteln.
     *
     * @param ctx
     * @return
     */
    public static MyAlarmManager getInstance(Context ctx) {
        // Lazy creation without synchronization; the Context of the first call is kept and the
        // contexts of later calls are ignored.
        if (instance == null) {
            instance = new MyAlarmManager(ctx);
        }

        return instance;
    }

    /**
     * Alarm-Dienst zur Ausführung des nächsten WIFI-Scans
     */
    @SuppressLint("InlinedApi")
    public void setScanAlarm(int interval) {

        // Registriere Scan-Alarm
        log.verbose("Setze Scanalarm mit Dauer " + interval);
        // The trigger time starts at now and is moved forward by whole seconds below. For example,
        // interval 60 inside a WIFI zone gives now + 180 s, and outside a zone now + 60 s.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int interval_new;

        if (FluentParamDao.getCurrentWifiZone(ctx) == null) {
            // keine aktuelle WIFI-Zone, verwende interval als Dauer zum nächsten Scan
            cal.add(Calendar.SECOND, interval);
            // interval_new holds milliseconds only for the log line at the end; the actual alarm
            // time comes from cal.
            interval_new = interval * 1000;
        } else {
            // in einer WIFI-Zone: verwende interval * 3 als Dauer zum nächsten Scan
            interval_new = interval * 3;
            cal.add(Calendar.SECOND, interval_new);
            interval_new = interval_new * 1000;
        }

        // Request code 1 and the WIFIJUMPER_SCAN action identify this PendingIntent, and
        // removeScanAlarm must build it the same way to cancel it.
        Intent i = new Intent(ctx, MyScanAlarmReceiver.class);
        i.setAction(WIFIJUMPER_SCAN);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Flags 0 reuse an existing matching PendingIntent, so a new call replaces the previous
        // scan alarm rather than adding a second one. setExact with RTC fires at that wall-clock
        // time but does not wake a sleeping device.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 1, i, 0);

        // Alarm mit gewuenschtem Intervall setzen
        am.setExact(AlarmManager.RTC, cal.getTimeInMillis(), pi);

        log.d("Scan-Alarm registriert mit Intervall " + interval_new + " ms");
    }

    /**
     * Setzt den Scan-Alarm mit dem eingestellten Scan-Intervall.
     */
    public void setScanAlarm() {
        // Reads the configured scan interval, in seconds, from the parameters held by the shared
        // singleton.
        setScanAlarm(WifiJumperSingleton.getInstance().getParams().getPrefs_scan_interval_int());
    }

    /**
     * Löschung des Alarm-Dienstes zur Ausführung des WIFI-Scans
     */
    @SuppressLint("InlinedApi")
    public void removeScanAlarm() {

        // Must match setScanAlarm's intent (same receiver, action, request code 1 and flags),
        // otherwise cancel finds no alarm.
        Intent i = new Intent(ctx, MyScanAlarmReceiver.class);
        i.setAction(WIFIJUMPER_SCAN);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 1, i, 0);
        // Alarm fuer gegebenen Intent stoppen
        am.cancel(pi);

        log.d("Scan-Alarm geloescht");
    }

    /**
     * Setzt täglich wiederkehrende Alarme für Beginn und Ende des APM-Modes.
     * Nicht aktive Einträge werden übersprungen.
     */
    private void setAPMAlarm(APMSchedule apmsched) {
        // Nur aktive Wecker setzen
        if (!apmsched.isActive()) {
            // Inactive entries get no alarms here; alarms set earlier for them are not cancelled
            // by this method.
            log.verbose("APM Alarm " + apmsched.getDescription() + "/" + apmsched.getIdAlarmBegin() + "/" + apmsched.getIdAlarmEnd() + " ist nicht aktiv und wird nicht gesetzt");
            return;
        }

        // Registriere BEGIN-Alarm
        Calendar cal1 = Calendar.getInstance();
        // Next begin occurrence: if today's begin time is reached or passed, move to tomorrow.
        // Example: now 23:10, begin 22:30 gives hour 22 < 23, so tomorrow 22:30. Now 22:30 with
        // begin 22:30 gives minute 30 <= 30, so also tomorrow; an alarm is never set for the
        // current minute.
        cal1.setTimeInMillis(System.currentTimeMillis());
        int current_hour = cal1.get(Calendar.HOUR_OF_DAY);
        int current_minute = cal1.get(Calendar.MINUTE);

        //ist aktuelle Stunde hinter der des Begin-APMalarms?
        if (apmsched.getHourBegin() < current_hour) {
            cal1.add(Calendar.DAY_OF_YEAR, 1);
        }

        //oder aktuelle Stunde ist gleich, aber Minuten dahinter?
        else if (apmsched.getHourBegin() == current_hour && apmsched.getMinuteBegin() <= current_minute) {
            cal1.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Hour and minute are set after the day shift, so the date chosen above is kept and only
        // the time of day changes.
        cal1.set(Calendar.HOUR_OF_DAY, apmsched.getHourBegin());
        cal1.set(Calendar.MINUTE, apmsched.getMinuteBegin());
        // Sekunden werden mit auf 0 gesetzt, damit dieses Event mit der Minute doch exakt ausgelöst wird.
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        log.verbose("Setze APM Alarm " + apmsched.getDescription() + " mit BeginID " + apmsched.getIdAlarmBegin() + " auf Start " + cal1.getTime().toGMTString() + "/" + cal1.getTimeInMillis());

        // Intent erzeugen, in dem die oben errechnete Startzeit enthalten ist - siehe dazu MyApmAlarmReceiver
        Intent i = new Intent(ctx, MyApmAlarmReceiver.class);
        // The id extra lets MyApmAlarmReceiver find the schedule entry; the time extra lets it
        // discard alarms delivered more than its stale window late.
        i.putExtra("id", apmsched.getIdAlarmBegin());
        i.putExtra("time", cal1.getTimeInMillis());
        // Extras do not count when Android matches PendingIntents, and all APM alarms use request
        // code 0, so the id inside the action keeps each entry's alarm separate.
        i.setAction(apmsched.getIdAlarmBegin() + "#" + ALARM_ALERT_ACTION_BEGIN);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this action, so its old extras
        // are not reused. The alarm then repeats daily with RTC_WAKEUP, which wakes the device.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Alarm mit gewuenschtem Intent setzen
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

        // Registriere ENDE-Alarm
        Calendar cal2 = Calendar.getInstance();
        // The end alarm follows the same next-occurrence rule, independently of begin. For begin
        // 22:00 and end 06:00 set at 21:00, begin fires today at 22:00 (22 > 21) and end tomorrow
        // at 06:00 (6 < 21).
        cal2.setTimeInMillis(System.currentTimeMillis());
        current_hour = cal2.get(Calendar.HOUR_OF_DAY);
        current_minute = cal2.get(Calendar.MINUTE);

        //ist aktuelle Stunde hinter der des End-APMalarms?
        if (apmsched.getHourEnd() < current_hour) {
            cal2.add(Calendar.DAY_OF_YEAR, 1);
        }

        //oder aktuelle Stunde ist gleich, aber Minuten dahinter?
        else if (apmsched.getHourEnd() == current_hour && apmsched.getMinuteEnd() <= current_minute) {
            cal2.add(Calendar.DAY_OF_YEAR, 1);
        }

        cal2.set(Calendar.HOUR_OF_DAY, apmsched.getHourEnd());
        cal2.set(Calendar.MINUTE, apmsched.getMinuteEnd());
        // Sekunden werden mit auf 0 gesetzt, damit dieses Event mit der Minute doch exakt ausgelöst wird.
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);


        log.verbose("Setze APM Alarm " + apmsched.getDescription() + " mit EndID " + apmsched.getIdAlarmEnd() + " auf Ende " + cal2.getTime().toGMTString() + "/" + cal2.getTimeInMillis());

        // Intent erzeugen, in dem der Timer der Endzeit enthalten ist - siehe dazu MyApmAlarmReceiver
        Intent i2 = new Intent(ctx, MyApmAlarmReceiver.class);
        i2.putExtra("id", apmsched.getIdAlarmEnd());
        i2.putExtra("time", cal2.getTimeInMillis());
        i2.setAction(apmsched.getIdAlarmEnd() + "#" + ALARM_ALERT_ACTION_END);
        // Same identity scheme as the begin alarm, using the end id and the END action.
        PendingIntent pi2 = PendingIntent.getBroadcast(ctx, 0, i2, PendingIntent.FLAG_CANCEL_CURRENT);

        // Alarm mit gewuenschtem Intent setzen
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi2);
    }

    /**
     * BEGIN-Alarm des APM-Eintrags wird beendet, anhand der AlarmID
     */
    public void removeAPMAlarmBegin(APMSchedule apmSchedule) {

        // Suche Intent
        Intent i = new Intent(ctx, MyApmAlarmReceiver.class);
        // Only the receiver class and action must match those used in setAPMAlarm; the id extra
        // has no effect on matching.
        i.putExtra("id", apmSchedule.getIdAlarmBegin());
        i.setAction(apmSchedule.getIdAlarmBegin() + "#" + ALARM_ALERT_ACTION_BEGIN);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Alarm stoppen
        am.cancel(pi);

        log.verbose("APM Alarm " + apmSchedule.getIdAlarmBegin() + " geloescht");
    }

    /**
     * Cancels both alarms of one entry by rebuilding the begin and end PendingIntents; there is no
     * active check, so inactive entries are handled too.
     */
    public void removeAPMAlarm(APMSchedule apmSchedule) {
        Intent i = new Intent(ctx, MyApmAlarmReceiver.class);
        i.putExtra("id", apmSchedule.getIdAlarmBegin());
        i.setAction(apmSchedule.getIdAlarmBegin() + "#" + ALARM_ALERT_ACTION_BEGIN);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Alarm stoppen
        am.cancel(pi);

        log.verbose("APM Alarm " + apmSchedule.getIdAlarmBegin() + " geloescht");

        // ENDE-Alarm Suchen des Intents
        Intent i2 = new Intent(ctx, MyApmAlarmReceiver.class);
        i2.putExtra("id", apmSchedule.getIdAlarmEnd());
        i2.setAction(apmSchedule.getIdAlarmEnd() + "#" + ALARM_ALERT_ACTION_END);
        PendingIntent pi2 = PendingIntent.getBroadcast(ctx, 0, i2, PendingIntent.FLAG_CANCEL_CURRENT);

        // Alarm stoppen
        am.cancel(pi2);

        log.verbose("APM Alarm " + apmSchedule.getIdAlarmEnd() + " geloescht");
    }

    /**
     * Löscht den BEGINN-Alarm des APM-Eintrags an der gegebenen Position der Liste aus dem Weckerdienst von Android.
     *
     * @param id
     * @throws Exception
     */
    public void removeAPMAlarmBeginById(int id) throws Exception {
        try {
            // id is a list position, not an alarm id; an out-of-range position throws from get and
            // is rethrown wrapped, with the position in the message.
            APMSchedule apmSchedule = InitParamDao.getApmScheduleList(ctx).get(id);

            // Suche BEGIN-Intent
            removeAPMAlarmBegin(apmSchedule);
        } catch (Exception e) {
            throw new Exception("Bei der Löschung des APMAlarms " + id + " ist ein Fehler aufgetreten.", e);
        }
    }

    /**
     * Löscht BEGINN- und ENDE-Alarm des APM-Eintrags an der gegebenen Position der Liste aus dem Weckerdienst von Android.
     *
     * @param index
     * @throws Exception
     */
    public void removeAPMAlarmById(int index) throws Exception {

        try {
            // Same cancellation as removeAPMAlarm, but the entry is looked up by list position;
            // any failure, such as an index out of range, is wrapped in a new Exception.
            APMSchedule apmsched = InitParamDao.getApmScheduleList(ctx).get(index);

            // Suche BEGIN-Intent
            Intent i = new Intent(ctx, MyApmAlarmReceiver.class);
            i.putExtra("id", apmsched.getIdAlarmBegin());
            i.setAction(apmsched.getIdAlarmBegin() + "#" + ALARM_ALERT_ACTION_BEGIN);
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

            // Alarm anhalten
            am.cancel(pi);

            log.verbose("APM Alarm " + apmsched.getIdAlarmBegin() + " geloescht");

            // Suche ENDE-Intent
            Intent i2 = new Intent(ctx, MyApmAlarmReceiver.class);
            i2.putExtra("id", apmsched.getIdAlarmEnd());
            i2.setAction(apmsched.getIdAlarmEnd() + "#" + ALARM_ALERT_ACTION_END);
            PendingIntent pi2 = PendingIntent.getBroadcast(ctx, 0, i2, PendingIntent.FLAG_CANCEL_CURRENT);

            // Alarm anhalten
            am.cancel(pi2);

            log.verbose("APM Alarm " + apmsched.getIdAlarmEnd() + " geloescht");
        } catch (Exception e) {
            throw new Exception("Bei der Löschung des APMAlarms " + index + " ist ein Fehler aufgetreten.", e);
        }
    }

    /**
     * Löscht alle APM-Alarme aus dem Weckerdienst von Android.
     */
    public void removeAPMAlarms() {
        // Cancels begin and end alarms for every stored entry, active or not; an empty list
        // cancels nothing.
        List<APMSchedule> apmScheduleList = InitParamDao.getApmScheduleList(ctx);

        for (APMSchedule apmSchedule : apmScheduleList) {
            removeAPMAlarm(apmSchedule);
        }
    }

    /**
     * Löscht alle BEGINN-Alarme aus dem Weckerdienst von Android.
     */
    public void removeAPMAlarmsBegin() {
        // Cancels only begin alarms and leaves every end alarm scheduled.
        List<APMSchedule> apmScheduleList = InitParamDao.getApmScheduleList(ctx);

        for (APMSchedule apmSchedule : apmScheduleList) {
            removeAPMAlarmBegin(apmSchedule);
        }
    }

    /**
     * Registriert für alle aktiven Einträge der Liste an APM-Zeiten die täglich wiederkehrenden
     * Alarme für Beginn und Ende.
     */
    public void setAPMAlarmList(List<APMSchedule> apmScheduleList) {

        // Registriere alle aktiven Alarme
        log.verbose("Setze alle APM Alarme ab Zeitpunkt ... " + System.currentTimeMillis());

        // Inactive entries are skipped inside setAPMAlarm; an empty list sets nothing.
        for (APMSchedule apmsched : apmScheduleList) {
            setAPMAlarm(apmsched);
        }
    }

    /**
     * Registers the scan alarm with the configured interval, then the alarms of all stored APM
     * entries.
     */
    public void setAll() {
        setScanAlarm();
        setAPMAlarmList(InitParamDao.getApmScheduleList(ctx));
    }

    /**
     * Cancels the scan alarm and both alarms of every stored APM entry.
     */
    public void removeAll() {
        removeScanAlarm();
        removeAPMAlarms();
    }
}
