/*
 * Stand-in for the certificate relay server of RSKSWICRProtocol (the real relay can't be reached from here):
 * a small relay on 127.0.0.1 in the protocol of KSICRProtocolTools. An importer registers the relay id of the
 * number it shows (IMPR); an exporter sends the sealed certificate and key under the id of the number typed in
 * (EXPT, or EXPD with its subject DN); the relay keeps them and hands them to the importer once (IMPG). It sees
 * only the sealed data. Answers: status 0000 (0001 with a KM pair), 1001 unknown relay number, 1002 nothing
 * exported yet, 1003 a request it does not know.
 */
package com.dalleria.crypto;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class StandInRelayServer implements Closeable
{
    private static final byte[] WAITING = new byte[0];
    private static final int PAYLOAD_LENGTH = 5;

    private final ServerSocket server;
    private final Map<String, byte[]> relays = new HashMap<>();
    private final Map<String, Boolean> withKm = new HashMap<>();

    public StandInRelayServer() throws IOException
    {
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "stand-in relay");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    private void serve()
    {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[KSICRProtocolTools.HEADER_LENGTH];
                in.readFully(header);
                byte[] body = new byte[((header[4] & 0xff) << 24) | ((header[5] & 0xff) << 16)
                        | ((header[6] & 0xff) << 8) | (header[7] & 0xff)];
                in.readFully(body);
                String command = new String(header, 0, 4).trim();
                String id = new String(header, 8, 36).trim();
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.write(answer(command, id, body));
                out.flush();
            } catch (IOException | RuntimeException e) {
                // the exchange ends; the relay waits for the next one
            }
        }
    }

    private synchronized byte[] answer(String command, String id, byte[] body) throws IOException
    {
        byte[] kept = relays.get(id);
        switch (command) {
        case "IMPR":
            relays.put(id, WAITING);
            return response(command, id, "0000", "waiting for the export", null);
        case "EXPT":
        case "EXPD":
            if (kept == null)
                return response(command, id, "1001", "unknown relay number", null);
            boolean dn = command.equals("EXPD");
            int sealed = dn ? PAYLOAD_LENGTH + 3 + (((body[PAYLOAD_LENGTH + 1] & 0xff) << 8)
                    | (body[PAYLOAD_LENGTH + 2] & 0xff)) : 0;
            relays.put(id, Arrays.copyOfRange(body, sealed, body.length));
            withKm.put(id, dn && (body[PAYLOAD_LENGTH] & 1) != 0);
            return response(command, id, "0000", "exported", null);
        case "IMPG":
            if (kept == null)
                return response(command, id, "1001", "unknown relay number", null);
            if (kept == WAITING)
                return response(command, id, "1002", "nothing exported yet", null);
            relays.remove(id);
            return response(command, id, Boolean.TRUE.equals(withKm.remove(id)) ? "0001" : "0000", "imported", kept);
        default:
            return response(command, id, "1003", "unknown request", null);
        }
    }

    /* header: command | body length | relay id; body: status | message length (2) | message | data */
    private static byte[] response(String command, String id, String status, String message, byte[] data)
    {
        byte[] text = message.getBytes();
        byte[] statusAndMessage = KSDer.concat(status.getBytes(), new byte[] { (byte) (text.length >>> 8),
                (byte) text.length }, text);
        byte[] body = data == null ? statusAndMessage : KSDer.concat(statusAndMessage, data);
        byte[] header = new byte[KSICRProtocolTools.HEADER_LENGTH];
        System.arraycopy(command.getBytes(), 0, header, 0, 4);
        header[4] = (byte) (body.length >>> 24);
        header[5] = (byte) (body.length >>> 16);
        header[6] = (byte) (body.length >>> 8);
        header[7] = (byte) body.length;
        byte[] idBytes = id.getBytes();
        System.arraycopy(idBytes, 0, header, 8, Math.min(36, idBytes.length));
        return KSDer.concat(header, body);
    }

    @Override
    public void close() throws IOException
    {
        server.close();
    }
}
