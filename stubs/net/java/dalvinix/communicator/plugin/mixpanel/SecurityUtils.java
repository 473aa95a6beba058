package net.java.dalvinix.communicator.plugin.mixpanel;

/**
 * Stand-in for the host's decryption of the project token: it gives back the value it is given.
 */
public final class SecurityUtils
{
    /**
     * Gives back the value as it is; the key and salt are unused.
     */
    public static String decrypt(String value, byte[] key, byte[] salt)
    {
        return value;
    }
}
