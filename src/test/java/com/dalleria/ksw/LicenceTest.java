package com.dalleria.ksw;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Without a licence the library refuses, and so do the managers that rest on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenceTest
{
    @Test
    public void refusesWithoutALicence() throws Exception
    {
        LibraryState.unchecked();
        Application context = RuntimeEnvironment.getApplication();

        assertNull(RSKSWLibrary.getInstance(context));
        assertEquals(-8010, RSKSWLibrary.getLibraryState(0));
        assertEquals(-8010, RSKSWCertManager.getLibraryState(context));
        assertNull(RSKSWCertManager.getInstance(context));
        assertNull(RSKSWFileManager.getInstance(context));
        try {
            new RSKSWICRProtocol(context, "127.0.0.1", 1);
            fail("relay protocol made without a licence");
        } catch (RSKSWException e) {
            assertEquals(-8010, e.errorCode);
        }
    }

    @Test
    public void aStateWithoutTheOptionIsRefused() throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        LibraryState.unchecked();
        LibraryState.passed(context);
        RSKSWLibrary.libraryState = 1; // licensed for CERT only
        assertEquals(1, RSKSWCertManager.getLibraryState(context));
        assertEquals(-8013, RSKSWFileManager.getLibraryState(context));
        assertNull(RSKSWFileManager.getInstance(context));
        try {
            new RSKSWICRProtocol(context, "127.0.0.1", 1);
            fail("relay protocol made without the ICRP option");
        } catch (RSKSWException e) {
            assertEquals(-8013, e.errorCode);
        }
    }
}
