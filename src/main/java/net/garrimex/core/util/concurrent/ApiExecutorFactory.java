/*
 * Hands out one lazily created ApiExecutor, so every caller shares its background thread.
 */
package net.garrimex.core.util.concurrent;

public class ApiExecutorFactory {

    private static ApiExecutor sHandlerExecutor;

    public static synchronized ApiExecutor getHandlerExecutor() {
        if (sHandlerExecutor == null) {
            sHandlerExecutor = new ApiExecutor();
        }
        return sHandlerExecutor;
    }
}
