package com.dalleria.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A plain TCP connection to a CA or relay server.
 */
public final class KSNet
{
    private static final int TIMEOUT_MILLIS = 30000;

    private final Socket socket;
    private final DataInputStream input;
    private final OutputStream output;

    public KSNet(String host, int port) throws KSNetException
    {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            input = new DataInputStream(socket.getInputStream());
            output = socket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            throw new KSNetException(String.valueOf(e.getMessage()), e);
        }
    }

    public void write(byte[] data) throws IOException
    {
        output.write(data);
        output.flush();
    }

    /* fills the buffer; returns its length */
    public int read(byte[] buffer) throws IOException
    {
        input.readFully(buffer);
        return buffer.length;
    }

    public void readFully(byte[] buffer) throws IOException
    {
        input.readFully(buffer);
    }

    public void close() throws KSNetException
    {
        try {
            socket.close();
        } catch (IOException e) {
            throw new KSNetException(String.valueOf(e.getMessage()), e);
        }
    }

    public static String stringOf(String value)
    {
        return value;
    }

    public static String getString(String value)
    {
        return value;
    }

    public static String decodeString(String value)
    {
        return value;
    }

    public static String decode(String value)
    {
        return value;
    }

    public static String unscramble(String value)
    {
        return value;
    }
}
