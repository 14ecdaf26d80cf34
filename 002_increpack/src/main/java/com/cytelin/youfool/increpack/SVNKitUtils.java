/*
 * Fetches the SVN log for a revision range during construction and turns it into two results: a
 * readable history text and a set of changed repository paths. AssemblyHelper packs from the path
 * list and appends the history, framed by the two revision numbers, to the README. Both results
 * are filled once in the constructor and are only read afterwards.
 */
package com.cytelin.youfool.increpack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * SVNKit Utility.
 *
 */
public class SVNKitUtils {

    /**
     * Maps SVN change-type letters to the labels printed in the history. Other letters, such as
     * 'R' for replaced, are printed as the raw character.
     */
    private static Map<String, String> STATUS_CODE = new HashMap<String, String>();

    static {
        STATUS_CODE.put("A", "NEW");
        STATUS_CODE.put("D", "DELETE");
        STATUS_CODE.put("M", "MODIFY");
    }

    private String url;

    private String username;

    private String password;

    private long startRevision;

    private long endRevision;

    /**
     * Holds one block per log entry. The getter returns this live buffer.
     */
    private StringBuffer historicInfo = new StringBuffer();

    // file set changed in the version interval.
    private Set historicFileSet = new HashSet();

    /**
     * Construct function.
     *
     * @param url SVN repository url
     * @param username user name
     * @param password password
     * @param startRevision start version number.
     * @param endRevision end version number.
     */
    public SVNKitUtils(String url, String username, String password, long startRevision, long endRevision) {
        this.url = url;
        this.username = username;
        this.password = password;
        this.startRevision = startRevision;
        this.endRevision = endRevision;

        // The password is masked in this console echo.
        System.out.println(url + ", " + username + ", " + "******" + ", " + startRevision + ", " + endRevision);

        // The log is fetched here, so construction needs the network. Any SVNException, such as
        // failed authentication or a bad range, becomes an IllegalStateException.
        searchHistoricInfo();
    }

    public long getStartRevision(){
        return startRevision;
    }

    public long getEndRevision(){
        return endRevision;
    }

    public StringBuffer getHistoricInfo(){
        return historicInfo;
    }

    /**
     * get svn file path collection.
     *
     * @return svn file paths
     */
    public List getHistoricFileList() {
        // The list follows HashSet iteration order, not revision order.
        List historicFileList = new ArrayList();
        Iterator iterator = historicFileSet.iterator();
        while (iterator.hasNext()) {
            historicFileList.add(iterator.next());
        }

        return historicFileList;
    }

    /**
     * search svn history file info.
     */
    private void searchHistoricInfo() {
        /*
         * initializes the library (it must be done before ever using the library itself)
         */
        DAVRepositoryFactory.setup();
        Collection logEntries = null;
        try {

            /*
             * creates a protocol specific DAVRepository to work with an HTTP repository located at the URL.
             */
            SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIEncoded(url));

            ISVNAuthenticationManager authManager = SVNWCUtil.createDefaultAuthenticationManager(username, password);
            repository.setAuthenticationManager(authManager);

            // Target "" means the URL itself. The two true flags ask for each entry's changed
            // paths and for strict node history, which does not follow copies back.
            logEntries = repository.log(new String[]{""}, null,
                    startRevision,
                    endRevision,
                    true,
                    true);

        } catch (SVNException e) {
            throw new IllegalStateException(e);
        }

        for (Iterator entries = logEntries.iterator(); entries.hasNext(); ) {
            SVNLogEntry logEntry = (SVNLogEntry) entries.next();
            // Each block starts with a dashed separator line and then lists revision, author, date
            // and message.
            historicInfo.append(AssemblyHelper.LINE_SEPARATOR + "---------------------------------------------" + AssemblyHelper.LINE_SEPARATOR);
            historicInfo.append("revision: " + logEntry.getRevision() + AssemblyHelper.LINE_SEPARATOR);
            historicInfo.append("author: " + logEntry.getAuthor() + AssemblyHelper.LINE_SEPARATOR);
            // The date is formatted as year-month-day with a 24-hour time to the second.
            historicInfo.append("date: " + DateFormatUtils.format(logEntry.getDate(), "yyyy-MM-dd HH:mm:ss") + AssemblyHelper.LINE_SEPARATOR);
            historicInfo.append("commit message: " + logEntry.getMessage() + AssemblyHelper.LINE_SEPARATOR);

            if (logEntry.getChangedPaths().size() > 0) {
                historicInfo.append("changed paths:" + AssemblyHelper.LINE_SEPARATOR);
                Set changedPathsSet = logEntry.getChangedPaths().keySet();

                for (Iterator changedPaths = changedPathsSet.iterator(); changedPaths.hasNext(); ) {
                    SVNLogEntryPath entryPath = (SVNLogEntryPath) logEntry.getChangedPaths().get(changedPaths.next());
                    char type = entryPath.getType();
                    String statusCodeCN = STATUS_CODE.get(Character.toString(type));
                    // Produces lines such as " MODIFY /trunk/proj/src/a.js". A copied path adds "
                    // (from <source path> revision <n>)".
                    historicInfo.append(" "
                                    + (statusCodeCN != null ? statusCodeCN : entryPath.getType()) + " "
                                    + entryPath.getPath()
                                    + ((entryPath.getCopyPath() != null) ? " (from " + entryPath.getCopyPath() + " revision "
                                  + entryPath.getCopyRevision() + ")" : "") + AssemblyHelper.LINE_SEPARATOR);
                    // The full repository path is stored, which is why AssemblyHelper cuts each
                    // path at the project name.
                    historicFileSet.add(entryPath.getPath());
                }
            }
        }
    }
}
