/*
 * Keeps one Bluetooth RFCOMM link to a dimmer device in static state shared by three long-lived
 * threads and two timers. The connection thread opens the socket, wakes the receiver and queues a
 * factory-data request. The receiver reads frames bounded by start and end markers, handles each
 * one by the operation in flight, and then wakes the sender. Callers queue a command by setting
 * one pending operation and frame under the sender's lock, so a newer request replaces one not yet
 * sent. onReceive handles adapter state broadcasts and starts a queued connection once the adapter
 * reports on.
 */
package com.gardavik.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardavik.dimmer.DoAjustes;
import com.gardavik.dimmer.DoBase;
import com.gardavik.dimmer.DoMain;
import com.gardavik.utils.Ctes;
import com.gardavik.utils.FactoryData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Extends BroadcastReceiver only for onReceive; all connection state is static, so every instance
 * and every caller shares the same link and threads.
 */
public class BTMngr extends BroadcastReceiver {

    //---------Variables estaticas
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothSocket mSocket;
    private static boolean mConectado = false;
    private static boolean mIniciadaPetConexion = false;
    private static boolean mRecibidoPrimerGet = false;
    private static boolean mInicioConexionEnEspera = false;
    /**
     * Frame the sender is writing; it is copied from mCmd_to_Send_Pendiente just before the write.
     */
    private static int[] mCmd_to_Send;
    /**
     * Next frame to send, set by the send methods under the sender's lock; a later call overwrites
     * it if it has not gone out yet.
     */
    private static int[] mCmd_to_Send_Pendiente;
    /**
     * Operation whose reply the receiver expects; the receiver resets it to OP_NINGUNA after each
     * frame it reads.
     */
    private static eOperacion mOpActual = eOperacion.OP_NINGUNA;
    /**
     * Becomes mOpActual when the sender transmits mCmd_to_Send_Pendiente.
     */
    private static eOperacion mOpPendiente = eOperacion.OP_NINGUNA;
    private static String mAddr;
    /**
     * Last adapter state from onReceive, polled by esperaFinTransicionCambioEstado.
     */
    private static int mCurrentBT_state;
    /**
     * Last dimmer level parsed from a GET or keep-alive reply.
     */
    public static int mValor = 0;
    private static Timer mTimerKeepAlive;
    private static Timer mTimerInactividad;
    /**
     * Set when a keep-alive goes out and cleared by any received frame or by sendSetValue; if it
     * is still set on the next keep-alive tick, the device is reported as not responding.
     */
    private static boolean mFlagKeepAlive = false;
    public static boolean mDimmerEnMovimiento = false;//Si se esta cambiando la luz manualmente
    /**
     * Counts qualifying inactivity ticks, one every TIMEOUT_INACTIVIDAD ms; a save is sent when it
     * reaches 2.
     */
    private static int mTicksInactividad = 0;  //Para guardar valor al cabo de 2 segundos cuando es el mismo

    private static final String tag = "BTMngr";

    public static FactoryData mFactData;

    private static final int TIMEOUT_KEEP_ALIVE = 3000;
    private static final int TIMEOUT_INACTIVIDAD = 1000;

