package de.zalneno.dokinform.notifyabo;

import de.zalneno.dokinform.elo.ELOClientNG;
import de.elo.ix.client.DocVersion;
import de.elo.ix.client.Document;
import de.elo.ix.client.EditInfo;
import de.elo.ix.client.EditInfoC;
import de.elo.ix.client.FindChildren;
import de.elo.ix.client.FindInfo;
import de.elo.ix.client.FindResult;
import de.elo.ix.client.LockC;
import de.elo.ix.client.MaskName;
import de.elo.ix.client.Sord;
import de.elo.ix.client.SordC;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

/**
 * Wrapper class for the {@link ELOClientNG ELO client} dedicated to
 * reading and writing subscription and status documents.
 */
public class ELOConnector extends ELOClientNG {

    /**
     * Root of all subscription data. Segments are joined with "¶": a user's subscription folder is
     * basePath¶user¶subName, its profile is ...¶subName¶subName, and its status is
     * ...¶subName¶subName_status.
     */
    public static final String basePath = "¶Administration¶DOKinform¶NOTIFYagent";
    /**
     * Mask for subscription or status documents.
     */
    private static final String documentMask = "";
    private Logger logger = null;

    /**
     * Create a new ELO connector. This constructor assumes a
     * previous initialization of the log4j system.
     */
    public ELOConnector() {
        super();
        // The logger is bound to the runtime class, so subclasses log under their own name.
        logger = Logger.getLogger(this.getClass());
    }

    /**
     * Download status document for a subscription.
     * @param user the user who owns the subscription
     * @param subName the subscription name
     * @return  the status document wrapped in an instance
     * of {@link StatusDoc}.
     * @throws RemoteException if the status document could not be read
     */
    public StatusDoc getStatus(String user, String subName) throws RemoteException {
        // The status document sits in the subscription folder and is named after the subscription,
        // e.g. "daily" gives ...¶daily¶daily_status.
        String path = basePath + "¶" + user + "¶" + subName + "¶" + subName + "_status";
        Sord statusSord = getSord(path);
        // A missing status document is not an error while the subscription folder exists. In that
        // case a fresh status is returned with no last run and NO_ERROR, and nothing is written to
        // ELO.
        if (statusSord == null) {
            path = basePath + "¶" + user + "¶" + subName;
            Sord subSord = getSord(path);
            // Only a missing subscription folder counts as a deleted subscription.
            if (subSord == null) {
                throw new RemoteException("Subscription no longer available in ELO");
            } else {
                StatusDoc doc = new StatusDoc();
                doc.setName(subName + "_status");
                doc.setLastRun(null);
                doc.setExitCode(StatusDoc.NO_ERROR);
                doc.setUser(user);
                return doc;
            }
        }

        DocReader reader = new DocReader();
        // The content is downloaded over HTTP from the document version URL, not through the index
        // server calls.
        GetMethod get = new GetMethod(statusSord.getDocVersion().getUrl());
        HttpConnection con = null;
        try {
            // The connection is built from the URL's host and port. Failures are rethrown as
            // RemoteException, so callers handle one exception type.
            con = new HttpConnection(get.getURI().getHost(), get.getURI().getPort());
        } catch (IOException ioex) {
            logger.debug("Unable to create HTTP connection", ioex);
            throw new RemoteException("Unable to retrieve status");
        }
        try {
            con.open();
            HttpState state = new HttpState();
            get.setFollowRedirects(true);
            get.execute(state, con);
            // A non-OK status becomes an IOException, so every failure reaches the single catch
            // below, which logs it and rethrows it as RemoteException.
            if (get.getStatusCode() != HttpStatus.SC_OK) {
                con.close();
                throw new IOException("Unable to reatrieve status document");
            }
            // The body is read before the connection is closed, because the response stream
            // depends on the open connection.
            String content = get.getResponseBodyAsString();
            con.close();
            return reader.readStatus(content);
        } catch (IOException ioex) {
            logger.debug("Unable to read status document", ioex);
            con.close();
            throw new RemoteException("Unable to retrieve status");
        }
    }

