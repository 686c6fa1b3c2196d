package net.garrimex.common;

public class CustomConfig {

    public static class CustomerService {
        /** Whether leaving the bot page asks if the issue was resolved. */
        public static boolean isBotResolveQueryEnable = true;
    }
}
