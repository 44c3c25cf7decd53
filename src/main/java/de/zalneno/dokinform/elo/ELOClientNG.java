package de.zalneno.dokinform.elo;

import de.elo.ix.client.ClientInfo;
import de.elo.ix.client.EditInfo;
import de.elo.ix.client.EditInfoC;
import de.elo.ix.client.IXConnection;
import de.elo.ix.client.IXConstants;
import de.elo.ix.client.LockC;
import de.elo.ix.client.SordC;
import de.elo.ix.client.Sord;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Client for the ELO index server. It holds the connection of one user
 * and offers the path based calls that subclasses build on.
 */
public class ELOClientNG {

    /**
     * Connection to the index server; its <code>ix</code> runs the server calls.
     */
    protected IXConnection indexClient = null;
    /**
     * Session of the connected user, passed to every server call.
     */
    protected ClientInfo clientInfo = null;
    /**
     * Constants of the index server.
     */
    protected IXConstants ixConstants = null;
    private String userName = null;
    private Logger logger = Logger.getLogger(ELOClientNG.class);

    /**
     * Create a client that is not connected yet.
     */
    public ELOClientNG() {
    }

    /**
     * Connect to the index server as a user.
     * @param url the URL of the index server
     * @param user the name of the user
     * @param password the user's password
     * @throws RemoteException if the login fails
     */
    public void connect(String url, String user, String password) throws RemoteException {
        indexClient = new IXConnection(url);
        clientInfo = indexClient.ix.login(user, password);
        ixConstants = new IXConstants();
        userName = user;
    }

    /**
     * Get the name of the connected user.
     * @return the user name given to {@link #connect(String, String, String)}
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Look up the object at an archive path.
     * @param path the path, segments joined with "¶", e.g. "¶Administration¶user"
     * @return the object at that path, or <code>null</code> if nothing stands there
     */
    public Sord getSord(String path) {
        try {
            return indexClient.ix.checkoutSord(clientInfo, "ARCPATH:" + path, EditInfoC.mbSord, LockC.NO).getSord();
        } catch (RemoteException ex) {
            // The server reports a missing object as an error; callers branch on null instead.
            logger.debug("No object at " + path, ex);
            return null;
        }
    }

    /**
     * Create each missing folder along an archive path.
     * @param path the path, segments joined with "¶"
     * @param user the user for whom the folders are made; the folders are created in the
     * connected user's session
     * @param mask the mask of new folders, <code>""</code> or <code>null</code> for the default
     * @return the last folder of the path
     * @throws RemoteException if a folder could not be created
     */
    public Sord createPath(String path, String user, String mask) throws RemoteException {
        String current = "";
        String parentId = "1";
        Sord folder = null;
        for (String name : path.split("¶")) {
            if (name.length() == 0) {
                continue;
            }
            current = current + "¶" + name;
            folder = getSord(current);
            if (folder == null) {
                EditInfo info = indexClient.ix.createSord(clientInfo, parentId, mask == null ? "" : mask, EditInfoC.mbSord);
                info.getSord().setName(name);
                indexClient.ix.checkinSord(clientInfo, info.getSord(), SordC.mbAll, LockC.NO);
                // Read back, so the folder carries the ID the server assigned.
                folder = getSord(current);
            }
            parentId = folder.getGuid();
        }
        return folder;
    }

    /**
     * Check out a document with its Sord and its Document, ready for a new version.
     * @param objId the document's ID
     * @return the document's EditInfo
     * @throws RemoteException if there is no such document
     */
    public EditInfo getDocument(int objId) throws RemoteException {
        return indexClient.ix.checkoutSord(clientInfo, Integer.toString(objId), EditInfoC.mbSordDoc, LockC.NO);
    }
}
