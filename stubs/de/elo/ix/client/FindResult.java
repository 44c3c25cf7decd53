/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * The objects a search found.
 */
public class FindResult {

    private Sord[] sords;

    FindResult(Sord[] sords) {
        this.sords = sords;
    }

    public Sord[] getSords() {
        return sords;
    }
}
