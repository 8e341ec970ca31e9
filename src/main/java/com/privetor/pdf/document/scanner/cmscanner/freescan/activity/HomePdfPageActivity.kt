/*
 * Runs the main screen: it starts the ads SDK, builds the navigation drawer and NavController, and
 * wires a floating options menu. Each PDF tool option first requests an interstitial through
 * AdHelper and starts its target activity only when that request reports it is finished. Adding an
 * image opens a photo picker, and the picked result comes back through onImagesPicked. That method
 * loads the image into ImageHolder.bitmap and opens ImageCropActivity with cropping off. Drawer
 * items close the drawer and then start another activity, swap in a fragment, share text or show a
 * rating dialog. Activity results are forwarded to every attached fragment.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI

import com.privetor.pdf.document.scanner.cmscanner.freescan.R
import com.privetor.pdf.document.scanner.cmscanner.freescan.data.ImageHolder
import com.privetor.pdf.document.scanner.cmscanner.freescan.fragments.HomePdfFragment
import com.privetor.pdf.document.scanner.cmscanner.freescan.qrcode.QrCodeActivity
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.AppSettings
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.FileUtils
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.RateUsDialog
import com.privetor.pdf.document.scanner.cmscanner.freescan.utils.adhelper.AdHelper
import com.github.ag.floatingactionmenu.OptionsFabLayout
import com.google.android.material.navigation.NavigationView
import com.startapp.sdk.adsbase.StartAppSDK

import lv.chi.photopicker.PhotoPickerFragment

import java.util.ArrayList

/**
 * Main screen. It has the drawer menu, the floating options menu for the image and PDF tools, and
 * the photo picker callback onImagesPicked.
 */
class HomePdfPageActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, PhotoPickerFragment.Callback {
    /**
     * Set to "Home" in onCreate and overwritten by several drawer items.
     */
    lateinit var toolbarTitle: TextView
    /**
     * Stays null if the package lookup fails, in which case the label reads "Version null".
     */
    private var appVersion: String? = null

