package com.dalleria.ksw;

import com.dalleria.crypto.KSCmp;

public final class RSKSWDefine
{
    public static final int CERT_NEW = KSCmp.NEW;
    public static final int CERT_RECOVERY = KSCmp.RECOVERY;
}
