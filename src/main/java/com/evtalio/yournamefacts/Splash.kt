/*
 * Shows a full-screen logo zoom, then one second later checks connectivity and, if online, fetches
 * a JSON document once with Volley. The whole response is saved to the "list" preferences, and
 * flags from its first "Sheet1" row are saved to the "ads" preferences. StartActivity opens only
 * after every field parses. Otherwise a toast is shown and the splash stays on screen.
 */
package com.evtalio.yournamefacts

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.github.johnpersano.supertoasts.library.SuperActivityToast
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils
import org.jetbrains.anko.toast
import org.json.JSONException

class Splash : AppCompatActivity() {
    /**
     * Milliseconds, used both as the postDelayed delay and as the cap on the logo animation.
     */
    private val SPLASH_TIME_OUT = 1000

    /**
     * Receives the booleans "ads", "version" and "Publish" and the string "NewApp" parsed from the
     * response.
     */
    lateinit var sharedads:SharedPreferences
    /**
     * Receives the raw response text under the key "list".
     */
    lateinit var categorylist:SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // Both preference files are opened before the delayed callback runs, which reads them.
        sharedads = getSharedPreferences("ads", Context.MODE_PRIVATE)
        categorylist=getSharedPreferences("list",Context.MODE_PRIVATE)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)


        val animation = AnimationUtils.loadAnimation(this, R.anim.zoomout)
        // Capped at SPLASH_TIME_OUT, so the zoom finishes before the network step starts.
        animation.restrictDuration(SPLASH_TIME_OUT.toLong())
        findViewById<ImageView>(R.id.splashlogo).startAnimation(animation)
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the callback runs on it after SPLASH_TIME_OUT.
        Handler().postDelayed({
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            // A null activeNetworkInfo counts as offline, while a network that is still connecting
            // counts as connected.
            val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting

            if (isConnected) {

                try {
                // The system property API_CATEGORY_IMAGES, when set, points the request at another server.
                val url = (System.getProperty("API_CATEGORY_IMAGES") ?: BuildConfig.API_CATEGORY_IMAGES)+"YOUR_SHEET_ID"

                val queue = Volley.newRequestQueue(this@Splash)

                // With a null body this is a plain GET, and the listener receives the parsed
                // top-level object on the main thread.
                val request = JsonObjectRequest(
                        Request.Method.GET,
                        url, null,
                        Response.Listener { response ->
                            try {
                                val editor=categorylist.edit()

                                // The raw list is saved before any flag is read, so a response
                                // without "Sheet1" still stores it even though navigation never
                                // happens.
                                editor.putString("list",response.toString())
                                // commit writes synchronously, so each value is on disk before
                                // StartActivity starts.
                                editor.commit()
                                // The first row of "Sheet1" carries the remote ads, version and publish flags
                                if((response.getJSONArray("Sheet1").getJSONObject(0).getString("ads"))=="1")
                                {
                                    // Only the exact string "1" gets here; "0", "true" or " 1" all
                                    // store false below.
                                    val editor = sharedads.edit()
                                    editor.putBoolean("ads", true)
                                    editor.commit()
                                }
                                else
                                {
                                    val editor = sharedads.edit()
                                    editor.putBoolean("ads", false)
                                    editor.commit()
                                }
                                // getInt also accepts numeric strings. For example, a remote 12
                                // against VERSION_CODE 10 stores true, and an equal 10 stores
                                // false.
                                if((response.getJSONArray("Sheet1").getJSONObject(0).getInt("version"))>BuildConfig.VERSION_CODE)
                                {
                                    val editor = sharedads.edit()
                                    editor.putBoolean("version", true)
                                    editor.commit()
                                }
                                else
                                {
                                    val editor = sharedads.edit()
                                    editor.putBoolean("version", false)
                                    editor.commit()
                                }
                                // Compares the remote value with this app's package name. Both
                                // branches store that value as NewApp, and only the Publish flag
                                // differs.
                                if((response.getJSONArray("Sheet1").getJSONObject(0).getString("Publish"))!=packageName)
                                {
                                    val editor = sharedads.edit()
                                    editor.putBoolean("Publish", false)
                                    editor.putString("NewApp",response.getJSONArray("Sheet1").getJSONObject(0).getString("Publish"))
                                    editor.commit()
                                }
                                else
                                {
                                    val editor = sharedads.edit()
                                    editor.putBoolean("Publish", true)
                                    editor.putString("NewApp",response.getJSONArray("Sheet1").getJSONObject(0).getString("Publish"))
                                    editor.commit()
                                }

                                // Reached only when every lookup above succeeded. Any thrown
                                // exception skips navigation and leaves the splash open.
                                val intent= Intent(this@Splash,StartActivity::class.java)
                                startActivity(intent)
                                finish()


                            } catch (e: JSONException) {
                                 // Catches missing keys, an empty "Sheet1" array or a non-numeric
                                 // version.
                                 toast("Exception check yout network")
                            } catch (e: NullPointerException) {
                                toast("Exception check your network")
                            } catch (e: Exception) {

                            }
                        },
                        Response.ErrorListener({ error ->
                            toast("Exception check your network")
                        }))
                // Turns off Volley's response cache so each launch reads fresh flags.
                request.setShouldCache(false)
                queue.add(request)
            } catch (e: NullPointerException) {
                   toast("Exception check your network")
                } catch (e: IllegalArgumentException) {
                    toast("Exception check your network")
                } catch (e: Exception) {
                    toast("Exception check your network")
                }
            } else {
                // Offline path: no request is sent and no navigation happens, so a red toast is
                // shown for 2750 ms over the splash.
                SuperActivityToast.create(this@Splash)
                        .setText("Check Your Network Connection")
                        .setDuration(2750)
                        .setFrame(2)
                        .setColor(PaletteUtils.getSolidColor("F44336"))
                        .setAnimations(4).show()
            }
        }, SPLASH_TIME_OUT.toLong())

    }}
