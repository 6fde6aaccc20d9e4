/*
 * Checks that getUserId_2 returns a UUID in canonical text form, returns the same value on a
 * second call, and stores it under the USER_ID shared preference.
 */
package com.zallevex.tclrc;

import static org.junit.Assert.assertEquals;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TCLRCApplicationTest {
    @Test
    public void getUserId2MakesOneIdAndKeepsIt() {
        TCLRCApplication app = (TCLRCApplication) RuntimeEnvironment.getApplication();
        String id = app.getUserId_2();

        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, app.getUserId_2());
        assertEquals(id, app.getSharedPreferenceString("USER_ID", ""));
    }
}
