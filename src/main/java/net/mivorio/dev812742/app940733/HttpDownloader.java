/*
 * Makes one GET request and checks the status and Content-Type before anything is written. It then
 * streams the body into the destination file, calling the listener once per chunk and once more at
 * the end. The listener can stop the download by returning true from onProgress. Every path that
 * does not finish deletes the partial file, and the connection is always disconnected.
 */
package net.mivorio.dev812742.app940733;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads one URI to a file over HttpURLConnection, following redirects and reporting progress
 * to a DownloadListener. A status other than 2xx or an unacceptable Content-Type ends in an
 * IOException, and a failed or cancelled download leaves no file behind.
 */
public class HttpDownloader {

    public interface DownloadListener {
        /** The number of bytes to read between two onProgress calls. */
        int getChunkSize();

        /** Called with the bytes read so far; returning true cancels the download. */
        boolean onProgress(long readBytes);

        /** Called with the Content-Length before the body is read, 0 when it is unknown. */
        void setTotalBytes(long totalBytes);
    }

    /**
     * acceptHeader and unacceptableMimeTypes may be null, which means no Accept header and no type
     * check; the listener must not be null.
     */
    public static void download(String uri, File destination, String acceptHeader, Collection<String> unacceptableMimeTypes, DownloadListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            connection.setInstanceFollowRedirects(true);
            if(acceptHeader != null) connection.setRequestProperty("Accept", acceptHeader);

            // getResponseCode sends the request and follows any redirects before the checks below.
            int status = connection.getResponseCode();
            // A redirect is followed within its protocol only; one that is left (http to https) is
            // no file either.
            if(status < 200 || status >= 300) {
                throw new IOException("HTTP error " + status + " " + connection.getResponseMessage() + " for " + uri);
            }
            String contentType = connection.getContentType();
            if(contentType != null && unacceptableMimeTypes != null) {
                // Parameters after the semicolon are dropped, so "audio/mpeg; charset=x" is
                // checked as "audio/mpeg", and the match is exact and case-sensitive.
                String mimeType = contentType.split(";")[0].trim();
                if(unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable MIME type " + mimeType + " for " + uri);
                }
            }

            // getContentLength gives -1 when the length is unknown, which is passed on as 0.
            listener.setTotalBytes(Math.max(connection.getContentLength(), 0));
            int chunkSize = listener.getChunkSize();
            boolean complete = false;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                long readBytes = 0;
                long reportedBytes = 0;
                int count;
                // Each read is capped to end on the next chunk boundary. Example: with a chunk of
                // 10000 and a buffer of 8192, the first read takes up to 8192 bytes and the next
                // up to 1808, so the report lands at 10000.
                while((count = in.read(buffer, 0, (int) Math.min(buffer.length, reportedBytes + chunkSize - readBytes))) != -1) {
                    out.write(buffer, 0, count);
                    readBytes += count;
                    if(readBytes - reportedBytes >= chunkSize) {
                        reportedBytes = readBytes;
                        // Returning here leaves complete false, so the finally block deletes the
                        // partial file; the caller sees a normal return.
                        if(listener.onProgress(readBytes)) return;
                    }
                }
                // Reports the leftover bytes after the last whole chunk. Example: 25000 bytes in
                // chunks of 10000 are reported at 10000, 20000 and 25000. A body of exactly 20000
                // bytes gets no extra call, and an empty body is reported once as 0.
                if(readBytes != reportedBytes || readBytes == 0) {
                    if(listener.onProgress(readBytes)) return;
                }
                complete = true;
            } finally {
                out.close();
                in.close();
                // Runs after the streams are closed, so the file is deleted after a cancel, an
                // exception or a listener error alike.
                if(!complete) destination.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
