package com.dalleria.license;

import android.content.Context;

/**
 * Licence checker of the SDK. No licence file or key is part of this project, so every check
 * refuses: the file check answers RSKSW_ERR_LICENSE_CHECK_FAILED and the second check false.
 */
public final class RSLicenseChecker
{
    private static final int RSKSW_ERR_LICENSE_CHECK_FAILED = -8010;

    private static RSLicenseChecker instance;

    private RSLicenseChecker()
    {
    }

    public static synchronized RSLicenseChecker getInstance(Context context)
    {
        if (instance == null)
            instance = new RSLicenseChecker();
        return instance;
    }

    public int checkLicenseFile(String fileName)
    {
        return RSKSW_ERR_LICENSE_CHECK_FAILED;
    }

    public boolean doubleCheckLicense()
    {
        return false;
    }

    public String getSchema_Options()
    {
        return null;
    }

    public String getLicenseType()
    {
        return "";
    }

    public String getExpireDate()
    {
        return "";
    }
}
