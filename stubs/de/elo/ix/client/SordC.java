/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * Member selectors for Sords. The stand-in always transfers every member.
 */
public class SordC {

    public static final long mbAll = -1L;
    public static final long mbLean = 1L;
}
