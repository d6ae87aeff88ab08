/*
 * Uploads the current session's log entries. If the session has no server id, it is first created
 * remotely and the new id is saved. All current entries then go out in one call and are cleared
 * locally after it returns. call runs sendLogs for an executor.
 */
package com.bugfender.sdk.internal.upload.session;

import com.bugfender.sdk.internal.core.errors.network.NetworkException;
import com.bugfender.sdk.internal.core.errors.network.ServerException;
import com.bugfender.sdk.internal.core.model.Session;
import com.bugfender.sdk.internal.core.network.Network;
import com.bugfender.sdk.internal.core.network.http.errors.AuthException;
import com.bugfender.sdk.internal.core.persistence.Persistence;
import com.bugfender.sdk.internal.core.operations.upload.Result;

import java.util.List;
import java.util.concurrent.Callable;

public class LogEntriesSender implements Callable {

    private final Persistence persistence;
    private final Network network;

    public LogEntriesSender(Persistence persistence, Network network) {
        this.persistence = persistence;
        this.network = network;
    }

    public Result<Boolean> sendLogs() {
        Result result;
        try {
            Session session = persistence.getCurrentSession();
            List logs = persistence.getCurrentEntries(Persistence.DataType.LOG_ENTRY);
            // This runs even when there are no logs, so an empty current session still gets a
            // server id.
            if (session.getServerId() <= 0) {
                try {
                    long sessionId = network.createSession(session);
                    session.setServerId(sessionId);
                    persistence.setCurrentSessionServerId(sessionId);
                } catch (NetworkException e2) {
                    // ServerException is not printed. Any other network error prints its stack
                    // trace.
                    if (!(e2 instanceof ServerException)) {
                        e2.printStackTrace();
                    }
                    // Returns before sending anything, so the log entries stay stored.
                    result = new Result<>(false, e2);
                    return result;
                }
            }
            if (logs.size() > 0) {
                try {
                    network.sendLogs(session.getServerId(), logs);
                    // The result follows the clear. If the send succeeded but clearing failed, the
                    // result is false with no exception attached.
                    boolean success = persistence.clearCurrentEntries(Persistence.DataType.LOG_ENTRY);
                    result = new Result<>(success);
                } catch (NetworkException e2) {
                    if (!(e2 instanceof ServerException)) {
                        e2.printStackTrace();
                    }
                    result = new Result<>(false, e2);
                }
            } else {
                // Nothing to send counts as success.
                result = new Result<>(true);
            }
        } catch (Throwable e) {
            if (!(e instanceof ServerException)
                    && !(e instanceof AuthException)) {
                e.printStackTrace();
            }
            result = new Result<>(false, e);
        }
        return result;
    }

    @Override
    public Object call() {
        return sendLogs();
    }
}
