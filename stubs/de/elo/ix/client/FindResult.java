/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * The objects a search found.
 */
public class FindResult {

    private String searchId;
    private Sord[] sords;

    FindResult(String searchId, Sord[] sords) {
        this.searchId = searchId;
        this.sords = sords;
    }

    public String getSearchId() {
        return searchId;
    }

    public Sord[] getSords() {
        return sords;
    }
}
