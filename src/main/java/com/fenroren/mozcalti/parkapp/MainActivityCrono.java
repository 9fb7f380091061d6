/*
 * Runs a parking-ticket countdown: the user enters either pesos (clickDinero, then putTiempo) or
 * minutes (clickTime2, then putDinero), and each path sets TIEMPO_TOTAL and rebuilds mycounter. An
 * optional extra alarm chosen in clickListaAlarmas is stored by configuraFijo in
 * TIEMPO_CONFIGURADO, and it must be set after the amount because entering money or time clears
 * it. clickBuenita confirms the ticket, takes the wake lock, posts the first notification, starts
 * the counter and starts ForegroundService. CounterClass then updates the screen and service every
 * tick, raises the extra and five-minute alarms through creaNoti and playSound, and resets
 * everything in onFinish. clickTache undoes the same state by hand.
 */
package com.fenroren.mozcalti.parkapp;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Screen state lives in instance fields shared by the click handlers and the inner CounterClass,
 * so every reset path (clickTache and onFinish) must clear the same fields for the next ticket to
 * behave.
 */
public class MainActivityCrono extends AppCompatActivity {


    //Notificacion
    private NotificationManager notifyMgr;

    //Mensajes de las ventanas de alarma
    public static String MSG_POPUP_TIME0 = "Finalizó su tiempo de estacionamiento";
    public static String MSG_POPUP_TIME5 = "Quedan 5' de tiempo de estacionamiento";
    public static String MSG_POPUP_TIME10 = "Quedan 10' de tiempo de estacionamiento";
    public static String MSG_POPUP_TIME15 = "Quedan 15' de tiempo de estacionamiento";
    public static String MSG_POPUP_TIME20 = "Quedan 20' de tiempo de estacionamiento";
    public static String MSG_POPUP_TIME25 = "Quedan 25' de tiempo de estacionamiento";
    /**
     * Holds the text the next playSound dialog shows; each alarm sets it immediately before
     * calling playSound.
     */
    public static String MSG_POPUP = "";

    //Notificaciones
    public static String TITULO_TIME30 = "Felicidades, ha configurado un ticket";
    public static String MSG_TIME30 = "Sugerimos estar atento a las alarmas y notificaciones";
    public static String TITULO_TIME0 = "¡URGENTE!";
    public static String MSG_TIME0 = "Finalizó su tiempo de estacionamiento. Podría ser multado";
    public static String TITULO_TIME5 = "¡ATENCIÓN!";
    public static String MSG_TIME5 = "Quedan 5' de tiempo de estacionamiento. Sugerimos verificar el tiempo de su ticket";
    public static String TITULO_TIME10 = "¡ALARMA!";
    public static String MSG_TIME10 = "Quedan 10' de tiempo de estacionamiento. Sugerimos verificar el tiempo del ticket";
    public static String TITULO_TIME15 = "¡ALARMA!";
    public static String MSG_TIME15 = "Quedan 15' de tiempo de estacionamiento. Sugerimos verificar el tiempo del ticket";
    public static String TITULO_TIME20 = "¡ALARMA!";
    public static String MSG_TIME20 = "Quedan 20' de tiempo de estacionamiento. Sugerimos verificar el tiempo del ticket";
    public static String TITULO_TIME25 = "¡ALARMA!";
    public static String MSG_TIME25 = "Quedan 25' de tiempo de estacionamiento. Sugerimos verificar el tiempo del ticket";

    ImageView b1;
    ImageView b2;
    ImageView display;
    public TextView  textTime, textTime2, f1, f3, f10, tiempo, dinero, msj_configura, configura, configura2, zona;
    private String m_Text = "Dinero";
    /**
     * Length of the ticket countdown in milliseconds; 0 means no valid amount has been entered,
     * and clickBuenita and clickListaAlarmas refuse to act on it.
     */
    private long TIEMPO_TOTAL = 0; //milliseconds
    /**
     * Remaining time, in milliseconds, at which the extra alarm fires; 0 when none is kept.
     */
    private long TIEMPO_CONFIGURADO = 0; //milliseconds

