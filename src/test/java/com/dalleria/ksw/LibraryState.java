package com.dalleria.ksw;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Puts the SDK in the state that a passed licence check leaves, without a licence file or key: the library
 * instance that RSKSWLibrary.getInstance keeps (made without running its constructor, which is the check) and
 * the state that parseSchemaOptions sets for the CERT, ICRP and schema options (1|4|8|16|32). The managers,
 * singletons of the SDK, are made again for the test's context.
 */
public final class LibraryState
{
    static final int ALL_OPTIONS = 1 | 4 | 8 | 16 | 32;

    public static void passed(Context context) throws Exception
    {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        RSKSWLibrary library = (RSKSWLibrary) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, RSKSWLibrary.class);
        library.appContext = context;
        set(RSKSWLibrary.class, library);
        RSKSWLibrary.libraryState = ALL_OPTIONS;
        forget(RSKSWCertManager.class);
        forget(RSKSWFileManager.class);
        RSKSWShared.certPwdMode = RSKSWShared.RSKSWConstCertPwdMode.PASSWORD;
    }

    /* the certificate store behind the passed check, loading NPKI certificates from and saving them to the app */
    static RSKSWCertManager inAppStore(Context context) throws Exception
    {
        passed(context);
        RSKSWCertManager manager = RSKSWCertManager.getInstance(context);
        manager.setCertLoadingMode(RSKSWCertManager.CERT_IN_APP | RSKSWCertManager.CERT_FILTER_NPKI);
        manager.setCertSavingMode(RSKSWCertManager.CERT_IN_APP);
        return manager;
    }

    /* as before any check: no library, no managers */
    public static void unchecked() throws Exception
    {
        forget(RSKSWLibrary.class);
        forget(RSKSWCertManager.class);
        forget(RSKSWFileManager.class);
        RSKSWLibrary.libraryState = -8010;
    }

    static void forget(Class<?> singleton) throws Exception
    {
        set(singleton, null);
    }

    private static void set(Class<?> singleton, Object value) throws Exception
    {
        Field field = singleton.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, value);
    }
}
