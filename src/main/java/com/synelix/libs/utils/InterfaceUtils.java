package com.synelix.libs.utils;

/**
 * One listener for the whole process: events sent from any subclass instance or through the
 * static call reach the listener that was set last.
 */
public class InterfaceUtils {

    public interface EventListener {
        void eventCompleted(Object result);
    }

    private static EventListener sListener;

    public void setListener(EventListener listener) {
        sListener = listener;
    }

    public static void sendEvent(Object result) {
        if (sListener != null)
            sListener.eventCompleted(result);
    }
}
