/*
 * Manages a size-capped cache directory whose per-file records live both in memory and in an index
 * file inside the directory, one newline-terminated record per file. init locks the index file
 * against other processes and parses it into a path-keyed map plus a priority queue; it must
 * succeed before any other method does work. read, write and delete re-queue or drop a file's
 * queue entry under the shared lock, then rewrite its record in place at its stored offset. When
 * the queue reaches capacity, entries are taken from the queue head and deleted, or, if a
 * KeepPolicy says to keep them, only removed from the index.
 */
package android.taobao.filecache;

import android.taobao.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class FileDir {
    static public final int READ = 1;
    static public final int WRITE = 2;
    static public final int DELETE = 3;
    static public final int CREATE = 4;
    /**
     * Name of the index file created inside dirPath; its records are the only persisted state of
     * the cache.
     */
    static public String FILEINFO = "tbsdk_android_finfo.dat";
    private RandomAccessFile infoFile;
    private FileChannel infoChannel;
    /**
     * Keyed by the string FileInfo.getFileName returns, which for entries added by write is the
     * absolute path; holds the same FileInfo objects as sortedFiles.
     */
    private HashMap fileMap;
    /**
     * Ordered by the comparator given to init; the head is the first entry taken when the
     * directory overflows. An updated entry must be removed and re-inserted, because the queue
     * does not reorder an element changed in place.
     */
    private PriorityBlockingQueue sortedFiles;
    private boolean inSdcard;
    private FileInfoCreator infoCreator;
    private boolean initialized;
    private String dirPath;
    /**
     * Created only at the end of a successful init, so every method that uses it first checks
     * initialized.
     */
    private ReentrantLock lock;
    private boolean noSpaceClearEnabled = false;
    /**
     * Maximum entry count; a write that brings the queue to this size evicts entries until
     * capacity - 1 remain.
     */
    private int capacity = 100;
    private KeepPolicy listener;
    /**
     * Held from a successful init until finalize; while another process holds it, init on the same
     * directory returns false.
     */
    private FileLock fileLock;

    /**
     * 刷新文件信息
     * 更新文件使用的时序 (必须在队列调整之后)
     */
    private void refreshFileInfo(FileInfo info) {
        long start = System.currentTimeMillis();
        final byte[] content = info.composeFileInfoStr();
        // A null record leaves the index line unchanged.
        if(content != null)
        {
            ByteBuffer wb = ByteBuffer.allocate(content.length + 1);
            wb.put(content);
            wb.put((byte) '\n');
            try {
                wb.position(0);
                // Positional write at the entry's stored offset that does not move the channel
                // position; a record of a different length than the old one would spill into, or
                // leave bytes of, the next record.
                infoChannel.write(wb, info.getFileInfoPos());
            } catch(IOException e) {
                e.printStackTrace();
            }
            TaoLog.Logd("FileDir", "refreshFileInfo time cost:" + (System.currentTimeMillis() - start));
        }
    }

    private void onFileOverflow(final PriorityBlockingQueue files) {
        TaoLog.Logd("FileDir", "onFileOverflow");
        FileInfo[] overflowFiles;

        ArrayList rmList = new ArrayList();
        if(listener == null) {
            /*
             * 未设置KeepPolicy的情况，
             * 淘汰最近未使用的文件
             */
            lock.lock();
            try {
                // Number of head entries to take so that capacity - 1 remain; e.g. capacity 100
                // with 100 entries gives 1, and with 120 entries gives 21.
                int overflowCount = files.size() - (capacity - 1);
                while(overflowCount > 0) {
                    FileInfo info = (FileInfo) files.poll();
                    if(info != null) {
                        rmList.add(info);
                    }
                    overflowCount--;
                }
                // The taken entries go back into the queue so that deleteFile, which looks them up
                // in fileMap and removes them from sortedFiles itself, finds them intact.
                files.addAll(rmList);
            } finally {
                lock.unlock();
            }
            // Deletion runs after the lock is released; deleteFile takes the lock again for its
            // own bookkeeping.
            overflowFiles = (FileInfo[]) rmList.toArray(new FileInfo[rmList.size()]);
            for(int i = 0; i < overflowFiles.length; i++) {
                deleteFile(overflowFiles[i].getFileName());
            }
        } else {
            /*
             * 设置了KeepPolicy的情况，
             * 需要mark掉应该保留的文件，删去不应该保留的文件
             */
            lock.lock();
            try {
                int overflowCount = files.size() - (capacity - 1);
                while(overflowCount > 0) {
                    FileInfo info = (FileInfo) files.poll();
                    if(info != null) {
                        rmList.add(info);
                    }
                    overflowCount--;
                }
                files.addAll(rmList);
            } finally {
                lock.unlock();
            }
            overflowFiles = (FileInfo[]) rmList.toArray(new FileInfo[rmList.size()]);

            for(int i = 0; i < overflowFiles.length; i++) {
                // The policy receives the same path string used as the fileMap key.
                if(!listener.shouldKeep(overflowFiles[i].getFileName())) {
                    deleteFile(overflowFiles[i].getFileName());
                } else {
                    // A kept file stays on disk but is dropped from the map and queue and its
                    // record is rewritten with a DELETE update, so it no longer counts toward
                    // capacity.
                    lock.lock();
                    try {
                        fileMap.remove(overflowFiles[i].getFileName());
                        files.remove(overflowFiles[i]);
                        overflowFiles[i] = infoCreator.onUpdateFileInfo(overflowFiles[i].getFileName(),
                                overflowFiles[i], DELETE);
                        refreshFileInfo(overflowFiles[i]);
                    } finally {
                        lock.unlock();
                    }
                }
            }
        }
    }

    /**
     * 删除指定文件（本地或绝对路径）, 如果文件所在目录存在空目录, 将会清空
     * 
     * @param name 要删除的文件名
     * @return true 删除成功, false 删除失败
     */
    private boolean deleteFile(final String name) {
        long start = System.currentTimeMillis();
        boolean dResult = true;
        File removedFile = new File(name);
        File tmpFile;
        // name is expected in the same form as the fileMap keys, i.e. an absolute path.
        dResult = FileOps.delete(name);
        if(dResult) {
            tmpFile = removedFile.getParentFile();
            // After a successful delete, empty parent directories are removed one by one up to but
            // not including dirPath; File.delete fails on a non-empty directory, which ends the
            // walk.
            if(!tmpFile.getAbsolutePath().equals(dirPath))
                do {
                    if(!tmpFile.delete()) {
                        break;
                    }
                    tmpFile = tmpFile.getParentFile();
                } while(!tmpFile.getAbsolutePath().equals(dirPath));
        }
        lock.lock();
        try {
            // A name that was never indexed returns only the disk result, without touching the
            // index.
            if(!fileMap.containsKey(name)) {
                return dResult;
            }
            // A file already gone from disk counts as deleted, so the stale entry is still dropped
            // from memory and its record rewritten with the DELETE update.
            if(dResult || !removedFile.exists()) {
                TaoLog.Logd("FileDir", "delete success");
                FileInfo info = (FileInfo) fileMap.get(name);
                fileMap.remove(removedFile.getAbsolutePath());
                sortedFiles.remove(info);
                info = infoCreator.onUpdateFileInfo(info.getFileName(), info, DELETE);
                refreshFileInfo(info);
                TaoLog.Logd("FileDir", "delete time cost:" + (System.currentTimeMillis() - start));
                return true;
            } else {
                TaoLog.Logd("FileDir", "delete failed");
                return false;
            }
        } finally {
            lock.unlock();
        }
    }

    private boolean loadFileInfo(String fileInfoPath) {
        boolean result = true;
        long start = System.currentTimeMillis();
        byte[] byCnt = null;
        try {
            // The whole index is read at once, starting from the channel's current position, which
            // is 0 on a freshly opened file.
            ByteBuffer rb = ByteBuffer.allocate((int) infoChannel.size());
            infoChannel.read(rb);
            byCnt = rb.array();
        } catch(Exception e) {
            e.printStackTrace();
        }
        TaoLog.Logd("FileDir", "collectFiles read fileinfo:" + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        // byCnt stays null only if reading failed; an empty index gives an empty array and
        // succeeds with no entries.
        if(byCnt != null) {
            TaoLog.Logd("collectFiles", "read fileinfo success");
            boolean dirty = false;
            FileInfo curFile;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int fileInfoSize = this.infoCreator.getFileInfoMinLength();
            try {
                // Each record is taken to be at least the creator's minimum plus the UTF-8 length
                // of dirPath, so the search for its newline skips that many bytes.
                fileInfoSize += this.dirPath.getBytes("utf-8").length;
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // i marks the start of the current record and j searches for its newline from
            // fileInfoSize bytes in. Example: with a minimum of 20 and a 10-byte dirPath, the
            // first newline is looked for from byte 30, and after a newline at 45 the next search
            // starts at 46 + 30 = 76.
            for(int i = 0, j = fileInfoSize; j < byCnt.length; j++) {
                if(byCnt[j] == '\n') {
                    curFile = this.infoCreator.onParseFileInfo(byCnt, i, j - i);
                    if(curFile != null) {
                        if(!fileMap.containsKey(curFile.getFileName())) {
                            // Each kept record gets its offset in the compacted output; when
                            // nothing is dropped this equals its offset in the file, so later
                            // in-place rewrites stay aligned.
                            curFile.setFileInfoPos(baos.size());
                            sortedFiles.add(curFile);
                            fileMap.put(curFile.getFileName(), curFile);
                            baos.write(byCnt, i, j - i + 1);
                        } else {
                            // Duplicates of an already loaded path, like unparseable records, mark
                            // the index dirty and are left out.
                            dirty = true;
                        }
                    } else {
                        dirty = true;
                    }
                    i = j + 1;
                    j += fileInfoSize;
                }
            }
            TaoLog.Logd("FileDir", "parse fileinfo:" + (System.currentTimeMillis() - start));

            start = System.currentTimeMillis();
            if(dirty) {
                try {
                    // A dirty index is replaced by the compacted bytes, which makes the offsets
                    // assigned above valid on disk; bytes after the last newline are not carried
                    // over.
                    infoChannel.truncate(0);
                    infoChannel.position(0);
                    ByteBuffer wb = ByteBuffer.wrap(baos.toByteArray());
                    wb.position(0);
                    infoChannel.write(wb);
                } catch(IOException e) {
                    e.printStackTrace();
                }
                try {
                    baos.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            TaoLog.Logd("FileDir", "write fileinfo:" + (System.currentTimeMillis() - start));
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Only stores settings; init must be called before the directory can be used.
     */
    protected FileDir(String dirPath, Boolean inSdcard) {
        this.inSdcard = inSdcard;
        this.dirPath = dirPath;
        this.initialized = false;
    }

    /**
     * 清空缓冲目录下的所有文件 文件一旦被删除，它所在的目录如果是空，就一起被删除
     * 如此递归
     * 
     * @return true 清空成功，false 清空失败
     */
    public boolean clear()
    {
        if(!initialized) {
            return false;
        }

        boolean cResult = true;
        FileInfo[] fileInfos;
        lock.lock();
        try
        {
            // Entries are snapshotted under the lock and deleted outside it, since deleteFile
            // locks on its own.
            fileInfos = (FileInfo[]) sortedFiles.toArray(new FileInfo[sortedFiles.size()]);
        } finally
        {
            lock.unlock();
        }
        if(fileInfos != null)
        {
            for(int i = 0; i < fileInfos.length; i++) {
                // The result is false if any deletion failed; an empty cache returns true.
                cResult &= deleteFile(fileInfos[i].getFileName());
            }
        }
        return cResult;
    }

    /**
     * 删除缓冲目录下的指定文件.
     * 文件一旦被删除，它所在的目录如果是空，就一起被删除
     * 如此递归
     * @param fileName 代删除的文件名. 相对于缓冲目录的相对文件名
     * @return true 删除成功，false 删除失败
     */
    public boolean delete(String fileName)
    {
        TaoLog.Logd("FileDir", "delete:" + fileName);
        if(!initialized)
        {
            return false;
        }
        String fileFullName = null;
        boolean result;
        // The relative name is resolved against dirPath to the absolute form used as the fileMap
        // key.
        File f = new File(this.dirPath, fileName);
        fileFullName = f.getAbsolutePath();
        result = deleteFile(fileFullName);

        return result;
    }

    /**
     * 开启无存储空间的时候清除
     */
    public void enableNoSpaceClear(boolean flag) {
        this.noSpaceClearEnabled = flag;
    }
    
    /**
     * 参照startWith语义实现的过滤
     * 
     * @param key 相对文件名的前缀
     * @return 符合条件的文件列表
     */
    public String[] filtrFile(String key)
    {
        if(!initialized) {
            return null;
        }
        lock.lock();
        try {
            List retList = new ArrayList();
            Object[] files = fileMap.keySet().toArray();
            for(int i = 0; i < files.length; i++) {
                String fileName = (String) files[i];
                // Keys are turned back into relative names by dropping dirPath and one separator
                // character; e.g. dirPath /c and key /c/a/b give a/b, which matches the prefix a.
                if(fileName.length() > dirPath.length() + 1) {
                    String relativeFileName = fileName.substring(dirPath.length() + 1);
                    if(relativeFileName != null && relativeFileName.startsWith(key)) {
                        retList.add(relativeFileName);
                    }
                }
            }
            // No match returns null rather than an empty array, the same as when not initialized.
            if(retList.size() > 0) {
                return (String[]) retList.toArray(new String[retList.size()]);
            }
        } finally {
            lock.unlock();
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        if(fileLock != null) {
            // Releases the inter-process lock so another process can init this directory.
            fileLock.release();
        }
        if(infoFile != null) {
            try {
                infoFile.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if(infoChannel != null) {
            try {
                infoChannel.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        super.finalize();
    }

    public String getDirPath() {
        return dirPath;
    }

    /**
     * 获取缓冲目录下指定文件的信息，传入参数必须是相对路径.
     * 
     * @param fileName 文件名，相对路径，相对于缓存目录
     * @return null 文件不存在, 文件信息
     */
    public FileInfo getFileInfo(String fileName) {

        FileInfo fileInfo = null;
        if(!initialized) {
            return null;
        }
        lock.lock();
        try {
            final File f = new File(this.dirPath, fileName);
            if(fileMap.containsKey(f.getAbsolutePath())) {
                // An entry whose file vanished from disk is dropped from memory only; its index
                // record is not rewritten.
                if(!f.exists()) {
                    FileInfo info = (FileInfo) fileMap.get(f.getAbsolutePath());
                    fileMap.remove(f.getAbsolutePath());
                    sortedFiles.remove(info);
                    return null;
                }
                fileInfo = (FileInfo) fileMap.get(f.getAbsolutePath());
            }
        } finally {
            lock.unlock();
        }
        return fileInfo;
    }

    public void hidenMediaFile() {
        // An empty .nomedia file makes the Android media scanner skip this directory.
        File noMedia = new File(this.dirPath, ".nomedia");
        try {
            noMedia.createNewFile();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化文件目录，锁定并加载文件信息
     * 
     * @return true 成功, false 失败
     */
    public synchronized boolean init(Comparator comparator, FileInfoCreator fic) {
        boolean result = true;
        // A call after a successful init does nothing and returns true.
        if(!initialized) {

            File f = new File(this.dirPath, FILEINFO);
            // Creates the directory tree and an empty index file if they are missing.
            new File(this.dirPath).mkdirs();
            if(!f.exists()) {
                try {
                    f.createNewFile();
                } catch(IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            try {
                // The file and channel are kept across failed attempts and reused on a retry.
                if(infoFile == null) {
                    infoFile = new RandomAccessFile(f.getAbsolutePath(), "rw");
                }
                if(infoChannel == null) {
                    infoChannel = infoFile.getChannel();
                }
                // tryLock returns null when another process holds the lock, so init fails instead
                // of blocking; a lock already held in this JVM throws and also ends in false.
                fileLock = infoChannel.tryLock();
                if(fileLock == null) {
                    return false;
                }
                TaoLog.Logd("FileDir", "lock success process is " + android.os.Process.myPid());
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }

            long start = System.currentTimeMillis();
            if(comparator != null) {
                // Without a comparator the queue uses natural ordering, so the creator's FileInfo
                // objects must then be Comparable.
                sortedFiles = new PriorityBlockingQueue(100, comparator);
            } else {
                sortedFiles = new PriorityBlockingQueue();
            }
            fileMap = new HashMap();
            if(fic == null) {
                // A null creator falls back to BaseFICreator.
                infoCreator = new BaseFICreator();
            } else {
                infoCreator = fic;
            }
            // A failed load leaves initialized false, so every public method keeps refusing work.
            if(!loadFileInfo(f.getAbsolutePath())) {
                return false;
            }
            TaoLog.Logd("FileDir", "init time cost:" + (System.currentTimeMillis() - start));
            // The lock is created before initialized is set, so a method that passes the
            // initialized check has a lock to use.
            lock = new ReentrantLock();
            initialized = true;
        }
        return true;
    }

    /**
     * 是否为空
     */
    public boolean isEmpty()
    {
        // Reports true before init, when sortedFiles does not yet exist.
        return !initialized || (sortedFiles.size() == 0);
    }

    public boolean isInSdcard() {
        return this.inSdcard;
    }

    /**
     * 读取缓冲目录下的指定文件内容，传入参数必须是相对路径.
     * 
     * @param fileName 文件名，相对路径，相对于缓存目录
     * @return null 文件不存在, 文件内容
     */
    public byte[] read(String fileName) {
        TaoLog.Logd("FileDir", "read:" + fileName);
        if(!initialized) {
            return null;
        }
        byte[] fileContent = null;
        FileInfo fileInfo = null;
        lock.lock();
        long start = System.currentTimeMillis();
        try {
            final File f = new File(dirPath, fileName);
            // Only indexed files are read; a file present on disk but absent from the map returns
            // null.
            if(fileMap.containsKey(f.getAbsolutePath())) {
                fileInfo = (FileInfo) fileMap.get(f.getAbsolutePath());
                /*
                 * 重新insert到队列 保证队列调整
                 */
                sortedFiles.remove(fileInfo);
                // The creator returns the updated record, which replaces the old one in both map
                // and queue and is written back at its offset.
                fileInfo = infoCreator.onUpdateFileInfo(fileInfo.getFileName(), fileInfo, READ);
                fileMap.put(fileInfo.getFileName(), fileInfo);
                sortedFiles.put(fileInfo);
                refreshFileInfo(fileInfo);
            }
        } finally {
            lock.unlock();
        }
        if(fileInfo != null) {
            // File contents are read outside the lock.
            fileContent = FileOps.read(fileInfo.getFileName());
        }
        TaoLog.Logd("FileDir", "read time cost:" + (System.currentTimeMillis() - start));
        return fileContent;
    }

    public void setCapacity(int capacity) {
        if(!initialized) {
            return;
        }
        this.capacity = capacity;
        // Shrinking below the current count evicts at once; e.g. 120 entries with a new capacity
        // of 100 evict 21, leaving 99. Calls before init are ignored and do not store the value.
        if(this.sortedFiles.size() > capacity) {
            onFileOverflow(sortedFiles);
        }
    }

    /**
     * 设置文件留存策略
     * 
     * @param listener KeepPolicy
     */
    public void setListener(KeepPolicy listener) {
        // A null policy makes eviction delete every selected file.
        this.listener = listener;
    }

    /**
     * 将buffer中的内容写入<fileName>指定的文件中，必须是相对路径
     * 
     * @param fileName 准备接收数据的文件名，相对路径，相对于缓存目录
     * @param data 准备写入的数据
     * @return true 写入成功，false 写入失败
     */
    public boolean write(String fileName, ByteBuffer data) {
        TaoLog.Logd("FileDir", "write:" + fileName);
        if(!initialized) {
            return false;
        }
        boolean rResult = true;
        File writeFile = new File(dirPath, fileName);
        long start = System.currentTimeMillis();
        try {
            rResult = FileOps.write(writeFile.getAbsolutePath(), data);
        } catch(FileCacheException e1) {
            e1.printStackTrace();
            if(this.noSpaceClearEnabled) {
                /*
                 * 无空间 清空目录
                 */
                clear();
                try {
                    rResult = FileOps.write(writeFile.getAbsolutePath(), data);
                } catch(FileCacheException fce) {
                    fce.printStackTrace();
                    rResult = false;
                }
            } else {
                rResult = false;
            }
        }

        if(rResult) {
            lock.lock();
            try {
                TaoLog.Logd("FileDir", "write success");
                FileInfo info;
                // Rewriting an indexed file updates its existing record in place with a WRITE
                // update.
                if(fileMap.containsKey(writeFile.getAbsolutePath())) {
                    TaoLog.Logd("FileDir", "writed file exist");
                	info = (FileInfo) fileMap.get(writeFile.getAbsolutePath());
                    /*
                     * 重新insert到队列 保证队列调整
                     */
                    sortedFiles.remove(info);
                    info = infoCreator.onUpdateFileInfo(info.getFileName(), info, WRITE);
                    fileMap.put(info.getFileName(), info);
                    sortedFiles.put(info);
                    refreshFileInfo(info);
                    TaoLog.Logd("FileDir", "write time cost:" + (System.currentTimeMillis() - start));
                    return true;
                }
                TaoLog.Logd("FileDir", "writed file do not exist");
                
                // A new file gets a CREATE record appended at the current end of the index file.
                info = infoCreator.onUpdateFileInfo(writeFile.getAbsolutePath(), null, CREATE);
                try {
					// The offset is the index size before this record is written, so
					// refreshFileInfo appends it.
					info.setFileInfoPos(infoChannel.size());
				} catch (IOException e) {
					e.printStackTrace();
				}
                fileMap.put(info.getFileName(), info);

                if(info != null) {
                    sortedFiles.put(info);
                }
                refreshFileInfo(info);
                TaoLog.Logd("FileDir", "write time cost:" + (System.currentTimeMillis() - start));
                return true;
            } finally {
                lock.unlock();
                // Runs in finally, so both return paths check capacity after unlocking; eviction
                // takes the lock and does disk I/O itself. Reaching capacity evicts down to
                // capacity - 1, e.g. the 100th file with capacity 100 removes one entry.
                if(this.sortedFiles.size() >= this.capacity) {
                    onFileOverflow(this.sortedFiles);
                }
            }
        }
        return false;
    }
}
