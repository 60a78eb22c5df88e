package com.calterix.android.meplan.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.meplan.MainActivity;
import com.calterix.android.meplan.tableview.TableAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

/**
 * Laedt ein Image asynchron und zeigt es im eigenen Image-View an.
 *
 */
public class ImageLoader  implements Runnable {
    private Bitmap image = null;
    private static LinkedList<Bitmap> bitmapCache = new LinkedList<Bitmap>();

    /** felder, um den ImageView zu finden, in den der Inhalt der Abfrage eingetragen werden soll */
    private final ImageView imageView;
    private final ImageView placeholderImg;

    /**
     * Set to true once the attempt finishes, also on failure, so it means finished rather than
     * succeeded.
     */
    private volatile boolean isLoaded = false;

    /**
     * When true, an undecodable file is re-read for up to about 4 s, and the result is posted
     * after 500 ms instead of 100 ms.
     */
    private boolean waitForImageLoaded = false;
    private ProgressBar progressBar;
    private String log = "";
    private ViewGroup progressBarParent;

    public ImageLoader(){
        imageView = null;
        placeholderImg = null;
        waitForImageLoaded = false;
    }

    /**
     * Constructor mit ProgressBar
     *
     * @param imageView            ImageView
     * @param progressBar          Ladebalken
     * @param progressBarParent  Eltern-View des Ladebalkens
     * @param placeholderImg    Placeholder waehrend des Ladens
     *
     * Erzeugt einen ImageLoader, der im Hintergrund wartet, bis das Bild geladen wurde.
     * Daraufhin wird es ins imageView eingetragen, Placeholder und ProgressBar werden aus der RelativLayout-UI entfernt
     */
    public ImageLoader(ImageView imageView, ProgressBar progressBar, ViewGroup progressBarParent, ImageView placeholderImg) {
        this.imageView = imageView;
        this.progressBar=progressBar;
        this.progressBarParent=progressBarParent;
        this.placeholderImg = placeholderImg;
        // This loader waits for the image and, on success, removes the placeholder and spinner
        // from progressBarParent.
        waitForImageLoaded=true;
        log="mit progressbar";
    }

    /**
     * Constructor mit Wert fuer waitForImage
     *
     * @param imageView         ImageView
     * @param waitForImage      boolean, ob gewartet werden soll, bis das Bild geladen wurde.
     *
     * waitForImage-true: wartet im Hintergrund und zeigt das Bild erst an, wenn es fertig geladen wurde.
     */
    public ImageLoader(ImageView imageView, boolean waitForImage) {
        this.imageView = imageView;
        this.placeholderImg = null;
        this.waitForImageLoaded = waitForImage;
    }

    /**
     * Liefert das Bild
     * @return die Bitmap des Bilds (kann null sein).
     */
    public Bitmap getImage()
    {
        return image;
    }

    /**
     * Constructor
     *
     * @param imageView         ImageView
     *
     * laedt ohne auf das Bild zu warten.
     */
    public ImageLoader(ImageView imageView) {
        this(imageView, false);
    }

    /**
     * Liefert true, wenn das Bild geladen wurde.
     * @return true = da, false = noch nicht da
     */
    public boolean isLoaded(){
        return isLoaded;
    }

    /**
     * Liefert die Cache-Datei, in der udn von der im Image geladen werden soll
     *
     * @param url       url
     * @return          Cache-Datei, die die Image-Daten entahltet
     */
    private static File getFile(String url)
    {
        // The cache file is keyed only by url.hashCode(), so two URLs with equal hash codes share
        // one file.
        return new File(MainActivity.getInstance().getCacheDir(),"image_"+url.hashCode()+".dat");
    }

    /**
     * Liefert true, wenn die Datei vom Server geladen werden soll,
     * da sie nicht existiert oder veraltet ist.
     *
     * @param file          Ziel-Datei
     * @return              true=muss geladen werden
     */
    protected static boolean mustLoadFromServer(File file)
    {
        // A missing file always triggers a download.
        if(!file.exists()) return true;

        long lastModified=file.lastModified();
        // Age is in whole hours, so a file 59 minutes old gives 0 and is reused, while one 61
        // minutes old gives 1 and is fetched again.
        long delta=(System.currentTimeMillis()-lastModified)/1000/60/60;
        return delta>=1;
    }

    private static long cntLoaded=0;
    private static long cntLoadedFromServer=0;