    //---------Hilos
    private static Thread mThConexion = new Thread() {

        @Override
        public void run() {
            super.run();
            int lIntentosConexion = 0;

            setName("ThConexion");

            // The receiver must already be inside wait() before the notify below, or that notify
            // is lost and the receiver never starts reading.
            while (mThReceptor.getState() != Thread.State.WAITING) {//Primera conexion, esperar a que el thread receptor entre en 'wait'
                try {
                    Log.e(tag, "ThConexion:: esperando receptor este 'WAITING'");
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Each pass makes one connection attempt to mAddr and then waits on this thread object
            // until contecta notifies it for another attempt.
            while (true) {//Para conexiones posteriores
                try {
                    BluetoothAdapter lBthAdapt = BluetoothAdapter.getDefaultAdapter();
                    if (lBthAdapt != null) {
                        BluetoothDevice lDev = lBthAdapt.getRemoteDevice(mAddr);
                        mSocket = lDev.createRfcommSocketToServiceRecord(MY_UUID);
                        // Discovery is stopped before connect because an ongoing scan slows RFCOMM
                        // connections.
                        lBthAdapt.cancelDiscovery();
                        // Blocks until the link is up or throws IOException, which the failure
                        // branch below handles.
                        mSocket.connect();

                        mConectado = true;
                        lIntentosConexion = 0;

                        synchronized (mThReceptor) {   //Notificamos para que salga del 'wait' y empiece a leer
                            mThReceptor.notify();
                        }
                        // Polls every 20 ms until the receiver has entered its read loop, so the
                        // reply to the first request cannot arrive before anyone is reading.
                        while (!mThReceptorLeyendo) {  //Hasta que el thread receptor no este listo para recibir datos no mandamos la peticion de arranque
                            Thread.sleep(20);
                        }
                        // Start-up order: the factory-data reply makes the receiver call
                        // sendGetValue, and the reply to that GET sets mRecibidoPrimerGet, which
                        // both timers need before they act.
                        mRecibidoPrimerGet = false; //Bajamos flag hasta recibir la respuesta del primer 'GET'
                        sendGetFactoryInfo();
                    } else {
                        Log.e(tag, "ThConexion BluetoothAdapter == null");
                    }
                } catch (IOException e) {
                    // Each failure counts; on reaching MAX_INTENTOS_CONEXION_GLOBALES the count
                    // restarts and the user is asked to restart Bluetooth by hand, otherwise a
                    // plain connection error is reported.
                    lIntentosConexion++;
                    mIniciadaPetConexion = false;
                    Log.e(tag, "Excepcion en ThConexion " + e.getMessage());
                    e.printStackTrace();

                    try {
                        if (mSocket != null) // null when creating the socket failed
                            mSocket.close();
                    } catch (IOException e2) {
                        Log.e(tag, "Excepcion cerrando socket en tratamiento excepcion"+e.getMessage());
                        e2.printStackTrace();
                    }
                    // Cleared so the sender and receiver see no socket until the next successful
                    // connect.
                    mSocket = null;

                    if (lIntentosConexion == Ctes.MAX_INTENTOS_CONEXION_GLOBALES) {
                        lIntentosConexion = 0;
                        DoBase.mHandlerDialog.sendEmptyMessage(Ctes.MSG_SOLICITAR_REINICIO_BT_MANUAL);
                    } else {
                        DoMain.mHandler.sendEmptyMessage(Ctes.MSG_ERROR_CONN);
                    }
                } catch (InterruptedException e) {
                    Log.e(tag, "Excepcion en ThConexion " + e.getMessage());
                    e.printStackTrace();
                }
                synchronized (mThConexion) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Log.e(tag, "ThConexion: excepcion esperando nueva conexion");
                    }
                }
            }
        }
    };

