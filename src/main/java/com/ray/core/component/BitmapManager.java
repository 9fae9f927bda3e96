/*
 * Loads bitmaps into ImageViews from an in-memory LRU cache, from local files (plain,
 * Base64-encoded or decrypted with CryptUtil) and from HTTP downloads, with helpers for saving
 * bitmaps, checking storage and deriving file names. A lookup tries the cache first, then the copy
 * on disk, then a background download that saves the raw bytes to disk and caches the decoded
 * bitmap under its url. Local-file loads run on the static five-thread pool and downloads run
 * through ThreadPoolManager. Results come back through Handlers created on the calling thread, so
 * the loading methods need a thread with a Looper, normally the main thread.
 */
package com.ray.core.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.selvarel.cf.UnionByteArray;
import com.ray.antush.utils.CommonUtil;
import com.ray.antush.constant.Constant;
import com.ray.core.util.CryptUtil;
import com.ray.core.util.FileTool;
import com.ray.core.util.StringUtils;
import com.ray.core.util.blur.JavaBlurProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single shared loader: the static cache and pool serve every caller, and the instance keeps the
 * default bitmap, the pending-view stack, the running-load counter and the completion listener.
 */
public class BitmapManager
{
    private static final String TAG = "BitmapManager";

    /**
     * Bundles a target view with its url, file path, fallback resource id and target size; the
     * four-argument constructor leaves width and height at 0.
     */
    class ImageRef
    {
        ImageView imageView;

        String url;

        String filePath;

        int resId;

        int width = 0;

        int height = 0;

        ImageRef(ImageView imageView, String url, String filePath, int resId)
        {
            super();
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
        }

        ImageRef(ImageView imageView, String url, String filePath, int resId,
                int width, int height)
        {
            super();
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Default bitmap that the short loadBitmap overload passes on as its default.
     */
    private Bitmap defaultBmp;

    // 运行线程数
    private int requestCounter;

    /**
     * Sent as the "what" of the caller's Handler message whenever loadBitmap or queueJob has put a
     * bitmap on the view.
     */
    private static final int MSG_REQUEST = 1;

    private static final int MSG_REPLY = 2;

    private static final int MSG_STOP = 3;

    /** 设置LRU的容量 */
    private static int cacheSize = 2048 * 2048;

    // 缓存
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            cacheSize)
    {

        // Measures an entry in bytes so that the capacity is a memory limit rather than an entry
        // count.
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        protected int sizeOf(String key, Bitmap value)
        {
            // getByteCount exists only from API 12; older devices compute the same figure by hand,
            // e.g. a 100x100 ARGB_8888 bitmap has 400 row bytes times 100 rows = 40,000 bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            {
                return value.getByteCount();
            }
            else
            {
                return value.getRowBytes() * value.getHeight();
            }
        }
    };

    // 图片的SD卡路径
    private static String sdDir = Constant.DIR_SF_PATH;

    // 线程池
    private static ExecutorService pool = Executors.newFixedThreadPool(5);

    /**
     * Views waiting for a local load; a Stack, so addImageView pops the most recently queued view
     * first.
     */
    private Stack<ImageView> mImageQueue = new Stack<ImageView>();

    private Queue<ImageView> mRequestQueue = new LinkedList<ImageView>();

    private int nThreads;

    public static boolean isClearCache = false;

    private ImageLoadCompleteListener imageLoadCompleteListener;

    private static BitmapManager bitmapManager;

