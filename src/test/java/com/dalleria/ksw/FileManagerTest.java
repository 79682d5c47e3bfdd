package com.dalleria.ksw;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A file encrypted and decrypted back behind the licence; a file without the marker is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileManagerTest
{
    @Test
    public void encryptsAndDecryptsAFile() throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        LibraryState.passed(context);
        RSKSWFileManager files = RSKSWFileManager.getInstance(context);
        String dir = context.getFilesDir().getAbsolutePath();
        byte[] plain = new byte[2500];
        for (int i = 0; i < plain.length; i++)
            plain[i] = (byte) (i * 31);
        RSKSWUtils.saveFile(dir + "/plain.txt", plain);

        assertTrue(files.encrypt(dir + "/plain.txt", dir + "/plain.enc") >= 0); // callers treat < 0 as the error
        byte[] encrypted = RSKSWUtils.readFile(dir + "/plain.enc");
        assertArrayEquals("RSKSWF".getBytes(), Arrays.copyOf(encrypted, 6));
        assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 0, 100), Arrays.copyOfRange(encrypted, 58, 158)));

        assertTrue(files.decrypt(dir + "/plain.enc", dir + "/plain.dec") >= 0);
        assertArrayEquals(plain, RSKSWUtils.readFile(dir + "/plain.dec"));

        // line by line, also when the body ends on a full block (2032 bytes pad to 2 x 1024)
        for (int length : new int[] { plain.length, 2032 }) {
            RSKSWUtils.saveFile(dir + "/part.txt", Arrays.copyOf(plain, length));
            files.encrypt(dir + "/part.txt", dir + "/part.enc");
            assertEquals(0, files.decryptByLine_Init(dir + "/part.enc"));
            ByteArrayOutputStream lines = new ByteArrayOutputStream();
            for (byte[] line = files.decryptByLine_Update(); line != null; line = files.decryptByLine_Update())
                lines.write(line);
            assertArrayEquals(Arrays.copyOf(plain, length), lines.toByteArray());
            assertFalse("left open", isOpen(dir + "/part.enc"));
        }

        encrypted[58 + 5] ^= 1; // a changed body no longer matches the hash in the header
        RSKSWUtils.saveFile(dir + "/changed.enc", encrypted);
        assertEquals(-8865, files.decrypt(dir + "/changed.enc", dir + "/changed.dec"));
        assertFalse(new File(dir + "/changed.dec").exists());
        encrypted[0] = 'X';
        RSKSWUtils.saveFile(dir + "/bad.enc", encrypted);
        assertEquals(-8864, files.decrypt(dir + "/bad.enc", dir + "/bad.dec"));
        assertEquals(-8862, files.decrypt(dir + "/missing.enc", dir + "/missing.dec"));
        new File(dir + "/empty.enc").createNewFile();
        assertEquals(-8869, files.decrypt(dir + "/empty.enc", dir + "/empty.dec"));
    }

    /* whether this process holds the file open: one of its descriptors in /proc/self/fd links to it */
    private static boolean isOpen(String path) throws Exception
    {
        String target = new File(path).getCanonicalPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(target))
                    return true;
            } catch (IOException e) {
                // closed while listed
            }
        }
        return false;
    }
}
