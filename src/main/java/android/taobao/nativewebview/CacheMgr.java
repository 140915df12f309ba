/*
 * Keeps a disk cache of web resources keyed by the Base64 form of their URL, each entry carrying
 * an expiry time and a last-modified time. init must run first; until it finds a cache directory
 * resCache stays null and lookups return null while writes do nothing. putCache stages the header
 * with fileInfoCtr and writes the bytes into resCache, getCacheInfo reads the header back, and
 * getLocRes returns the stored file name only while the entry is unexpired. unPackRes seeds the
 * cache from a zip in the app assets once per app version code, and it only replaces a cached
 * entry when the bundled copy expires later.
 */
package android.taobao.nativewebview;

import android.app.Application;
import android.content.pm.PackageManager;
import android.taobao.filecache.FileCache;
import android.taobao.filecache.FileDir;
import android.taobao.util.Base64;
import android.taobao.util.MemoryMgr;
import android.taobao.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CacheMgr {
    /**
     * Accepts any file name that contains the given text anywhere in it, not just as a prefix.
     */
    static class CacheMgrFileFilter implements FilenameFilter {
        private String name;

        public CacheMgrFileFilter(String name) {
            this.name = name;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.contains(this.name);
        }
    }

    /**
     * Both times are epoch milliseconds; getLocRes compares expireTime with
     * System.currentTimeMillis().
     */
    public static class WebResHeader {
        public long expireTime;
        public long modifySince;
    }

    /**
     * Stays null until init gets a directory from FileCache; getCacheInfo, getLocRes, putCache and
     * clearCache all check it before use.
     */
    private static FileDir resCache;
    /**
     * Built in init from resCache's directory path and handed to resCache.init, so it is set
     * whenever init has set resCache; putCache relies on this.
     */
    private static WebViewFICreator fileInfoCtr;
    /**
     * Passed to resCache.setCapacity on every successful init.
     */
    private static int CACHE_CAPACITY = 100;
    private static String WEBCACHE_FOLDER = "webview";

    /**
     * Does nothing before init has set resCache.
     */
    public static void clearCache(){
        if(resCache!=null)
            resCache.clear();
    }

    /**
     * Streams in 2048-byte chunks until read returns -1; a null stream or target file skips the
     * copy entirely.
     */
    private static void copyFile(InputStream in, File targetFile) {
        if (!(in == null || targetFile == null)) {
            FileOutputStream fileOutputStream = null;
            try {
                // createNewFile returns false for an existing file, and the FileOutputStream that
                // follows truncates it, so an older copy is overwritten.
                targetFile.createNewFile();
                fileOutputStream = new FileOutputStream(targetFile);
                byte[] buffer = new byte[2048];
                while (true) {
                    int readNum = in.read(buffer, 0, buffer.length);
                    if (readNum == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, readNum);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Only the output stream is closed here; the input stream stays open for the
                // caller to close.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the header of any stored entry, expired or not; the expiry check happens only in
     * getLocRes.
     */
    public static WebResHeader getCacheInfo(String url) {
        TaoLog.Logd("CacheMgr", "getCacheInfo"+url);
        if (resCache == null) {
            return null;
        }
        // The URL is turned into the same Base64 key putCache used, so a null URL yields null
        // here.
        String tmp = toLocalUrl(url);
        if (tmp == null) {
            return null;
        }
        WebViewFileInfo webViewFileInfo = (WebViewFileInfo) resCache.getFileInfo(tmp);
        if (webViewFileInfo == null) {
            TaoLog.Logd("CacheMgr", "not exist");
            return null;
        }
        WebResHeader webResHeader = new WebResHeader();
        webResHeader.expireTime = webViewFileInfo.getExpireTime();
        webResHeader.modifySince = webViewFileInfo.getMdfSince();
        return webResHeader;
    }

    public static String getLocRes(String url) {
        TaoLog.Logd("CacheMgr", "getLocRes"+url);
        if (resCache == null) {
            return null;
        }
        String tmp = toLocalUrl(url);
        if (tmp == null) {
            return null;
        }
        WebViewFileInfo webViewFileInfo = (WebViewFileInfo) resCache.getFileInfo(tmp);
        if (webViewFileInfo == null) {
            TaoLog.Logd("CacheMgr", "not exist");
            return null;
        } else if (System.currentTimeMillis() < webViewFileInfo.getExpireTime()) {
            return webViewFileInfo.getFileName();
        } else {
            TaoLog.Logd("CacheMgr", "expired");
            return null;
        }
    }

    /**
     * The first argument `true` is tried first, and `false` is used only if that returns null. If
     * both are null, the cache stays uninitialised.
     */
    public static synchronized void init(Application context) {
        // The class lock makes the null check and assignment atomic, so concurrent callers create
        // at most one resCache; once it is set, later calls do nothing.
        TaoLog.Logd("CacheMgr", "init");
        if (resCache == null) {
            resCache = FileCache.getInsatance(context).getFileDirInstance(WEBCACHE_FOLDER, true);
            if (resCache == null) {
                resCache = FileCache.getInsatance(context).getFileDirInstance(WEBCACHE_FOLDER, false);
            }
            // fileInfoCtr is created only once a directory was found, and only if no earlier call
            // created it.
            if (fileInfoCtr == null && resCache != null) {
                fileInfoCtr = new WebViewFICreator(resCache.getDirPath());
            }
            if (resCache != null) {
                resCache.init(null, fileInfoCtr);
                resCache.setCapacity(CACHE_CAPACITY);
            }
        }
    }

    /**
     * A null URL or an uninitialised cache drops the write silently; content must not be null,
     * since ByteBuffer.wrap throws on null.
     */
    public static void putCache(String url, byte[] content, WebResHeader webResHeader) {
        TaoLog.Logd("CacheMgr", "putCache"+url);
        if (resCache != null) {
            String tmp = toLocalUrl(url);
            if (tmp != null) {
                TaoLog.Logd("CacheMgr", "putCache start");
                // The header is handed to fileInfoCtr ahead of the write so its expiry and modify
                // times are recorded under the same key as the written bytes.
                fileInfoCtr.putFileInfo(tmp, webResHeader);
                resCache.write(tmp, ByteBuffer.wrap(content));
            }
        }
    }

    /**
     * Maps a URL to its cache key by Base64-encoding its bytes in the platform default charset, so
     * the same URL always maps to the same key.
     */
    private static String toLocalUrl(String url) {
        if (url == null) {
            return null;
        }
        return new String(Base64.encodeBase64(url.getBytes()));
    }

    /**
     * Imports the resources bundled in the asset zip named by ver, at most once per app version
     * code; a null ver does nothing.
     */
    public static void unPackRes(String ver, Application context) {
        if (ver != null) {
            init(context);
            String cacheFolder = resCache.getDirPath();
            int versionName = 0;
            try {
                // The version code, not the version name, keys the marker; if the package lookup
                // fails it stays 0 and unpacking is skipped.
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            TaoLog.Logd("CacheMgr", "unPackRes versionName:" + versionName);
            if (versionName != 0) {
                String markerPrefix = "CacheMgr";
                // Marker file telling that the bundled resources of this version were already unpacked
                File packVer = new File(cacheFolder, markerPrefix + versionName);
                if (!packVer.exists()) {
                    String[] prePack = packVer.list(new CacheMgrFileFilter("CacheMgr"));
                    if (prePack != null) {
                        for (int i = 0; i < prePack.length; i++) {
                            new File(prePack[i]).delete();
                        }
                    }
                    InputStream inputStream = null;
                    ByteArrayOutputStream baos = null;
                    try {
                        int n;
                        inputStream = context.getAssets().open(ver);
                        File zipFile;
                        // The asset is first copied to a temporary file named after the asset, in
                        // the cache directory when the SD card check passes and otherwise in the
                        // files directory, because ZipFile needs a file on disk.
                        if (MemoryMgr.checkSDCard()) {
                            zipFile = new File(context.getCacheDir().getAbsolutePath(), ver);
                        } else {
                            zipFile = new File(context.getFilesDir().getAbsolutePath(), ver);
                        }
                        TaoLog.Logd("CacheMgr", "unPackRes tmpZipFile:" + zipFile.getAbsolutePath());
                        copyFile(inputStream, zipFile);
                        // The asset stream is closed before the variable is reused for the zip
                        // entry streams.
                        if (inputStream != null) {
                            inputStream.close();
                            inputStream = null;
                        }
                        ZipFile zips = new ZipFile(zipFile);
                        // The FileDir.FILEINFO entry holds the index of the bundled files, read
                        // fully into memory before any parsing starts.
                        ZipEntry fileInfoEntry = zips.getEntry(FileDir.FILEINFO);
                        inputStream = zips.getInputStream(fileInfoEntry);
                        baos = new ByteArrayOutputStream();
                        byte[] buf = new byte[2048];
                        if (inputStream != null) {
                            while (true) {
                                n = inputStream.read(buf, 0, buf.length);
                                if (n == -1) {
                                    break;
                                }
                                baos.write(buf, 0, n);
                            }
                            inputStream.close();
                            inputStream = null;
                        }
                        byte[] infos = baos.toByteArray();
                        // An empty index imports nothing and leaves the marker uncreated, though
                        // the temporary zip is still deleted.
                        if (!(infos == null || infos.length == 0)) {
                            int endIndex = 0;
                            int i = fileInfoCtr.getFileInfoMinLength();
                            // Entries of the file info index end with a newline byte
                            while (i < infos.length) {
                                if (infos[i] == (byte) 10) {
                                    // Every entry found pauses the thread for 10 ms; an interrupt
                                    // ends the import through the InterruptedException handler
                                    // without creating the marker.
                                    Thread.sleep(10);
                                    TaoLog.Logd("CacheMgr", "unPackRes infos:" + infos[i]);
                                    WebViewFileInfo webViewFileInfo = (WebViewFileInfo) fileInfoCtr.onParseFileInfo(infos, endIndex, i - endIndex);
                                    WebResHeader webResHeader = new WebResHeader();
                                    webResHeader.expireTime = webViewFileInfo.getExpireTime();
                                    webResHeader.modifySince = webViewFileInfo.getMdfSince();
                                    // Names inside the zip are Base64 cache keys; decoding one
                                    // recovers the URL, and putCache encodes it back to the same
                                    // key.
                                    String url = new String(Base64.decodeBase64(webViewFileInfo.getFileName().getBytes()));
                                    WebResHeader oldRes = getCacheInfo(url);
                                    // endIndex moves to the byte after the newline, and i skips
                                    // the minimum entry length; for example, with a minimum length
                                    // of 20 and a newline at 35, the next entry starts at 36 and
                                    // the next newline search resumes at 56 after the i++ below.
                                    endIndex = i + 1;
                                    i += fileInfoCtr.getFileInfoMinLength();
                                    // A bundled file is written only when no entry is cached or
                                    // the bundled one expires later, so fresher downloaded copies
                                    // are kept.
                                    if (oldRes == null || oldRes.expireTime < webResHeader.expireTime) {
                                        // The index bytes have already been taken out, so the
                                        // buffer is reset and reused for each file body.
                                        baos.reset();
                                        inputStream = zips.getInputStream(zips.getEntry(webViewFileInfo.getFileName()));
                                        if (inputStream != null) {
                                            do {
                                                n = inputStream.read(buf, 0, buf.length);
                                                if (n == -1) {
                                                    break;
                                                }
                                                baos.write(buf, 0, n);
                                            } while (n != -1);
                                            inputStream.close();
                                            inputStream = null;
                                        }
                                        putCache(url, baos.toByteArray(), webResHeader);
                                    }
                                }
                                i++;
                            }
                            // The marker is created only after the whole index was scanned, so a
                            // run that threw earlier is repeated on the next call.
                            packVer.createNewFile();
                        }
                        // The temporary zip is deleted only on this path; the exception handlers
                        // below leave it on disk.
                        zipFile.delete();
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        // IO errors are printed and swallowed after closing the streams, leaving
                        // the marker uncreated.
                        e.printStackTrace();
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        }
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        }
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        }
                    } catch (Throwable th) {
                        // Any other throwable closes both streams and is then rethrown to the
                        // caller.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        }
                        if (baos != null) {
                            try {
                                baos.close();
                            } catch (IOException closeException) {
                                closeException.printStackTrace();
                            }
                        }
                        throw th;
                    }
                }
            }
        }
    }
}
