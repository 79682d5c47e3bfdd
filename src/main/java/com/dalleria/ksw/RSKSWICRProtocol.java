/*
 * Runs the client side of a certificate import and export exchange over KSNet connections. import1
 * creates random session values and sends an import request. import2 sends a second import request
 * with the same session key and, on success, decrypts the returned certificate and key material.
 * The export1 overloads pack certificate and key data and send it under a caller-supplied number.
 * Each request opens its own connection, writes one message and parses one reply through
 * readResponse; import2 and its decryption use sessionKey, sessionIv and sessionTag, which only
 * import1 sets, so import1 must run first on the same instance.
 */
package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.KSICRProtocolTools;
import com.dalleria.crypto.KSNet;
import com.dalleria.crypto.KSNetException;
import com.dalleria.crypto.KSPkcs1PrivateKey;
import com.dalleria.crypto.ReqInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class RSKSWICRProtocol
extends KSICRProtocolTools {
    /**
     * Each request stores its connection in one of these fields so that close() can release any
     * that are still open.
     */
    private KSNet importNet = null;
    private KSNet keyNet = null;
    private KSNet exportNet = null;
    private String serverAddress = null;
    private int port = 0;
    private Context appContext = null;
    /**
     * Holds the latest import1 or import2 result and is replaced on each of those calls; the
     * getters read from it, while export results are never stored here.
     */
    private Hashtable resultTable = null;
    private byte[] sessionKey = null;
    /**
     * Set by import1 from the generated random values and copied into the result only when the
     * import succeeds.
     */
    public String userRandomValue = null;
    /**
     * Size of the fixed response header that readResponse reads before the variable-length body.
     */
    static final int RESPONSE_LENGTH = 44;
    static final int LENGTH_SIZE = 4;
    /**
     * The 16-byte defaults are replaced by the values from import1, and readResponse uses them to
     * decrypt an IMPG reply.
     */
    private byte[] sessionIv = new byte[16];
    private byte[] sessionTag = new byte[16];
    /**
     * A non-empty payload given to a constructor replaces this five-byte default; null or empty
     * keeps it.
     */
    private byte[] defaultPayload = new byte[]{48, 48, 48, 48, 48};

    public RSKSWICRProtocol(Context context, String serverAddress, int port) throws RSKSWException {
        this(context, serverAddress, port, null);
    }

    public RSKSWICRProtocol(Context context, String serverAddress, int port, byte[] payload) throws RSKSWException {
        // Creating the library singleton runs the license and native setup first, so the state
        // check that follows sees a real result rather than the initial error value.
        RSKSWLibrary.getInstance(context);
        int libraryState = RSKSWLibrary.getLibraryState(RSKSWLibrary.icrpTagFlag);
        if (libraryState < 0) {
            // The exception carries the negative state, for example -8013 when the license lacks
            // the ICRP flag.
            throw new RSKSWException(libraryState);
        }
        this.appContext = context;
        this.serverAddress = serverAddress;
        this.port = port;
        if (payload != null && payload.length > 0) {
            this.defaultPayload = payload;
        }
    }

    @Deprecated
    public RSKSWICRProtocol(String serverAddress, int port) {
        this(serverAddress, port, null);
    }

    @Deprecated
    public RSKSWICRProtocol(String serverAddress, int port, byte[] payload) {
        // This constructor does not create the library itself and relies on state already set; on
        // a negative state it logs and returns without storing the address, port or payload.
        if (RSKSWLibrary.getLibraryState(RSKSWLibrary.icrpTagFlag) < 0) {
            RSKSWLog.e("", KSPkcs1PrivateKey.decode(""));
            return;
        }
        this.serverAddress = serverAddress;
        this.port = port;
        if (payload != null && payload.length > 0) {
            this.defaultPayload = payload;
        }
    }

    /**
     * Returns the ICRP flag value when the license enables it, otherwise a negative error code.
     */
    public static int getLibraryState(Context context) {
        RSKSWLibrary.getInstance(context);
        return RSKSWLibrary.getLibraryState(RSKSWLibrary.icrpTagFlag);
    }

    public Hashtable import1() {
        this.resultTable = new Hashtable();
        // The session key, the number, the tag and the IV all come from one set of random values,
        // so they belong together for the later import2 decryption.
        Hashtable randomValues = this.generateRandomValues();
        this.sessionKey = this.encodeRandomValues(randomValues);
        this.userRandomValue = (String)randomValues.get(ReqInfoBean.decode("number"));
        this.sessionTag = (byte[])randomValues.get(KSPkcs1PrivateKey.decode("tag"));
        this.sessionIv = (byte[])randomValues.get(ReqInfoBean.decode("iv"));
        byte[] message;
        try {
            // Building the message fails only through RSKSWException, which maps to -8840 before
            // any connection is opened.
            message = this.makeImportMessage(KSPkcs1PrivateKey.decode("IMPR"), this.sessionKey, this.defaultPayload);
        }
        catch (RSKSWException e) {
            return this.errorResult("-8840");
        }
        try {
            this.importNet = new KSNet(this.serverAddress, this.port);
        }
        catch (KSNetException e) {
            return this.errorResult("-8033");
        }
        try {
            this.importNet.write(message);
        }
        catch (IOException e) {
            // When the write fails, the error result is returned whether or not the connection
            // then closes cleanly.
            this.resultTable.put(ReqInfoBean.decode("code"), "-8039");
            this.resultTable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8039"));
            try {
                this.importNet.close();
            }
            catch (KSNetException ignored) {
                return this.resultTable;
            }
            return this.resultTable;
        }
        this.resultTable = this.readResponse(this.importNet);
        // Success requires the first two characters of the code to match; error codes such as
        // "-8038" begin with "-8" and fail the test, so the connection is closed and the error is
        // returned.
        if (!((String)this.resultTable.get(ReqInfoBean.decode("code"))).substring(0, 2).equals(KSPkcs1PrivateKey.decode("00"))) {
            try {
                this.importNet.close();
            }
            catch (KSNetException e) {
                return this.resultTable;
            }
            return this.resultTable;
        }
        // The number is added only on success, so generatedNumber returns it only after a
        // successful import1.
        this.resultTable.put(ReqInfoBean.decode("number"), this.userRandomValue);
        try {
            this.importNet.close();
        }
        catch (KSNetException e) {
            return this.resultTable;
        }
        return this.resultTable;
    }

    /**
     * Reuses sessionKey from import1; its reply is decrypted inside readResponse using the IV and
     * tag from import1.
     */
    public Hashtable import2() {
        this.resultTable = new Hashtable();
        byte[] message;
        try {
            message = this.makeImportMessage(KSPkcs1PrivateKey.decode("IMPG"), this.sessionKey, this.defaultPayload);
        }
        catch (RSKSWException e) {
            this.resultTable.put(ReqInfoBean.decode("code"), "-8840");
            this.resultTable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8840"));
            return this.resultTable;
        }
        try {
            this.keyNet = new KSNet(this.serverAddress, this.port);
        }
        catch (KSNetException e) {
            this.resultTable.put(ReqInfoBean.decode("code"), "-8033");
            this.resultTable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8033"));
            return this.resultTable;
        }
        try {
            this.keyNet.write(message);
        }
        catch (IOException e) {
            this.resultTable.put(ReqInfoBean.decode("code"), "-8039");
            this.resultTable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8039"));
            try {
                this.keyNet.close();
            }
            catch (KSNetException ignored) {
                return this.resultTable;
            }
            return this.resultTable;
        }
        this.resultTable = this.readResponse(this.keyNet);
        // Only the first character is tested here, so a status of "0001" counts as success while
        // "-8840" does not.
        if (!((String)this.resultTable.get(ReqInfoBean.decode("code"))).substring(0, 1).equals(KSPkcs1PrivateKey.decode("0"))) {
            try {
                this.keyNet.close();
            }
            catch (KSNetException e) {
                return this.resultTable;
            }
            return this.resultTable;
        }
        try {
            this.keyNet.close();
        }
        catch (KSNetException e) {
            return this.resultTable;
        }
        return this.resultTable;
    }

    /**
     * Results go into a local table rather than resultTable, so the getters never reflect an
     * export.
     */
    public Hashtable export1(byte[] cert, byte[] key, String number) {
        byte[] message;
        Hashtable hashtable = new Hashtable();
        byte[] packed = this.packCertAndKey(cert, key);
        try {
            message = this.makeExportMessage(KSPkcs1PrivateKey.decode("EXPT"), number, packed);
        }
        catch (RSKSWException e) {
            hashtable.put(ReqInfoBean.decode("code"), "-8840");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8840"));
            return hashtable;
        }
        try {
            this.exportNet = new KSNet(this.serverAddress, this.port);
        }
        catch (KSNetException e) {
            hashtable.put(ReqInfoBean.decode("code"), "-8033");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8033"));
            return hashtable;
        }
        try {
            this.exportNet.write(message);
        }
        catch (IOException e) {
            hashtable.put(ReqInfoBean.decode("code"), "-8039");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8039"));
            try {
                this.exportNet.close();
            }
            catch (KSNetException ignored) {
                return hashtable;
            }
            return hashtable;
        }
        hashtable = this.readResponse(this.exportNet);
        try {
            this.exportNet.close();
        }
        catch (KSNetException e) {
            return hashtable;
        }
        return hashtable;
    }

    public Hashtable export1(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey, String number) {
        byte[] message;
        Hashtable hashtable = new Hashtable();
        // n is a flag value: it is 1 when kmCert is given, and 2 more is added at SHA-256 security
        // level, so both together give 3.
        int n = 0;
        byte[] packed = null;
        if (kmCert == null) {
            packed = this.packCertAndKey(cert, key);
        } else {
            n = 1;
            packed = this.packCertsAndKeys(cert, key, kmCert, kmKey);
        }
        if (RSKSWCertRelay.securityLevel == RSKSWCertRelay.RSKSWConstCRSecLevel_SHA256) {
            n += 2;
        }
        try {
            // The subject DN is read from cert and sent as bytes; any failure here other than
            // RSKSWException, such as bad certificate parsing, maps to -8845.
            String subjectDn = new RSKSWCertificate(cert, null).getSubjectDn();
            message = this.makeExportMessageWithDn(ReqInfoBean.decode("EXPD"), number, this.defaultPayload, n, subjectDn.getBytes(KSPkcs1PrivateKey.decode("UTF-8")), packed);
        }
        catch (RSKSWException e) {
            hashtable.put(ReqInfoBean.decode("code"), "-8840");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8840"));
            return hashtable;
        }
        catch (Exception e) {
            hashtable.put(ReqInfoBean.decode("code"), "-8845");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8845"));
            return hashtable;
        }
        try {
            this.exportNet = new KSNet(this.serverAddress, this.port);
        }
        catch (KSNetException e) {
            hashtable.put(ReqInfoBean.decode("code"), "-8033");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8033"));
            return hashtable;
        }
        try {
            this.exportNet.write(message);
        }
        catch (IOException e) {
            hashtable.put(KSPkcs1PrivateKey.decode("code"), "-8039");
            hashtable.put(ReqInfoBean.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8039"));
            try {
                this.exportNet.close();
            }
            catch (KSNetException ignored) {
                return hashtable;
            }
            return hashtable;
        }
        hashtable = this.readResponse(this.exportNet);
        try {
            this.exportNet.close();
        }
        catch (KSNetException e) {
            return hashtable;
        }
        return hashtable;
    }

    /**
     * Builds a two-entry result holding the code and its translated message.
     */
    private Hashtable errorResult(String code) {
        Hashtable hashtable = new Hashtable();
        hashtable.put(KSPkcs1PrivateKey.decode("code"), code);
        hashtable.put(ReqInfoBean.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage(code));
        return hashtable;
    }

    /**
     * Reads a 44-byte header, checks the command and reads the body length. It then reads the body
     * and takes its status and message, which become the result's code and message entries. Each
     * read or parse failure returns early with its own code: -8038 for I/O, -8840 for a bad
     * header.
     */
    private Hashtable readResponse(KSNet net) {
        byte[] buffer = new byte[RESPONSE_LENGTH];
        Hashtable hashtable = new Hashtable();
        try {
            net.read(buffer);
        }
        catch (IOException e) {
            hashtable.put(ReqInfoBean.decode("code"), "-8038");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8038"));
            return hashtable;
        }
        String command = this.parseCommand(buffer);
        // Any command other than the four request types is rejected as a malformed reply.
        if (!command.equals(ReqInfoBean.decode("IMPR")) && !command.equals(KSPkcs1PrivateKey.decode("IMPG")) && !command.equals(ReqInfoBean.decode("EXPT")) && !command.equals(KSPkcs1PrivateKey.decode("EXPD"))) {
            hashtable.put(ReqInfoBean.decode("code"), "-8840");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8840"));
            return hashtable;
        }
        int length = 0;
        try {
            length = this.readLength(buffer);
        }
        catch (RSKSWException e) {
            hashtable.put(ReqInfoBean.decode("code"), "-8840");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8840"));
            return hashtable;
        }
        // A negative length is refused before readBody, which would otherwise return an empty
        // body.
        if (length < 0) {
            hashtable.put(ReqInfoBean.decode("code"), "-8840");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8840"));
            return hashtable;
        }
        try {
            buffer = RSKSWICRProtocol.readBody(net, length);
        }
        catch (IOException e) {
            hashtable.put(ReqInfoBean.decode("code"), "-8038");
            hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8038"));
            return hashtable;
        }
        String status = this.parseStatus(buffer);
        String message = this.parseMessage(buffer);
        hashtable.put(ReqInfoBean.decode("code"), status);
        hashtable.put(KSPkcs1PrivateKey.decode("message"), message);
        // Only IMPG replies carry encrypted key material; status "0000" yields the cert and key,
        // and "0001" adds the second cert and key pair.
        if (command.equals(ReqInfoBean.decode("IMPG"))) {
            if (status.equals("0000")) {
                byte[] decrypted;
                try {
                    // A decryption failure replaces the status with -8849, so the caller never
                    // receives partial key material.
                    decrypted = this.decryptPayload(buffer, this.sessionIv, this.sessionTag);
                }
                catch (RSKSWException e) {
                    hashtable.put(KSPkcs1PrivateKey.decode("code"), "-8849");
                    hashtable.put(ReqInfoBean.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8849"));
                    return hashtable;
                }
                byte[] cert = this.extractCertificate(decrypted);
                byte[] key = this.extractKey(decrypted);
                hashtable.put("cert", cert);
                hashtable.put(KSPkcs1PrivateKey.decode("key"), key);
                return hashtable;
            }
            if (status.equals("0001")) {
                byte[] decrypted;
                try {
                    decrypted = this.decryptPayload(buffer, this.sessionIv, this.sessionTag);
                }
                catch (RSKSWException e) {
                    hashtable.put(ReqInfoBean.decode("code"), "-8849");
                    hashtable.put(KSPkcs1PrivateKey.decode("message"), RSKSWUtils.getTranslator().TranslateICRPErrorMessage("-8849"));
                    return hashtable;
                }
                byte[] cert = this.extractCertificate(decrypted);
                byte[] key = this.extractKey(decrypted);
                byte[] kmCert = this.extractKmCert(decrypted);
                byte[] kmKey = this.extractKmKey(decrypted);
                hashtable.put("cert", cert);
                hashtable.put(ReqInfoBean.decode("key"), key);
                hashtable.put(KSPkcs1PrivateKey.decode("kmCert"), kmCert);
                hashtable.put(ReqInfoBean.decode("kmKey"), kmKey);
            }
        }
        return hashtable;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192. For length 20000 it reads 8192, then
     * 8192, then 3616, reallocating the last chunk to its exact size so that readFully does not
     * wait for more bytes than remain. A length of 0 skips the loop and returns an empty array.
     */
    private static byte[] readBody(KSNet net, int length) throws IOException {
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            if (n != chunk.length) {
                chunk = new byte[n];
            }
            net.readFully(chunk);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public String generatedNumber() {
        return (String)this.resultTable.get(KSPkcs1PrivateKey.decode("number"));
    }

    /**
     * Returns null before any import, or when the last import result has no such entry.
     */
    public byte[] getCert() {
        if (this.resultTable == null) {
            return null;
        }
        return (byte[])this.resultTable.get("cert");
    }

    public byte[] getKey() {
        if (this.resultTable == null) {
            return null;
        }
        return (byte[])this.resultTable.get(ReqInfoBean.decode("key"));
    }

    public byte[] getKmCert() {
        if (this.resultTable == null) {
            return null;
        }
        return (byte[])this.resultTable.get(ReqInfoBean.decode("kmCert"));
    }

    public byte[] getKmKey() {
        if (this.resultTable == null) {
            return null;
        }
        return (byte[])this.resultTable.get(KSPkcs1PrivateKey.decode("kmKey"));
    }

    /**
     * All three closes share one try block, so a failure closing one connection skips the ones
     * after it.
     */
    public void close() {
        try {
            if (this.importNet != null) {
                this.importNet.close();
            }
            if (this.keyNet != null) {
                this.keyNet.close();
            }
            if (this.exportNet != null) {
                this.exportNet.close();
            }
        }
        catch (KSNetException e) {
        }
    }
}