    /**
     * Download a document that contains a subscription profile.
     * @param objId the document's ID in ELO
     * @return the subscription document wrapped as an instance of
     * {@link SubscriptionDoc}.
     * @throws RemoteException if the subscription could not be read
     * or no longer exists in ELO
     */
    public SubscriptionDoc getSubscription(String objId) throws RemoteException {
        // The object is checked out without a lock, so reading a profile never blocks other users.
        EditInfo info = indexClient.ix.checkoutSord(clientInfo, objId, EditInfoC.mbSord, LockC.NO);
        Sord docSord = info.getSord();

        DocReader reader = new DocReader();
        GetMethod get = new GetMethod(docSord.getDocVersion().getUrl());
        HttpConnection con = null;
        try {
            con = new HttpConnection(get.getURI().getHost(), get.getURI().getPort());
        } catch (IOException ioex) {
            logger.debug("Unable to create HTTP connection", ioex);
            throw new RemoteException("Unable to retrieve subscription");
        }
        try {
            con.open();
            HttpState state = new HttpState();
            get.setFollowRedirects(true);
            get.execute(state, con);
            if (get.getStatusCode() != HttpStatus.SC_OK) {
                con.close();
                throw new IOException("Unable to reatrieve subscription document");
            }
            String content = get.getResponseBodyAsString();
            con.close();
            return reader.readSubscription(content);
        } catch (IOException ioex) {
            logger.debug("Unable to read subscription document", ioex);
            con.close();
            throw new RemoteException("Unable to retrieve subscription");
        }
    }

    /**
     * Download all documents that contain a subscription profile for
     * a user.
     * @param user the name of the user whose profiles shall be
     * downloaded
     * @return a list of subscription documents wrapped in instances
     * of {@link SubscriptionDoc}.
     * @throws RemoteException if the subscription could not be read
     */
    public List<SubscriptionDoc> getSubscriptions(String user) throws RemoteException {
        // The base and user folders are created if they are missing, so a first-time user gets an
        // empty list rather than a failed lookup.
        createBasePath();
        // The "ARCPATH:" prefix addresses the folder by archive path rather than by object ID.
        String path = "ARCPATH:" + basePath + "¶" + user;
        createPath(basePath + "¶" + user, user, "");
        EditInfo info = indexClient.ix.checkoutSord(clientInfo, path, EditInfoC.mbSord, LockC.NO);
        Sord folder = info.getSord();
        ArrayList<SubscriptionDoc> subs = new ArrayList<SubscriptionDoc>();
        if (folder != null) {
            FindChildren findChildren = new FindChildren();
            findChildren.setParentId(folder.getGuid());
            FindInfo findInfo = new FindInfo();
            findInfo.setFindChildren(findChildren);
            // Only the first batch of up to 30 child folders is read.
            FindResult result = indexClient.ix.findFirstSords(clientInfo, findInfo, 30, SordC.mbAll);
            // The batch is held in result, so the server's search is closed at once.
            indexClient.ix.findClose(clientInfo, result.getSearchId());

            DocReader reader = new DocReader();
            // One connection is reused for all downloads. It is created from the first document
            // URL, so all profile documents are expected on the same host and port.
            HttpConnection con = null;
            HttpState state = new HttpState();

            if (result.getSords() != null) {
                for (Sord s : result.getSords()) {
                    StringBuilder docPath = new StringBuilder();
                    // Each child is a subscription folder whose profile document carries the
                    // folder's own name, e.g. folder "daily" with ID 42 gives
                    // "ARCPATH[42]:¶daily".
                    docPath.append("ARCPATH[").append(s.getId()).append("]:");
                    docPath.append("¶").append(s.getName());
                    try {
                        info = indexClient.ix.checkoutSord(clientInfo, docPath.toString(), EditInfoC.mbSordDoc, LockC.NO);
                    } catch (RemoteException rex) {
                        // An earlier download may have opened the shared connection.
                        if (con != null) {
                            con.close();
                        }
                        throw rex;
                    }
                    Sord subDoc = info.getSord();
                    // Entries whose resolved object has a different name or no document version
                    // are skipped, so only profile documents are downloaded.
                    if (!subDoc.getName().equals(s.getName()) || subDoc.getDocVersion() == null) {
                        continue;
                    }
                    SubscriptionDoc doc = null;
                    GetMethod get = new GetMethod(subDoc.getDocVersion().getUrl());
                    get.setFollowRedirects(true);
                    if (con == null) {
                        try {
                            con = new HttpConnection(get.getURI().getHost(), get.getURI().getPort());
                        } catch (IOException ioex) {
                            logger.debug("Unable to create HTTP connection", ioex);
                            throw new RemoteException("Unable to retrieve subscriptions");
                        }
                    }
                    // The shared connection is reopened when it is no longer open.
                    if (!con.isOpen()) {
                        try {
                            con.open();
                        } catch (IOException ioex) {
                            logger.debug("Unable to open HTTP connection", ioex);
                            con.close();
                            throw new RemoteException("Unable to retrieve subscriptions");
                        }
                    }
                    // A non-OK response or a read error skips only that subscription; the others
                    // are still returned.
                    try {
                        get.execute(state, con);
                        if (get.getStatusCode() == HttpStatus.SC_OK) {
                            String content = get.getResponseBodyAsString();
                            doc = reader.readSubscription(content);
                            // objId is the profile document's ID, not the folder's.
                            // deleteSubscription relies on this to remove the parent folder.
                            doc.setObjId(Integer.toString(subDoc.getId()));
                            subs.add(doc);
                        }
                    } catch (IOException ioex) {
                        logger.debug("Unable to read subscription " + subDoc.getName());
                    }
                }
            }
            if (con != null && con.isOpen()) {
                con.close();
            }
        }
        indexClient.ix.checkinSord(clientInfo, folder, SordC.mbLean, LockC.NO);
        return subs;
    }

