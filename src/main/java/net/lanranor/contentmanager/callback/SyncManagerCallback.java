package net.lanranor.contentmanager.callback;

/**
 * Steps of a user-data sync (post local changes, then deletions, then read back). Write callbacks
 * call these after a successful request.
 */
public interface SyncManagerCallback {
    void finishPost();

    void finishDelete();
}
