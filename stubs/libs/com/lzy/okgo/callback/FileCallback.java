// Stand-in for OkGo 2.x FileCallback: writes the response body to destFileDir/destFileName,
// reporting downloadProgress on the main thread, and hands over the File.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String destFileDir;
    private final String destFileName;

    /**
     * A null directory or name is not filled in here, unlike OkGo, which falls back to its
     * download folder and a name taken from the response.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + dir);
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        long start = SystemClock.elapsedRealtime(), last = 0, current = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = SystemClock.elapsedRealtime();
                if (now - last >= 100) {
                    last = now;
                    report(current, total, start, now);
                }
            }
        }
        report(current, total < 0 ? current : total, start, SystemClock.elapsedRealtime());
        return file;
    }

    private void report(final long current, final long total, long start, long now) {
        final float progress = total > 0 ? (float) current / total : 0f;
        final long speed = current * 1000 / Math.max(1, now - start);
        main.post(() -> downloadProgress(current, total, progress, speed));
    }
}
