/*
 * Checks the properties form of subscription profiles and status documents. Each test builds a
 * document, turns it into Properties with asProperties, edits keys directly and reads it back with
 * fromProperties. A round trip must keep every key, and malformed optional values must be dropped
 * rather than rejected. A missing mandatory field must be rejected with a message that names it;
 * assertRejected checks both that the read fails and that the message matches exactly.
 */
package de.zalneno.dokinform.notifyabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import static example.SubscriptionExample.profile;

import java.util.Date;
import java.util.Properties;

import org.junit.Test;

/**
 * The properties form of subscription profiles and status documents.
 */
public class DocumentPropertiesTest {

    @Test
    public void subscriptionRoundTripsAndIgnoresMalformedOptionals() {
        SubscriptionDoc doc = profile("daily", "Invoices", "4711");
        doc.setRecursive(true);
        doc.setLastUpdate(new Date(1000));
        // Comparing the reread document's properties, not the documents themselves, checks that
        // every written key comes back, including the recursive flag and the last update time.
        assertEquals(doc.asProperties(), SubscriptionDoc.fromProperties(doc.asProperties()).asProperties());

        Properties props = doc.asProperties();
        // An unparsable date and a missing mask must not fail the read: the last update comes back
        // null and the mask as an empty string.
        props.setProperty("doc.LastUpdate", "yesterday");
        props.remove("doc.Mask");
        SubscriptionDoc read = SubscriptionDoc.fromProperties(props);
        assertNull(read.getLastUpdate());
        assertEquals("", read.getMask());
    }

    @Test
    public void subscriptionRejectsEachMissingMandatoryField() {
        // Each pair is a property key and the word that the expected error message uses for it.
        String[][] fields = { { "doc.Name", "name" }, { "doc.User", "user" }, { "doc.WatchObjId", "watchObjId" },
                { "doc.RunPattern", "run pattern" }, { "doc.Action", "action" }, { "doc.Subject", "subject" } };
        for (String[] field : fields) {
            Properties props = profile("daily", "Invoices", "4711").asProperties();
            // An empty value and an absent key must both be rejected with the same message; the
            // key is first cleared and then removed on the same Properties.
            props.setProperty(field[0], "");
            assertRejected(props, "Missing " + field[1] + " for subscription document", false);
            props.remove(field[0]);
            assertRejected(props, "Missing " + field[1] + " for subscription document", false);
        }
    }

    @Test
    public void statusRoundTripsAndIgnoresMalformedOptionals() {
        StatusDoc doc = status();
        doc.setLastRun(new Date(1000));
        doc.setExitCode(StatusDoc.COM_ERROR);
        assertEquals(doc.asProperties(), StatusDoc.fromProperties(doc.asProperties()).asProperties());

        Properties props = doc.asProperties();
        // A non-numeric exit code falls back to NO_ERROR, as asserted below, instead of rejecting
        // the status document.
        props.setProperty("status.LastRun", "now");
        props.setProperty("status.ExitCode", "failed");
        StatusDoc read = StatusDoc.fromProperties(props);
        assertNull(read.getLastRun());
        assertEquals(StatusDoc.NO_ERROR, read.getExitCode());
    }

    @Test
    public void statusRejectsMissingNameOrUser() {
        Properties props = status().asProperties();
        props.remove("status.Name");
        assertRejected(props, "Missing name for status document", true);
        props = status().asProperties();
        props.setProperty("status.User", "");
        assertRejected(props, "Missing user for status document", true);
    }

    private static StatusDoc status() {
        StatusDoc doc = new StatusDoc();
        doc.setName("daily_status");
        doc.setUser("anna");
        return doc;
    }

    /**
     * status selects the reader: true for StatusDoc, false for SubscriptionDoc.
     */
    private static void assertRejected(Properties props, String message, boolean status) {
        try {
            if (status) {
                StatusDoc.fromProperties(props);
            } else {
                SubscriptionDoc.fromProperties(props);
            }
            // fail throws AssertionError, which the catch below does not take, so a read that
            // succeeds fails the test rather than reaching the message check.
            fail(message);
        } catch (IllegalArgumentException ex) {
            assertEquals(message, ex.getMessage());
        }
    }
}
