/*
 * Downloads an APK from a URL into the download cache directory while showing a horizontal
 * progress dialog, then hands the file to the installer. downLoad builds the dialog, makes sure
 * the directory exists, and fetches on a new thread. A file of the same name that is already
 * present is reused. Failures close the dialog and post a toast through a Handler made on the
 * calling thread.
 */
package com.lorretix.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.lorretix.activity.R;
import com.lorretix.config.ConfigInfo;
import com.lorretix.photos.util.FileUtils;
import com.lorretix.photos.util.Utils;

import java.io.File;

public class DownloadApk {
    ProgressDialog mpDialog;
    int fileSize;
    int downLoadFileSize;
    String fileEx;
    String fileNa;
    String filename;
    Context mContext;
    Handler handler;

    public DownloadApk(Context context) {
        mContext = context;
    }

    /**
     * Must run on a thread with a Looper, since the Handler created here shows the error toast.
     * The file name taken from path decides both the cache file and whether a download is needed.
     */
    public void downLoad(final String path) {

        mpDialog = new ProgressDialog(mContext);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mpDialog.setTitle(R.string.tip);
        mpDialog.setMessage(mContext.getResources().getString(R.string.downloading));
        mpDialog.setIndeterminate(false);
        mpDialog.setCancelable(true);
        mpDialog.setProgress(0);
        mpDialog.incrementProgressBy(1);
        mpDialog.show();

        File pathObj = new File(ConfigInfo.DWONLOAD_CACHE_PATH);
        // If the directory is missing and cannot be created, the download is abandoned with an
        // error toast and no thread is started.
        if (!pathObj.exists() && !pathObj.mkdirs()) {
            mpDialog.dismiss();
            Toast.makeText(mContext, R.string.creatfile_error, Toast.LENGTH_LONG).show();
        } else {
            handler = new Handler();
            new Thread() { // 开启一个线程去下载
                public void run() {
                    try {
                        File file = new File(ConfigInfo.DWONLOAD_CACHE_PATH, FileUtils.getFileName(path));
                        if (!file.exists()) { // 如果本地没有则从网络获取

                            // A null result here skips installation below, leaving the dialog
                            // closed and showing no toast.
                            file = Utils.getFileFromServer(path, mpDialog);
                        }
                        mpDialog.dismiss();
                        if (file != null) {

                            Utils.installApk(mContext, file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 下载或安装失败：关闭进度框，并在UI线程提示
                        mpDialog.dismiss();
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(mContext, R.string.nodata, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                };
            }.start();
        }
    }

}
