/*
 * Shows six lines of text for the name passed in the launching intent and lets the user save and
 * share a picture of the screen. onCreate parses a JSON list kept in the "list" preferences into
 * two parallel lists. It then either reloads the six lines already stored for that name in the
 * default preferences or draws six new ones and stores them, so a name shows the same lines on
 * later visits. Male and female choices use separate keys, the female key prefixed with "fe".
 * SaveClick renders the appbar layout through getBitmapFromView, writes it with saveBitMap, has
 * the media scanner index it and opens a share chooser with a FileProvider URI.
 */
package com.evtalio.yournamefacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayActivity extends AppCompatActivity {
    SharedPreferences datalist;
    TextView  tv_uname,dname,line1,line2,line3,line4,line5,line6,shareline;
    ImageView back;
    /**
     * Parallel lists filled from the "his" and "her" fields of each Sheet1 row, so index i in both
     * comes from the same row.
     */
    ArrayList<String> male,female;
    SharedPreferences pref;
    String name;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        datalist=getSharedPreferences("list",Context.MODE_PRIVATE);
        pref= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        tv_uname=findViewById(R.id.tv_uname);
        dname=findViewById(R.id.dname);
        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);
        line3=findViewById(R.id.line3);
        line4=findViewById(R.id.line4);
        line5=findViewById(R.id.line5);
        line6=findViewById(R.id.line6);
        shareline=findViewById(R.id.shareline);
        back=findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {
            // Expects stored text shaped as an object whose "Sheet1" array holds rows with "his"
            // and "her" strings; a missing key raises JSONException, which the catch below only
            // prints.
            JSONObject obj=new JSONObject(datalist.getString("list","{}"));
            JSONArray jsonarray=obj.getJSONArray("Sheet1");
            int size=jsonarray.length();
            male=new ArrayList<>();
            female=new ArrayList<>();
            for (int i=0;i<size;i++){
                male.add(jsonarray.getJSONObject(i).getString("his"));
                female.add(jsonarray.getJSONObject(i).getString("her"));
            }
            Log.d("DATA",obj.toString());
            Log.d("MALE",male.toString());
            Log.d("MALE",female.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copied to arrays so the draw loop can index them by a random position; toArray fills the
        // presized array and returns it.
        String[] male_array=new String[male.size()];
        male_array=male.toArray(male_array);
        String[] female_array=new String[female.size()];
        female_array=female.toArray(female_array);

        Intent i=getIntent();

        name=i.getStringExtra("username");
        // toChars turns the supplementary code point into a two-char surrogate pair, so the String
        // holds the whole character on each side of the name.
        String dis_name=new String(Character.toChars(0x1F60A))+" "+name+" "+new String(Character.toChars(0x1F60A));
        tv_uname.setText(dis_name);
        dname.setText(dis_name);
        String line=new String(Character.toChars(0x1F50D));
        String shareline_text="Play Store-"+line+"-Acme Your Name Fact";
        shareline.setText(shareline_text);


        // Any value other than exactly "MALE" takes the female list and the "fe" keys.
        String gender=i.getStringExtra("gender");
        if (gender.equals("MALE")){
            // The bare name is the key, so each name keeps its lines across launches; null means
            // nothing has been stored for it yet.
            Set<String> linelist= pref.getStringSet(name,null);
            if (linelist!=null){
                Log.d("LEN",""+linelist.size());
                // A stored set has no index order, so it is copied to a list to reach entries 0 to
                // 5; a set written by the branch below holds six entries.
                ArrayList<String> arrayList=new ArrayList<String>();
                for (String a:linelist){
                    arrayList.add(a);
                }
                Log.d("ARRAYLIST LEN",""+arrayList.size());
                Log.d("ARRAYLISt",arrayList.toString());

                line1.setText(arrayList.get(0));
                line2.setText(arrayList.get(1));
                line3.setText(arrayList.get(2));
                line4.setText(arrayList.get(3));
                line5.setText(arrayList.get(4));
                line6.setText(arrayList.get(5));
            }else{

                ArrayList<String> lineshis=new ArrayList<>();

                int len=6;

                Random rannum=new Random();

                ArrayList<Integer> ranNumArrLis=new ArrayList<>();

                // Draws six distinct indexes with distinct text. The list needs at least six
                // different texts: nextInt throws on zero entries, and with fewer texts the draw
                // never ends.
                while (len!=0){
                    // Returns 0 to length-1, e.g. a 40-entry list gives 0 to 39.
                    int number =rannum.nextInt(male_array.length);
                    // Rejects a repeated index and also a different index holding the same text,
                    // so duplicate rows in the source list are skipped.
                    if (!ranNumArrLis.contains(number) && !lineshis.contains(male_array[number])){
                        ranNumArrLis.add(number);
                        lineshis.add(male_array[number]);
                        len--;
                    }
                }

                // The six picked strings differ, so the set keeps all six.
                Set<String> lines=new HashSet<>(lineshis);
                // Lines are shown in the set's iteration order rather than in the order they were
                // drawn.
                ArrayList<String> mainlines=new ArrayList<>();
                for (String a:lines){
                    mainlines.add(a);
                }



                line1.setText(mainlines.get(0));
                line2.setText(mainlines.get(1));
                line3.setText(mainlines.get(2));
                line4.setText(mainlines.get(3));
                line5.setText(mainlines.get(4));
                line6.setText(mainlines.get(5));

                // commit blocks until the write finishes; the key is the same bare name looked up
                // above.
                SharedPreferences.Editor editor=pref.edit();
                editor.putStringSet(name,lines);
                editor.commit();

            }
        }else {
            // The "fe" prefix keeps a name's female lines apart from its male lines, e.g. "Sam"
            // and "feSam".
            Set<String> linelist= pref.getStringSet("fe"+name,null);
            if (linelist!=null){
                Log.d("LEN",""+linelist.size());
                ArrayList<String> arrayList=new ArrayList<String>();
                for (String a:linelist){
                    arrayList.add(a);
                }
                Log.d("ARRAYLIST LEN",""+arrayList.size());
                Log.d("ARRAYLISt",arrayList.toString());

                line1.setText(arrayList.get(0));
                line2.setText(arrayList.get(1));
                line3.setText(arrayList.get(2));
                line4.setText(arrayList.get(3));
                line5.setText(arrayList.get(4));
                line6.setText(arrayList.get(5));
            }else{

                // Same draw as the male branch over the female array, so it also needs at least
                // six distinct texts.
                ArrayList<String> linesher=new ArrayList<>();
                int len=6;
                Random rannum=new Random();
                ArrayList<Integer> ranNumArrLis=new ArrayList<>();

                while (len!=0){
                    int number =rannum.nextInt(female_array.length);
                    if (!ranNumArrLis.contains(number) && !linesher.contains(female_array[number])){
                        ranNumArrLis.add(number);
                        linesher.add(female_array[number]);
                        len--;
                    }
                }

                Set<String> lines=new HashSet<>(linesher);
                ArrayList<String> mainlines=new ArrayList<>();
                for (String a:lines){
                    mainlines.add(a);
                }

                line1.setText(mainlines.get(0));
                line2.setText(mainlines.get(1));
                line3.setText(mainlines.get(2));
                line4.setText(mainlines.get(3));
                line5.setText(mainlines.get(4));
                line6.setText(mainlines.get(5));
                SharedPreferences.Editor editor=pref.edit();
                editor.putStringSet("fe"+name,lines);
                editor.commit();

            }
        }

    }

    /**
     * Shows the loader, captures the appbar layout and shares the saved file; when saving fails
     * only a log line is written and the activity stays open.
     */
    public void SaveClick(View v){
        findViewById(R.id.loader).setVisibility(View.VISIBLE);
        Context context=this;
        LinearLayout saveimgview=findViewById(R.id.lout_appbar);
        File createFile = saveBitMap(context, saveimgview);
        if (createFile != null) {
            Log.i("TAG", "Drawing saved to the gallery!");
            // The authority is the package name plus a fixed suffix and must match the provider's
            // declared authority, otherwise getUriForFile throws IllegalArgumentException.
            Uri fileproviderUri = FileProvider.getUriForFile(context, getApplicationContext().getPackageName() + ".my.package.name.provider", createFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,fileproviderUri );
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
            // The activity closes right after the chooser is launched, so the user returns to the
            // previous screen once sharing is done.
            finish();
        } else {
            Log.i("TAG", "Oops! Image could not be saved.");
        }
    }

    // Saves a bitmap of the view to the pictures directory and returns the file
    private File saveBitMap(Context context,View drawView){
        // Public Pictures folder with a YourNameFacts subfolder, made on the first save.
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"YourNameFacts");
        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated = pictureFileDir.mkdirs();
            if(!isDirectoryCreated) {
                Log.i("TAG", "Can't create directory to save the image");
                return null;
            }
        }
        // Named by the current time in milliseconds, so saves made in different milliseconds get
        // different files.
        String filename = pictureFileDir.getPath() +File.separator+ System.currentTimeMillis()+".png";
        Log.d("FILENAME",filename);
        File pictureFile = new File(filename);
        // Captured outside the try, so an error from rendering the view is not turned into a null
        // return; a view with zero width or height makes createBitmap throw.
        Bitmap bitmap = getBitmapFromView(drawView);
        // A write error is logged and null is returned, so nothing is shared.
        try {
            // The result is ignored; FileOutputStream creates or truncates the file either way.
            pictureFile.createNewFile();
            FileOutputStream oStream = new FileOutputStream(pictureFile);
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
            oStream.flush();
            oStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue saving the image.");
            return null;
        }
        // Runs after the stream is closed so the scanner sees the complete file; the scan is
        // asynchronous.
        scanGallery( context,pictureFile.getAbsolutePath());
        return pictureFile;
    }

    // Renders the view into a bitmap
    private Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    // Used to scan the gallery
    private void scanGallery(Context cntx, String path) {
        try {
            // A null MIME type array lets the scanner infer the type from the .png extension; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(cntx, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            // Only an exception while starting the scan lands here; the file is still returned to
            // the caller.
            e.printStackTrace();
            Log.i("TAG", "There was an issue scanning gallery.");
        }
    }

}
