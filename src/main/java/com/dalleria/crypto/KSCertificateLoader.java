package com.dalleria.crypto;

import android.content.Context;
import android.os.Environment;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Finds the certificates of the store and filters lists of them.
 * NPKI: &lt;root&gt;/NPKI/&lt;CA&gt;/USER/&lt;subject DN&gt;/signCert.der + signPri.key;
 * GPKI: &lt;root&gt;/GPKI/.../&lt;CN&gt;_sig.cer + &lt;CN&gt;_sig.key.
 */
public final class KSCertificateLoader implements KSCertificateDirectory
{
    private static final String GPKI_CERT_SUFFIX = "_sig.cer";
    private static final String GPKI_KEY_SUFFIX = "_sig.key";

    /* a directory under the app's own files */
    public static String getAbsolutePath(String sub, Context context)
    {
        return join(context.getFilesDir().getAbsolutePath(), sub);
    }

    /* under the external storage when it is mounted, else under the app's own files */
    public static String getAbsolutePath(String storageState, String sub, Context context)
    {
        if (Environment.MEDIA_MOUNTED.equals(storageState))
            return join(Environment.getExternalStorageDirectory().getAbsolutePath(), sub);
        return getAbsolutePath(sub, context);
    }

    private static String join(String base, String sub)
    {
        if (sub == null || sub.length() == 0)
            return base;
        return base + (sub.startsWith("/") ? "" : "/") + sub;
    }

    private static File storeDir(String root, String name)
    {
        File dir = new File(root, name);
        if (dir.isDirectory())
            return dir;
        File self = new File(root);
        return self.getName().equals(name) ? self : null;
    }

    public static ArrayList getNPKICerts(Context context, ArrayList paths)
    {
        ArrayList certs = new ArrayList();
        if (paths == null)
            return certs;
        for (Object path : paths) {
            File dir = storeDir((String) path, NPKI_DIR);
            if (dir != null)
                collectNPKI(dir, certs, 0);
        }
        return certs;
    }

    private static void collectNPKI(File dir, ArrayList certs, int depth)
    {
        File certFile = new File(dir, SIGN_CERT_FILE);
        File keyFile = new File(dir, SIGN_KEY_FILE);
        if (certFile.isFile() && keyFile.isFile())
            addCert(certs, dir, certFile, keyFile);
        File[] children = dir.listFiles();
        if (children == null || depth > 4)
            return;
        for (File child : children)
            if (child.isDirectory())
                collectNPKI(child, certs, depth + 1);
    }

    public static ArrayList getGPKICerts(Context context, ArrayList paths)
    {
        ArrayList certs = new ArrayList();
        if (paths == null)
            return certs;
        for (Object path : paths) {
            File dir = storeDir((String) path, GPKI_DIR);
            if (dir == null) {
                File parent = new File((String) path).getParentFile();
                dir = parent == null ? null : storeDir(parent.getAbsolutePath(), GPKI_DIR);
            }
            if (dir != null)
                collectGPKI(dir, certs, 0);
        }
        return certs;
    }

    private static void collectGPKI(File dir, ArrayList certs, int depth)
    {
        File[] children = dir.listFiles();
        if (children == null || depth > 4)
            return;
        for (File child : children) {
            if (child.isDirectory()) {
                collectGPKI(child, certs, depth + 1);
            } else if (child.getName().endsWith(GPKI_CERT_SUFFIX)) {
                String name = child.getName();
                File keyFile = new File(dir, name.substring(0, name.length() - GPKI_CERT_SUFFIX.length()) + GPKI_KEY_SUFFIX);
                if (keyFile.isFile())
                    addCert(certs, dir, child, keyFile);
            }
        }
    }

    private static void addCert(ArrayList certs, File dir, File certFile, File keyFile)
    {
        try {
            byte[] data = RSKSWUtils.readFile(certFile.getAbsolutePath());
            certs.add(new RSKSWCertificate(data, dir.getAbsolutePath() + "/", certFile.getAbsolutePath(),
                    keyFile.getAbsolutePath()));
        } catch (IOException e) {
            RSKSWLog.printStackTrace(e);
        } catch (Exception e) {
            // not a certificate this parser reads
            RSKSWLog.printStackTrace(e);
        }
    }

    public static ArrayList FilterByExpiredTime(ArrayList certs)
    {
        ArrayList result = new ArrayList();
        for (Object cert : certs)
            if (((RSKSWCertificate) cert).isExpired() != RSKSWCertificate.RSKSWConstCertExpModeEXPIRED)
                result.add(cert);
        return result;
    }

    private static boolean matches(String value, String[] filters)
    {
        if (value == null)
            return false;
        for (String filter : filters)
            if (filter != null && filter.equalsIgnoreCase(value))
                return true;
        return false;
    }

    /* keeps the certificates whose issuer organization is one of the filter names */
    public static ArrayList issuerCertFilter(ArrayList certs, String[] issuers)
    {
        if (certs == null || issuers == null || issuers.length == 0)
            return certs;
        ArrayList result = new ArrayList();
        for (Object cert : certs)
            if (matches(((RSKSWCertificate) cert).getIssuerOrg(), issuers))
                result.add(cert);
        return result;
    }

    /* keeps the certificates whose issuer CN is one of the filter names */
    public static ArrayList cnCertFilter(ArrayList certs, String[] issuerCns)
    {
        if (certs == null || issuerCns == null || issuerCns.length == 0)
            return certs;
        ArrayList result = new ArrayList();
        for (Object cert : certs) {
            String cn;
            try {
                cn = ((RSKSWCertificate) cert).getIssuerCn();
            } catch (RuntimeException e) {
                cn = null;
            }
            if (matches(cn, issuerCns))
                result.add(cert);
        }
        return result;
    }

    /* keeps the certificates whose policy OID is one of the filter OIDs */
    public static ArrayList policyOidCertFilter(ArrayList certs, String[] policyOids)
    {
        if (certs == null || policyOids == null || policyOids.length == 0)
            return certs;
        ArrayList result = new ArrayList();
        for (Object cert : certs)
            if (matches(((RSKSWCertificate) cert).getPolicyOid(), policyOids))
                result.add(cert);
        return result;
    }

    public static void initDir(String dir, Context context)
    {
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
    }

    public static String getUserPathFromOrgPath(String orgPath)
    {
        return orgPath + "/" + USER_DIR;
    }
}
