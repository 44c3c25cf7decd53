/*
 * Runs one user's subscription calls on ELOConnector against an in-memory archive and prints what
 * each returns. It saves two profiles, finds one profile's object ID in the listing, and reads and
 * saves that profile's status. It then saves a new version, lists users, the path and the masks,
 * and deletes the profile, showing that its status can no longer be read. profile and write are
 * shared with the tests: profile fills every mandatory field, and write turns Properties into the
 * file that the save calls take.
 */
package example;

import de.elo.ix.client.IXServer;
import de.zalneno.dokinform.notifyabo.ELOConnector;
import de.zalneno.dokinform.notifyabo.StatusDoc;
import de.zalneno.dokinform.notifyabo.SubscriptionDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A caller's side: saves, lists, reads and deletes subscriptions of one user in the archive
 * stand-in of stubs/, printing what each call returns.
 */
public class SubscriptionExample {

    public static void main(String[] args) throws Exception {
        // ELOConnector expects log4j to be set up by its caller.
        BasicConfigurator.configure();
        // Only errors are logged, so the client's debug output does not mix with the printed
        // lines.
        Logger.getRootLogger().setLevel(Level.ERROR);
        // The stand-in keeps one archive per index server URL; this one is never contacted.
        String url = "http://ix.example/ix-archive/ix";
        // The masks are set up before any call reads them; getMaskList(true) then has two document
        // masks and one folder mask to choose from.
        IXServer.forUrl(url).addMask("Folder", false);
        IXServer.forUrl(url).addMask("Invoice", true);
        IXServer.forUrl(url).addMask("Contract", true);

        ELOConnector elo = new ELOConnector();
        elo.connect(url, "anna", "secret");
        System.out.println("connected as " + elo.getUserName());

        SubscriptionDoc daily = profile("daily", "New invoices", "4711");
        SubscriptionDoc weekly = profile("weekly", "New contracts", "4712");
        elo.saveSubscription("anna", null, "daily", write(daily.asProperties()));
        elo.saveSubscription("anna", null, "weekly", write(weekly.asProperties()));
        // objId stays null if no listed profile is named daily, and the calls below would then
        // receive null.
        String objId = null;
        for (SubscriptionDoc sub : elo.getSubscriptions("anna")) {
            System.out.println("getSubscriptions: " + describe(sub));
            if (sub.getName().equals("daily")) {
                objId = sub.getObjId();
            }
        }
        System.out.println("getSubscription(" + objId + "): " + describe(elo.getSubscription(objId)));

        StatusDoc status = elo.getStatus("anna", "daily");
        System.out.println("getStatus before a run: " + describe(status));
        // A fixed instant rather than the current time keeps the printed status the same on every
        // run.
        status.setLastRun(new Date(1796000000000L));
        status.setExitCode(StatusDoc.MAIL_ERROR);
        elo.saveStatus("anna", "daily", status.getName(), write(status.asProperties()));
        System.out.println("getStatus after saveStatus: " + describe(elo.getStatus("anna", "daily")));

        daily.setSubject("Invoices of the day");
        // This save passes the ID found above after changing the subject; getSubscription on that
        // ID then shows the new subject.
        elo.saveSubscription("anna", objId, "daily", write(daily.asProperties()));
        System.out.println("getSubscription after a new version: " + describe(elo.getSubscription(objId)));

        System.out.println("getSubscribedUsers: " + elo.getSubscribedUsers());
        System.out.println("getPath(" + objId + "): " + elo.getPath(objId));
        System.out.println("getMaskList: " + elo.getMaskList(true));

        elo.deleteSubscription("anna", objId);
        System.out.println("deleteSubscription(" + objId + ")");
        for (SubscriptionDoc sub : elo.getSubscriptions("anna")) {
            System.out.println("getSubscriptions: " + describe(sub));
        }
        // Once the subscription is deleted, getStatus throws RemoteException instead of returning
        // a fresh status, so the message is caught and printed.
        try {
            elo.getStatus("anna", "daily");
        } catch (RemoteException ex) {
            System.out.println("getStatus of the deleted subscription: RemoteException: " + ex.getMessage());
        }
    }

    /**
     * A profile of anna's that mails changes in a watched folder; the tests use it too.
     */
    public static SubscriptionDoc profile(String name, String subject, String watchObjId) {
        // Every mandatory field is set here, so fromProperties accepts the result; the tests then
        // clear or remove one field at a time to provoke rejections.
        SubscriptionDoc doc = new SubscriptionDoc();
        doc.setName(name);
        doc.setUser("anna");
        doc.setWatchObjId(watchObjId);
        doc.setRunPattern("0 6 * * *");
        doc.setAction("mail");
        doc.setMask("Invoice");
        doc.setSubject(subject);
        return doc;
    }

    /**
     * Write properties to a temporary file, as saveSubscription and saveStatus take them.
     */
    public static File write(Properties props) throws IOException {
        File file = File.createTempFile("notifyabo", ".txt");
        // The file is deleted when the JVM exits, so repeated runs leave no temporary files
        // behind.
        file.deleteOnExit();
        OutputStream out = new FileOutputStream(file);
        try {
            // With a null comment, store writes only its timestamp comment line before the
            // properties.
            props.store(out, null);
        } finally {
            // Closing in finally releases the file even when store throws.
            out.close();
        }
        return file;
    }

    private static String describe(SubscriptionDoc doc) {
        return doc.getName() + " (objId " + doc.getObjId() + ", user " + doc.getUser() + ", watches "
                + doc.getWatchObjId() + ", subject \"" + doc.getSubject() + "\")";
    }

    private static String describe(StatusDoc doc) {
        return doc.getName() + " (user " + doc.getUser() + ", last run " + doc.getLastRun()
                + ", exit code " + doc.getExitCode() + ")";
    }
}
