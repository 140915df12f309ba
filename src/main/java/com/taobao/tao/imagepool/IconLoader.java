/*
 * Loads an installed app's icon for an image handler and reports the result to the handler's
 * group. execute creates the pool's icon ThreadPage on first use and then queues this task on it.
 * run takes a package name from the handler's URI, scans the installed packages for a
 * case-insensitive match, wraps a bitmap icon in a TBDrawable and hands it to the handler. It then
 * calls group.feedImage with 0 on success or -1 otherwise.
 */
package com.taobao.tao.imagepool;

import java.util.List;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.taobao.threadpool2.ThreadPage;
import android.taobao.util.TaoLog;

import com.taobao.tao.util.TBDrawable;

class IconLoader implements Runnable {
    private ImageHandler handler;
    private ImageGroup group;
    private int requestId;
    final ImagePool pool;
    public IconLoader(ImagePool pool, ImageHandler h, ImageGroup g, int req) {
        this.pool = pool;
        handler = h;
        group = g;
        requestId = req;
    }
    
    public void execute() {
        // The page is kept on the pool, so later loaders of the same pool reuse it instead of
        // creating another.
        if (pool.iconThreadPage == null) {
            pool.iconThreadPage = new ThreadPage(1);
            pool.iconThreadPage.setSimulTask(4);
        }
        pool.iconThreadPage.execute(this, 1);
    }
    
    @Override
    public void run() {
        // Stays -1 unless a bitmap icon is found and given to the handler, so every other path
        // reports failure.
        int error = -1;
        if (pool.context != null && handler != null && group != null) {
            TaoLog.Logd("TaoSdk.ImgPool", "IconExecutor run url: " + handler.URI());
            Drawable drawable = null;
            // the package name follows the "scheme://" prefix
            int m = handler.URI().indexOf(':');
            String pkg = (m>=0)? handler.URI().substring(m + 3): "";
            if (pkg.length() > 0) {
                PackageManager pm = pool.context.getPackageManager();
                List<PackageInfo> 
                    installedPackages = pm.getInstalledPackages(0);
                for (PackageInfo p : installedPackages) {
                    if (p.applicationInfo.packageName.equalsIgnoreCase(pkg)) {
                        drawable = p.applicationInfo.loadIcon(pm);
                        if (drawable instanceof BitmapDrawable) {
                            BitmapDrawable bd = (BitmapDrawable)drawable;
                            TBDrawable b = new TBDrawable(bd.getBitmap());
                            if (b != null) {
                                boolean handled = handler.setDrawable(b);
                                // The bitmap is counted only when the handler accepted it and is
                                // still in the pool's handler cache.
                                if (pool.handlerCache.contains(handler) && handled) {
                                    pool.bitmapStats.created++;
                                    pool.bitmapStats.createdSize += b.bitmapSize();
                                }
                                error = 0;
                            }
                            // The scan stops at the first match with a bitmap icon; a match with
                            // any other icon only logs a warning and the scan goes on.
                            break;
                        }else {
                            TaoLog.Logw("TaoSdk.ImgPool","icon isn't a bitmap drawalbe url:" + handler.URI());
                        }
                    }
                }
            }
            // Runs whenever context, handler and group are non-null, even if no package matched.
            group.feedImage(error, handler.URI(), requestId);
        }else {
            TaoLog.Logw("TaoSdk.ImgPool","m_context is null!");
        }
    }
}