    lateinit var drawerLayout: DrawerLayout
    lateinit var navHostContainer: FrameLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_pdf_page)
        StartAppSDK.init(this, "StartApp App ID", false)
        setSupportActionBar(findViewById<View?>(R.id.toolbar) as Toolbar?)
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
        toolbarTitle = findViewById<View>(R.id.toolbar_title) as TextView
        toolbarTitle.setText("Home")
        navHostContainer = findViewById<View>(R.id.nav_host_fragment) as FrameLayout
        try {
            // Looks up this app's own package; on NameNotFoundException the stack trace is printed
            // and startup continues.
            appVersion = packageManager.getPackageInfo(getPackageName(), 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val fabWithOptions = findViewById<OptionsFabLayout>(R.id.fab_l)
        // The main button's listener only closes the menu when it is already open, and does
        // nothing otherwise.
        fabWithOptions.setMainFabOnClickListener(FabClickListener(fabWithOptions))
        fabWithOptions.setMiniFabSelectedListener(object : OptionsFabLayout.OnMiniFabSelectedListener {
            override fun onMiniFabSelected(fabOption: MenuItem) {
                // Each PDF tool closes the menu first and then starts its activity inside
                // onFinished, so navigation waits until AdHelper reports that the ad step is done.
                when (fabOption.itemId) {
                    // No ad is requested here; the ad for this path comes later in onImagesPicked.
                    R.id.fab_add_image -> {
                        openImagePicker()
                        fabWithOptions.closeOptionsMenu()
                    }
                    R.id.fab_pdf_to_image -> {
                        fabWithOptions.closeOptionsMenu()
                        AdHelper.getInstance().showAdAtIndex(this@HomePdfPageActivity, true, 0, AppSettings.getAdsConfig().interstitialPreference, false, object : AdHelper.OnAdFinishedListener {
                            override fun onFinished() {
                                val intent1 =
                                    Intent(this@HomePdfPageActivity, PdfToImagesActivity::class.java)
                                // The PDF-to-images screen is launched with bundle_data set to
                                // pdf_to_images.
                                intent1.putExtra("bundle_data", "pdf_to_images")
                                startActivity(intent1)
                            }
                        })
                    }
                    R.id.fab_merge_pdf -> {
                        fabWithOptions.closeOptionsMenu()
                        AdHelper.getInstance().showAdAtIndex(this@HomePdfPageActivity, true, 0, AppSettings.getAdsConfig().interstitialPreference, false, object : AdHelper.OnAdFinishedListener {
                            override fun onFinished() {
                                val intent1 =
                                    Intent(this@HomePdfPageActivity, MergePdfActivity::class.java)
                                startActivity(intent1)
                            }
                        })
                    }
                    R.id.fab_split_pdf -> {
                        fabWithOptions.closeOptionsMenu()
                        AdHelper.getInstance().showAdAtIndex(this@HomePdfPageActivity, true, 0, AppSettings.getAdsConfig().interstitialPreference, false, object : AdHelper.OnAdFinishedListener {
                            override fun onFinished() {
                                val intent1 =
                                    Intent(this@HomePdfPageActivity, SplitPdfActivity::class.java)
                                startActivity(intent1)
                            }
                        })
                    }
                }
            }
        })
        // Runs after the try block, so it shows either the looked-up version name or null.
        findViewById<TextView>(R.id.tv_versionName).setText("Version $appVersion")
        val navDrawerButton: ImageView = findViewById<View>(R.id.imgNavDrawer) as ImageView
        drawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        val navigationView: NavigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navigationView.setItemIconTintList(null)
        val navController: NavController = findNavController(R.id.nav_host_fragment)
        val graph: NavGraph = Navigation.findNavController(this, R.id.nav_host_fragment).graph
        // Navigates to the start destination of the graph currently attached to the host; setGraph
        // at the end of onCreate later replaces that graph with one inflated from
        // mobile_navigation.
        Navigation.findNavController(this, R.id.nav_host_fragment).navigate(graph.startDestination)
        navDrawerButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The same gravity constant is used for the check, the close and the open, so each
                // tap flips the drawer's state.
                if (drawerLayout.isDrawerOpen(3)) {
                    drawerLayout.closeDrawer(3)
                } else {
                    drawerLayout.openDrawer(3)
                }
            }
        })
        // The menu is cleared before inflating, so the drawer ends up holding only drawer_menu
        // items, with nothing left over from the layout.
        navigationView.getMenu().clear()
        navigationView.inflateMenu(R.menu.drawer_menu)
        NavigationUI.setupWithNavController(navigationView, navController)
        // A NavigationView holds a single item listener, so this replaces the one installed by
        // setupWithNavController, and every item then goes through onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this)
        val navGraph: NavGraph =
            navController.navInflater.inflate(R.navigation.mobile_navigation)
        navController.setGraph(navGraph)
    }

    override fun onResume() {
        super.onResume()
        // An ad is requested on every resume, with a callback that does nothing, so no navigation
        // depends on it.
        AdHelper.getInstance().showAdAtIndex(this@HomePdfPageActivity, true, 0, AppSettings.getAdsConfig().interstitialPreference, true, NoOpAdCallback)
    }
    /**
     * Only the first URI is used; the bitmap load and the crop screen start both wait until the ad
     * step finishes.
     */
    override fun onImagesPicked(photos: ArrayList<Uri>) {
        AdHelper.getInstance().showAdAtIndex(this@HomePdfPageActivity, true, 0, AppSettings.getAdsConfig().interstitialPreference, false, object : AdHelper.OnAdFinishedListener {
            override fun onFinished() {
                setPhotoUri(photos[0])
                // getBitmap reads the whole image through the content resolver on the calling
                // thread before the crop screen is started.
                ImageHolder.bitmap =
                    MediaStore.Images.Media.getBitmap(contentResolver, photos[0])
                val intent =
                    Intent(this@HomePdfPageActivity, ImageCropActivity::class.java)
                // Cropping is turned off for picked images, unlike the camera path, where it
                // defaults to true.
                intent.putExtra(AppSettings.selectedFromKey, false)
                startActivity(intent)
            }
        })
    }

    private fun openImagePicker() {
        // Shows the picker as a dialog fragment tagged "picker"; its selection returns through the
        // Callback that this activity implements.
        PhotoPickerFragment.newInstance(
            false,
            true,
            1,
            R.style.ChiliPhotoPickerTheme
        ).show(supportFragmentManager, "picker")
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Every branch closes the drawer first; for nav_myDocs the content is replaced through
        // FileUtils.loadFragment instead of starting an activity.
        when (item.itemId) {
            R.id.nav_myFiles -> {
                drawerLayout.closeDrawer(8388611)
                startActivity(Intent(this, MyFilesActivity::class.java))
            }
            R.id.nav_myDocs -> {
                toolbarTitle.text = "MyDocs"
                drawerLayout.closeDrawer(8388611)
                val homePdfFragment = HomePdfFragment()
                FileUtils.loadFragment(this, homePdfFragment)
            }
            R.id.nav_scanQr -> {
                drawerLayout.closeDrawer(8388611)
                startActivity(Intent(this, QrCodeActivity::class.java))
            }
            R.id.nav_share -> {
                toolbarTitle.setText("MyDocs")
                drawerLayout.closeDrawer(8388611)
                // Builds a plain-text send intent whose text is the share message followed by a
                // store URL made from this app's package name.
                val share = Intent()
                share.action = "android.intent.action.SEND"
                share.putExtra(
                    "android.intent.extra.TEXT",
                    getString(R.string.share_app_message) + Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())
                )
                share.type = "text/plain"
                share.addFlags(262144)
                startActivity(share)
            }
            R.id.nav_rateUs -> {
                toolbarTitle.text = "MyDocs"
                drawerLayout.closeDrawer(8388611)
                val ft = supportFragmentManager.beginTransaction()
                // Adding the transaction to the back stack lets Back dismiss the rating dialog by
                // popping it.
                ft.addToBackStack(null)
                val dialog = RateUsDialog()
                dialog.show(ft, "dialog")
            }
            R.id.nav_privacyPolicy -> {
                drawerLayout.closeDrawer(8388611)
                startActivity(Intent(this@HomePdfPageActivity, PrivacyPolicyActivity::class.java))
            }
        }
        // Returns true for every item, including unmatched ones, so each selection is reported as
        // handled.
        return true
    }
    override fun onSupportNavigateUp(): Boolean {
        val navController: NavController =
            findNavController(R.id.nav_host_fragment)
        return super.onSupportNavigateUp()
    }
    fun setPhotoUri(photoUri: Uri) {
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to every fragment currently attached, so a fragment that started an
        // activity for a result receives it.
        for (fragment: Fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Used only for the main floating button; it closes an open options menu and otherwise does
     * nothing.
     */
    private class FabClickListener(private val fabWithOptions: OptionsFabLayout) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            if (fabWithOptions.isOptionsMenuOpened()) {
                fabWithOptions.closeOptionsMenu()
            }
        }
    }
    /**
     * Passed to the ad request in onResume, where nothing needs to happen after the ad finishes.
     */
    private object NoOpAdCallback : AdHelper.OnAdFinishedListener {
        override fun onFinished() {
        }
    }
}
