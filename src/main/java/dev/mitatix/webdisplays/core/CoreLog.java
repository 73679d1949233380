/*
 * Routes core log messages to a host-supplied Sink. Each level helper funnels into one private log
 * method, which hands the level, message and optional error to the sink. Until setSink is called,
 * or after it is set to null, messages are printed to stderr with a level prefix, followed by the
 * error's stack trace.
 */
package dev.mitatix.webdisplays.core;

/**
 * Journal du coeur, relaye vers le logger de l'hote.
 *
 * <p>Tant qu'aucune sortie n'est posee, les messages vont sur stderr.
 */
public final class CoreLog {

    public enum Level { DEBUG, INFO, WARN, ERROR }

    /** Sortie des messages, posee par l'hote. */
    public interface Sink {
        void log(Level level, String message, Throwable error);
    }

    private static volatile Sink sink;

    private CoreLog() {
    }

    public static void setSink(Sink s) {
        sink = s;
    }

    public static void debug(String message) {
        log(Level.DEBUG, message, null);
    }

    public static void info(String message) {
        log(Level.INFO, message, null);
    }

    public static void warn(String message) {
        log(Level.WARN, message, null);
    }

    public static void error(String message, Throwable error) {
        log(Level.ERROR, message, error);
    }

    private static void log(Level level, String message, Throwable error) {
        // The volatile field is read once into a local, so a concurrent setSink(null) cannot clear
        // it between the null check and the call.
        Sink s = sink;
        if (s != null) {
            s.log(level, message, error);
            return;
        }
        System.err.println("[WebDisplays/" + level + "] " + message);
        if (error != null) {
            error.printStackTrace();
        }
    }
}
