package com.dalleria.ksw;

import android.app.Application;

import com.dalleria.crypto.StandInRelayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A certificate and key moved from one device to another through the relay (the stand-in, on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertRelayTest
{
    private final TestCertificates made = new TestCertificates();
    private StandInRelayServer relay;
    private Application context;

    @Before
    public void open() throws Exception
    {
        context = RuntimeEnvironment.getApplication();
        LibraryState.passed(context);
        relay = new StandInRelayServer();
    }

    @After
    public void close() throws Exception
    {
        relay.close();
    }

    private RSKSWICRProtocol device() throws RSKSWException
    {
        return new RSKSWICRProtocol(context, "127.0.0.1", relay.getPort());
    }

    @Test
    public void exportsThenImports() throws Exception
    {
        byte[] cert = made.userCertificate("Hong Gildong()0001");
        byte[] key = made.pbes1Key(made.userKeys, "pass1234!");
        RSKSWICRProtocol importer = device();
        assertEquals("0000", importer.import1().get("code"));
        String number = importer.generatedNumber();
        assertTrue(number, number.matches("[0-9]{8}"));

        importer.import2(); // nothing exported yet
        assertNull(importer.getCert());
        assertEquals("0000", device().export1(cert, key, number).get("code"));
        Hashtable imported = importer.import2();
        assertEquals("0000", imported.get("code"));
        assertArrayEquals(cert, importer.getCert());
        assertArrayEquals(key, importer.getKey());
        assertNull(importer.getKmCert());
    }

    @Test
    public void exportsWithTheKmPair() throws Exception
    {
        byte[] cert = made.userCertificate("Hong Gildong()0001");
        byte[] kmCert = made.userCertificate("Hong Gildong()0001 km");
        RSKSWICRProtocol importer = device();
        importer.import1();
        assertEquals("0000", device().export1(cert, made.pbes1Key(made.userKeys, "pass1234!"), kmCert,
                made.pbes2Key(made.userKeys, "pass1234!"), importer.generatedNumber()).get("code"));
        importer.import2();
        assertArrayEquals(cert, importer.getCert());
        assertArrayEquals(kmCert, importer.getKmCert());
        assertArrayEquals(made.pbes2Key(made.userKeys, "pass1234!"), importer.getKmKey());
    }

    @Test
    public void aWrongRelayNumberIsRefused() throws Exception
    {
        RSKSWICRProtocol importer = device();
        importer.import1();
        String wrong = importer.generatedNumber().equals("12345678") ? "87654321" : "12345678";
        Hashtable result = device().export1(made.userCertificate("Hong Gildong()0001"),
                made.pbes1Key(made.userKeys, "pass1234!"), wrong);
        assertFalse(String.valueOf(result.get("code")).startsWith("0"));
        importer.import2();
        assertNull(importer.getCert());
    }

    @Test
    public void anUnreachableRelayIsReported() throws Exception
    {
        // a port held by a socket that does not listen: refused, and never picked as a connection's own port
        // (a just-closed listening port can be, and the connection then reaches itself)
        try (Socket held = new Socket()) {
            held.bind(new InetSocketAddress("127.0.0.1", 0));
            Hashtable result = new RSKSWICRProtocol(context, "127.0.0.1", held.getLocalPort()).import1();
            assertEquals("-8033", result.get("code"));
            assertEquals("RSKSW_ERR_SOCK_CONNECT_FAILED", result.get("message"));
        }
    }
}
