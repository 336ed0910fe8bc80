package tv.galderel.vod.hssPlayer;

import android.content.Context;
import android.os.Handler;

import com.cytavex.hss.handlers.HSSSecurityHandler;

import java.util.ArrayList;

/**
 * The security handler DeodApplication gives the HSS SDK. Security alerts are handed, on the main
 * thread, to the listeners registered at that time; MainActivity registers while it is resumed and
 * shows each alert in a dialog.
 */
public class SampleHSSSecurityHandler implements HSSSecurityHandler {

    public interface SecurityHandlerListener {
        void onDisplayAlert(String message);
    }

    private static SampleHSSSecurityHandler instance;

    private final Handler mainHandler;
    private final ArrayList<SecurityHandlerListener> listeners = new ArrayList<>();

    private SampleHSSSecurityHandler(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Creates the handler on the first call; later calls keep it.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new SampleHSSSecurityHandler(context);
        }
    }

    /**
     * Null until initialize has run.
     */
    public static SampleHSSSecurityHandler getInstance() {
        return instance;
    }

    public synchronized void registerListener(SecurityHandlerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(SecurityHandlerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands a security alert to every listener registered now. An alert while none is registered
     * (no activity resumed) is dropped.
     */
    @Override
    public synchronized void onSecurityAlert(final String message) {
        for (final SecurityHandlerListener listener : new ArrayList<>(listeners)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDisplayAlert(message);
                }
            });
        }
    }
}