    /**
     * Write a document that contains a subscription profile to ELO.
     * @param user the name of the user whose subscription folder shall
     * hold the document
     * @param objId the object ID of the document (may be <code>null</code>)
     * @param name the name of the document (will be used for filename too)
     * @param propertiesFile the file that contains the properties of the
     * subscription profile
     * @throws RemoteException if the subscription could not be saved
     */
    public void saveSubscription(String user, String objId, String name, File propertiesFile) throws RemoteException {
        EditInfo info = null;
        String path = basePath + "¶" + user;
        // Makes sure the user folder exists and returns it as the parent for a new subscription
        // folder.
        Sord userDir = createPath(path, user, null);
        Sord subFolder = getSord(path + "¶" + name);
        Sord subDoc = null;
        // For a new subscription, a folder named after the profile is prepared under the user
        // folder. For an existing one, the profile document inside it is required.
        if (subFolder == null) {
            info = indexClient.ix.createSord(clientInfo, userDir.getGuid(), "", EditInfoC.mbSord);
            subFolder = info.getSord();
            subFolder.setName(name);
        } else {
            subDoc = getSord(path + "¶" + name + "¶" + name);
            if (subDoc == null) {
                // A folder without its profile document is reported, not repaired.
                throw new RemoteException("Profile not found");
            }
            info = getDocument(subDoc.getId());
            subDoc = info.getSord();
        }
        // The folder is stored before any document is created beneath it, so the new document has
        // an existing parent.
        indexClient.ix.checkinSord(clientInfo, subFolder, SordC.mbAll, LockC.NO);


        if (subDoc == null) {
            info = indexClient.ix.createDoc(clientInfo, subFolder.getGuid(), "", null, EditInfoC.mbSordDocAtt);
            subDoc = info.getSord();
        }
        // Every save uploads exactly one new version, stored as a "txt" file.
        DocVersion[] versions = new DocVersion[1];
        versions[0] = new DocVersion();
        versions[0].setExt("txt");
        versions[0].setPathId(subDoc.getPath());
        // The version takes over the document's encryption set.
        versions[0].setEncryptionSet(subDoc.getDetails().getEncryptionSet());

        subDoc.getDetails().setArchivingMode(2001);
        // The name is set again on every save, so the profile always matches its folder name,
        // which getSubscriptions checks.
        subDoc.setName(name);
        info.getDocument().setDocs(versions);
        // The upload order is fixed: checkinDocBegin returns the upload URL, the file is uploaded,
        // then checkinDocEnd commits using the upload result.
        Document checkinResult = indexClient.ix.checkinDocBegin(clientInfo, info.getDocument());
        info.setDocument(checkinResult);
        versions = checkinResult.getDocs();
        versions[0].setUploadResult(indexClient.upload(versions[0].getUrl(), propertiesFile));
        info.setDocument(indexClient.ix.checkinDocEnd(clientInfo, subDoc, SordC.mbAll, info.getDocument(), LockC.NO));
        indexClient.ix.checkinSord(clientInfo, userDir, SordC.mbLean, LockC.NO);
    }

    /**
     * Delete the ELO object that contains the subscription profile. This
     * deletes the parent folder of the profile document.
     * @param user the name of the user in whose subscription folder the
     * profile shall be deleted
     * @param objId the object ID of the subscription profile document
     * @throws RemoteException if the object could not be deleted
     */
    public void deleteSubscription(String user, String objId) throws RemoteException {
        // Deleting the parent folder removes the profile together with its status document.
        EditInfo info = indexClient.ix.checkoutSord(clientInfo, objId, EditInfoC.mbSord, LockC.NO);
        Sord subSord = info.getSord();
        if (subSord != null) {
            indexClient.ix.deleteSord(clientInfo, null, Integer.toString(subSord.getParentId()), LockC.NO, null);
        }
    }

