/*
 * Persists values as files in a tomcache subdirectory of the app cache directory, naming each file
 * after its key and leaving the byte format to a pluggable codec; a bitmap codec is included.
 * Expiry lives in each file's last-modified time rather than being stored separately: put
 * backdates the timestamp, and get accepts a file only while that timestamp is newer than one year
 * ago. The first put, and every hundredth put after it, also starts a background task that keeps
 * the newest files up to about maxBytes and deletes the rest.
 */
package com.cyvitix.mini.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvitix.mini.util.BitmapUtil;
import com.cyvitix.mini.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileCache<T> implements ExpiringCache<T> {
    /**
     * Both put and get offset timestamps by this fixed one-year window, so a per-item TTL longer
     * than a year puts the last-modified time in the future.
     */
    private static final long            TIME_TO_STORE_MILLIS = 365L * 24L * 60L * 60L * 1000L;
    /**
     * Static, so the write count that schedules cleanups is shared by every FileCache instance.
     */
    private static final AtomicInteger   writeCounter         = new AtomicInteger(0);
    private final File            directory;
    private FileCodec<T>          codec;
    /**
     * Size budget for trimming, 500,000,000 bytes.
     */
    private long                         maxBytes = 500000000l;


    /**
     * put stamps the expiry time on the file only when write returns true.
     */
    public interface FileCodec<E> {
        E read(File file);
        boolean write(File file, E item);
    }

    public static final class BitmapFileCodec implements FileCodec<Bitmap> {
        private Bitmap.CompressFormat format;
        private int quality;

        public BitmapFileCodec() {
            this(Bitmap.CompressFormat.JPEG, 100);
        }

        public BitmapFileCodec(Bitmap.CompressFormat format, int quality) {
            this.format = format;
            this.quality = quality;
        }

        @Override
        public final Bitmap read(File file) {
            return readBitmap(file);
        }

        @Override
        public final boolean write(File file, Bitmap item) {
            return writeBitmap(file, item);
        }

        /**
         * A null bitmap writes nothing and reports false. An IOException while opening or flushing
         * is swallowed and also reports false, and the stream is closed either way.
         */
        private boolean writeBitmap(File file, Bitmap bitmap) {
            if (bitmap == null) {
                return false;
            }
            boolean writeSuccessful = false;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file), 8192);
                bitmap.compress(format, quality, bufferedOutputStream);
                bufferedOutputStream.flush();
                writeSuccessful = true;
            } catch (IOException e) {
                // nop
            } finally {
                IOUtil.closeQuietly(bufferedOutputStream);
            }

            return writeSuccessful;
        }


        private static Bitmap readBitmap(File file) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel and drops alpha, half the memory of ARGB_8888;
            // inPurgeable lets older platforms reclaim the pixel memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file), 8192);
                return BitmapUtil.getBitmap(bufferedInputStream, options);
            } catch (IOException e) {
                // nothing to do
            } finally {
                IOUtil.closeQuietly(bufferedInputStream);
            }
            return null;
        }
    }

    public FileCache(Context context, FileCodec<T> codec) {
        directory = new File(context.getCacheDir(), "tomcache");
        if (!directory.exists()) {
            boolean mkdirsResult = directory.mkdirs();
            if (!mkdirsResult) {
                // Failure is only logged, and construction continues.
                Log.e("TOM", "Failed to create " + directory.getAbsolutePath());
            }
        }

        this.codec = codec;
    }

    @Override
    public final T get(String tag) {
        final File file = fileFor(tag);
        if (file.exists()) {
            // check the last modified date to see if stale
            final long now = System.currentTimeMillis();
            // This means lastModified > now minus one year. With put's backdating, a file stays
            // fresh while now < writeTime + TTL: a file written at t with a one-hour TTL is
            // stamped t - 1y + 1h, which exceeds now - 1y until now reaches t + 1h.
            if ((file.lastModified() - (now - TIME_TO_STORE_MILLIS)) > 0) {
                return this.codec.read(file);
            }
        }
        // Missing and stale files both yield null; a stale file stays on disk until a cleanup
        // removes it.
        return null;
    }

    @Override
    public final void put(String tag, T item, long timeToLiveMillis) {
        // trim oldest files if we have exceeded our max storage
        if (writeCounter.getAndAdd(1) % 100 == 0) {
            writeCounter.set(1);
            final CleanupTask task = new CleanupTask(maxBytes);
            // in case the queue is full and can't take more
            try {
                // AsyncTask.execute throws RejectedExecutionException when its executor cannot
                // take the task, and this cleanup is then skipped until the next trigger.
                task.execute(directory);
            } catch (RejectedExecutionException e) {
            }
        }

        final File file = fileFor(tag);
        boolean writeSuccessful = this.codec.write(file, item);

        if (writeSuccessful) {
            // set/update the fake last modified date to our custom stale date
            // which allows us to approximate the stale TTL
            file.setLastModified(System.currentTimeMillis() - TIME_TO_STORE_MILLIS + timeToLiveMillis);
        }
    }

    /**
     * returns the corresponding hashed file
     *
     * @param key
     *            - same key used to store the item
     * @return a file
     */
    private File fileFor(final String key) {
        // Uses the key's hashCode in hex: "a" hashes to 97 and maps to file 61. Keys with equal
        // hash codes share one file.
        return new File(directory, Integer.toHexString(key.hashCode()));
    }

    private static final class CleanupTask extends AsyncTask<File, Object, Void> {
        private final long maxBytes;

        CleanupTask(final long maxBytes) {
            super();
            this.maxBytes = maxBytes;
        }

        /**
         * Walks each folder newest first, adding file lengths while the running total is at most
         * maxBytes and deleting every file after the total has passed it, so the file that crosses
         * the limit is still kept. The total carries across folders, and an exception skips the
         * rest of that folder.
         */
        private Void trim(final File... folders) {
            long size = 0;
            for (final File folder : folders) {
                try {
                    synchronized (folder) {
                        final File[] files = folder.listFiles();
                        if ((files != null) && (files.length != 0)) {
                            // sort from new to old
                            Arrays.sort(files, new NewestFirstComparator());
                            for (final File f : files) {
                                // add up all the current sizes
                                if (size > maxBytes) {
                                    // we are over the max storage,
                                    // delete all from here on.
                                    if (f.exists()) {
                                        if (!f.delete()) {
                                            // try delete on exit if
                                            // immediate failure
                                            f.deleteOnExit();
                                        }
                                    }
                                } else// keep
                                {
                                    size += f.length();
                                }
                            }
                        }
                    }
                } catch (final Exception e) {
                }
            }
            return null;
        }

        /**
         * Orders files by descending last-modified time; equal times compare as 0.
         */
        private static final class NewestFirstComparator implements Serializable, Comparator<Object> {

            @Override
            public final int compare(Object lhs, Object rhs) {
                int result = 0;
                File file1 = (File) lhs;
                File file2 = (File) rhs;
                long modified1 = file1.lastModified();
                long modified2 = file2.lastModified();

                if (modified1 < modified2) {
                    result = 1;
                } else if (modified1 > modified2) {
                    result = -1;
                }

                return result;
            }

        }

        @Override
        protected final Void doInBackground(final File... params) {
            return trim(params);
        }
    }
}
