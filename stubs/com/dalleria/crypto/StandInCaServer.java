/*
 * Stand-in for the CA server that KSCmp issues and renews certificates with (the real CAs can't be reached
 * from here): a small CA on 127.0.0.1 that answers, in KSCmp's TCP framing (length 4 | flag 1 | message), the
 * CMP messages of the KSNative replacement (see its CMP part). An RA step registers a reference number, its
 * authorization code and the subject; the CA then issues one certificate for it (genm/genp, ir/ip, certConf),
 * and renews a certificate it issued when the request is signed with that certificate's key (genm/genp,
 * kur/kup, certConf). Anything else is answered with an error message in EUC-KR.
 */
package com.dalleria.crypto;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.generators.RSAKeyPairGenerator;
import org.spongycastle.crypto.params.RSAKeyGenerationParameters;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.params.RSAPrivateCrtKeyParameters;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class StandInCaServer implements Closeable
{
    private static final AlgorithmIdentifier SHA256_RSA = new AlgorithmIdentifier(
            PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);

    private final ServerSocket server;
    private final RSAPrivateCrtKeyParameters caKey;
    private final Certificate caCert;
    private final Map<String, String[]> registered = new HashMap<>();
    private final Map<BigInteger, Certificate> issued = new HashMap<>();
    private long nextSerial = 1000;

    public StandInCaServer() throws IOException
    {
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), 2048, 112));
        AsymmetricCipherKeyPair keys = generator.generateKeyPair();
        caKey = (RSAPrivateCrtKeyParameters) keys.getPrivate();
        X500Name name = new X500Name("CN=Stand-in CA,O=StandIn,C=kr");
        caCert = certificate(name, name, (RSAKeyParameters) keys.getPublic());
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "stand-in CA");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    public byte[] getCACertificate() throws IOException
    {
        return caCert.getEncoded(ASN1Encoding.DER);
    }

    /* what the RA does before an issue: the reference number, its authorization code and the subject DN */
    public synchronized void register(String refNum, String authCode, String subjectDn)
    {
        registered.put(refNum, new String[] { authCode, subjectDn });
    }

    private synchronized Certificate certificate(X500Name subject, X500Name issuer, RSAKeyParameters key)
            throws IOException
    {
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(nextSerial++));
        tbs.setSignature(SHA256_RSA);
        tbs.setIssuer(issuer);
        tbs.setSubject(subject);
        long now = System.currentTimeMillis();
        tbs.setStartDate(new Time(new Date(now - 60000)));
        tbs.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
        tbs.setSubjectPublicKeyInfo(KSNative.cmpPublicKeyInfo(key));
        TBSCertificate tbsCert = tbs.generateTBSCertificate();
        byte[] signature = KSNative.cmpSign(caKey, tbsCert.getEncoded(ASN1Encoding.DER));
        Certificate cert = Certificate.getInstance(new DERSequence(new ASN1Encodable[] { tbsCert, SHA256_RSA,
                new DERBitString(signature) }));
        issued.put(cert.getSerialNumber().getValue(), cert);
        return cert;
    }

    private void serve()
    {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                session(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
            } catch (IOException | RuntimeException e) {
                // the session ends; the CA waits for the next one
            }
        }
    }

    private static byte[] readPacket(DataInputStream in) throws IOException
    {
        int length = in.readInt();
        in.readByte();
        byte[] message = new byte[length - 1];
        in.readFully(message);
        return message;
    }

    private static void writePacket(DataOutputStream out, byte[] message) throws IOException
    {
        out.writeInt(message.length + 1);
        out.writeByte(0);
        out.write(message);
        out.flush();
    }

    private static byte[] error(int status, String text) throws IOException
    {
        return KSNative.cmpMessage(KSNative.CMP_ERROR, new byte[16], new byte[0], new DERSequence(new ASN1Encodable[] {
                new ASN1Integer(status), new DEROctetString(text.getBytes("EUC-KR")) }), new byte[0], null);
    }

    private byte[] answer(int bodyType, byte[] recipNonce, ASN1Encodable body) throws IOException
    {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        return KSNative.cmpMessage(bodyType, nonce, recipNonce, new DERSequence(body), null, caKey);
    }

    /* one issue or renewal: its messages in turn, on one connection */
    private void session(DataInputStream in, DataOutputStream out) throws IOException
    {
        String[] registration = null;
        String refNum = null;
        Certificate current = null;
        while (true) {
            byte[] packet;
            try {
                packet = readPacket(in);
            } catch (EOFException e) {
                return;
            }
            ASN1Sequence message = ASN1Sequence.getInstance(packet);
            ASN1Sequence body = ASN1Sequence.getInstance(message.getObjectAt(3));
            byte[] nonce = KSNative.cmpOctets(message, 1);
            int type = KSNative.cmpBodyType(message);
            if (type == KSNative.CMP_GENM && body.getObjectAt(0) instanceof DERUTF8String) {
                refNum = DERUTF8String.getInstance(body.getObjectAt(0)).getString();
                synchronized (this) {
                    registration = registered.get(refNum);
                }
                if (registration == null || !KSNative.cmpVerify(message, registration[0].getBytes(), null)) {
                    writePacket(out, error(2, "참조번호 또는 인가코드가 올바르지 않습니다"));
                    return;
                }
                writePacket(out, KSNative.cmpMessage(KSNative.CMP_GENP, new byte[16], nonce, new DERSequence(caCert),
                        registration[0].getBytes(), null));
            } else if (type == KSNative.CMP_GENM) {
                synchronized (this) {
                    current = issued.get(ASN1Integer.getInstance(body.getObjectAt(0)).getValue());
                }
                if (current == null || !KSNative.cmpVerify(message, null,
                        KSNative.cmpPublicKey(current.getSubjectPublicKeyInfo()))) {
                    writePacket(out, error(2, "갱신할 수 없는 인증서입니다"));
                    return;
                }
                writePacket(out, answer(KSNative.CMP_GENP, nonce, caCert));
            } else if (type == KSNative.CMP_IR || type == KSNative.CMP_KUR) {
                boolean verified = type == KSNative.CMP_IR
                        ? registration != null && KSNative.cmpVerify(message, registration[0].getBytes(), null)
                        : current != null && KSNative.cmpVerify(message, null,
                                KSNative.cmpPublicKey(current.getSubjectPublicKeyInfo()));
                SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(body.getObjectAt(1));
                RSAKeyParameters key = KSNative.cmpPublicKey(info);
                org.spongycastle.crypto.signers.RSADigestSigner pop = new org.spongycastle.crypto.signers.RSADigestSigner(
                        new org.spongycastle.crypto.digests.SHA256Digest());
                pop.init(false, key);
                byte[] encoded = info.getEncoded(ASN1Encoding.DER);
                pop.update(encoded, 0, encoded.length);
                if (!verified || !pop.verifySignature(KSNative.cmpOctets(body, 2))) {
                    writePacket(out, error(3, "요청을 확인할 수 없습니다"));
                    return;
                }
                X500Name subject = type == KSNative.CMP_IR ? new X500Name(registration[1])
                        : current.getSubject();
                Certificate cert = certificate(subject, caCert.getSubject(), key);
                if (type == KSNative.CMP_IR)
                    synchronized (this) {
                        registered.remove(refNum); // a reference number issues once
                    }
                writePacket(out, answer(type == KSNative.CMP_IR ? KSNative.CMP_IP : KSNative.CMP_KUP, nonce, cert));
            } else if (type == KSNative.CMP_CONF) {
                return; // confirmed: nothing more is sent
            } else {
                writePacket(out, error(1, "지원하지 않는 메시지입니다"));
                return;
            }
        }
    }

    @Override
    public void close() throws IOException
    {
        server.close();
    }
}
