/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * Constants of the index server, as read by a connected client.
 */
public class IXConstants {

    /**
     * @return the EditInfo member selectors
     */
    public EditInfoC getEDIT_INFO() {
        return new EditInfoC();
    }
}
