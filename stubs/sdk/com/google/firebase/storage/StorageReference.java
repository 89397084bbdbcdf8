// Stand-in for Firebase Storage's object reference (see FirebaseStorage): putFile uploads the file's bytes with
// PUT {BACKEND_URL}storage/<path>; the download URL is that same address, where the server serves them back. As in
// Firebase's download URLs, the path is one encoded segment, so the URL's last path segment is the whole path.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.net.Uri;
import com.dravevex.stickers.BuildConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Uploads on the calling thread and returns a finished Task; Firebase's putFile returns an
     * UploadTask that runs in the background.
     */
    public Task<Void> putFile(Uri uri) {
        ContentResolver resolver = ActivityThread.currentApplication().getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            String type = resolver.getType(uri);
            if (type != null) connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) throw new IOException("Upload of " + path + " failed: HTTP " + code);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Always succeeds, even for a path never uploaded, where Firebase fails for a missing object.
     */
    public Task<Uri> getDownloadUrl() {
        return Tasks.forResult(Uri.parse(url()));
    }

    private String url() {
        return BuildConfig.BACKEND_URL + "storage/" + Uri.encode(path);
    }
}