    /**
     * Resolve an object ID to a path.
     * @param objId the object ID to resolve
     * @return the path of the object as concatenation of object names
     * @throws RemoteException in case of failure
     */
    public String getPath(String objId) throws RemoteException {
        // Walks up the parents, prepending each name, until the parent ID is 1; that object's name
        // is not included. E.g. document "a" in folder "b" whose parent is 1 gives "/b/a".
        EditInfo info = indexClient.ix.checkoutSord(clientInfo, objId, EditInfoC.mbSord, null);
        String path = "";
        while (info != null) {
            Sord s = info.getSord();
            path = "/" + s.getName() + path;
            int parent = s.getParentId();
            if (parent == 1) {
                info = null;
            } else {
                info = indexClient.ix.checkoutSord(clientInfo, Integer.toString(parent), EditInfoC.mbSord, null);
            }
        }
        return path;
    }

    /**
     * Save a document that contains status information about a subscription. If no
     * such document exists, it will be created in the folder of the subscription.
     * @param user the user for whom the status shall be saved
     * @param subscriptionName the subscription name
     * @param name the name of the status document
     * @param propertiesFile the file that contains the status properties
     * @throws RemoteException if the status could not be saved
     */
    public void saveStatus(String user, String subscriptionName, String name, File propertiesFile) throws RemoteException {
        // Precondition: the subscription folder already exists.
        String path = basePath + "¶" + user + "¶" + subscriptionName;
        Sord parent = getSord(path);
        EditInfo info = null;
        path = basePath + "¶" + user + "¶" + parent.getName() + "¶" + name;
        Sord statusSord = getSord(path);
        if (statusSord == null) {
            // A first save creates the status document in the subscription folder; later saves add
            // a version to it.
            info = indexClient.ix.createDoc(clientInfo, parent.getGuid(), "", null, EditInfoC.mbSordDocAtt);
            statusSord = info.getSord();
            statusSord.setName(name);
        } else {
            info = getDocument(statusSord.getId());
            statusSord = info.getSord();
        }
        DocVersion[] versions = new DocVersion[1];
        versions[0] = new DocVersion();
        versions[0].setExt("txt");
        versions[0].setPathId(statusSord.getPath());
        versions[0].setEncryptionSet(statusSord.getDetails().getEncryptionSet());
        statusSord.getDetails().setArchivingMode(2000);
        info.getDocument().setDocs(versions);
        Document checkinResult = indexClient.ix.checkinDocBegin(clientInfo, info.getDocument());
        info.setDocument(checkinResult);
        versions = checkinResult.getDocs();
        versions[0].setUploadResult(indexClient.upload(versions[0].getUrl(), propertiesFile));
        info.setDocument(indexClient.ix.checkinDocEnd(clientInfo, statusSord, SordC.mbAll, info.getDocument(), LockC.NO));
        indexClient.ix.checkinSord(clientInfo, parent, SordC.mbLean, LockC.NO);

    }

    /**
     * Prepare the subscriptions UI by determining all the users that have
     * subscribed a profile to this agent.
     * @return a list of all users that have subscribed a profile
     * @throws RemoteException in case of failure
     */
    public List<String> getSubscribedUsers() throws RemoteException {
        // With no base folder there are no users. The folder is not created here.
        Sord baseSord = getSord(basePath);
        if (baseSord == null) {
            return Collections.emptyList();
        }
        FindChildren findChildren = new FindChildren();
        findChildren.setParentId(baseSord.getGuid());
        FindInfo findInfo = new FindInfo();
        findInfo.setFindChildren(findChildren);
        // Only the first batch of up to 30 user folders is read.
        FindResult result = indexClient.ix.findFirstSords(clientInfo, findInfo, 30, SordC.mbAll);
        indexClient.ix.findClose(clientInfo, result.getSearchId());

        ArrayList<String> users = new ArrayList<String>();
        if (result.getSords() != null) {
            for (Sord s : result.getSords()) {
                // User folders are named after their users, so each child name is taken as a user
                // name.
                users.add(s.getName());
            }
        }
        return users;
    }

    /**
     * Get a list of all masks registered for documents
     * from the ELOarchiv database.
     * @param documents not evaluated, document masks are always returned
     * @return a list of the document masks
     */
    public List<String> getMaskList(boolean documents) {
        List<String> list = new ArrayList<String>();
        try {
            // A sord is created but never checked in; it is used only to obtain the list of mask
            // names.
            EditInfo ed = indexClient.ix.createSord(clientInfo, null, null, ixConstants.getEDIT_INFO().getMbBasicData());
            MaskName[] maskNames = ed.getMaskNames();
            for (int i = 0; i < maskNames.length; i++) {
                if (maskNames[i].isDocumentMask()) {
                    list.add(maskNames[i].getName());
                }
            }
        } catch (RemoteException ex) {
            // On failure, the error is logged and the list collected so far is returned.
            logger.debug("Unable to retrieve mask list", ex);
        }
        return list;
    }

    private void createBasePath() throws RemoteException {
        // Creates the base folder if it is missing. It is called before every subscription
        // listing.
        createPath(basePath, getUserName(), "");
    }
}
