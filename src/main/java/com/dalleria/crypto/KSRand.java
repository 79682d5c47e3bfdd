/*
 * Supplies random bytes by delegating to KSCrypto.generateRandom.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSRand
{
    public byte[] getRand(final int length) throws RSKSWException
    {
    	return KSCrypto.generateRandom(length);
    }

}
