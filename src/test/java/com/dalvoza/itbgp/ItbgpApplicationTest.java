package com.dalvoza.itbgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItbgpApplicationTest {

    @Test
    public void applicationFromManifestHoldsContextAndLogDir() {
        assertEquals("com.dalvoza.itbgp", ItbgpApplication.getAppContext().getPackageName());
        assertTrue(ItbgpApplication.logDir.endsWith("log"));
        assertEquals("itbgp", ItbgpApplication.getAppContext().getString(R.string.app_name));
    }
}
