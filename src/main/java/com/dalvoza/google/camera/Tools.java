/*
 * Helpers with no fields: OpenCV image rotation, extraction of JPEG frames from a video through
 * FFmpegFrameGrabber, a random 13-character name generator, toast and alert shortcuts, display
 * size lookups, and creation of the fixed sdcard folder tree that other code writes into.
 */
package com.dalvoza.google.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_highgui;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;

public class Tools {
    /**
     * Transposes into a new image with width and height swapped, then flips it in place; angle is
     * passed to cvFlip as its flip code, so any positive value flips around the vertical axis, and
     * together the two steps turn the image 90 degrees clockwise.
     */
    public  static opencv_core.IplImage rotate(opencv_core.IplImage img, int angle) {
        opencv_core.IplImage tmp  = opencv_core.IplImage.create(img.height(), img.width(), img.depth(), img.nChannels());
        opencv_core.cvTranspose (img, tmp);
        opencv_core.cvFlip(tmp, tmp, angle);
        return tmp;
    }

    /**
     * Shows a short toast and always returns 1.
     */
    public int Toast(Activity a, String s){
        Toast.makeText(a, s, Toast.LENGTH_SHORT).show();
        return 1;
    }


    /**
     * Saves about every tenth frame as a JPEG under dalvoza/temp and the first kept frame as the
     * video thumbnail; an empty array comes back when the grabber fails to start.
     */
    public String[] getImagesPath(String video_path,String extension, boolean rotate_screen){
        String images[] = null,file_name;
        FFmpegFrameGrabber frameGrabber = new FFmpegFrameGrabber(video_path);
        frameGrabber.setFormat(extension);
        try {
            frameGrabber.start();

            opencv_core.IplImage tmp=null;
            int i=0,j=0,dd;

            // dd is both the frame step and the cap on saved images: videos under 10 frames are
            // stepped one frame at a time, longer ones ten frames at a time.
            if(frameGrabber.getLengthInFrames()<10){
                dd = 1;
            }else{
                dd = 10;
            }

            images = new String[150];

            file_name = video_path.substring(video_path.lastIndexOf("/")+1).replace(".mp4","");

            while ((tmp=frameGrabber.grab())!=null) {
                i++;
                if (i == dd) {
                    i = 0;
                    if(rotate_screen)
                        tmp=Tools.rotate(tmp, 90);
                    // Since j runs up to dd inclusive, at most dd + 1 frames are saved: a
                    // 300-frame video stores frames 10, 20 through 110 as _0 to _10 and stops at
                    // frame 120, and removeNull drops the unused slots of the 150-entry array.
                    if (j <= dd) {
                        images[j]="/sdcard/dalvoza/temp/"+file_name+"_"+j+".jpg";
                        if(j==0) {
                            video_path.substring(video_path.lastIndexOf("/") + 1, video_path.lastIndexOf('.'));
                            // The first kept frame also becomes the thumbnail in the video folder,
                            // named after the file without its .mp4 ending.
                            opencv_highgui.cvSaveImage("/sdcard/dalvoza/video/"+file_name+".jpg", tmp);
                        }
                        opencv_highgui.cvSaveImage(images[j], tmp);
                        j++;
                    } else {
                        break;
                    }
                }
            }
            frameGrabber.stop();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
            // After a grabber failure the grabber is still stopped, and any frame paths stored so
            // far are returned.
            try { frameGrabber.stop(); } catch (FrameGrabber.Exception ignored) { }
        }

        if (images == null) {
            return new String[0];
        }
        return removeNull(images);
    }


    public String generate_file_path(){
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

        letters+="0123456789";

        Random rnd = new Random();
        String ret="";

        // Builds 13 characters, each drawn uniformly from the 62 letters and digits; e.g. index 0
        // gives 'a' and index 61 gives '9'.
        for(int i=0;i<13;i++){
            int index = rnd.nextInt( letters.length() );
            ret+=letters.substring(index,index+1);
        }
        return ret;

    }


    /**
     * Keeps the non-null entries in their order; an all-null array gives an empty one.
     */
    public String[] removeNull(String[] a){
        ArrayList<String> newArray = new ArrayList<String>();
        for(String x:a){
            if(x!=null) newArray.add(x);
        }
        return newArray.toArray(new String[]{});
    }

    /**
     * Non-cancelable dialog whose single button only closes it.
     */
    public void Alert(Activity aa,String title, String need_action){
        AlertDialog.Builder builder = new AlertDialog.Builder(aa);
        builder.setTitle(title)
                .setMessage(need_action)
                .setCancelable(false)
                .setNegativeButton("ОК",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public int getWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display size in pixels, used by setupCamera to size the preview surface.
        return display.getWidth();
    }

    public int getHeight(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Creates the base folder and its error, gif, video, temp and other subfolders when missing;
     * returns 0 even if mkdirs fails, and 1 only when an exception is thrown.
     */
    public int checkSdcardFolders() {
        try {
            File f = new File("/sdcard/Dalvoza");
            if (!f.isDirectory()) {
                f.mkdirs();
            }

            File f4 = new File("/sdcard/Dalvoza/error");
            if (!f4.isDirectory()) {
                f4.mkdirs();
            }

            File f5 = new File("/sdcard/Dalvoza/gif");
            if (!f5.isDirectory()) {
                f5.mkdirs();
            }

            File f1 = new File("/sdcard/Dalvoza/video");
            if (!f1.isDirectory()) {
                f1.mkdirs();
            }
            File f2 = new File("/sdcard/Dalvoza/temp");
            if (!f2.isDirectory()) {
                f2.mkdirs();
            }
            File f3 = new File("/sdcard/Dalvoza/other");
            if (!f3.isDirectory()) {
                f3.mkdirs();
            }
            return 0;
        } catch (Exception ex) {
            return 1;
        }
    }


}