    /**
     * Private so that instances come only from getBitmapManager; makes sure the default directory
     * exists before any file is written there.
     */
    private BitmapManager()
    {
        File dir = new File(sdDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BitmapManager getBitmapManager()
    {
        if (bitmapManager == null)
        {
            bitmapManager = new BitmapManager();
        }
        return bitmapManager;
    }

    public void setDefaultBmp(Bitmap defaultBmp)
    {
        this.defaultBmp = defaultBmp;
    }

    /**
     * Loads with the stored default bitmap, no resizing (0 x 0) and no blur.
     */
    public void loadBitmap(String url, ImageView imageView, Handler handler,
            String localPath, boolean isEncrypt)
    {
        loadBitmap(url, imageView, defaultBmp, 0, 0, handler, false,
                localPath,isEncrypt);
    }

    /**
     * Shows the bitmap for url on imageView, trying the cache, then the file named after the url
     * in localPath, then a background download through queueJob. Either argument may be null: a
     * null view is skipped, and a null handler gets no MSG_REQUEST notice.
     */
    public void loadBitmap(String url, ImageView imageView,
            Bitmap defaultBitmap, int width, int height, Handler handler,
            boolean isBlur, String localPath, boolean isEncrypt)
    {
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap != null)
        {
            // Blurs a copy for display only; the cached entry itself stays unblurred, so other
            // callers still see the sharp version.
            if (isBlur)
            {
                bitmap = JavaBlurProcess.blur(bitmap, Constant.BLUR_RADIUS);
            }
            if (imageView != null)
            {
                imageView.setImageBitmap(bitmap);
            }
            if (handler != null)
            {
                // The cache-hit notice is an empty message, so unlike the other paths its obj
                // carries no url.
                handler.sendEmptyMessage(MSG_REQUEST);
            }
        }
        else
        {
            // Builds the same local file name that getNetBitmap uses when saving, e.g. url
            // "a/b/c.png" with localPath "cache" gives "cache/c.png".
            String filename = getFileName(url);
            if (StringUtils.isBlank(localPath))
            {
                localPath = sdDir;
            }
            if (!localPath.endsWith("/"))
            {
                localPath = localPath + File.separator;
            }
            checkDir(localPath);
            String f = localPath + filename;
            File file = new File(f);
            if (file.exists())
            {
                try
                {
                    // The on-disk copy is always decrypted here, whatever isEncrypt says; only a
                    // result whose ret is 0 is decoded, and any other result falls through to the
                    // download.
                    UnionByteArray u = CryptUtil.decrypt(f);
                    if(u!=null && u.ret == 0)
                    {
                        bitmap = BitmapFactory .decodeByteArray(u.bArray, 0,u.bArray.length);
                        if (imageView != null)
                        {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (handler != null)
                        {
                            Message message = new Message();
                            message.what = MSG_REQUEST;
                            message.obj = url;
                            handler.sendMessage(message);
                        }
                        // Returning here skips queueJob, so a successfully decrypted local file
                        // never triggers a network request.
                        return;
                    }
                }
                catch (Exception e)
                {
                	Log.e(TAG, "Exception",e);
                    System.out.println(e);
                }
                catch (OutOfMemoryError e)
                {
                	Log.e(TAG, "OutOfMemoryError",e);
                    System.out.println("----OutOfMemoryError----"+e);
                }
            }
            // Reached on a cache miss when the local file is missing, fails to decrypt or fails to
            // decode.
            queueJob(url, imageView, width, height, handler, isBlur, localPath,
                    isEncrypt);
        }
    }

    /**
     * Shows the cached bitmap for path at once; otherwise it shows resId as a placeholder when
     * resId is positive and starts a background load of the file. A null view does nothing.
     */
    public void loadBitmapFromFile(final String path, final ImageView imageView,int resId, final boolean isEncrypt)
    {
        if(null != imageView)
        {
            Bitmap bitmap = getBitmapFromCache(path);
            if(null != bitmap)
            {
                imageView.setImageBitmap(bitmap);
            }
            else
            {
                if(resId > 0)
                {
                    imageView.setImageResource(resId);
                }
                this.queueImage(path, imageView, isEncrypt);
            }
        }
    }

    /**
     * Removes any earlier queued entry for this view, so that one view is never queued twice, then
     * tags the view with path, pushes it and starts loading the file at once.
     */
    public void queueImage(final String path, final ImageView imageView, final boolean isEncrypt)
    {
        // 清除之前的ImageView
        for (Iterator<ImageView> imageIterator = mImageQueue.iterator(); imageIterator
                .hasNext();)
        {
            if (imageIterator.next() == imageView)
            {
                imageIterator.remove();
            }
        }
        
        imageView.setTag(path);
        mImageQueue.push(imageView);
        // Reads the path back from the tag just set; the view also stays on the stack, so a later
        // addImageView may pop it and load its tagged path again.
        this.queryFromLocal((String)imageView.getTag(), imageView,isEncrypt);
    }

    /**
     * Starts the next pending load only while fewer than 5 are counted and the stack is not empty;
     * otherwise it does nothing.
     */
    private void addImageView(boolean isEncrypt)
    {
        if (requestCounter < 5 && mImageQueue.size() > 0)
        {
            ImageView imageView = mImageQueue.pop();
            queryFromLocal((String)imageView.getTag(), imageView,isEncrypt);
            requestCounter++;
        }
    }

    /**
     * Decodes the file on the pool and hands the bitmap to a Handler on the calling thread, which
     * must have a Looper.
     */
    private void queryFromLocal(final String path, final ImageView imageView,final boolean isEncrypt)
    {
        final Handler handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null)
                {
                    // Runs on the Handler's thread, so touching the view is allowed; it is shown
                    // without the cross-fade and the listener is notified.
                    setImageBitmap(imageView, bitmap, false,
                            imageLoadCompleteListener);
                }
                // Every handled reply frees one slot and then tries to fill it from the pending
                // stack.
                requestCounter--;
                // 继续添加线程
                if (mImageQueue.size() > 0)
                {
                    addImageView(isEncrypt);
                }
            }

        };

