/*
 * Deletes the given files on AsyncTask's background thread. It then gives one combined result to
 * the callback on the main thread.
 */
package net.mivorio.dev812742.app940733;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given paths off the main thread, then reports on the main thread whether all went.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
    public interface FileDeleteCallback
    {
        void onDeleted(boolean success);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(FileDeleteCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths)
    {
        boolean success = true;
        // With &=, a failure does not stop the loop, so every path is tried. The result is true
        // only if all deletes succeed; a path that does not exist counts as a failure, and an
        // empty list gives true.
        for (String path : paths)
            success &= new File(path).delete();
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        // The callback may be null, and then the result is dropped.
        if (callback != null)
            callback.onDeleted(success);
    }
}
