package com.alvivan.trace;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** SaveLogcat writes the device log dump to a file, line by line (the device's logcat stand-in: stubs/bin). */
@RunWith(RobolectricTestRunner.class)
public class LogcatTest {
    @Test
    public void logDumpIsSavedToTheFile() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logcat.txt");
        LogUtils.SaveLogcat(out.getPath());
        assertEquals("--------- beginning of main\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }
}
