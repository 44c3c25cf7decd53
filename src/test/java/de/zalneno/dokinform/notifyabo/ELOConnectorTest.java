/*
 * Exercises ELOConnector's subscription and status jobs against the in-memory index server of
 * IXServer. Each test logs in to a fresh archive under a random URL, so no test sees another's
 * objects. Profiles are saved from temporary property files made by SubscriptionExample.write.
 * They are then read back by listing, by object ID, by path and through their status documents.
 * The save helper saves a profile and finds its object ID by name in the user's listing, and the
 * later calls need that ID.
 */
package de.zalneno.dokinform.notifyabo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import static example.SubscriptionExample.profile;
import static example.SubscriptionExample.write;

import de.elo.ix.client.IXServer;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of ELOConnector, connected through ELOClientNG to an empty archive of the stand-in.
 */
public class ELOConnectorTest {

    private String url;
    private ELOConnector elo;

    @Before
    public void connect() throws RemoteException {
        // IXServer.forUrl keeps one archive per URL, so a random URL gives each test an archive
        // that holds only the root object.
        url = "test:" + UUID.randomUUID();
        elo = new ELOConnector();
        elo.connect(url, "anna", "secret");
    }

    @Test
    public void connectsAsUser() {
        assertEquals("anna", elo.getUserName());
    }

    @Test
    public void firstListingMakesFoldersAndListsSavedProfiles() throws Exception {
        assertEquals(0, elo.getSubscribedUsers().size());
        assertEquals(0, elo.getSubscriptions("anna").size());
        // The listings return nothing, yet afterwards the user is listed as subscribed, so the
        // first listing must have created the user's folder.
        assertEquals(Arrays.asList("anna"), elo.getSubscribedUsers());

        save("daily", "Invoices");
        // A profile without its user is still saved, but it must be left out of the listing: only
        // the two valid profiles are counted below, in saving order.
        Properties bad = profile("broken", "Broken", "4711").asProperties();
        bad.remove("doc.User");
        elo.saveSubscription("anna", null, "broken", write(bad));
        save("weekly", "Contracts");
        List<SubscriptionDoc> subs = elo.getSubscriptions("anna");
        assertEquals(2, subs.size());
        assertEquals("weekly", subs.get(1).getName());
        // getPath joins the segments with slashes, and each profile sits in a folder of its own
        // name below the user's folder.
        assertEquals("/Administration/DOKinform/NOTIFYagent/anna/daily/daily", elo.getPath(subs.get(0).getObjId()));
    }

    @Test
    public void savingAgainAddsVersionAndFolderWithoutProfileIsRejected() throws Exception {
        String objId = save("daily", "Invoices");
        assertEquals("Invoices", elo.getSubscription(objId).getSubject());
        // Saving again under the same name keeps the object ID and a count of one, so the second
        // save only adds a version to the existing profile.
        save("daily", "Invoices of the day");
        assertEquals("Invoices of the day", elo.getSubscription(objId).getSubject());
        assertEquals(1, elo.getSubscriptions("anna").size());

        // A folder that has the profile's name but holds no document makes the save fail with the
        // RemoteException message checked below.
        elo.createPath(ELOConnector.basePath + "¶anna¶empty", "anna", null);
        try {
            elo.saveSubscription("anna", null, "empty", write(profile("empty", "x", "4711").asProperties()));
            fail();
        } catch (RemoteException ex) {
            assertEquals("Profile not found", ex.getMessage());
        }
    }

    @Test(expected = RemoteException.class)
    public void unknownSubscriptionIsRejected() throws RemoteException {
        elo.getSubscription("999");
    }

    @Test
    public void statusIsFreshThenSavedThenGoneWithItsSubscription() throws Exception {
        String objId = save("daily", "Invoices");
        StatusDoc status = elo.getStatus("anna", "daily");
        assertEquals("daily_status", status.getName());
        assertNull(status.getLastRun());
        assertEquals(StatusDoc.NO_ERROR, status.getExitCode());

        status.setLastRun(new Date(1000));
        elo.saveStatus("anna", "daily", "daily_status", write(status.asProperties()));
        status.setExitCode(StatusDoc.MAIL_ERROR);
        elo.saveStatus("anna", "daily", "daily_status", write(status.asProperties()));
        StatusDoc saved = elo.getStatus("anna", "daily");
        assertEquals(new Date(1000), saved.getLastRun());
        assertEquals(StatusDoc.MAIL_ERROR, saved.getExitCode());

        elo.deleteSubscription("anna", objId);
        assertEquals(0, elo.getSubscriptions("anna").size());
        try {
            elo.getStatus("anna", "daily");
            fail();
        } catch (RemoteException ex) {
            assertEquals("Subscription no longer available in ELO", ex.getMessage());
        }
    }

    @Test
    public void maskListHoldsDocumentMasksOnly() {
        // Only the mask marked as a document mask may appear in the list requested with true.
        IXServer.forUrl(url).addMask("Folder", false);
        IXServer.forUrl(url).addMask("Invoice", true);
        assertEquals(Arrays.asList("Invoice"), elo.getMaskList(true));
    }

    /**
     * Returns the ID of the first listed profile with the given name; a profile that does not show
     * up in the listing fails the test with AssertionError.
     */
    private String save(String name, String subject) throws Exception {
        elo.saveSubscription("anna", null, name, write(profile(name, subject, "4711").asProperties()));
        for (SubscriptionDoc sub : elo.getSubscriptions("anna")) {
            if (sub.getName().equals(name)) {
                return sub.getObjId();
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