    /**
     * Laedt ein Bild von der angegebenen URL.
     *
     * @param urlOrg                url
     * @param waitForImageLoaded    true=wartet bis das Bild geladen wurde. false=laedt (maximal) im Hintergrund.
     * @param log                   Spezieller Log-String
     * @return                      Bitmap oder null
     */
    public static Bitmap loadImageViaURL(String urlOrg, boolean waitForImageLoaded, String log)
    {
        // A malformed URL leaves myFileUrl null. Then only an existing cache file younger than an
        // hour can still supply the image.
        URL myFileUrl =null;
        try {
            myFileUrl= new URL(urlOrg);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        Bitmap image;
        try {
            File file=getFile(urlOrg);

            boolean loadFromServer=mustLoadFromServer(file);
            if(loadFromServer)
            {
                if(myFileUrl==null)
                {
                    //wenn myFileUrl = null und file nicht existiert oder veraltet ist, geben wir null zurueck
                    Log.w("ImageLoader","loadImageViaURL (loadFromServer) returns null because myFileUrl null for url "+urlOrg);
                    return null;
                }
                HttpURLConnection conn= null;

                conn = (HttpURLConnection)myFileUrl.openConnection();

                InputStream in = null;
                FileOutputStream out = null;
                boolean complete = false;
                try {
                conn.setDoInput(true);
                conn.connect();
                in = conn.getInputStream();

                // The response is copied into the cache file in 10000-byte chunks, overwriting any
                // older copy.
                byte[] buffer=new byte[10000];
                out=new FileOutputStream(file);
                while(true) {
                    int bytesRead=in.read(buffer);
                    if(bytesRead<0) break;
                    out.write(buffer,0,bytesRead);

                }
                in.close();
                out.flush();
                out.close();
                complete = true;
                } finally {
                    if(!complete) {
                        if(in!=null) try { in.close(); } catch (IOException e) { }
                        if(out!=null) {
                            try { out.close(); } catch (IOException e) { }
                            file.delete();
                        }
                    }
                    conn.disconnect();
                }


            }
            // Decoding always reads the cache file, whether it was just downloaded or reused.
            file=getFile(urlOrg);
            FileInputStream in=new FileInputStream (file);

            image= BitmapFactory.decodeStream(in);
            // If decoding fails and waiting was requested, retry up to 40 times with 100 ms pauses
            // (at most about 4 s), reopening the file each time.
            if(image==null && waitForImageLoaded){

                int timesToRepeat = 40;
                Log.w("ImageLoader","loadImageViaURL - waiting max "+timesToRepeat+" x 100 ms");

                // warten, bis es geladen wurde
                for(int i=0;i<timesToRepeat;i++) {
                    try {
                        Thread.sleep(100);
                        in.close();
                        in = new FileInputStream(file);
                        image = BitmapFactory.decodeStream(in);
                        if (image != null) break;
                    } catch (InterruptedException e) {
                        Log.e("ImageLoader",e.getMessage(),e);
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            // Any I/O failure, from the network or the file, yields null.
            e.printStackTrace();
            image = null;
        }
        return image;
    }

    /**
     * Loggt die Bild-Groesse und den aktuellen Memory-Status
     * @param b
     */
    private static void logMem(Bitmap b) {
        long heapSize= Debug.getNativeHeapAllocatedSize();
        Log.w("ImageLoader loadImageViaURL","bwidth "+b.getWidth()+", heap "+ heapSize+", cntLoadedFromServer "+cntLoadedFromServer+", cntLoaded "+cntLoaded );
    }


    /**
     * Liefert die aufzurufende URL fuer poi
     *
     * @param poi   poi
     * @param logoprop  name des logos
     * @return      url oder ""
     */
    protected String getImageURL(GeoItem poi, String logoprop){
        // Returns the property value, or "" when it is absent, never null.
        String url=poi.getProperty(logoprop);

        poi.getProperties().toString();

        if(url!=null && !url.equalsIgnoreCase(""))
            poi.getProperty("IMAGE");

        if(url==null) url="";
        return url;
    }

    /**
     * Laedt fuer poi ein Logo, das sich im Feld logoprop befindet
     *
     * @param poi
     * @param logoprop
     * @param defaultlogo
     */
    public void loadImage(GeoItem poi, String logoprop, String defaultlogo){
        // While TableAdapter.busy is set nothing is loaded and the view keeps its content. The
        // flag is checked again in loadImage and run.
        if(TableAdapter.busy){
            Log.w("ImageLoader","ImageLoader loadImage busy 1");
            return;
        }
        String url=getImageURL(poi,logoprop);
        loadImage(url,defaultlogo);

    }

    /**
     * Liefert true wenn es sich um eien valide, aufrufbare URL handelt
     * @param url
     * @return
     */
    protected boolean isValidURL(String url){
        // Only strings starting with "http" count, which also covers https.
        return url!=null && url.length()!=0 && url.startsWith("http");
    }

    /** die zu ladende URL */
    private String loadUrl;

    /**
     * Laedt das bild von url in das Image-View.
     *
     * @param url           url
     * @param defaultlogo   Default-Logo
     */
    public void loadImage(String url, String defaultlogo)
    {
        if(TableAdapter.busy) {
            Log.w("ImageLoader","ImageLoader loadImage busy 2");
            return;
        }

        // Falls back to defaultlogo. If that is invalid too, no thread starts, the attempt counts
        // as finished, and any placeholder and spinner stay visible.
        if(!isValidURL(url))    url = defaultlogo;

        if(!isValidURL(url)) {
            isLoaded = true;
            return;
        }

        loadUrl=url;

        // Each call starts its own thread, which reads loadUrl in run.
        new Thread(this).start();
    }

    public void run() {
        try {
            if(TableAdapter.busy) {
                Log.w("ImageLoader","ImageLoader loadImage busy 3");
                return;
            }

            image=loadImageViaURL(loadUrl,waitForImageLoaded,log);
            isLoaded = true;
        } catch (Exception err) {
            Log.e("ImageLoader","",err);
            isLoaded = true;
        }

        try {
            Thread.sleep(waitForImageLoaded?500:100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if(imageView != null) {
            // run executes on a background thread, so view changes are posted to the UI thread.
            imageView.post(new Runnable() {
                public void run() {
                    // On success the placeholder and spinner are removed. On failure only the
                    // spinner goes and the placeholder stays.
                    if(image != null) {
                        if(progressBar!=null) {
                            progressBar.setVisibility(View.GONE);
                            if(progressBarParent!=null){
                                progressBarParent.removeView(placeholderImg);
                                progressBarParent.removeView(progressBar);
                            }

                        }
                        imageView.setImageBitmap(image);
                    }else if(progressBar!=null) {
                        progressBar.setVisibility(View.GONE);
                        if(progressBarParent!=null){
                            progressBarParent.removeView(progressBar);
                        }
                    }
                }
            });
        }
    }

}