        pool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Message message = Message.obtain();
                Bitmap bitmap;
                if(isEncrypt)
                {
                    bitmap = getLocalEncryptBitmap(path);
                }
                else
                {
                    bitmap = getLocalBitmap(path);
                }
                // When decoding fails no message is sent, so the handler, the counter update and
                // the next addImageView run only after successful loads.
                if (bitmap != null)
                {
                    message.obj = bitmap;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Returns the bitmap for a file stored Base64-encoded, converting it first if it is still in
     * the CryptUtil format. Returns null for a blank path, a missing file, a failed conversion or
     * any exception or OutOfMemoryError. A decoded bitmap is cached under path.
     */
    private Bitmap getLocalEncryptBitmap(String path)
    {
        Bitmap bitmap = null;
        FileInputStream fin = null;
        byte[] content = null;
        if(path != null && path.trim().length() != 0)
        {
            File f = new File(path);
            if (f.exists())
            {
                try
                {
                    fin = new FileInputStream(f);
                    // Sizes the buffer from available() and reads the whole file in one call.
                    content = new byte[fin.available()];
                    fin.read(content, 0, content.length);
                    content = CommonUtil.decodeByBase64(content);
                    // A null result means the bytes were not Base64; they are then treated as the
                    // CryptUtil format read from path.
                    if (content == null)
                    {
                        // Drops any cached bitmap for this path before converting; removeCache
                        // also recycles it.
                        this.removeCache(path);
                        UnionByteArray u = CryptUtil.decrypt(path);
                        if(u!=null && u.ret == 0)
                        {
                            content = u.bArray;
                            if(content !=null && content.length>0)
                            {
                                // Rewrites the file as Base64 of the decrypted bytes, so the next
                                // read takes the Base64 branch and skips decryption.
                                byte[] file = Base64.encode(content, Base64.DEFAULT);
                                if(file != null && file.length >0)
                                {
                                    //从新转码文件
                                    FileTool.deleteFile(path);
                                    FileTool.writeByteToFile(path, file);
                                }
                            }
                        }
                        else
                        {
                            // Decryption failed, so the method returns null at once and nothing is
                            // decoded.
                            this.removeCache(path);
                            return null;
                        }
                    }
                    bitmap = getBitmapFromBytes(content);
                    if (path != null && bitmap != null)
                    {
                        cache.put(path, bitmap);
                    }
                }
                catch (Exception e)
                {
                    bitmap = null;
                    System.out.println(e);
                }
                catch (OutOfMemoryError e)
                {
                    bitmap = null;
                	Log.e(TAG, "OutOfMemoryError",e);
                }
                finally
                {
                    if (null != fin)
                    {
                        try
                        {
                            fin.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads the file as plain image bytes, decodes it and caches the result under path; returns
     * null if the file is missing, unreadable or undecodable, or on OutOfMemoryError.
     */
    private Bitmap getLocalBitmap(final String path)
    {
        Bitmap b;
        FileInputStream fin = null;
        byte[] content = null;
        File f = new File(path);
        if (f.exists())
        {
            try
            {
                fin = new FileInputStream(f);
                content = new byte[fin.available()];
                fin.read(content, 0, content.length);
                b = getBitmapFromBytes(content);
                if (path != null && b != null)
                {
                    cache.put(path, b);
                }
                return b;
            }
            catch (FileNotFoundException e)
            {
            	Log.e(TAG, "getLocalBitmap",e);
            }
            catch (Exception e)
            {
            	Log.e(TAG, "getLocalBitmap",e);
            }
            catch (OutOfMemoryError e)
            {
            	Log.e(TAG, "OutOfMemoryError",e);
            }
            finally
            {
                if (null != fin)
                {
                    try
                    {
                        fin.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decodes at full resolution (sample size 1) as ARGB_8888; any Exception or OutOfMemoryError
     * yields null instead of propagating.
     */
    private Bitmap getBitmapFromBytes(byte[] content)
    {
        Bitmap bitmap = null;
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(content, 0, content.length);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Marks the pixels as purgeable and input-shareable, which older Android versions use
            // to let the system reclaim the pixel memory and decode again from the input bytes.
            options.inPurgeable = true;
            options.inInputShareable = true;
            bitmap = BitmapFactory.decodeByteArray(content, 0, content.length,
                    options);
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        catch (OutOfMemoryError e)
        {
            System.out.println(e);
        }
        return bitmap;
    }

    /**
     * A null key returns null without touching the cache.
     */
    public Bitmap getBitmapFromCache(String url)
    {
        Bitmap bitmap = null;
        if (url != null)
        {
            bitmap = cache.get(url);
        }
        return bitmap;
    }

    /**
     * Downloads (or reads from disk) off the calling thread through ThreadPoolManager, then shows
     * the result on the calling thread via loadHandler. The caller's handler then gets MSG_REQUEST
     * with the url as obj.
     */
    public void queueJob(final String url, final ImageView imageView,
            final int w, final int h, final Handler handler,
            final boolean isBlur, final String localPath, final boolean isEncrypt)
    {

        // Created here so it binds to the calling thread's Looper; the view update in
        // handleMessage therefore runs on that thread.
        final Handler loadHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.obj != null)
                {
                    Bitmap bmp = (Bitmap) msg.obj;
                    if (isBlur)
                    {
                        bmp = JavaBlurProcess.blur(bmp, Constant.BLUR_RADIUS);
                    }
                    if (null != bmp)
                    {
                        imageView.setImageBitmap(bmp);

                        if (handler != null)
                        {
                            Message message = new Message();
                            message.what = MSG_REQUEST;
                            message.obj = url;
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        };

        // 线程池加入任务队列
        ThreadPoolManager.getInstance().addTask(new Runnable()
        {

            @Override
            public void run()
            {
                Bitmap bmp = downloadBitmap(url, w, h, localPath, isEncrypt);
                // A failed download or a null view sends no message, so neither the view nor the
                // caller's handler hears about the failure.
                if (bmp == null || imageView == null)
                {
                    return;
                }
                Message message = Message.obtain();
                message.obj = bmp;
                loadHandler.sendMessage(message);
            }
        });
    }

    /**
     * 远程下载图片
     */
    private Bitmap downloadBitmap(String url, int w, int h, String localPath, boolean isEncrypt)
    {
        // Fetches through getNetBitmap, scales to w x h when both are positive, and caches the
        // result under url so later loadBitmap calls hit the cache; exceptions and
        // OutOfMemoryError leave null.
        if (url == null)
        {
            return null;
        }
        Bitmap bitmap = null;
        try
        {
            bitmap = getNetBitmap(url, localPath,isEncrypt);
            if (w > 0 && h > 0)
            {
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
            if (bitmap != null)
            {
                cache.put(url, bitmap);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
        	Log.e(TAG, "OutOfMemoryError",e);
        }
        return bitmap;
    }

    /**
     * Usable only when more than 1024 KB (1 MB) is free on external storage and the directory
     * exists or can be created; an unmounted card reports -1, so it fails the first test.
     */
    public boolean isSDUsable(String directoryName)
    {
        if (getFreeDiskSpace() <= 1024 || !createDirectory(directoryName))
        {
            return false;
        }
        return true;
    }

    /**
     * Returns false for an empty name, true when the directory already exists, otherwise the
     * result of mkdirs; directoryName must not be null, since equals is called on it.
     */
    public static boolean createDirectory(String directoryName)
    {
        boolean status;
        if (!directoryName.equals(""))
        {
            File newPath = new File(directoryName);
            if (!newPath.exists())
            {
                status = newPath.mkdirs();
            }
            else
                status = true;
        }
        else
            status = false;

        return status;
    }

    /**
     * 获取SDCard可用空间
     */
    public static long getFreeDiskSpace()
    {
        long freeSpace = 0;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED))
        {
            try
            {
                File localFile = Environment.getExternalStorageDirectory();
                StatFs localStatFs = new StatFs(localFile.getPath());
                long block = localStatFs.getBlockSize();
                long space = localStatFs.getAvailableBlocks();
                freeSpace = (space * block) / 1024;
            }
            catch (Exception e)
            {
            	Log.e(TAG, "getFreeDiskSpace",e);
            }
        }
        else
        {
            freeSpace = -1;
        }

        return freeSpace;
    }

    /**
     * 保存图片到SDCard
     */
    public void saveImageToSD(String dir, String fileName, Bitmap bitmap,
            int quality) throws IOException
    {
        File file = new File(dir, fileName);
        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            byte[] bytes = stream.toByteArray();
            fos.write(bytes);
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Takes everything after the last separator, e.g. "a/b/c.png" gives "c.png". A string with no
     * separator is returned whole, since lastIndexOf gives -1 and the substring starts at 0. Null
     * or empty input gives "".
     */
    public static String getFileName(String url)
    {
        String filename = "";
        if (url != null && !"".equals(url))
        {
            filename = url.substring(url.lastIndexOf(File.separator) + 1);
        }
        return filename;
    }

    /**
     * Decodes a file from the app's private storage; a missing file or OutOfMemoryError gives
     * null.
     */
    public static Bitmap getBitmap(Context context, String filename)
    {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try
        {
            fis = context.openFileInput(filename);
            bitmap = BitmapFactory.decodeStream(fis);
        }
        catch (FileNotFoundException e)
        {
        	Log.e(TAG, "getBitmap",e);
        }
        catch (OutOfMemoryError e)
        {
        	Log.e(TAG, "getBitmap",e);
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes the given file directly; a missing file or OutOfMemoryError gives null.
     */
    public static Bitmap getBitmapFromSD(File file)
    {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
        }
        catch (final FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (final OutOfMemoryError e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return bitmap;
    }

    public void saveImage(Context context, String filename, Bitmap bitmap)
            throws IOException
    {
        // Saves at full JPEG quality.
        saveImage(context, filename, bitmap, 100);
    }

    /**
     * Writes a JPEG into the app's private storage, replacing any file of that name; a null
     * bitmap, name or context returns silently without creating a file.
     */
    public void saveImage(Context context, String filename, Bitmap bitmap,
            int quality) throws IOException
    {
        if (bitmap == null || filename == null || context == null)
            return;
        FileOutputStream fos = null;
        fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);

            byte[] bytes = stream.toByteArray();

            fos.write(bytes);
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Returns the bitmap for url from the local copy if possible, otherwise downloads it, saves
     * the raw bytes to localPath/file name and decodes them. When isEncrypt is set, both the local
     * and the downloaded bytes are decrypted before decoding. Returns null if the download fails.
     */
    public Bitmap getNetBitmap(String url, String localPath, boolean isEncrypt)throws Exception
    {
        byte[] data = null;
        Bitmap bit = null;
        if (StringUtils.isBlank(url))
        {
            return null;
        }
        String filename = getFileName(url);

        if (StringUtils.isBlank(localPath))
        {
            localPath = sdDir;
        }

        if (!localPath.endsWith("/"))
        {
            localPath = localPath + File.separator;
        }
        checkDir(localPath);
        String f = localPath + filename;
        File file = new File(f);
        // A local copy that fails to decrypt or runs out of memory is not returned; control falls
        // through to the download, whose bytes overwrite it.
        if (file.exists())
        {
            try
            {
                byte[] mContent = FileTool.readFile(f);
                if(!isEncrypt)
                {
                    return BitmapFactory.decodeByteArray(mContent, 0,
                            mContent.length);
                }
                UnionByteArray u = CryptUtil.decrypt(mContent);
                if(u!=null && u.ret == 0)
                {
                    return BitmapFactory.decodeByteArray(u.bArray, 0,u.bArray.length);
                }
            }
            catch (OutOfMemoryError e)
            {
            	Log.e(TAG, "OutOfMemoryError",e);
            }
        }
        URL myFileUrl;
        myFileUrl = new URL(url);
        HttpURLConnection urlconn = (HttpURLConnection) myFileUrl
                .openConnection();
        InputStream in = null;
        try
        {
        // Connection timeout of 5 * 1000 ms = 5 seconds.
        urlconn.setConnectTimeout(5 * 1000);
        urlconn.setRequestMethod("GET");
        if (urlconn.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
            // 将文件的大小设置为数组的大小
            int totalLen = urlconn.getContentLength();

            in = urlconn.getInputStream();

            byte[] buf = new byte[1024];
            // Grows from the advertised Content-Length while the body is read in 1 KB chunks.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(totalLen);

            int numread = 0;
            while ((numread = in.read(buf)) != -1)
            {
                bos.write(buf, 0, numread);
            }

            data = bos.toByteArray();
            int datalen = data.length;
            // Keeps only complete downloads: e.g. Content-Length 2048 with 1500 bytes received
            // writes nothing and the method returns null.
            if (totalLen == datalen)
            {
                try
                {
                    // The bytes are saved as received, still encrypted when isEncrypt is set, so
                    // the next call finds them through the local-file branch above.
                    FileTool.writeByteToFile(f, data);
                    if(!isEncrypt)
                    {
                        return BitmapFactory.decodeByteArray(data, 0,data.length);
                    }
                    UnionByteArray u = CryptUtil.decrypt(data);
                    if(u!=null && u.ret == 0)
                    {
                        return BitmapFactory.decodeByteArray(u.bArray, 0,u.bArray.length);
                    }
                }
                catch (Exception e)
                {
                	Log.e(TAG, "getNetBitmap",e);
                }
                catch (OutOfMemoryError e)
                {
                	Log.e(TAG, "OutOfMemoryError",e);
                }
            }
        }
        else
        {
                Log.e(TAG, "connection error:"+urlconn.getResponseCode());
        }
        }
        finally
        {
            // Closes the stream and disconnects on every path, including the early returns inside
            // the try.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
            urlconn.disconnect();
        }
        // Reached only when nothing was returned above.
        return bit;
    }

    /**
     * With isTran, the view cross-fades from a transparent drawable to the bitmap over 300 ms;
     * otherwise the bitmap is set directly. The listener, when set, is told after either kind of
     * update.
     */
    private void setImageBitmap(ImageView imageView, Bitmap bitmap, boolean isTran,
            ImageLoadCompleteListener imageLoadCompleteListener)
    {
        if (isTran)
        {
            final TransitionDrawable td = new TransitionDrawable(
                    new Drawable[] { new ColorDrawable(
                            android.R.color.transparent),
                            new BitmapDrawable(bitmap) });
            // Set a cross fade.
            td.setCrossFadeEnabled(true);
            imageView.setImageDrawable(td);
            td.startTransition(300);
        }
        else
        {
            imageView.setImageBitmap(bitmap);
        }
        if (imageLoadCompleteListener != null)
        {
            imageLoadCompleteListener.onLoadComplete();
        }
    }

    /**
     * Callback fired after queryFromLocal's handler puts a bitmap on a view.
     */
    interface ImageLoadCompleteListener
    {
        void onLoadComplete();
    }

    public void setImageLoadCompleteListener(
            ImageLoadCompleteListener imageLoadCompleteListener)
    {
        this.imageLoadCompleteListener = imageLoadCompleteListener;
    }

    /**
     * Creates dir and any missing parents; an existing directory is left as it is.
     */
    public void checkDir(String dir)
    {
        File file = new File(dir);
        if (!file.exists())
        {
            file.mkdirs();
        }
    }

    /**
     * Clears only the views still waiting; loads already submitted to the pool keep running.
     */
    public void removeQueue()
    {
        mImageQueue.removeAllElements();
    }

    /**
     * Removes the entry and recycles its bitmap, so no view may still be drawing it; blank keys
     * are ignored.
     */
    public void removeCache(String key){
        if(key == null || key.trim().length() ==0){
            return;
        }
        Bitmap b = cache.remove(key);
        if(b != null){
            b.recycle();
        }
    }

}
