/*
 * Prepares images for upload and display. compressImage decodes a file, corrects its rotation
 * through MediaHelper and shrinks it toward 1280x960 (960x1280 in portrait, 960x960 for squares)
 * while keeping its aspect ratio. It then writes a JPEG whose quality jpegQualityFor picks from
 * the size measureJpegSize reports. The other methods save a bitmap as a PNG in the CaptureImage
 * directory and write JPEG thumbnails for image or video media items.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import app.feed.MediaItem2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageProcessor {
    Context context;

    public ImageProcessor(Context c)
    {
        context=c;
    }

    /**
     * decodeFile reads imageUri as a file path. The result is written to filePath, which is also
     * the return value.
     */
    public String compressImage(String imageUri,String filePath) throws IOException {

        String filename = filePath;

        Bitmap scaledBitmap = null;

        Bitmap bmp = BitmapFactory.decodeFile(imageUri);

        //first work with aspect ratio of image
        //rotate and resize image
        MediaHelper mediaHelper = new MediaHelper(context);
        bmp = mediaHelper.rotateBitmapFromPath(imageUri,bmp);//rotate this bitmap
        int wn = 0,hn = 0;

        // These are one percent of each side. They are used only in branches where the short side
        // is at least 960, so there they are never zero.
        int d100w = bmp.getWidth()/100;//hard work around aspect ratio :-(
        int d100h = bmp.getHeight()/100;

        if(bmp.getWidth()>bmp.getHeight())
        {//landscape mode
            if(bmp.getWidth()>=1280 && bmp.getHeight()>=960)
            {
                int iw = (bmp.getWidth()-1280)/d100w;
                int ih = (bmp.getHeight()-960)/d100h;

                // The smaller shrink percentage is used so that neither side drops below its
                // target. For example, 4000x3000 gives d100w 40, d100h 30, iw 68 and ih 68, so wh
                // is 68 and the result is 1280x960. For 3000x2000, iw is 57 and ih is 52, so wh is
                // 52 and the result is 1440x960.
                int wh = (iw>ih)?ih:iw; //to (re)fit the aspect ratio.

                wn = bmp.getWidth()-((bmp.getWidth()*wh)/100);// 4:3 aspect
                hn = bmp.getHeight()-((bmp.getHeight()*wh)/100);
            } else {
                wn = bmp.getWidth();
                hn = bmp.getHeight();
            }
        } else if(bmp.getWidth()<bmp.getHeight())
        {//portrait
            if(bmp.getWidth()>=960 && bmp.getHeight()>=1280) {

                int iw = (bmp.getWidth() - 960) / d100w;
                int ih = (bmp.getHeight() - 1280) / d100h;

                int wh = (iw > ih) ? ih : iw; //to (re)fit the aspect ratio.

                wn = bmp.getWidth() - ((bmp.getWidth() * wh) / 100);// 4:3 aspect
                hn = bmp.getHeight() - ((bmp.getHeight() * wh) / 100);
            } else {
                wn = bmp.getWidth();
                hn = bmp.getHeight();
            }
        } else
        {//perfect square
            // Squares go straight to 960x960, while smaller images of any shape keep their size.
            if(bmp.getWidth()>=960 && bmp.getHeight()>=960) {
                wn = 960;
                hn = 960;
            } else {
                wn = bmp.getWidth();
                hn = bmp.getHeight();
            }
        }

        //Used for the first sample after scaling.
        scaledBitmap = Bitmap.createScaledBitmap(bmp, wn, hn, true);

        // The scaled bitmap is first encoded at quality 100 only to measure its size, and that
        // size picks the quality for the real write.
        int percent = jpegQualityFor(measureJpegSize(scaledBitmap));

        FileOutputStream out = null;

        out = new FileOutputStream(new File(filename));
        if (scaledBitmap.compress(Bitmap.CompressFormat.JPEG, percent, out)) {
            out.flush();
            out.close();
        }

        bmp.recycle();
        scaledBitmap.recycle();

        return filePath;
    }

    /**
     * Writes the bitmap as a full-quality PNG named with the current time in milliseconds and
     * returns its path. Write errors are swallowed, so the path is returned even when no file was
     * written.
     */
    public String saveBitmapToCache(Bitmap bmp)
    {
        ContextWrapper cw = new ContextWrapper(context);

        // Create a unique image file name
        File storageDir = cw.getDir("CaptureImage",0);
        String imageFileName = "image-" + System.currentTimeMillis() + ".png";

        String path = storageDir.getAbsolutePath() + "/" + imageFileName;

        // Create a media file name
        File mediaFile = new File(storageDir, imageFileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mediaFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
            }
        }

        return path;
    }

    /**
     * Encodes the bitmap at quality 100 into LK/tempfile.jpeg under the files directory, returns
     * that file's length in bytes and then deletes it. An IOException yields 0, which
     * jpegQualityFor maps to quality 100.
     */
    public long measureJpegSize(Bitmap bmp)
    {
        long filesize = 0;
        try {

            File outputFile = new File(context.getFilesDir(), "/LK" + "/tempfile.jpeg");
            FileOutputStream out = new FileOutputStream(outputFile);
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                out.close();
            }

            filesize = outputFile.length();

            //here we go delete this file
            if (outputFile.exists())
                outputFile.delete();
        } catch (IOException ex){}

        return filesize;
    }
    public int jpegQualityFor(long imgsize)
    {   //return the tweak imagequality based on the size of jpeg file
        // For example, 2,000,000 bytes gives size 2000, dif 1500, percent 75 and quality 25, while
        // 800,000 bytes gives quality 63. Sizes up to 500 keep quality 100, and because dif is
        // always below size the result never drops below 1.
        long size = imgsize/1000;
        int c = 100;
        long factor = 500;

        if(size>factor)
        {
            long dif = size - factor;
            int percent = (int)((dif*100)/size);

            percent =  100 - percent;
            c = percent;
        }

        return c;
    }

    /**
     * Returns false when the source file does not exist, when no thumbnail could be made, or when
     * closing the output fails.
     */
    public boolean createThumbnail(MediaItem2 mediaItem) {

        File sourcefileImage = new File(mediaItem.filePath);
        if(sourcefileImage.exists()) {

            Bitmap ThumbImage = null;

            // mediaType 1 is decoded as an image and cropped to a 48x48 square by
            // extractThumbnail. Any other type is treated as a video and gets a MINI_KIND frame.
            if(mediaItem.mediaType==1) {
                //we are dealing with image here
                int THUMBNAIL_SIZE = 48;
                ThumbImage = BitmapFactory.decodeFile(sourcefileImage.getAbsolutePath());
                ThumbImage = ThumbnailUtils.extractThumbnail(ThumbImage, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            } else {
                //otherwise treat it as a video
                ThumbImage  = ThumbnailUtils.createVideoThumbnail(sourcefileImage.getAbsolutePath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
            }

            if (ThumbImage == null)
                return  false;

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mediaItem.previewPath);
                ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
            }
            finally {
                if (out != null) {
                    try {
                        out.close();
                        // The thumbnail is recycled only after its stream has closed.
                        ThumbImage.recycle();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
}
