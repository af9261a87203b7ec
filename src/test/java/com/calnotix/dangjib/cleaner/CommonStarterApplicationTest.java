/*
 * Checks that the Robolectric application is _StarterApplication and that the HouseCleanCleaner
 * Parse subclass is registered. It then signs in as the seeded HC provider through
 * TestBackend.loginAs and verifies the session, user and provider that the configure reply leaves
 * behind. tearDown clears that local state so the next test starts signed out.
 */
package com.calnotix.dangjib.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleaner;
import com.calnotix.dangjib.cleaner.champagne.model.provider.ProviderInfo;
import com.parse.DParse;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonStarterApplicationTest {

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    @Test
    public void appStartsWithParseAndSignsInFromTheConfigureReply() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof _StarterApplication);
        // ParseObject.create returns the subclass only if it was registered at startup, so this
        // proves the Application ran its Parse setup.
        assertTrue(ParseObject.create("HouseCleanCleaner") instanceof HouseCleanCleaner);

        String token = TestBackend.loginAs("HC");

        assertEquals(token, DParse.ParseUser.getCurrentSessionToken());
        ParseUser user = ParseUser.getCurrentUser();
        assertEquals("hc_provider", user.getString("username"));
        ProviderInfo provider = DParse.ProviderInfo.getCurrentProvider();
        assertNotNull(provider.getObjectId());
        // The user's houseCleanCleaner pointer and the current provider must name the same row, so
        // the two setters used by loginAs agree.
        assertEquals(provider.getObjectId(), user.getParseObject("houseCleanCleaner").getObjectId());
        // the seeded grade 4.5 keeps its fraction (it was read as an int)
        assertEquals(4.5, provider.getDouble("reviewGradeAverage"), 0.001);
        // Checks the link the other way: the provider's user field equals the current user.
        assertEquals(user, provider.getParseUser("user"));
    }
}
