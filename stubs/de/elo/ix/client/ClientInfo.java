/*
 * Stand-in for the archive index server's client API, which no registry reached here serves.
 * Only the members that ELOConnector and ELOClientNG call; a deployment uses the vendor's jar.
 */
package de.elo.ix.client;

/**
 * Session of a logged-in user, passed to every index server call.
 */
public class ClientInfo {

    String userName;
}
