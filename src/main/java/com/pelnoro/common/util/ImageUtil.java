/*
 * Image helpers for a camera photo flow. openCamera checks the camera, picks a camera app and
 * hands it a file named by getBitmapDiskFile. getSmallImage later turns that photo into a smaller
 * watermarked copy in the same directory. The copy is made by sizeQualityCompress: it decodes at
 * half size, rotates by the EXIF orientation from readPictureDegree, scales to about 720 pixels
 * wide with scaleMatrix, stamps text through createWatermark and writes JPEG at quality 80. The
 * other methods are standalone bitmap edits (color matrix, rotation, canvas or matrix scaling,
 * fixed-ratio compression) and a URL download. Every method is static, and the only shared field
 * is a constant.
 */
package com.pelnoro.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.pelnoro.common.widget.AlertDialogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageUtil {

    // 应用名称包含在此列表中的视为相机APP
    private static final String CAMERA_NAMES = "相机,照相机,照相,拍照,摄像,Camera,camera";

    /**
     * 调整图片的色相与饱和度
     * @param bitmap 原图
     * @param hue 色相旋转角度
     * @param saturation 饱和度
     * @return 新图片
     */
    public static Bitmap setBitmap(Bitmap bitmap,float hue,float saturation){
        //饱和度矩阵
        ColorMatrix saturationMatrix = new ColorMatrix();
        // A saturation of 0 gives grayscale and 1 leaves colors unchanged.
        saturationMatrix.setSaturation(saturation);
        //色相矩阵
        ColorMatrix hueMatrix = new ColorMatrix();
        // Hue is rotated by the same angle about each of the three color axes (setRotate axis 0,
        // 1, 2), and postConcat chains the rotations; axisMatrix can be reused because setRotate
        // resets it before setting the rotation.
        hueMatrix.setRotate(0, hue);
        ColorMatrix axisMatrix = new ColorMatrix();
        axisMatrix.setRotate(1, hue);
        hueMatrix.postConcat(axisMatrix);
        axisMatrix.setRotate(2, hue);
        hueMatrix.postConcat(axisMatrix);
        //缩放矩阵
        ColorMatrix scaleMatrix = new ColorMatrix();
        // All four factors are 1, the identity, so the result equals hue then saturation; changing
        // one factor would scale that channel.
        scaleMatrix.setScale(1,1,1,1);

        ColorMatrix matrix = new ColorMatrix();
        // postConcat applies in call order: hue rotation first, then saturation, then the scale.
        matrix.postConcat(hueMatrix);
        matrix.postConcat(saturationMatrix);
        matrix.postConcat(scaleMatrix);

        // The result is a new ARGB_8888 bitmap of the same size with the source drawn through the
        // filter; the source bitmap itself is not changed.
        Bitmap alteredBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(alteredBitmap);
        //将paint所使用的ColorMatrix设置为刚才创建的。
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));

        canvas.drawBitmap(bitmap, 0, 0, paint);
        return alteredBitmap;
    }

    /**
     * 根据图片链接转换成bitmap
     * @param url 图片链接
     */
    public static Bitmap getBitmap(String url){
        // Stays null on any failure, so callers must check the result.
        Bitmap bitmap = null;
        try{
            // Any exception is caught and null is returned. This covers a malformed URL, a
            // non-HTTP connection failing the HttpURLConnection cast, and a network error.
            URL imgUrl = new URL(url);

            URLConnection conne = imgUrl.openConnection();
            // The content length sets the buffer size so a known-size image fits in one buffer; it
            // is -1 when the server sends no length, hence the check below.
            int file_length = ((HttpURLConnection)conne).getContentLength();
            conne.connect();
            InputStream is =conne.getInputStream();
            // 长度未知时使用默认缓冲大小
            BufferedInputStream bis = file_length > 0 ? new BufferedInputStream(is,file_length) : new BufferedInputStream(is);
            // decodeStream also returns null, without throwing, for data it cannot decode.
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * 判断是否有摄像头权限
     */
    public static boolean isCameraUseable(){
        // Opening the camera and writing back its own parameters is the test. Any exception
        // reports false, whether it comes from a denied permission or a camera already in use.
        // Camera.open returns null when there is no back-facing camera, so getParameters then
        // throws and that case also reports false.
        boolean resule = true;
        Camera mCamera =  null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        }catch (Exception e){
            resule = false;
        }
        // The camera is released whether or not the check passed, so it is free for the capture
        // app started afterwards.
        if (mCamera!=null){
            mCamera.release();
        }
        return resule;
    }

    /**
     * 打开相机拍照，返回本地保存拍照图片的路径
     */
    public static String openCamera(final Activity activity,int ReqestCode ){
        // An empty string means no capture was started, so callers must check for it before using
        // the path. In this case the user gets a dialog whose confirm action opens system
        // settings.
        if(!isCameraUseable()){
           AlertDialogUtil.getInstance().showDialogSure(activity, "开启相机权限", "照相机权限已被禁止，请在权限管理中开启。", new AlertDialogUtil.DialogCallBack() {
                @Override
                public void exectEvent() {
                    // ACTION_SETTINGS opens the top-level settings screen, not this app's
                    // permission page.
                    Intent intent  = new Intent(Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
                }
            });
            return "";
        }
        Intent takePictureWorkIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No installed app handles the capture intent, so nothing is launched.
        if (takePictureWorkIntent.resolveActivity(activity.getPackageManager())==null){
            return "";
        }

        // Create the File where the picture should go
        String applicationImagePath = "";
        // Item 0 becomes the name suffix, giving '<32 hex digits>0.png'.
        File workPhotoFile = getBitmapDiskFile(activity,0);
        if (workPhotoFile==null){
          return "";
        }

        // Only the path is returned: the photo exists only after the camera app finishes, and the
        // outcome arrives in onActivityResult with ReqestCode.
        applicationImagePath = workPhotoFile.getAbsolutePath();

        takePictureWorkIntent.putExtra("orientation", 0);
        try{
            // When no label matches, the search returns an empty string rather than null. The
            // fallback package is therefore used only when the search itself threw. A package is
            // pinned only if it has a launch intent. Any failure here leaves the intent unpinned,
            // so the system resolves it as usual.
            String cameraPackageName = getCameraPhoneAppInfos(activity);
            if (cameraPackageName== null){
                cameraPackageName = "com.android.camera";
            }
            if(activity.getPackageManager().getLaunchIntentForPackage(cameraPackageName)!=null){
                takePictureWorkIntent.setPackage(cameraPackageName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // A content URI through the app's FileProvider: a file URI handed to the camera app throws
        // from Android 7 on. The camera app may write to it.
        takePictureWorkIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, "com.pelnoro.updateProvider", workPhotoFile));
        // Gives the receiving app write access to the content URI so it can save the photo there.
        takePictureWorkIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(takePictureWorkIntent,ReqestCode);

        return  applicationImagePath;
    }
    /**
     * 遍历已安装的应用，查找相机APP，优先系统应用
     */
    public static String getCameraPhoneAppInfos(Activity context) {
        // Matching is a substring test of the app label inside CAMERA_NAMES, so 'Camera' matches,
        // and so does any label that is a piece of that list. A matching non-system app is kept,
        // but later matches replace it. The loop stops at the first matching system app. With no
        // match the result is the empty string; null comes back only when listing packages throws.
        try {
            String cameraName= "";
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for(int i = 0; i < packages.size(); i++) {
                // A failure reading one package's label skips only that package.
                try {
                    PackageInfo packageInfo = packages.get(i);
                    if(CAMERA_NAMES.contains(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString())){
                        cameraName = packageInfo.packageName;
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            // 系统应用
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cameraName !=null){
                return  cameraName;
            }else{
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 存图的地址，应用目录下的Pictures目录
     */
    public static File getBitmapDiskFile(Context context,int item) {
        // Uses the app's own external Pictures directory when external storage is mounted or built
        // in (not removable), and the internal files directory otherwise.
        String cachePath = "";
        // 判断外置卡是否已经加载
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            // 外部存储的应用目录/DIRECTORY_PICTURES
            cachePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        } else {
            // 内部存储器/data/data/包名/files/
            cachePath = context.getFilesDir().getPath();
        }
        // The file is only named, not created; the caller or the camera app writes it.
        return new File(cachePath + File.separator + getBitmapFileName(item));
    }

    /**
     * 图片名称，时间戳结合MD5
     */
    public static String getBitmapFileName(int item) {
        // The name is the MD5 of the current time to the second as 32 lowercase hex digits,
        // followed by item and '.png'. Two calls in the same second give the same hash, so only
        // item tells them apart: items 0 and 7 give '<hash>0.png' and '<hash>7.png'. If the digest
        // fails, the name is just item plus '.png'.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            messageDigest.update(dateFormat.format(new Date()).getBytes(StandardCharsets.UTF_8));
            byte[] result = messageDigest.digest();
            for (int i = 0; i < result.length; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255 ('ff'). A one-digit
                // result such as 'a' is padded to '0a' so that each byte yields two digits.
                String number = Integer.toHexString(result[i] & 0xFF);
                if (number.length() == 1) {
                    stringBuilder.append('0');
                }
                stringBuilder.append(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringBuilder.toString() + item + ".png";
    }

    /**
     * 小于某个尺寸
     */
    public static String getSmallImage(String path, int height, int width) {
        // Empty labels mean only the timestamp is drawn.
        return getSmallImage(path, height, width, "", "", "");
    }

    /**
     * 小于某个尺寸，并添加对应文字在图像上
     * @return 新图片路径，失败返回null
     */
    public static String getSmallImage(String path, int height, int width, String tempName1, String tempName2
            , String tempName3) {

        // Gives a suffix from 1 to 10: (int) of a value in [0, 10), plus 1. It never equals the 0
        // used by openCamera, so the copy cannot take the name of a photo named by that method in
        // the same second. Two copies made in one second share a name only if they draw the same
        // suffix.
        int paths = (int) (Math.random() * (10.0)) + 1;
        String bitmapFileName = getBitmapFileName(paths);
        // The copy goes in the same directory as the source photo.
        String smallerPhotoPath = new File(path).getParent()+File.separator+bitmapFileName;
        File smallerPhotoFile = new File(smallerPhotoPath);
        Date now=new Date();
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Returns null if decoding, scaling, watermarking or writing fails, and the new path
        // otherwise.
        boolean smallerPhotoFileComplete = sizeQualityCompress(path,smallerPhotoFile,dateFormat.format(now),tempName1,tempName2,tempName3);
        String smallCameraImagePath = null;
        if (smallerPhotoFileComplete){
            smallCameraImagePath = smallerPhotoPath;
        }
        return smallCameraImagePath;
    }


    /**
     * 添加照片水印
     * @param watermark 时间/日期
     */
    public static Bitmap createWatermark(Bitmap src, String watermark,String tempName1,String tempName2, String tempName3) {
        // 获取原始图片的宽与高
        int w = src.getWidth();
        // Text size is one sixteenth of the width, so a 720 px wide image gets 45 px red text.
        int h = src.getHeight();

        Bitmap mutableBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas( mutableBitmap );//创建的画布

        Paint paint = new Paint();//创建新的画笔

        int textSize1 = w * 1 / 16;//文字的大小
        paint.setColor(Color.RED);// 画笔颜色
        paint.setTextSize(textSize1);//文字大小
        paint.setAntiAlias(true);
        // src is copied into a new mutable bitmap so text can be drawn without touching src.
        cv.drawBitmap(src, 0, 0, paint);//在 0，0坐标开始画入原图
        //将文字画到画布左下角，其余文字依次向上排列
        cv.drawText(watermark, 10, h - 10, paint);
        // The timestamp baseline sits 10 px above the bottom edge. Each non-empty label goes 80 px
        // above the previous one, starting at 90 px, so with all three the baselines are h-10,
        // h-90, h-170 and h-250. An empty label takes no slot, and the next one moves down into
        // its place.
        int distance = 90;

        if (!TextUtils.isEmpty(tempName1)){
            cv.drawText(tempName1, 10, h - distance, paint);
            distance += 80;
        }
        if (!TextUtils.isEmpty(tempName2)){
            cv.drawText(tempName2, 10, h - distance, paint);
            distance += 80;
        }

        if (!TextUtils.isEmpty(tempName3)){
            cv.drawText(tempName3, 10, h - distance, paint);
        }
        cv.save(Canvas.ALL_SAVE_FLAG);//保存
        cv.restore();//恢复

        return mutableBitmap;
    }

    /**
     * 图片旋转
     * @param angle         度数
     */
    public static Bitmap rotateBitmap(Bitmap bitmap,  float angle) {
        try {
            Matrix matrix = new Matrix();
            // The % folds large angles, so 450 becomes 90; negative angles stay negative and turn
            // the other way. A 90 or 270 turn swaps width and height in the result.
            matrix.setRotate(angle%360);
            Bitmap retCmp=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,false);
            return retCmp;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null when creating the bitmap throws an exception.
            return  null;
        }
    }


    /**
     * 判断图片是否旋转
     */
    public static int readPictureDegree(String filePath) {
        // Maps the EXIF orientation tag to degrees. A missing tag reads as normal, and flipped or
        // transposed values also give 0. An unreadable file gives 0 as well.
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degree;
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    degree = 0;
                    break;
            }

            return degree;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 图片的质量,大小压缩
     * @param imgPath    原图地址
     * @param photoFile  新图地址，为null时覆盖原图
     * @param dice       水印时间
     */
    public static boolean sizeQualityCompress(String imgPath, File photoFile,String dice ,String tempName1,String tempName2,String tempName3){
        Bitmap bitmap=null;
        Bitmap bitmap01=null;
        Bitmap bitmap02 =null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // inSampleSize 2 halves each side at decode and quarters the memory, so 4000x3000 decodes
        // to 2000x1500.
        opts.inSampleSize = 2;
        bitmap = BitmapFactory.decodeFile(imgPath,opts);
        if (bitmap == null){
            return false;
        }
        //原路径路径获取旋转角度
        int degree = readPictureDegree(imgPath);
        if (degree!=0){
           bitmap = rotateBitmap(bitmap,degree);
        }
        // 缩放到宽度约720
        bitmap01 =  scaleMatrix(bitmap, (int)((double)(bitmap.getWidth()* ((double) Math.round(720 / (double)bitmap.getWidth() * 100) /100))) ,(int)((double)bitmap.getHeight()* ((double) Math.round(720 / (double)bitmap.getWidth() * 100) /100)));
        if (bitmap01 == null){
            return false;
        }
        // The watermark is drawn after scaling so its text size follows the 720 px width.
        bitmap02 = createWatermark(bitmap01,dice,tempName1,tempName2,tempName3);
        if (bitmap02 == null){
            return false;
        }
        // 压缩比
        int options = 80;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，把压缩后的数据存放到baos中
        bitmap02.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // With no target file, the source photo is overwritten.
        if (photoFile == null){
            photoFile = new File(imgPath);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(photoFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // On a write failure the partial target is deleted and false is returned; when
            // photoFile was null, that target is the source photo itself.
            if(photoFile.exists()){
                photoFile.delete();
            }
            return  false;
        }finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // 已关闭，忽略
                }
            }
        }
        // None of the three bitmaps leaves this method, so all are recycled here and must not be
        // used afterwards.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (null != bitmap01 && !bitmap01.isRecycled()) {
            bitmap01.recycle();
        }
        if (null != bitmap02 && !bitmap02.isRecycled()) {
            bitmap02.recycle();
        }
        return  true;
    }

    /**
     * 图片质量压缩
     * @param imgPath    原图地址
     * @param photoFile  新图地址
     */
    public static void qualityCompress(String imgPath, File photoFile){
        // 生成图片
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        // Keeps the full size and only re-encodes as JPEG at quality 80. A failed decode returns
        // without writing, and write errors are printed rather than thrown.
        if (bmp == null){
            return;
        }
        // 压缩比
        int options = 80;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，把压缩后的数据存放到baos中
        bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(photoFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // 已关闭，忽略
                }
            }
        }
        //不用的图片要释放
        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * 图片尺寸压缩
     * @param imgPath    原图地址
     * @param photoFile  新图地址
     */
    public static void sizeCompress(String imgPath, File photoFile){
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        // Each side is divided by 5 and truncated, so 4000x3000 becomes 800x600. It is then saved
        // at JPEG quality 100, so the smaller file comes from the size alone.
        if (bmp == null){
            return;
        }
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;

        // 比例压缩法压缩图片大小
        float scale = 5f;

        // 缩放图片的尺寸
        float scaleWidth = (float) bmp.getWidth() / scale;
        float scaleHeight = (float) bmp.getHeight() / scale;

        // 产生缩放后的Bitmap对象
        Bitmap resizeBitmap = scaleMatrix(bmp,(int) scaleWidth, (int) scaleHeight);

        baos = new ByteArrayOutputStream();
        resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try{
            fos = new FileOutputStream(photoFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // 已关闭，忽略
                }
            }
        }
        //不用的图片要释放
        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
        if (null != resizeBitmap && !resizeBitmap.isRecycled()) {
            resizeBitmap.recycle();
        }

    }

    /**
     * 图片压缩 长宽比不变
     * @param imgPath    原图地址
     * @param file  新存放地址
     */
    public static void samplingRateCompress(String imgPath, File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // BitmapFactory rounds inSampleSize down to a power of two, so 5 acts as 4: a 4000x3000
        // photo decodes to 1000x750 with its aspect ratio kept.
        opts.inSampleSize = 5;
        Bitmap bmp = BitmapFactory.decodeFile(imgPath,opts);
        if (bmp == null){
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        FileOutputStream fos = null;
        try {
            // An existing target is deleted before writing, and FileOutputStream creates the file
            // again.
            if (file.exists()) {
                file.delete();
            }else {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // 已关闭，忽略
                }
            }
        }
        //不用的图片要释放
        if (null != bmp && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }


    /**
     * canvas 图片缩放
     */
    public static Bitmap scaleCanvas(Bitmap origin, int newWidth, int newHeight) {
        // The whole origin is stretched into a newWidth by newHeight rectangle at the top left, so
        // the aspect ratio changes unless the sizes keep it. Bitmap filtering smooths the resize.
        Rect rect = new Rect(0,0,newWidth, newHeight);

        Bitmap newBM = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBM);

        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);//缩放效果

        paint.setAntiAlias(true);//抗锯齿

        canvas.setDrawFilter(pfd);
        canvas.drawBitmap( origin, null,rect , paint);
        return newBM;
    }

    /**
     * Matrix 图画缩放
     */
    public static Bitmap scaleMatrix(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Scale factors are computed per axis, so 1000x500 to 720x360 gives 0.72 on both.
        // createBitmap with filter true applies the matrix to the whole origin and returns the
        // resized copy.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }

}