    //Buffer de muestras recibidas por el bluetooth, se parsearan al verificar LF
    private static boolean mThReceptorLeyendo = false;
    private static int mIndex = 0;
    /**
     * Slot 0 holds the start marker of the current frame and later bytes follow in order.
     */
    private static int[] mBuff = new int[128]; //Guarda al menos una trama completa
    private static Thread mThReceptor = new Thread() {

        @Override
        public void run() {
            super.run();
            setName("ThReceptor");

            while (true) {
                try {
                    // Parked here while there is no link; the connection thread notifies once the
                    // socket is connected.
                    synchronized (mThReceptor) {
                        mThReceptorLeyendo = false;
                        wait();
                    }
                    if (mSocket != null) {
                        InputStream tmpIn = mSocket.getInputStream();
                        int lByte;

                        // Reads one frame per pass while the link is up.
                        while (mConectado) {
                            do {
                                mThReceptorLeyendo = true;
                                lByte = tmpIn.read();

                                // A start marker resets the index, so any bytes before it are
                                // overwritten. Example: start, code, length, value, end fill slots
                                // 0 to 4.
                                if (lByte == Ctes.INICIO_TRAMA) {
                                    mIndex = 0;
                                } else
                                    mIndex++;

                                // A frame longer than the buffer ends the read early; the switch
                                // below still runs on what was stored.
                                if (mIndex < mBuff.length) {
                                    mBuff[mIndex] = lByte;
                                } else {
                                    Log.e(tag, "Error en longitudes");
                                    break;
                                }
                            } while (lByte != Ctes.FIN_TRAMA && lByte != -1);

                            // Frames are read by the operation the sender last transmitted, not by
                            // their content.
                            switch (mOpActual) {
                                case OP_GET_VALOR:
                                    mValor = ResponseParser.parseGetResponse(mBuff);
                                    Log.v(tag, "valor en 'GET' " + mValor);
                                    DoMain.mHandler.sendEmptyMessage(Ctes.MSG_RESULT_CONN);
                                    mRecibidoPrimerGet = true;
                                    break;
                                case OP_KEEP_ALIVE:
                                    Log.e(tag, "Respuesta keep alive");
                                    mValor = ResponseParser.parseGetResponse(mBuff);
                                    break;
                                case OP_GET_FACTORY_DATA:
                                    ResponseParser.parseFactoryInformation(mFactData, mBuff);
                                    // The factory-data reply chains the first GET of the start-up
                                    // sequence.
                                    sendGetValue();
                                    break;
                                // SET commands get no handling here, which is why the sender does
                                // not wait for their reply.
                                case OP_SET_VALOR:
                                    break;
                                case OP_TEST:
                                    if (ResponseParser.parseGenericRespons(mBuff)) {
                                        DoAjustes.mHandlerToast.sendEmptyMessage(Ctes.MSG_DO_TEST_OK);
                                    } else
                                        DoAjustes.mHandlerToast.sendEmptyMessage(Ctes.MSG_DO_TEST_ERROR);
                                    break;
                                case OP_CAMBIAR_NOMBRE:
                                    if (ResponseParser.parseGenericRespons(mBuff)) {
                                        DoAjustes.mHandlerToast.sendEmptyMessage(Ctes.MSG_CH_NAME_OK);
                                    } else {
                                        DoAjustes.mHandlerToast.sendEmptyMessage(Ctes.MSG_CH_NAME_ERROR);
                                    }
                                    break;
                                case OP_CAMBIAR_PIN:
                                    if (ResponseParser.parseGenericRespons(mBuff)) {
                                        DoAjustes.mHandlerToast.sendEmptyMessage(Ctes.MSG_CH_PIN_OK);
                                    } else {
                                        DoAjustes.mHandlerToast.sendEmptyMessage(Ctes.MSG_CH_PIN_ERROR);
                                    }
                                    break;
                                case OP_NINGUNA:
                                    break;
                                case OP_SAVE_VALUE:
                                    if (ResponseParser.parseGenericRespons(mBuff)){
                                        Log.i(tag, "Save value OK");
                                    }else
                                        Log.i(tag, "Save value ERROR");//No avisamos al usuario

                                    break;
                            }
                            // Any received frame counts as proof of life and finishes the
                            // operation in flight.
                            mFlagKeepAlive = false;
                            mOpActual = eOperacion.OP_NINGUNA;
                            // If the sender is in its timed confirmation wait instead of its idle
                            // wait, this ends that wait early so the pending command goes out.
                            if (!mEmisorEsperandoNuevaEmision) {
                                synchronized (mThEmisor) {
                                    mThEmisor.notify();    //Emision de un nuevo comando desde el pendiente
                                }
                            }
                        }
                    } else {
                        Log.e(tag, "ThReceptor socket == null");
                    }
                } catch (IOException e) {
                    Log.e(tag, "IOException en thread receptor " + e.getMessage());
                } catch (InterruptedException e) {
                    Log.e(tag, "InterruptedException en thread receptor " + e.getMessage());
                } catch (Exception e) {
                    Log.e(tag, "Exception en thread receptor " + e.getMessage());
                }
            }
        }
    };


