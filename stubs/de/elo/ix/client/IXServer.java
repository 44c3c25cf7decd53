/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An index server with its archive in memory, one for each server URL. What a call returns is a
 * copy, and only a checkin stores. Stored versions are served over HTTP on a free loopback port.
 */
public class IXServer {

    private static final Map<String, IXServer> servers = new HashMap<String, IXServer>();

    private final Map<Integer, Sord> objects = new LinkedHashMap<Integer, Sord>();
    private final List<MaskName> masks = new ArrayList<MaskName>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<String, byte[]> versions = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Sord[]> searches = new HashMap<String, Sord[]>();
    private final String baseUrl;
    private int nextId = 1;

    /**
     * @param url an index server URL
     * @return the server at that URL, started with an empty archive on first use
     */
    public static synchronized IXServer forUrl(String url) {
        IXServer server = servers.get(url);
        if (server == null) {
            server = new IXServer();
            servers.put(url, server);
        }
        return server;
    }

    private IXServer() {
        final HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException ioex) {
            throw new IllegalStateException("Unable to serve documents", ioex);
        }
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] content = versions.get(exchange.getRequestURI().getPath());
                if (content == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, content.length);
                    exchange.getResponseBody().write(content);
                }
                exchange.close();
            }
        });
        // Started from a daemon thread, so the server's own thread is a daemon too and does not
        // keep its caller's program running.
        Thread starter = new Thread() {
            public void run() {
                http.start();
            }
        };
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException iex) {
            Thread.currentThread().interrupt();
        }
        baseUrl = "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
        Sord root = new Sord();
        root.guid = UUID.randomUUID().toString();
        root.setName("Archive");
        root.id = nextId++;
        objects.put(root.id, root);
    }

    /**
     * Set up a mask of the archive.
     * @param name the mask's name
     * @param documentMask whether the mask is for documents
     */
    public synchronized void addMask(String name, boolean documentMask) {
        MaskName mask = new MaskName();
        mask.name = name;
        mask.documentMask = documentMask;
        masks.add(mask);
    }

    /**
     * Log in. Any non-empty user name is accepted.
     */
    public ClientInfo login(String user, String password) throws RemoteException {
        if (user == null || user.length() == 0) {
            throw new RemoteException("Login failed");
        }
        ClientInfo ci = new ClientInfo();
        ci.userName = user;
        return ci;
    }

    /**
     * @param objId a numeric ID, a GUID, "ARCPATH:¶a¶b" from the root or "ARCPATH[42]:¶a" below
     * object 42
     */
    public synchronized EditInfo checkoutSord(ClientInfo ci, String objId, long mb, LockC lock) throws RemoteException {
        return new EditInfo(find(objId).copy(), new Document(), null);
    }

    public synchronized EditInfo createSord(ClientInfo ci, String parentId, String maskId, long mb) throws RemoteException {
        return new EditInfo(newSord(parentId), null, masks.toArray(new MaskName[masks.size()]));
    }

    public synchronized EditInfo createDoc(ClientInfo ci, String parentId, String maskId, String docTemplate, long mb) throws RemoteException {
        return new EditInfo(newSord(parentId), new Document(), null);
    }

    /**
     * Store a new folder, or write back the name of an existing object.
     * @return the object's ID
     */
    public synchronized int checkinSord(ClientInfo ci, Sord sord, long mb, LockC lock) throws RemoteException {
        return store(sord).id;
    }

    /**
     * Give each version an upload URL.
     */
    public synchronized Document checkinDocBegin(ClientInfo ci, Document document) {
        for (DocVersion version : document.getDocs()) {
            version.url = baseUrl + "/upload/" + UUID.randomUUID();
        }
        return document;
    }

    synchronized String upload(String url, byte[] content) throws RemoteException {
        if (url == null || !url.startsWith(baseUrl + "/upload/")) {
            throw new RemoteException("Unknown upload URL " + url);
        }
        uploads.put(url, content);
        return url;
    }

    /**
     * Store the document and make its uploaded version the current one.
     */
    public synchronized Document checkinDocEnd(ClientInfo ci, Sord sord, long mb, Document document, LockC lock) throws RemoteException {
        byte[] content = uploads.remove(document.getDocs()[0].getUploadResult());
        if (content == null) {
            throw new RemoteException("No file uploaded for " + sord.getName());
        }
        Sord stored = store(sord);
        String path = "/version/" + UUID.randomUUID();
        versions.put(path, content);
        stored.docVersion = new DocVersion();
        stored.docVersion.url = baseUrl + path;
        return document;
    }

    /**
     * Find the children of the parent that findInfo names. The search stays open until findClose.
     */
    public synchronized FindResult findFirstSords(ClientInfo ci, FindInfo findInfo, int max, long mb) throws RemoteException {
        int parentId = find(findInfo.findChildren.parentId).id;
        List<Sord> children = new ArrayList<Sord>();
        for (Sord s : objects.values()) {
            if (s.parentId == parentId && children.size() < max) {
                children.add(s.copy());
            }
        }
        FindResult result = new FindResult(UUID.randomUUID().toString(), children.toArray(new Sord[children.size()]));
        searches.put(result.getSearchId(), result.getSords());
        return result;
    }

    /**
     * Close a search and release what it holds.
     */
    public synchronized void findClose(ClientInfo ci, String searchId) throws RemoteException {
        searches.remove(searchId);
    }

    /**
     * Delete an object with everything below it.
     */
    public synchronized boolean deleteSord(ClientInfo ci, String parentId, String objId, LockC lock, Object options) throws RemoteException {
        remove(find(objId).id);
        return true;
    }

    private void remove(int id) {
        objects.remove(id);
        for (Sord s : new ArrayList<Sord>(objects.values())) {
            if (s.parentId == id) {
                remove(s.id);
            }
        }
    }

    private Sord newSord(String parentId) throws RemoteException {
        Sord sord = new Sord();
        sord.guid = UUID.randomUUID().toString();
        // A Sord prepared only for the mask list has no parent.
        if (parentId != null) {
            sord.parentId = find(parentId).id;
        }
        return sord;
    }

    private Sord store(Sord sord) throws RemoteException {
        if (sord.id == 0) {
            Sord stored = sord.copy();
            stored.id = nextId++;
            objects.put(stored.id, stored);
            return stored;
        }
        Sord stored = find(Integer.toString(sord.id));
        stored.setName(sord.getName());
        return stored;
    }

    private Sord find(String objId) throws RemoteException {
        Sord found = null;
        if (objId.startsWith("ARCPATH")) {
            int colon = objId.indexOf(':');
            found = objId.startsWith("ARCPATH[") ? find(objId.substring(8, colon - 1)) : objects.get(1);
            for (String name : objId.substring(colon + 1).split("¶")) {
                if (found != null && name.length() > 0) {
                    found = child(found.id, name);
                }
            }
        } else {
            for (Sord s : objects.values()) {
                if (s.guid.equals(objId) || Integer.toString(s.id).equals(objId)) {
                    found = s;
                }
            }
        }
        if (found == null) {
            throw new RemoteException("No object " + objId);
        }
        return found;
    }

    private Sord child(int parentId, String name) {
        for (Sord s : objects.values()) {
            if (s.parentId == parentId && s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }
}