    public boolean tocado15 = false;
    public boolean tocado10 = false;
    /**
     * Latches for the five-minute alarm, the extra alarm and the final alarm, so each fires once
     * per ticket even if several ticks fall inside its window.
     */
    public boolean tocado5 = false;
    public boolean tope = false;
    public boolean tocadoN = false;
    public boolean tocadoFinal = false;
    public final String MONTO_MIN = " ";
    /**
     * Money and time entries that go to parseInt: a whole number of up to nine digits, which
     * cannot overflow an int.
     */
    private static final String NUMERO_ENTERO = "[-+]?\\d{1,9}";
    public String date1 = "";
    /**
     * Set true only when configuraFijo keeps the extra alarm; entering new money or time clears
     * it.
     */
    public boolean CONFIG_MANUAL = false;
    /**
     * The counter's only start call is in clickBuenita, which first rebuilds it with TIEMPO_TOTAL,
     * so this initial five-minute counter is only ever cancelled or replaced.
     */
    private CounterClass mycounter = new CounterClass(5 * 60 * 1000, 1000);
    public Ringtone tonoAlarma = null;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * When false, onFinish still resets the screen but skips the final notification and sound;
     * clickTache clears it and clickBuenita sets it again.
     */
    public boolean TOCAR_FINAL= true;
    public Context context=null;
    /**
     * Created in clickBuenita's confirm handler; onTick pushes the formatted remaining time to it.
     */
    private ForegroundService foregroundService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Notificaciones
        notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        super.onCreate(savedInstanceState);
        //Se bloquea en modo portrait caulquier cambio de posicion
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);

        context = getApplicationContext();
        b1 = (ImageView) findViewById(R.id.buena);
        b2 = (ImageView) findViewById(R.id.tache);
        textTime = (TextView) findViewById(R.id.tiempo);
        f1 = (TextView) findViewById(R.id.f1);
        f3 = (TextView) findViewById(R.id.f3);
        f10 = (TextView) findViewById(R.id.f10);
        zona = (TextView) findViewById(R.id.zona1);
        dinero = (TextView) findViewById(R.id.dinero2);
        tiempo = (TextView) findViewById(R.id.tiempo2);
        msj_configura = (TextView) findViewById(R.id.msj_configura);
        configura = (TextView) findViewById(R.id.configura);
        configura2 = (TextView) findViewById(R.id.configura2);
        textTime.setText("00:00:00");
        msj_configura.setText(" ");
        // With a four-digit year the first ten characters are day/month/year and the rest,
        // starting with the space, is the 12-hour time, which is how the two substrings below
        // split date and time.
        final DateFormat df = new SimpleDateFormat("dd'/'MM'/'y hh:mm");
        //get current date time with Date()
        Date ahora = Calendar.getInstance().getTime();
        date1 = df.format(ahora);
        f10.setText("" + date1.substring(10));
        f1.setText("" + date1.substring(0, 10));

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off so the countdown keeps
        // ticking. It is acquired on confirm and released in clickTache or when the countdown ends.
        mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");


        // Connected in onStart and disconnected in onStop for app indexing.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    //Icono de la notificacion segun la version de Android
    private int getNotificationIcon() {
        // From Lollipop on the silhouette drawable is used as the small icon, older versions get
        // the full icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_silhouettes : R.drawable.icon;
    }

    public void clickNew(View view){
        alertView("Ingresa dinero o tiempo, selecciona una zona y configura una alarma", "Ingresa los valores del ticket");
    }



    //Calcula el tiempo a partir del dinero ingresado
    private void putTiempo(int total_dinero){
        // Each peso buys 450000 ms (7.5 minutes), so 2 pesos give 15 minutes and 48 pesos give 6
        // hours.
        final int TOPE_DINERO = 48;
        final long time_min = 450000;
        long total_tiempo = 0;

        // The range is 2 to 48 inclusive; exactly 48 matches here first, so the next branch only
        // reports amounts above 48, and zero or negative amounts fall to the last branch, all
        // leaving total_tiempo at 0.
        if(total_dinero <= TOPE_DINERO && total_dinero>1){
            total_tiempo = (total_dinero * time_min);
        }else if (total_dinero >= TOPE_DINERO) {
            dinero.setText("Dinero");
            tiempo.setText("Tiempo");
            msj_configura.setText("El dinero máximo es de 48 pesos");
            dinero.setText("Dinero");
        } else if (total_dinero <= 1) {
            dinero.setText("Dinero");
            tiempo.setText("Tiempo");
            msj_configura.setText("El dinero mínimo  es de 2 pesos");
            dinero.setText("Dinero");
        }
        // Odd amounts drop 30 seconds so the countdown lands on a whole minute: 3 pesos give
        // 1350000 ms, minus 30000 is 1320000 (22 minutes), and the display below truncates 22.5
        // minutes to "00:22".
        if(total_dinero%2!=0 && total_tiempo > 0){
            TIEMPO_TOTAL = total_tiempo - 30000;
        }else{
            TIEMPO_TOTAL = total_tiempo;
        }


        String hm = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(total_tiempo),
                TimeUnit.MILLISECONDS.toMinutes(total_tiempo) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(total_tiempo)));
        // The running or prepared counter is replaced with one of the new length; when the amount
        // was rejected the new counter has length 0 and the clock shows "00:00:00".
        mycounter.cancel();
        mycounter = new CounterClass(TIEMPO_TOTAL, 1000);
        tiempo.setText("" + hm);
        textTime.setText(hm + ":00");
    }

    /**
     * tiempo_redondeado is the typed time rounded to a charging block and only sets the price and
     * the range check; tiempo_escrito is the typed time and becomes the countdown length. Both are
     * in milliseconds.
     */
    private void putDinero(long tiempo_redondeado, long tiempo_escrito) {
        // The typed time is stored first; both rejection branches below overwrite it with 0, so
        // TIEMPO_TOTAL is non-zero only for an accepted time.
        TIEMPO_TOTAL = tiempo_escrito;
        double time_min = 450000;
        double tope_tiempo = 21600000;
        // Accepts rounded times from 900000 ms (15 minutes) up to 21600000 ms (6 hours), both
        // inclusive.
        if( tiempo_redondeado>=(2*time_min) && tiempo_redondeado<=tope_tiempo){
            // Price is the number of 7.5-minute blocks, rounded up and printed as a double: typing
            // 20 minutes rounds to 22 (1320000 ms), 1320000 / 450000 is 2.93, so the label reads
            // "$ 3.0" while the countdown stays 20 minutes.
            double total_dinero = Math.ceil(tiempo_redondeado / time_min);
            dinero.setText("$ " + total_dinero);
            f3.setText("$ " + total_dinero);
            String hm2 = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(tiempo_escrito),
                    TimeUnit.MILLISECONDS.toMinutes(tiempo_escrito) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(tiempo_escrito)));
            mycounter.cancel();

            mycounter = new CounterClass(TIEMPO_TOTAL, 1000);
            tiempo.setText("" + hm2);
            textTime.setText(hm2 + ":00");
        }else if(tiempo_redondeado>tope_tiempo){
            TIEMPO_TOTAL = 0;
            dinero.setText("Dinero");
            tiempo.setText("Tiempo");
            msj_configura.setText("El Tiempo Máximo es de 360 minutos");
        }else if(tiempo_redondeado<=(2*time_min)){
            TIEMPO_TOTAL = 0;
            dinero.setText("Dinero");
            tiempo.setText("Tiempo");
            msj_configura.setText("El Tiempo  Mínimo es de 15 minutos");
        }
    }

    public void paginaMoz(View v){
        Intent i = new Intent(MainActivityCrono.this, WebViewActivity.class);
        startActivity(i);
    }

    public void paginaGoogle(View v){
        Intent i = new Intent(MainActivityCrono.this, MainActivity.class);
        startActivity(i);
    }

    //Fucionalidad de Cambiar Zonas
    public void clickListaZonas(View view){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Seleccione la zona en la que se encuentra");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice );

        arrayAdapter.add("Polanco");
        arrayAdapter.add("Las Lomas");
        arrayAdapter.add("Anzures");
        arrayAdapter.add("Roma");
        arrayAdapter.add("Florida");
        arrayAdapter.add("Ampliación Nápoles");
        arrayAdapter.add("Nápoles");
        arrayAdapter.add("CD. de los Deportes");
        arrayAdapter.add("Nochebuena ");
        arrayAdapter.add("Extremadura Insurgentes ");
        arrayAdapter.add("Mixcoac ");
        arrayAdapter.add("San José Insurgentes ");
        arrayAdapter.add("Crédito Constructor ");

        builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }

            });
        // Selecting an item writes its text, trailing spaces included, into the zone label and
        // closes the dialog.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                zona.setText(strName);
            }
        });
        builderSingle.show();
    }

    //Opciones de Alarmas
    public void clickListaAlarmas(View view) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Elija del menú una alarma adicional");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

        arrayAdapter.add("10 mins");
        arrayAdapter.add("15 mins");
        arrayAdapter.add("20 mins");
        arrayAdapter.add("25 mins");

        builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // Every option starts with two digits, so "25 mins" yields 25.
                String mins = strName.substring(0, 2);
                int num_minutos = Integer.parseInt(mins);
                // An extra alarm only makes sense against an entered ticket length, since
                // configuraFijo compares with TIEMPO_TOTAL.
                if (TIEMPO_TOTAL == 0) {
                    Toast.makeText(getApplicationContext(), "Favor de introducir el Tiempo y el Dinero primero",
                            Toast.LENGTH_SHORT).show();
                } else {
                    configuraFijo(num_minutos);
                }
            }
        });
        builderSingle.show();
    }//De clickListaAlarmas

    //Borra el ticket
    public void clickTache(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancela el Ticket");
        builder.setMessage("¿Desea configurar otro?");
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Releases the wake lock only if clickBuenita's confirm took it, so cancelling a
                // ticket that was never started does not release an unheld lock.
                if(mWakeLock.isHeld())
                    mWakeLock.release();
                mycounter.cancel();
                // The old counter is cancelled and replaced by an unstarted zero-length one, so no
                // further ticks or onFinish reach this screen from it.
                mycounter = new CounterClass(0, 1000);
                // Keeps any later onFinish from sounding the final alarm until clickBuenita arms
                // it again.
                TOCAR_FINAL = false;
                dinero.setText("Dinero");
                tiempo.setText("Tiempo");
                textTime.setText("00:00:00");
                msj_configura.setText(" ");
                f1.setText("");
                f10.setText("");
                f3.setText("");

                TIEMPO_TOTAL = 0;
                TIEMPO_CONFIGURADO = 0;

                b1.setEnabled(true);
                b2.setEnabled(true);
                configura.setEnabled(true);
                configura2.setEnabled(true);
                dinero.setEnabled(true);
                tiempo.setEnabled(true);


                tocado5 = false;
                tocado15 = false;
                tocado10 = false;
                tocadoN = false;
                tocadoFinal = false;

                final DateFormat df = new SimpleDateFormat("dd'/'MM'/'y hh:mm");

                //get current date time with Date()
                Date ahora = Calendar.getInstance().getTime();
                date1 = df.format(ahora);
                f10.setText("" + date1.substring(10));
                f1.setText("" + date1.substring(0, 10));

                // Tells ForegroundService to stop its foreground notification.
                deleteNotif();
            }
        });
        builder.setNegativeButton("Cancelar", null);

        builder.show();
    }

    //Confirma el ticket e inicia el contador
    public void clickBuenita(View view) {
        // Guards against confirming before money or time produced a valid length; rejected entries
        // always leave TIEMPO_TOTAL at 0.
        if (TIEMPO_TOTAL == 0) {
            new AlertDialog.Builder(this).setTitle("Por favor ingrese un valor para el contador").setMessage
                    ("No ha ingresado ningun valor en el campo de tiempo ni el de campo de alarma")
                    .setPositiveButton("Aceptar", null).show();
        } else {
            TOCAR_FINAL = true;
            if(TIEMPO_TOTAL==15*60*1000L){ tope = true;}else tope = false;

            final DateFormat df = new SimpleDateFormat("dd'/'MM'/'y hh:mm");
            //get current date time with Date()
            Date ahora = Calendar.getInstance().getTime();
            date1 = df.format(ahora);
            f10.setText("" + date1.substring(10));
            f1.setText("" + date1.substring(0, 10));

            // Rebuilt here so a ticket confirmed after a previous one ended starts from the full
            // length; it is only started if the user accepts below, and cancelling leaves it
            // unstarted.
            mycounter = new CounterClass(TIEMPO_TOTAL, 1000);

            //Creacion del AddLertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            //Mensaje de Confirmación del "Ticket"
            builder.setTitle("Confirma el ticket ");
            builder.setMessage("¿Los valores del ticket son correctos?");
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    new AlertDialog.Builder(MainActivityCrono.this).setTitle("Enhorabuena")
                            .setMessage("Felicidades ha configurado un ticket")
                            .setPositiveButton("Aceptar", null).show();

                    // Held until clickTache or onFinish releases it, so ticks keep arriving with
                    // the screen off.
                    mWakeLock.acquire();

                    // Disabling the entry controls keeps the counter and TIEMPO_TOTAL fixed while
                    // the ticket runs; b2 stays enabled so the ticket can still be cancelled.
                    b1.setEnabled(false);
                    b2.setEnabled(true);
                    configura.setEnabled(false);
                    configura2.setEnabled(false);
                    dinero.setEnabled(false);
                    tiempo.setEnabled(false);
                    // The confirmation notification uses the next notificationId, so later alarm
                    // notifications do not replace it.
                    primeraNotificacion(TITULO_TIME30, MSG_TIME30);
                    mycounter.start();
                    tocadoFinal = false;
                    // The service instance is kept for onTick's updateTime calls, and the
                    // "startForeground" action asks the service to go foreground; deleteNotif
                    // sends the matching stop action.
                    foregroundService= new ForegroundService();
                    Intent startIntent = new Intent(MainActivityCrono.this, foregroundService.getClass());
                    startIntent.setAction("startForeground");
                    startService(startIntent);

                }
            });
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }//clickBuenita

    public void clickAyuda2(View view) {
        new AlertDialog.Builder(MainActivityCrono.this).setTitle("Cálculo de Tiempo y Dinero")
                .setIcon(R.drawable.buenita)
                .setMessage("El tiempo mínimo es de 15 minutos, el máximo de 6 horas. El dinero mínimo es de 2 pesos, " +
                        "el máximo de 48 pesos.")
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                    }
                })
                .show();
    }

    public void configuraFijo(int minutos) {
        CONFIG_MANUAL = false;
        // An extra alarm is kept only if it falls strictly before the end: with a 15-minute
        // ticket, choosing 15 minutes fails the check and clears it.
        TIEMPO_CONFIGURADO = minutos * 60000;
        if (TIEMPO_TOTAL > TIEMPO_CONFIGURADO) {
            msj_configura.setText("La alarma se ha programado para " + minutos + " minutos");
            CONFIG_MANUAL = true;
        } else {
            msj_configura.setText(" ");
            TIEMPO_CONFIGURADO = 0;
            CONFIG_MANUAL = false;
        }

    }

    //Msg para ingresar el dinero
    public void clickDinero(View view) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //Titulo del mensaje del AlertDialog
        builder.setTitle("Inserte el dinero que desea pagar");
        builder.setMessage("El dinero mínimo es de 2 pesos, el máximo es de 48 pesos.");
        msj_configura.setText(" ");
        // Opening the money dialog discards any extra alarm, even if the dialog is then cancelled,
        // because the new length may not leave room for it.
        CONFIG_MANUAL = false;
        TIEMPO_CONFIGURADO = 0;
        // Lineas para poder ingresar el texto en el AlerDialog
        final EditText input = new EditText(this);
        // The phone keypad also allows symbols such as "+", "*" and "#", which the pattern check
        // below must reject.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setHint("Inserte el dinero");
        builder.setView(input);


        // Botones del alerdialog, de ok y cancel
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_Text = input.getText().toString();
                int dinero1 = 0;
                // Empty text, text with a dot and any other text that is not a whole number of up
                // to nine digits are filtered out here, so parseInt cannot fail.
                if (!m_Text.matches(NUMERO_ENTERO)) {
                    dinero.setText("Dinero");
                    tiempo.setText("Tiempo");
                } else {
                    dinero1 = Integer.parseInt(m_Text);
                    dinero.setText("$ " + dinero1);
                    f3.setText("$ " + dinero1);
                    putTiempo(dinero1);

                }
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    //Mensaje al pulsar  "?"
    public void ayuda(View view) {
        alertView("Ingresa dinero o tiempo, selecciona una zona y configura una alarma", "Ingresa los valores del ticket");
    }

    private void alertView(String message, String titulo) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(titulo)
                .setIcon(R.drawable.buenita)
                .setMessage(message)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                    }
                })
                .show();
    }

    public void clickTime2(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Inserte el tiempo ");
        alert.setMessage("El tiempo inicial es de 15 minutos, el máximo es de 360 minutos.");
        msj_configura.setText(" ");
        // As with money, opening the time dialog discards any configured extra alarm.
        CONFIG_MANUAL = false;
        TIEMPO_CONFIGURADO = 0;
        final EditText mins1 = new EditText(this);
        // Lineas para poder ingresar el texto que queramos en el AlerDialog
        mins1.setInputType(InputType.TYPE_CLASS_PHONE);
        mins1.setHint("Inserte el tiempo");

        LinearLayout layout = new LinearLayout(getApplicationContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mins1);
        alert.setView(layout);

        alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int mins = 0;
                long tiempo_escrito=0;
                String dato = mins1.getText().toString();
                // Empty or non-numeric input leaves both times at 0, which putDinero rejects with
                // the minimum-time message.
                if (dato.matches(NUMERO_ENTERO)) {
                    mins = Integer.parseInt(dato);
                    tiempo_escrito = 60000 * mins;
                }
                int hrs = 0;
                // Splits the total into hours and leftover minutes before rounding: 67 becomes 1
                // hour and 7 minutes.
                if (mins >= 60) {
                    hrs = mins / 60;
                    mins = mins % 60;
                }
                // Redondea los minutos al bloque de cobro correspondiente
                int mins_real = 0;
                if (mins >= 1 && mins < 60) {
                    // With at least one hour, leftovers round to the 7- or 15-minute mark; under
                    // an hour anything below 15 becomes 0 so putDinero rejects it as under the
                    // minimum.
                    if (mins >= 1 && mins <= 7 && hrs > 0) {
                        mins_real = 7;
                    } else if (mins >= 8 && mins <= 15 && hrs > 0) {
                        mins_real = 15;
                    } else if (mins >= 1 && mins < 15 && hrs == 0) {
                        mins_real = 0;
                    } else if (mins == 15 && hrs == 0) {
                        mins_real = 15;
                    } else if (mins >= 16 && mins <= 22) {
                        mins_real = 22;
                    } else if (mins >= 23 && mins <= 30) {
                        mins_real = 30;
                    } else if (mins >= 31 && mins <= 37) {
                        mins_real = 37;
                    } else if (mins >= 38 && mins <= 45) {
                        mins_real = 45;
                    } else if (mins >= 46 && mins <= 52) {
                        mins_real = 52;
                    } else if (mins >= 53 && mins < 60) {
                        mins_real = 60;
                    }
                }
                // Rounded total in milliseconds: 67 minutes gives 7 * 60000 + 3600000 = 4020000,
                // which putDinero prices as ceil(8.93) = 9 pesos.
                long total_tiempo = (mins_real * 60000) + (hrs * 60 * 60000);

                // The rounded value only drives pricing and range; the exact typed minutes become
                // the countdown.
                putDinero(total_tiempo, tiempo_escrito);
            }
        });
        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Countdown bound to this activity: it reads and resets the activity's fields directly, so it
     * must be rebuilt whenever TIEMPO_TOTAL changes.
     */
    public class CounterClass extends MoreAccurateTimer {

        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // tocadoFinal keeps the final reset and alarm from running twice for one ticket;
            // clickBuenita clears it when a new ticket starts.
            if(!tocadoFinal) {
                Log.d("Parq", "tiempo finalizado");
                dinero.setText("Dinero");
                tiempo.setText("Tiempo");
                textTime.setText("00:00:00");
                msj_configura.setText(" ");
                f1.setText("");
                f3.setText("");

                TIEMPO_TOTAL = 0;
                TIEMPO_CONFIGURADO = 0;
                // Releasing the wake lock here ends the CPU hold the ticket took in clickBuenita.
                mycounter.cancel();
                if(mWakeLock.isHeld())
                    mWakeLock.release();

                b1.setEnabled(true);
                b2.setEnabled(true);
                configura.setEnabled(true);
                configura2.setEnabled(true);

                dinero.setEnabled(true);
                tiempo.setEnabled(true);


                tocado5 = false;
                tocado15 = false;
                tocado10 = false;
                tocadoN = false;

                final DateFormat df = new SimpleDateFormat("dd'/'MM'/'y hh:mm");

                //get current date time with Date()
                Date ahora = Calendar.getInstance().getTime();
                date1 = df.format(ahora);
                f10.setText("" + date1.substring(10));
                f1.setText("" + date1.substring(0, 10));

                // Building an anonymous Runnable and calling run() directly executes it
                // immediately on the calling thread; no new thread is started.
                if(TOCAR_FINAL) {
                    new Runnable() {
                        public void run() {
                            tocadoFinal = true;
                            creaNoti(TITULO_TIME0, MSG_TIME0);
                            MSG_POPUP = MSG_POPUP_TIME0;
                            playSound();
                        }
                    }.run();
                    // Stops ForegroundService's foreground notification after the final alarm has
                    // been raised.
                    deleteNotif();
                }
            }
        }

        @Override
        public void onTick(long millis) {
            // Formats the remaining time as hours, minutes and seconds: 3725000 ms gives 1 hour,
            // 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, "01:02:05".
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            // Mirrors the countdown into the foreground service's notification on every tick.
            foregroundService.updateTime(hms, notifyMgr);
            textTime.setText("" + hms);
            Log.d("Parq", "" + millis);

            // Alarma adicional configurada por el usuario
            if (millis <= TIEMPO_CONFIGURADO + 999 + 300 && millis >= TIEMPO_CONFIGURADO && !tocadoN) {
                new Runnable() {
                    public void run() {
                        tocadoN = true;
                        // Each range matches one of the four menu choices (10, 15, 20 or 25
                        // minutes in ms). When no extra alarm is set, TIEMPO_CONFIGURADO is 0: the
                        // window still matches near the end, sets tocadoN, but no range matches,
                        // so nothing sounds.
                        if (TIEMPO_CONFIGURADO <= 601299 && TIEMPO_CONFIGURADO >= 600000) {
                                creaNoti(TITULO_TIME10, MSG_TIME10);
                                MSG_POPUP = MSG_POPUP_TIME10;
                                playSound();
                        } else if (TIEMPO_CONFIGURADO <= 901299 && TIEMPO_CONFIGURADO >= 900000) {
                                creaNoti(TITULO_TIME15, MSG_TIME15);
                                MSG_POPUP = MSG_POPUP_TIME15;
                                playSound();
                        } else if (TIEMPO_CONFIGURADO <= 1201299 && TIEMPO_CONFIGURADO >= 1200000) {
                                creaNoti(TITULO_TIME20, MSG_TIME20);
                                MSG_POPUP = MSG_POPUP_TIME20;
                                playSound();
                        } else if (TIEMPO_CONFIGURADO <= 1501299 && TIEMPO_CONFIGURADO >= 1500000) {
                                creaNoti(TITULO_TIME25, MSG_TIME25);
                                MSG_POPUP = MSG_POPUP_TIME25;
                                playSound();
                        }
                    }
                }.run();
            }
            // Five-minute warning for every ticket, firing once within 299999 to 301000 ms
            // remaining; a 5-minute extra alarm is not offered, so the two do not overlap.
            if (millis <= 301000 && millis >= 299999 && !tocado5) {
                Log.d("Parq", "Alarma 5 minutos");
                Log.d("Parq", "Alarma 5 minutos");
                new Runnable() {
                    public void run() {
                        tocado5 = true;
                        creaNoti(TITULO_TIME5, MSG_TIME5);
                        MSG_POPUP = MSG_POPUP_TIME5;
                        playSound();
                    }
                }.run();
            }//if de los 5 mins
        }

    }
    /**
     * Plays the default ringtone in a loop on the alarm stream at full volume and shows a
     * non-cancellable dialog with MSG_POPUP. Pressing Aceptar is the only path that stops the
     * sound and restores the user's alarm volume.
     */
    public void playSound() {
        Log.d("Parq", "llmando a playSound con " + MSG_POPUP);
        AudioManager mAudioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        int userVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        MediaPlayer mp = new MediaPlayer();
        // Falls back from ringtone to alarm to notification when no default is set for the earlier
        // type.
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (alert == null) {
            alert = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_ALARM);

            if (alert == null) {

                alert = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            }
        }
        tonoAlarma = RingtoneManager.getRingtone(getApplicationContext(), alert);
        try {
            mp.setDataSource(context, alert);
            mp.setAudioStreamType(AudioManager.STREAM_ALARM);
            mp.setLooping(true);
            mp.prepare();
        } catch (IOException e) {
            Toast.makeText(context, "No tiene una alarma configurada en su celular.", Toast.LENGTH_LONG).show();
        }
        if(tonoAlarma!=null) {
            // The alarm stream is raised to its maximum; userVolume, read above, is what the
            // dialog restores.
            mAudioManager.setStreamVolume(
                    AudioManager.STREAM_ALARM,
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                    0);
            mp.start();
        }
        // The dialog appears only if playback actually started, since its button is what stops and
        // releases the player.
        if(tonoAlarma!=null && mp.isPlaying()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("¡¡ALARMA!! ");
        builder.setMessage(MSG_POPUP);
        // Non-cancellable so back or outside taps cannot dismiss it while the looping sound keeps
        // playing.
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores the volume and frees the player only if it is still playing.
                if(mp.isPlaying()) {
                    mAudioManager.setStreamVolume(
                            AudioManager.STREAM_ALARM,
                            userVolume,
                            0);
                    mp.stop();
                    mp.reset();
                    mp.release();
                }
            }
        });
        builder.show();
        }
    }
    //Metodo para la notificacion
    public static int notificationId = 0;
    /**
     * Builds a high-priority alarm-category notification that reopens this activity; the
     * incremented static id makes each call add a new notification instead of replacing the last
     * one.
     */
    public void creaNoti (String titulo, String mensaje) {
        notificationId++;
        Intent intent = new Intent(this, MainActivityCrono.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, updated in place.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentTitle(titulo)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setContentText(mensaje)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[0])
                .setContentIntent(pi);
        nBuilder.setAutoCancel(true);

        // Replaces the empty pattern set above; in Android's pattern format the first value is a
        // delay, then on and off times alternate: wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s,
        // pause 1 s.
        nBuilder.setVibrate(new long[]{1000,1000,1000,1000,1000});

        notifyMgr.notify(notificationId, nBuilder.build());
    }


    /**
     * Same notification as creaNoti but it keeps the empty vibration pattern, so the confirmation
     * does not vibrate.
     */
    public void primeraNotificacion (String titulo, String mensaje) {
        notificationId++;
        Intent intent = new Intent(this, MainActivityCrono.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentTitle(titulo)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setContentText(mensaje)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[0])
                .setContentIntent(pi);
        nBuilder.setAutoCancel(true);

        notifyMgr.notify(notificationId, nBuilder.build());
    }

    /**
     * Sends the "stopForeground" action to ForegroundService through startService; clickTache and
     * onFinish both call it when a ticket ends.
     */
    private void deleteNotif(){
        Intent stopIntent = new Intent(this, ForegroundService.class);
        stopIntent.setAction("stopForeground");
        startService(stopIntent);
    }


    /**
     * Client used to interact with Google APIs.
     */
    private GoogleApiClient client;



    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the view action is reported, and onStop ends the action
        // before disconnecting, keeping the app indexing calls paired.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "MainActivityCrono Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.fenroren.mozcalti.parkapp/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "MainActivityCrono Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.fenroren.mozcalti.parkapp/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
}