    private static boolean mEmisorEsperandoNuevaEmision = true;
    private static Thread mThEmisor = new Thread() {

        @Override
        public void run() {
            super.run();
            setName("ThEmisor");
            while (true) {
                try {
                    // The lock is held for the whole cycle, including the write, so the send
                    // methods block while a frame is being written.
                    synchronized (mThEmisor) {
                        mEmisorEsperandoNuevaEmision = true;
                        // Idle wait, woken by a send method once a pending command is set.
                        wait();
                        mEmisorEsperandoNuevaEmision = false;
                        // If the previous command still awaits a reply, waits up to 5000 ms for
                        // the receiver's notify; SET is left out because it is never answered.
                        if(mOpActual !=  eOperacion.OP_NINGUNA && mOpActual != eOperacion.OP_SET_VALOR) { //Esperar a que se reciba comando a confirmar
                            wait(5000);
                        }

                        // Current and pending are swapped right before the write so the receiver
                        // matches the reply to this operation.
                        mOpActual = mOpPendiente;
                        mCmd_to_Send = mCmd_to_Send_Pendiente;
                        if (mSocket != null) {
                            OutputStream lOutp = mSocket.getOutputStream();
                            // OutputStream.write(int) sends only the low 8 bits of each value.
                            for(int i = 0; i < mCmd_to_Send.length; i++)
                                lOutp.write(mCmd_to_Send[i]);
                            lOutp.flush();
                        } else {
                            Log.e(tag, "ThEmisor socket == null");
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Primero se activa el BT y se encola la petición para intentar abrir el sevicio cuando esté activado
     *
     * @param lAddress Mac del dispositivo Bluetooth
     */
    public static void encolaPetConexion(String lAddress) {
        // Only records the address; onReceive calls contecta with it when the adapter reports
        // STATE_ON.
        mInicioConexionEnEspera = true;
        mAddr = lAddress;
    }

    /**
     * Funcion de inicio de conexion, se llama tambien desde el broadcast BT enable
     *
     * @param lAddress Mac del dispositivo Bluetooth
     */
    public static void contecta(String lAddress) {

        mInicioConexionEnEspera = false;
        Log.v(tag, "conecta");

        mAddr = lAddress;

        if (mFactData == null)
            mFactData = new FactoryData();

        // A live link is closed first; desconecta also clears the timers, so new ones are created
        // below.
        if (mConectado)//Cerrar la conexion previa antes de iniciar una nueva
            desconecta();
        // Set after desconecta, which clears it.
        mIniciadaPetConexion = true;

        // A Thread can be started only once, so the worker threads are started on the first call
        // and reused afterwards.
        if (!mThReceptor.isAlive())
            mThReceptor.start();

        if (!mThEmisor.isAlive())
            mThEmisor.start();

        // The first call starts the connection thread; later calls wake it from its wait for a new
        // attempt.
        if (!mThConexion.isAlive())
            mThConexion.start();
        else {
            synchronized (mThConexion) {
                mThConexion.notify();
            }
        }

        mFlagKeepAlive = false;

        // Timers exist only between contecta and desconecta; each is created here when null.
        if (mTimerKeepAlive == null) {

            mTimerKeepAlive = new Timer();

            // Pending and current operations are reset only when a fresh keep-alive timer is made.
            mOpActual = mOpPendiente = eOperacion.OP_NINGUNA;

            mTimerKeepAlive.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs every 3000 ms from time 0. Example: at 0 ms a keep-alive GET is sent
                    // and the flag set; with no frame back, the tick at 3000 ms finds the flag
                    // still set and reports MSG_NO_RESPONDE.
                    if (mConectado && mRecibidoPrimerGet) {
                        if (mFlagKeepAlive) {
                            Log.e(tag, "No se ha respondido al KeepAlive");
                            DoBase.mHandlerDialog.sendEmptyMessage(Ctes.MSG_NO_RESPONDE);
                        } else {
                            mFlagKeepAlive = true;
                            Log.v(tag, "Enviando KeepAlive");
                            sendKeepAlive();
                        }
                    }
                }
            }, 0, TIMEOUT_KEEP_ALIVE);

        }

        if (mTimerInactividad == null) {
            mTimerInactividad = new Timer();

            mTimerInactividad.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs every 1000 ms; qualifying ticks at 1000 and 2000 ms bring the count to
                    // 2, which sends a save and restarts the count.
                    if (mConectado && !mDimmerEnMovimiento && mRecibidoPrimerGet) {//Si se mantiene el nivel de luz durante 2 segundos, proceder a guardado
                        mTicksInactividad++;
                        if (mTicksInactividad == 2) {
                            sendSaveValue();
                            mTicksInactividad = 0;
                        }
                    }
                }
            }, 0, TIMEOUT_INACTIVIDAD);

        }
    }

