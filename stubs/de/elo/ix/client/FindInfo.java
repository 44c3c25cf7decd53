/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * Search criteria of findFirstSords.
 */
public class FindInfo {

    FindChildren findChildren;

    public void setFindChildren(FindChildren findChildren) {
        this.findChildren = findChildren;
    }
}
