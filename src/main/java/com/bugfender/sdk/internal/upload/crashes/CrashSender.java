/*
 * Uploads stored crash reports for sessions that persistence lists as old, registering a session
 * with the server first when it has no server id. sendOldSessions checks connectivity, then
 * fetches each old session's crash entries and hands them to sendCrashes, summing the returned
 * counts. sendCrashes parses each crash as JSON, sends a log entry whose text is a fresh UUID,
 * then sends a crash issue carrying that same UUID, and finally deletes the session's stored
 * crashes. call runs sendOldSessions so the work can be submitted to an executor.
 */
package com.bugfender.sdk.internal.upload.crashes;

import com.bugfender.sdk.internal.core.errors.network.NetworkException;
import com.bugfender.sdk.internal.core.model.ApplicationToken;
import com.bugfender.sdk.internal.core.model.ConnectionChecker;
import com.bugfender.sdk.internal.core.model.Issue;
import com.bugfender.sdk.internal.core.model.LogEntry;
import com.bugfender.sdk.internal.core.model.Session;
import com.bugfender.sdk.internal.core.util.IdGenerator;
import com.bugfender.sdk.internal.core.util.app.AppInfo;
import com.bugfender.sdk.internal.core.network.Network;
import com.bugfender.sdk.internal.core.persistence.Persistence;
import com.bugfender.sdk.internal.core.operations.upload.Result;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashSender implements Callable {

    private final Persistence persistence;
    private final Network network;
    private final String token;
    private final ConnectionChecker connectionChecker;
    private final AppInfo appInfo;

    public CrashSender(Persistence p, Network n, String token, AppInfo appInfo, ConnectionChecker connectionChecker) {
        persistence = p;
        network = n;
        this.token = token;
        this.connectionChecker = connectionChecker;
        this.appInfo = appInfo;
    }

    /**
     * Returns a count of zero without reading persistence when there is no connection. No
     * exception is caught here, so anything escaping sendCrashes ends the loop, and later sessions
     * wait for a later run.
     */
    public Result<Integer> sendOldSessions() {
        int successfulSent = 0;
        if (connectionChecker.isConnected()) {
            List<Session> oldSessions = persistence.getOldSessions();
            for (Session oldSession : oldSessions) {
                List crashes = persistence.getSessionEntries(Persistence.DataType.CRASHES, oldSession);
                Result<Integer> results = sendCrashes(oldSession, crashes);
                // Counts add up across sessions: sessions that send 2 and 3 crashes give a result
                // of 5.
                successfulSent += results.getValue();
            }
        }
        return new Result<>(successfulSent);
    }

    /**
     * An empty crash list returns 0 without contacting the server or deleting anything.
     */
    public Result<Integer> sendCrashes(Session oldSession, List<String> crashes) {
        int successfulSent = 0;
        if (crashes.size() > 0) {
            boolean serverProblem = false;
            // A server id of zero or less marks a session not yet created remotely. The new id is
            // saved to both the object and persistence, so later calls reuse it instead of
            // creating the session again.
            if (oldSession.getServerId() <= 0) {
                try {
                    long sessionId = network.createSession(oldSession);
                    oldSession.setServerId(sessionId);
                    persistence.setSessionServerId(oldSession.getLocalId(), sessionId);
                } catch (NetworkException e) {
                    // Sends nothing and deletes nothing, so the result is 0 and the crashes stay
                    // stored for another attempt.
                    serverProblem = true;
                }
            }
            if (!serverProblem) {
                for (String rawCrash : crashes) {
                    try {
                        JSONObject jsonObject = new JSONObject(rawCrash);
                        // Missing fields fall back to defaults. A crash without a date is stamped
                        // with the current time.
                        String title = jsonObject.optString("title", "Crash Report");
                        String raw = jsonObject.optString("raw", "{}");
                        String message = jsonObject.optString("message", "");
                        long rawDate = jsonObject.optLong("date", new Date().getTime());
                        // A new UUID is made for each crash from the device identifier. It is the
                        // only link between the log entry below and the issue.
                        UUID uuid = IdGenerator.createUuid(appInfo.getDeviceIdentifier());

                        long oldSessionId = oldSession.getServerId();
                        LogEntry logEntry = new LogEntry.Builder().setLevel(LogEntry.Level.D.getCode())
                                .setTag("bf_issue")
                                .setText(uuid.toString())
                                .setDate(new Date(rawDate))
                                .build();
                        // The log entry is sent before the issue, under the session's server id.
                        network.sendLogs(oldSessionId, Collections.singletonList(logEntry));

                        Issue issue = Issue.builder()
                                .setUuid(uuid)
                                .setTitle(title)
                                .setRawData(raw)
                                .setMessage(message)
                                .setSessionId(oldSessionId)
                                .setApplicationToken(new ApplicationToken(token))
                                .setType("crash")
                                .build();

                        network.sendIssue(issue);
                        // Counted only after both calls return. A crash with malformed JSON is
                        // skipped and not counted.
                        successfulSent++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs once every crash has been tried, including a crash whose JSON cannot be
                // parsed, so that crash is deleted rather than retried. A network error on the way
                // leaves the session's crashes stored, to be sent again next time.
                persistence.deleteCrashes(oldSession.getLocalId());
            }
        }
        return new Result<>(successfulSent);
    }


    @Override
    public Object call() {
        return sendOldSessions();
    }
}
