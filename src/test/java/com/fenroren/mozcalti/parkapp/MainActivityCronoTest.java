/*
 * Drives MainActivityCrono in Robolectric as a user would, and checks what it shows, logs,
 * notifies and starts. Each test gets a freshly set-up activity. Every click or dialog button is
 * followed by idling the main Looper, so posted work and new dialogs appear before the assertions.
 * The latest AlertDialog is the one read or pressed. Time is advanced with idleFor to run the
 * countdown. Robolectric only records the intents the activity passes to startService, so
 * startService here builds the service from the intent it sent, and tearDown destroys it.
 */
package com.fenroren.mozcalti.parkapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * Each job of the screen, started as a user does: click a view, type into its dialog, press a
 * button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCronoTest {

    private ActivityController<MainActivityCrono> controller;
    private MainActivityCrono activity;
    /**
     * Null until a test calls startService. Destroying it in tearDown runs
     * ForegroundService.onDestroy, which clears the static running field, so a later test cannot
     * update a finished service's notification.
     */
    private ServiceController<ForegroundService> service;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views and their click
        // handlers are ready.
        controller = Robolectric.buildActivity(MainActivityCrono.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void opensTheScreenWithTodayAndAnEmptyCountdown() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("00:00:00", text(R.id.tiempo));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(R.id.f1));
        // f10 holds a time of day after a leading space, such as " 14:05".
        assertTrue(text(R.id.f10).matches(" \\d\\d:\\d\\d"));
        assertTrue(logged("GoogleApiClient", "connect") && logged("AppIndex", "start"));
        // Stopping the activity must end app indexing and disconnect the client; this shows up as
        // log lines tagged AppIndex and GoogleApiClient.
        controller.pause().stop();
        assertTrue(logged("AppIndex", "end") && logged("GoogleApiClient", "disconnect"));
    }

    @Test
    public void helpViewsOpenTheirDialogs() {
        clickText("?");
        assertEquals("Ingresa los valores del ticket", title());
        clickText("Nuevo ticket");
        assertEquals("Ingresa los valores del ticket", title());
        clickText("Cálculo de tiempo y dinero");
        assertEquals("Cálculo de Tiempo y Dinero", title());
        assertTrue(message().contains("mínimo es de 15 minutos, el máximo de 6 horas"));
    }

    @Test
    public void moneyGivesTime() {
        // Time grows 7.5 minutes per peso: 10 pesos give 75 minutes, shown as 01:15, and 3 pesos
        // give 22.5 minutes, shown as 00:22.
        pay("10");
        assertEquals("$ 10", text(R.id.dinero2));
        assertEquals("01:15", text(R.id.tiempo2));
        assertEquals("01:15:00", text(R.id.tiempo));
        // A comma decimal is refused, and both labels return to their placeholders.
        pay("1,5");
        assertEquals("Dinero", text(R.id.dinero2));
        assertEquals("Tiempo", text(R.id.tiempo2));
        pay("3");
        assertEquals("00:22", text(R.id.tiempo2));
        confirm();
        // 22.5 minutes less 30 s: the countdown starts at 22:00.
        assertEquals("00:22:00", text(R.id.tiempo));
    }

    @Test
    public void moneyLimits() {
        // 48 pesos is the cap, at 360 minutes; 2 pesos is the floor, at 15 minutes.
        pay("48");
        assertEquals("06:00", text(R.id.tiempo2));
        pay("49");
        assertEquals("El dinero máximo es de 48 pesos", text(R.id.msj_configura));
        pay("2");
        assertEquals("00:15", text(R.id.tiempo2));
        pay("1");
        assertEquals("El dinero mínimo  es de 2 pesos", text(R.id.msj_configura));
        assertEquals("Dinero", text(R.id.dinero2));
    }

    @Test
    public void timeGivesPrice() {
        ask("20");
        assertEquals("$ 3.0", text(R.id.dinero2));
        assertEquals("00:20", text(R.id.tiempo2));
        confirm();
        assertEquals("00:20:00", text(R.id.tiempo));
        ask("95");
        assertEquals("$ 13.0", text(R.id.dinero2));
        assertEquals("01:35", text(R.id.tiempo2));
    }

    @Test
    public void timeIsPricedByRoundedBlocksWithinItsLimits() {
        // The price does not follow minutes linearly: 113 and 120 minutes cost the same 16.0,
        // while 104 and 110 differ by one.
        String[][] cases = {
                {"15", "$ 2.0"}, {"61", "$ 9.0"}, {"68", "$ 10.0"}, {"80", "$ 11.0"}, {"83", "$ 12.0"},
                {"104", "$ 14.0"}, {"110", "$ 15.0"}, {"113", "$ 16.0"}, {"120", "$ 16.0"}, {"360", "$ 48.0"}};
        for (String[] c : cases) {
            ask(c[0]);
            assertEquals(c[0] + " min", c[1], text(R.id.dinero2));
        }
        ask("10");
        assertEquals("El Tiempo  Mínimo es de 15 minutos", text(R.id.msj_configura));
        ask("400");
        assertEquals("El Tiempo Máximo es de 360 minutos", text(R.id.msj_configura));
        assertEquals("Tiempo", text(R.id.tiempo2));
        // An entry with a space gets the same message as one under the minimum, not the price of
        // 15.
        ask("1 5");
        assertEquals("El Tiempo  Mínimo es de 15 minutos", text(R.id.msj_configura));
    }

    @Test
    public void choosesAZone() {
        choose(R.id.zona1, "Roma");
        assertEquals("Roma", text(R.id.zona1));
        choose(R.id.zona1, "Polanco");
        assertEquals("Polanco", text(R.id.zona1));
    }

    @Test
    public void extraAlarmNeedsATicketShorterThanItself() {
        // Before any ticket exists, picking an extra alarm only raises a toast.
        choose(R.id.configura, "15 mins");
        assertEquals("Favor de introducir el Tiempo y el Dinero primero", ShadowToast.getTextOfLatestToast());
        ask("60");
        // configura2 offers the same choices as configura and also schedules the extra alarm.
        choose(R.id.configura2, "15 mins");
        assertEquals("La alarma se ha programado para 15 minutos", text(R.id.msj_configura));
        // With a 15-minute ticket, 25 and even 15 minutes are refused without a message (a single
        // space); only the shorter 10 is scheduled.
        ask("15");
        choose(R.id.configura, "25 mins");
        assertEquals(" ", text(R.id.msj_configura));
        choose(R.id.configura, "15 mins");
        assertEquals(" ", text(R.id.msj_configura));
        choose(R.id.configura, "10 mins");
        assertEquals("La alarma se ha programado para 10 minutos", text(R.id.msj_configura));
    }

    @Test
    public void confirmsTheTicket() {
        // Confirming with no ticket value opens a prompt instead of the confirmation dialog.
        clickView(R.id.buena);
        assertEquals("Por favor ingrese un valor para el contador", title());
        ask("20");
        clickView(R.id.buena);
        assertEquals("Confirma el ticket ", title());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enhorabuena", title());
        assertTrue(notified("Felicidades, ha configurado un ticket"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(activity.findViewById(R.id.buena).isEnabled());
        assertFalse(activity.findViewById(R.id.dinero2).isEnabled());
        // Builds and starts the service from the recorded intent, so its foreground notification
        // exists to inspect.
        startService("startForeground");
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivityCrono.class.getName(),
                shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
        // Two seconds in, both the screen and the ongoing notification's text read 00:19:58,
        // counted down from 00:20:00.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:19:58", text(R.id.tiempo));
        assertEquals("00:19:58", shownText(shadowOf(service.get()).getLastForegroundNotificationId()));
    }

    @Test
    public void countsDownAndSoundsEachAlarm() {
        // Registers the default ringtone as a playable 60-second source, so each alarm can play
        // it.
        ShadowMediaPlayer.addMediaInfo(ringtone(), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Alarm volume starts at 2, so the test can see it raised to the maximum while an alarm
        // sounds and put back to 2 once the dialog is accepted.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        ask("20");
        choose(R.id.configura, "15 mins");
        confirm();
        startService("startForeground");

        // Five minutes in, 15 remain, which is when the extra 15-minute alarm chosen above goes
        // off.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("00:15:00", text(R.id.tiempo));
        assertTrue(notified("¡ALARMA!"));
        assertEquals(MainActivityCrono.MSG_POPUP_TIME15, message());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // Ten more minutes leave 5: the five-minute warning comes, while the final alarm must not
        // have fired yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(notified("¡ATENCIÓN!"));
        assertEquals(MainActivityCrono.MSG_POPUP_TIME5, message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(notified("¡URGENTE!"));

        // At zero the final alarm fires and the screen resets for a new ticket, with the wake lock
        // released.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(notified("¡URGENTE!"));
        assertEquals(MainActivityCrono.MSG_POPUP_TIME0, message());
        assertEquals("00:00:00", text(R.id.tiempo));
        assertEquals("Dinero", text(R.id.dinero2));
        assertTrue(activity.findViewById(R.id.buena).isEnabled());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // On the stop action the service must leave the foreground and stop itself.
        startService("stopForeground");
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void alarmWithoutAPlayableRingtoneWarns() {
        // Makes the default ringtone fail to load, so the five-minute alarm falls back to a toast.
        ShadowMediaPlayer.addException(ringtone(), new IOException("no ringtone"));
        ask("15");
        confirm();
        // A 15-minute ticket reaches its five-minute warning after 10 minutes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(notified("¡ATENCIÓN!"));
        assertEquals("No tiene una alarma configurada en su celular.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledTicketStopsWithoutItsFinalAlarm() {
        ShadowMediaPlayer.addMediaInfo(ringtone(), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ask("15");
        confirm();
        // Declining the cancel dialog keeps the countdown running: 15:00 minus 61 seconds is
        // 00:13:59.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        clickView(R.id.tache);
        press(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:13:59", text(R.id.tiempo));

        clickView(R.id.tache);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("00:00:00", text(R.id.tiempo));
        assertEquals("Tiempo", text(R.id.tiempo2));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service intents come out in the order they were sent: start at confirmation, stop at
        // cancellation.
        assertEquals("startForeground", shadowOf(activity.getApplication()).getNextStartedService().getAction());
        assertEquals("stopForeground", shadowOf(activity.getApplication()).getNextStartedService().getAction());
        // Twenty minutes later the countdown is still at zero, and neither later alarm was posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertEquals("00:00:00", text(R.id.tiempo));
        assertFalse(notified("¡ATENCIÓN!") || notified("¡URGENTE!"));
    }

    @Test
    public void pagesOpenInAWebView() {
        assertEquals("http://www.mozcalti.com", loadedPage("Mozcalti", WebViewActivity.class));
        assertEquals("https://www.google.com", loadedPage("Google", MainActivity.class));
    }

    /**
     * Clicks the label, then builds the activity from the intent it started, because Robolectric
     * only records that intent. WebViewActivity sets the WebView as the content view's only child.
     */
    private String loadedPage(String label, Class<? extends WebViewActivity> screen) {
        clickText(label);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(screen, opened).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * ShadowMediaPlayer matches playable and failing sources by DataSource, so this builds the one
     * for the default ringtone URI.
     */
    private DataSource ringtone() {
        return DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
    }

    private void pay(String money) {
        clickView(R.id.dinero2);
        type(money);
    }

    private void ask(String minutes) {
        clickView(R.id.tiempo2);
        type(minutes);
    }

    private void confirm() {
        clickView(R.id.buena);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * getNextStartedService removes each intent it returns, so earlier intents with other actions
     * are dropped on the way. If no intent with the action was sent, sent becomes null and the
     * loop throws NullPointerException. The controller is created once, so a later stopForeground
     * reaches the same instance that went foreground.
     */
    private void startService(String action) {
        Intent sent = shadowOf(activity.getApplication()).getNextStartedService();
        while (!action.equals(sent.getAction())) {
            sent = shadowOf(activity.getApplication()).getNextStartedService();
        }
        if (service == null) {
            service = Robolectric.buildService(ForegroundService.class, sent).create();
        }
        service.withIntent(sent).startCommand(0, 1);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void clickView(int id) {
        // Idling runs what the click posted, such as showing a dialog, before the test looks.
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void clickText(String label) {
        find(activity.findViewById(android.R.id.content), TextView.class, label).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Searches depth-first and returns the first view of the type whose text equals label, or any
     * view of the type when label is null; returns null if none matches. A non-null label needs a
     * TextView type, because the text is read through a cast.
     */
    private static <T extends View> T find(View view, Class<T> type, String label) {
        if (type.isInstance(view) && (label == null || label.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The most recently shown AlertDialog, so each helper acts on whichever dialog the last click
     * opened.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void type(String value) {
        // Fills the first EditText in the dialog, then accepts the dialog.
        find(dialog().getWindow().getDecorView(), EditText.class, null).setText(value);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Compares label with each adapter item, which matches only when the items are Strings; throws
     * if the list has no such item.
     */
    private void choose(int view, String label) {
        clickView(view);
        ListAdapter items = dialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItem(i))) {
                shadowOf(dialog()).clickOnItem(i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Searches every posted notification by title, so alarms from earlier in a test still count.
     */
    private boolean notified(String title) {
        for (Notification n : shadowOf(notificationManager()).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the text of the notification posted under id; used here for the foreground
     * notification.
     */
    private String shownText(int id) {
        return shadowOf(notificationManager()).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Matches by prefix, because the logged messages carry their arguments after the verb.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
