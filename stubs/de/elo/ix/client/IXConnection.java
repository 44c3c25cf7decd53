/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.rmi.RemoteException;

/**
 * Connection to the index server at one URL.
 */
public class IXConnection {

    /**
     * The index server's calls.
     */
    public final IXServer ix;

    /**
     * Connect to the index server.
     * @param url the index server's URL
     */
    public IXConnection(String url) {
        ix = IXServer.forUrl(url);
    }

    /**
     * Upload a file as the content of a version.
     * @param url the version's upload URL, as given by checkinDocBegin
     * @param file the file to upload
     * @return the upload result that checkinDocEnd takes
     * @throws RemoteException if the file cannot be read or the URL is unknown
     */
    public String upload(String url, File file) throws RemoteException {
        byte[] content;
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                content = new byte[(int) in.length()];
                in.readFully(content);
            } finally {
                in.close();
            }
        } catch (IOException ioex) {
            throw new RemoteException("Unable to upload " + file, ioex);
        }
        return ix.upload(url, content);
    }
}