    /**
     * Funcion de cierre de conexion
     */
    public static void desconecta() {
        Log.v(tag, "desconecta");

        try {

            // Wakes the sender and receiver out of any wait; the InterruptedException is caught in
            // their loops and they return to waiting.
            mThEmisor.interrupt();
            mThReceptor.interrupt();

            if (mSocket != null) {
                // Closing the socket makes a blocked read in the receiver throw IOException.
                mSocket.close();
                mSocket.getInputStream().close();
                mSocket.getOutputStream().close();
                mSocket = null;
            }

            if (mTimerKeepAlive != null) {
                mTimerKeepAlive.cancel();
                mTimerKeepAlive.purge();
                mTimerKeepAlive = null;
            }

            if (mTimerInactividad != null) {
                mTimerInactividad.cancel();
                mTimerInactividad.purge();
                mTimerInactividad = null;
            }

        } catch (IOException e) {
            Log.e(tag, "IOException en desconecta " + e.getMessage());
        }
        // Cleared even when closing threw, so isConectado reports false after any call.
        mConectado = false;
        mIniciadaPetConexion = false;
    }

    /**
     * Returns true when the adapter is already on or enable() accepted the request, and false when
     * there is no adapter; the switch to on is reported later through onReceive.
     */
    public static boolean activaBT() {

        boolean lRet = false;
        BluetoothAdapter lBluetoothAdapt = BluetoothAdapter.getDefaultAdapter();
        if (lBluetoothAdapt != null) {

            // An enable or disable call is only made once any state change in progress has
            // settled.
            esperaFinTransicionCambioEstado();

            if (!lBluetoothAdapt.isEnabled()) {
                lRet = lBluetoothAdapt.enable();
            } else
                lRet = true;
        }
        return lRet;
    }

    public static void desactivaBT() {
        BluetoothAdapter lBluetoothAdapt = BluetoothAdapter.getDefaultAdapter();

        if (lBluetoothAdapt != null) {

            esperaFinTransicionCambioEstado();

            if (lBluetoothAdapt.isEnabled()) {
                lBluetoothAdapt.disable();
            }
        }
    }

