/*
 * Loads images for ImageView widgets from three places in turn: an in-memory map of weakly held
 * drawables keyed by URL, a file cache on external storage named by the MD5 string of the URL, and
 * the network on a pool of worker threads. Every result, found or not, reaches the view through a
 * Handler made on the calling thread. That Handler fades the image in, draws it as a circle, or
 * shows a default picture.
 */
package com.lorretix.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.lorretix.activity.R;
import com.lorretix.config.ConfigInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

    /**
     * Extra network loads wait in the pool's queue until one of the five threads is free.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5);// 固定五个线程来执行任务
    // 下载线程写入、UI线程读取和删除，所以用线程安全的Map
    private ConcurrentHashMap<String, WeakReference<Drawable>> imageCache = new ConcurrentHashMap<String, WeakReference<Drawable>>();
    // 当弱引用中有对象被回收则加入该队列中
    ReferenceQueue<Drawable> rf = new ReferenceQueue<Drawable>();

    /**
     * Returns the drawable at once when it is in memory or in the file cache, and null when it
     * must come from the network. In each case the view is also updated through the handler, so
     * callers may ignore the return value. Must be called on a thread with a Looper, normally the
     * UI thread, because new Handler() binds to the caller's Looper and the worker posts back to
     * it.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final boolean isCircle) {

        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                Drawable drawable = (Drawable) message.obj;
                if (drawable != null) {
                    // Starting from a transparent layer lets the image fade in over 100 ms rather
                    // than appear abruptly.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[] {
                            new ColorDrawable(android.R.color.transparent), drawable
                    });

                    if (!isCircle) {
                        imageView.setBackgroundDrawable(td);
                    } else {
                        // Circular images are set as the image bitmap, converted from the
                        // drawable, instead of as the fading background.
                        imageView.setImageBitmap(ImageUtil.getCircleBitmap(ImageUtil.drawableToBitmap(drawable)));
                    }
                    td.startTransition(100);
                } else {

                    // Only the network path posts null, after every attempt failed, so the view
                    // falls back to the default list picture.
                    imageView.setImageResource(R.drawable.list_default_bg);
                }
            }
        };

        // 1.首先从缓存里面去拿
        if (imageCache.containsKey(imageUrl)) {
            WeakReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable d = softReference.get();
            if (d != null) {
                Message message = handler.obtainMessage(0, d);
                handler.sendMessage(message);
                return d;
            } else { // 如果缓存中有但是弱引用的值已经被回收了则在Map中删除该对应的项, 重新加载
                imageCache.remove(imageUrl);
            }
        }
        // 2.从文件缓存中加载
        Drawable drawable = loadImageFromFile(imageUrl);
        if (drawable != null) {
            Message message = handler.obtainMessage(0, drawable);
            handler.sendMessage(message);
        } else { // 3.从网络加载
            executorService.submit(new Runnable() {
                public void run() {
                    Drawable drawable = null;

                    try {
                        // An InterruptedException here, or any exception thrown by a download
                        // attempt, ends the retries and leaves drawable as it is.
                        Thread.sleep(300);
                        // getDrawableFromUrl is called for i = 0 to 5 and stops at the first
                        // non-null result.
                        for (int i = 0; i <= 5; i++) {// 最多尝试6次，
                            drawable = ImageUtil.getDrawableFromUrl(imageUrl);
                            if (drawable != null) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 将下载的数据放入一个弱引用对象里面,并将引用队列对象传送进去
                    imageCache.put(imageUrl, new WeakReference<Drawable>(drawable, rf));
                    // 4.将数据发送给handler再处理
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            });
            // The image is not ready yet, so the caller gets null and the handler fills the view
            // later.
            drawable = null;
        }
        return drawable;
    }

    /**
     * Reads the file at ConfigInfo.IMAGE_CACHE_PATH plus the MD5 string of the URL. Returns null
     * when storage is not mounted, the file is missing, decoding runs out of memory, or any
     * exception is thrown.
     */
    public static Drawable loadImageFromFile(String url) { // 从文件缓存里面加载
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 保证存储图片的磁卡必须是挂着的
            String filePath = ConfigInfo.IMAGE_CACHE_PATH + MD5Util.getMD5String(url);
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the image size into options, and its result is
                    // replaced by the full-size decode below.
                    options.inJustDecodeBounds = true;
                    Bitmap bm = BitmapFactory.decodeFile(filePath, options);

                    options.inSampleSize = 1;// 1表示不缩放
                    options.inJustDecodeBounds = false;
                    try {
                        bm = BitmapFactory.decodeFile(filePath, options);
                        return new BitmapDrawable(bm);
                    } catch (OutOfMemoryError e) {
                        return null;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
    }

}
