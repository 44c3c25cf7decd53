/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * Search criterion: the children of one parent.
 */
public class FindChildren {

    String parentId;

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
