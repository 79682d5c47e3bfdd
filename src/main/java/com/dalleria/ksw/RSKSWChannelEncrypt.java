package com.dalleria.ksw;

/**
 * Channel encryption session of the sample screen; the sample only holds a reference.
 */
public final class RSKSWChannelEncrypt
{
}
