/*
 * Uploads each old session's issues, log entries and crashes, then deletes the session locally.
 * Each session goes through these steps in order: delete it if it is empty, make sure it has a
 * server id, drop it if it is at least 30 days old, send issues, then logs, then crashes through
 * the shared CrashSender, and finally delete it. Each session has its own try block, so one
 * failure does not stop the rest. ServerException and AuthException keep the session for a later
 * run, while any other exception deletes it. The result is true when there were no old sessions or
 * at least one was fully processed.
 */
package com.bugfender.sdk.internal.upload.session;

import android.util.Log;

import com.bugfender.sdk.internal.core.errors.network.ServerException;
import com.bugfender.sdk.internal.core.model.ApplicationToken;
import com.bugfender.sdk.internal.core.model.Issue;
import com.bugfender.sdk.internal.core.model.Session;
import com.bugfender.sdk.internal.core.network.Network;
import com.bugfender.sdk.internal.core.network.http.errors.AuthException;
import com.bugfender.sdk.internal.core.persistence.Persistence;
import com.bugfender.sdk.internal.core.operations.upload.Result;
import com.bugfender.sdk.internal.upload.crashes.CrashSender;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class OldSessionsSender implements Callable {
    private final Network network;
    private final Persistence persistence;
    private final String token;
    private final CrashSender crashSender;

    public OldSessionsSender(Network network, Persistence persistence, String applicationToken, CrashSender sendCrashesOp) {
        this.network = network;
        this.persistence = persistence;
        token = applicationToken;
        crashSender = sendCrashesOp;
    }

    public Result<Boolean> sendSessions() {
        Result result;
        try {
            List oldSessions = persistence.getOldSessions();
            int successfullyProcessedSessions = 0;
            for (Session oldSession : (List<Session>) oldSessions) {
                try {
                    List logsOfSession = persistence.getSessionEntries(Persistence.DataType.LOG_ENTRY, oldSession);
                    List issuesOfSession = persistence.getSessionEntries(Persistence.DataType.ISSUE, oldSession);
                    List crashesOfSession = persistence.getSessionEntries(Persistence.DataType.CRASHES, oldSession);

                    // Empty sessions are deleted without any network call and do not count as
                    // processed.
                    if (logsOfSession.isEmpty() && issuesOfSession.isEmpty() && crashesOfSession.isEmpty()) {
                        persistence.deleteSession(oldSession.getLocalId());
                        continue;
                    }

                    // If creating the session fails, the exception goes to the per-session catch
                    // below.
                    if (oldSession.getServerId() <= 0) {
                        long sessionId = network.createSession(oldSession);
                        oldSession.setServerId(sessionId);
                        persistence.setSessionServerId(oldSession.getLocalId(), sessionId);
                    }

                    // Sessions older than 30 days are dropped without being sent
                    long maxDuration = TimeUnit.DAYS.toMillis(30);
                    Date now = new Date();
                    Date oldSessionTime = oldSession.getStartDate();
                    // The comparison is >=, so a session that started exactly 30 days ago is also
                    // dropped. For example, a session started 31 days ago is deleted, is not sent
                    // and is not counted.
                    if(now.getTime() - oldSessionTime.getTime() >= maxDuration) {
                        persistence.deleteSession(oldSession.getLocalId());
                        continue;
                    }

                    if (!issuesOfSession.isEmpty()) {
                        for (Issue issue : (List<Issue>) issuesOfSession) {
                            // Stored issues get the server session id and the application token
                            // before each one is sent.
                            issue.setSessionId(oldSession.getServerId());
                            issue.setApplicationToken(new ApplicationToken(token));
                            network.sendIssue(issue);
                        }
                    }

                    if (!logsOfSession.isEmpty()) {
                        network.sendLogs(oldSession.getServerId(), logsOfSession);
                    }

                    if (!crashesOfSession.isEmpty()) {
                        // The returned count is ignored. When the server id set above is positive,
                        // sendCrashes does not create the session again, and it deletes the
                        // crashes itself.
                        crashSender.sendCrashes(oldSession, crashesOfSession);
                    }

                    // Deletion comes only after every send returns, so a failure above skips both
                    // the delete and the count.
                    persistence.deleteSession(oldSession.getLocalId());
                    successfullyProcessedSessions++;

                } catch (Exception e2) {
                    Log.e("Bugfender SDK", "There was a problem sending the old session " + oldSession.getLocalId());
                    // Server and auth errors keep the session so it can be retried. Any other
                    // error deletes the session and discards its data.
                    if (!(e2 instanceof ServerException
                            || e2 instanceof AuthException)) {
                        persistence.deleteSession(oldSession.getLocalId());
                    }
                }
            }
            // No old sessions gives true. Three sessions that all fail give false. A list made
            // only of empty sessions also gives false, because those are deleted without being
            // counted.
            result = new Result<>(oldSessions.size() == 0 || successfullyProcessedSessions > 0);
        } catch (Exception e) {
            // Reached when listing the old sessions fails, before any session is tried.
            result = new Result<>(false, e);
        }
        return result;
    }

    @Override
    public Object call() {
        return sendSessions();
    }
}
