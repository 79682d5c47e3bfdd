package com.dalleria.signing;

import android.content.Intent;
import android.widget.TextView;

import com.dalleria.ksw.LibraryState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kr.co.selvobex.sugarwallet.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** D9: the two sample screens, started as the start command starts them. */
@RunWith(RobolectricTestRunner.class)
public class SampleScreensTest
{
    private final List<String> seen = new ArrayList<>();
    private final AppDriver driver = new AppDriver(line -> {
        seen.add(line);
        return Unit.INSTANCE;
    });

    @After
    public void close()
    {
        driver.close();
    }

    private AppDriver start(String activity)
    {
        return driver.start(new Intent().setClassName(driver.getApp(), "com.dalleria.signing." + activity).putExtra("mode", 0));
    }

    @Test
    public void mainScreenWithTheLicenceRefusing() throws Exception
    {
        LibraryState.unchecked();
        try {
            start("MainActivity");
            fail("MainActivity opened");
        } catch (NullPointerException e) {
            // MainActivity.onCreate asks the library (null without a licence) whether its licence is a test one
            assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains("isTempLicense"));
        }
    }

    @Test
    public void mainScreenBehindTheLicence() throws Exception
    {
        LibraryState.passed(driver.getApp());
        start("MainActivity");
        String screen = driver.screen();
        for (String button : new String[] { "Save certificate", "PIN/bio test", "Encrypt file", "Decrypt file",
                "Permissions", "PIN/bio certificates" })
            assertTrue(screen, screen.contains(button));
        TextView version = driver.getActivity().findViewById(R.id.textVersion);
        assertTrue(version.getText().toString(), version.getText().length() > 0);
    }

    @Test
    public void signScreenReportsTheSigningRun() throws Exception
    {
        LibraryState.unchecked();
        start("SignActivity");
        assertEquals("SignActivity: Sign", driver.screen());
        driver.tap("sign_button");
        // no certificate store without a licence: the sample reports the failure in its status line and an alert
        TextView status = driver.getActivity().findViewById(2130903117);
        assertTrue(status.getText().toString(), status.getText().toString().contains("NullPointerException"));
        assertTrue(seen.toString(), seen.get(seen.size() - 1).startsWith("dialog "));
    }
}