    /**
     * Returns at once when the adapter is on or off; otherwise polls mCurrentBT_state every 100 ms
     * and gives up after 50 sleeps, about 5 seconds.
     */
    private static void esperaFinTransicionCambioEstado() { //No debería excederse los 5 seg

        BluetoothAdapter lBT_Adapt = BluetoothAdapter.getDefaultAdapter();

        if (lBT_Adapt != null) {
            //Si no esta en medio de una transicion de estado no hay que esperar
            if (lBT_Adapt.getState() == BluetoothAdapter.STATE_ON
                    || lBT_Adapt.getState() == BluetoothAdapter.STATE_OFF)
                return;
        }

        int lCount = 0;
        while (mCurrentBT_state != BluetoothAdapter.STATE_ON  //Hasta recibir broadcast con cualquiera de los estados finales... ON / OFF
                && mCurrentBT_state != BluetoothAdapter.STATE_OFF) {
            // The check runs before the sleep, so the 51st check returns without sleeping again.
            if (lCount++ >= 50)//Si no lo hace en 5 segundos romper bucle
                return;

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isBT_Enabled() {

        BluetoothAdapter lBluetoothAdapt = BluetoothAdapter.getDefaultAdapter();

        if (lBluetoothAdapt != null) {
            return lBluetoothAdapt.isEnabled();
        } else
            return false;
    }

    public static Set<BluetoothDevice> getBondedDevices() {

        BluetoothAdapter lBluetoothAdapt = BluetoothAdapter.getDefaultAdapter();

        if (lBluetoothAdapt != null) {
            return lBluetoothAdapt.getBondedDevices();
        } else {
            Log.e(tag, "Error obteniendo def adapt en getBoundedDevices");
            // Callers get null instead of a set when there is no adapter.
            return null;
        }
    }

    public static void sendNewPin(String lNewPin) {

        // Every send method follows this pattern: set the pending operation and frame under the
        // sender's lock, and notify only when the sender is idle; otherwise the sender picks them
        // up after its current wait.
        synchronized (mThEmisor) {
            mOpPendiente = eOperacion.OP_CAMBIAR_PIN;
            mCmd_to_Send_Pendiente = CommandFactory.getCmd_SetNewPin(lNewPin);
            if (mEmisorEsperandoNuevaEmision)
                mThEmisor.notify();
        }
    }

    public static void sendNewName(String lNewName) {
        synchronized (mThEmisor) {
            mOpPendiente = eOperacion.OP_CAMBIAR_NOMBRE;
            mCmd_to_Send_Pendiente = CommandFactory.getCmd_SetNewName(lNewName);
            if (mEmisorEsperandoNuevaEmision)
                mThEmisor.notify();
        }
    }

    public static void sendGetValue() {
        synchronized (mThEmisor) {
            mOpPendiente = eOperacion.OP_GET_VALOR;
            mCmd_to_Send_Pendiente = CommandFactory.getCmd_GetValue();
            if (mEmisorEsperandoNuevaEmision)
                mThEmisor.notify();
        }
    }

    public static void sendGetFactoryInfo() {
        synchronized (mThEmisor) {
            mOpPendiente = eOperacion.OP_GET_FACTORY_DATA;
            mCmd_to_Send_Pendiente = CommandFactory.getCmd_GetFactoryValues();
            if (mEmisorEsperandoNuevaEmision)
                mThEmisor.notify();
        }
    }

    private static void sendKeepAlive() {
        synchronized (mThEmisor) {
            mOpPendiente = eOperacion.OP_KEEP_ALIVE;
            // Same frame as sendGetValue, but tagged OP_KEEP_ALIVE so the reply updates mValor
            // without sending MSG_RESULT_CONN.
            mCmd_to_Send_Pendiente = CommandFactory.getCmd_GetValue();
            if (mEmisorEsperandoNuevaEmision)
                mThEmisor.notify();
        }
    }

    private static void sendSaveValue() {

        synchronized (mThEmisor) {
            mOpPendiente = eOperacion.OP_SAVE_VALUE;
            mCmd_to_Send_Pendiente = CommandFactory.getCmd_SaveValue();

            if (mEmisorEsperandoNuevaEmision)
                mThEmisor.notify();
        }
    }

    public static void sendSetValue(int lValue) {

        synchronized (mThEmisor) {

            // SET commands are never answered, so the keep-alive flag is cleared here so that
            // dimming does not count as a missed keep-alive.
            mFlagKeepAlive = false;

            mOpPendiente = eOperacion.OP_SET_VALOR;
            mCmd_to_Send_Pendiente = CommandFactory.getCmd_SendValue(lValue);

            if (mEmisorEsperandoNuevaEmision)
                mThEmisor.notify();
        }
    }

    public static boolean isConectado() {
        return mConectado;
    }

    public static boolean isPetConIniciada() {
        return mIniciadaPetConexion;
    }

    /**
     * The operation in flight picks how the receiver reads the next frame and whether the sender
     * waits for it.
     */
    enum eOperacion {
        OP_SET_VALOR,
        OP_GET_VALOR,
        OP_GET_FACTORY_DATA,
        OP_TEST,
        OP_CAMBIAR_NOMBRE,
        OP_CAMBIAR_PIN,
        OP_KEEP_ALIVE,
        OP_SAVE_VALUE,
        OP_NINGUNA
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {

            // Without the extra, the state is taken as STATE_OFF.
            mCurrentBT_state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

            switch (mCurrentBT_state) {
                case BluetoothAdapter.STATE_OFF:
                    DoMain.mHandler.sendEmptyMessage(Ctes.MSG_BT_OFF);
                    Log.v(tag, "BT estado OFF");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.v(tag, "Cambiando estado OFF");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.v(tag, "BT estado ON");
                    // Starts a connection queued by encolaPetConexion once the adapter is on.
                    if (mInicioConexionEnEspera)
                        contecta(mAddr);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.v(tag, "Cambiando estado ON");
                    break;
            }
        }

        /*
         * Tipos de estado de salida
         * STATE_OFF
         * STATE_TURNING_OFF
         * STATE_ON
         * STATE_TURNING_ON
         */
    }
}
