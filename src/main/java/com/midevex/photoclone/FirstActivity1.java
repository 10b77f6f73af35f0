/*
 * Drives the app's main screen. It builds the layout, sizes views from screen pixels, asks for
 * storage and camera permissions, and, when online, shows a banner ad and fetches three XML app
 * lists one after another. Each Volley response is routed by the static parseStage counter into
 * the shared AppData lists: popular apps first, then a list filtered against installed packages
 * that feeds the horizontal RecyclerView through AppAdapter, then a second filtered list. onStart
 * filters the displayed list again, so apps installed in the meantime drop out. Back press opens a
 * custom exit dialog featuring four popular apps, or finishes at once when offline.
 */
package com.midevex.photoclone;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.midevex.photoclone.util.AppInfo;
import com.midevex.photoclone.util.ConnectionDetector;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FirstActivity1 extends AppCompatActivity {
    /**
     * Shared scale pulse built in setupViews and started on the exit dialog's images, so exit
     * relies on setupViews having run first.
     */
    public static Animation pulseAnimation;
    /**
     * Set in onCreate and again in exit; AppAdapter sizes every item from displayWidth, which is
     * already set by the time the adapter exists because the adapter is only created inside a
     * network callback.
     */
    public static int displayWidth;
    public static int displayHeight;

    static RelativeLayout moreAppLayout;
    public static RecyclerView appRecyclerView;
    static int sessionCount;
    static String popularAppsUrl = "http://catalog.example/pf1.xml";
    static String newAppsUrl = "http://catalog.example/newapps.xml";
    static String updateUrl = "http://catalog.example/update.xml";
    /**
     * Names of non-system installed packages; refreshed by CheckUninstalledapp on every onStart
     * and read by both filtering methods.
     */
    static ArrayList<String> installedPackages = new ArrayList<>();
    public static ArrayList<AppInfo> appList = new ArrayList<>();
    /**
     * Selects where the next parsed response goes: 0 popular list, 1 displayed list, 2 new-apps
     * list; reset to 0 before each fetch chain.
     */
    static int parseStage = 0;
    /**
     * Created lazily on the first request and reused by every later request.
     */
    static RequestQueue requestQueue;
    RelativeLayout cameraLayout;
    public int screenWidth;
    public int screenHeight;
    ConnectionDetector connectionDetector;
    AppAdapter adapter;
    TextView moreAppsText;
    private Dialog exitDialog;
    private int dialogWidth;
    private int dialogHeight;
    Toolbar toolbar;
    RelativeLayout mainLayout;

    /**
     * Needed by the static getInstalledPackageNames and by AppAdapter's image loads; it is only
     * assigned in setupViews, so those must run afterwards.
     */
    static Context appContext;

    /**
     * Read once in onCreate and never rechecked, so it governs the ad, fetches, menu actions and
     * back behaviour for the activity's whole life.
     */
    boolean hasInternet;
    float rotationStart = 0;
    float rotationEnd = 360;
    Random random = new Random();
    Bitmap cachedBitmap = null;
    boolean flag = false;


    /**
     * Refreshes the installed list before pruning, because GetInstallapp compares against
     * installedPackages.
     */
    public static void CheckUninstalledapp() {
        installedPackages = getInstalledPackageNames();
        GetInstallapp();

    }
    /**
     * Filters AppData.undownloadedApps in place so the same list object the adapter reads stays
     * shared. The package is the text after the first '=', e.g. a URL ending "?id=com.foo" gives
     * "com.foo"; a URL with no '=' throws on index 1.
     */
    public static void GetInstallapp() {
        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        for (int i = 0; i < AppData.undownloadedApps.size(); i++) {
            String pkgName = AppData.undownloadedApps.get(i).getAppUrl().split("=")[1];
            if (!installedPackages.contains(pkgName)) {
                appInfoList.add(AppData.undownloadedApps.get(i));
            }
        }
        // The survivors are collected first and copied back afterwards, which avoids removing
        // entries while the loop is still indexing the list.
        AppData.undownloadedApps.clear();
        AppData.undownloadedApps.addAll(appInfoList);
    }

    /**
     * OK runs the given listener; Cancel only closes the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", clickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Tests the system bit in the application flags; only packages without it are counted as
     * installed apps.
     */
    private static boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    /**
     * Returns the text of the first child node of the first matching tag. A missing tag or an
     * empty element throws, which onResponse catches, losing the whole response.
     */
    private static String getXmlValue(String child, Element e) {
        return e.getElementsByTagName(child).item(0).getChildNodes().item(0).getNodeValue();
    }

    /**
     * Both permissions must be granted; one missing is enough to trigger a new request.
     */
    private boolean hasPermissions() {
        //check which permissions are granted
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultCAMERA = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);


        if (result == PackageManager.PERMISSION_GRANTED && resultCAMERA == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void requestStoragePermissions() {
        // Request code 200 is the code onRequestPermissionsResult checks, and the array order puts
        // storage at index 0 and camera at index 1.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 200);

    }

    /**
     * Inflates and sizes the screen, wires clicks, and starts the first catalog fetch when online.
     * It reads hasInternet, so onCreate must set that first.
     */
    private void setupViews() {

        setContentView(R.layout.mainactivity1);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        // Must be assigned before any static helper or adapter bind uses appContext.
        appContext = FirstActivity1.this;

        moreAppsText = (TextView) findViewById(R.id.textShowMoreApps);
        moreAppsText.setVisibility(View.VISIBLE);
        moreAppLayout = (RelativeLayout) findViewById(R.id.moreAppLayout);
        mainLayout = (RelativeLayout) findViewById(R.id.mainView);
        findViewById(R.id.bannerspace);

        // Scales between 100% and 90% around the view centre for 300 ms each way; reverse mode
        // with infinite repeats gives a continuous 600 ms pulse.
        pulseAnimation = new ScaleAnimation(1, .9f, 1, .9f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        pulseAnimation.setDuration(300);
        pulseAnimation.setInterpolator(new LinearInterpolator());
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);

        RelativeLayout aboveLayout = (RelativeLayout) findViewById(R.id.aboverel);
        // The top area takes half the screen height.
        aboveLayout.getLayoutParams().height = screenHeight / 2;


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cameraLayout = (RelativeLayout) findViewById(R.id.setwallpaper);
        // The camera button is half the width and one-eighth as tall; on a 1080 px wide screen
        // that is 540 by 135 px.
        cameraLayout.getLayoutParams().height = screenWidth / 8;
        cameraLayout.getLayoutParams().width = screenWidth / 2;

        appRecyclerView = (RecyclerView) findViewById(R.id.app_recyclerview);
        // A single span with horizontal orientation makes one scrolling row of app icons.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        appRecyclerView.setLayoutManager(mLayoutManager);

        appRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(FirstActivity1.this, appRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The click position indexes AppData.undownloadedApps, the same list AppAdapter
                // binds, so both stay aligned as long as changes are followed by
                // notifyDataSetChanged.
                Intent goDetailRate = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppData.undownloadedApps.get(position).getAppUrl()));
                startActivity(goDetailRate);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // Resets the stage and the target lists before starting the chain, so returning to the
        // screen does not append duplicates; popularApps is replaced rather than cleared.
        if (hasInternet) {

            parseStage = 0;
            AppData.popularApps = new ArrayList<AppInfo>();
            AppData.newApps.clear();
            AppData.undownloadedApps.clear();
            loadBannerAd();

            xmlParsingUsingVolley(popularAppsUrl);
        }

        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        // An alpha of 50 out of 255 makes the toolbar background mostly transparent.
        toolbar.getBackground().setAlpha(50);
        setSupportActionBar(toolbar);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Intent cameraIntent = new Intent(FirstActivity1.this, CameraPreview.class);
                startActivity(cameraIntent);


            }
        });

    }


    /**
     * Collects the names of all non-system installed packages; requires appContext to be set.
     */
    private static ArrayList<String> getInstalledPackageNames() {
        PackageInfo pi;
        ArrayList<String> pkgList = new ArrayList<>();
        PackageManager pkgManager = appContext.getPackageManager();
        List<PackageInfo> packageInfo = pkgManager.getInstalledPackages(0);
        for (int arr = 0; arr < packageInfo.size(); arr++) {
            pi = packageInfo.get(arr);
            if (!isSystemPackage(pi)) {
                Log.e("       PackageName   ", " info  " + pi.packageName);
                pkgList.add(pi.packageName);
            }
        }
        return pkgList;
    }

    private void loadBannerAd() {
        // Any failure in finding the views or setting up the ad is swallowed, leaving the screen
        // without a banner while everything else continues.
        try {
            ((RelativeLayout) findViewById(R.id.bannerspace)).getLayoutParams().height = SpalshActivity.dpToPx(5);

            ((LinearLayout) findViewById(R.id.bannerlinear)).setVisibility(View.VISIBLE);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
            ((FrameLayout) findViewById(R.id.banner)).addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        } catch (Exception ex) {
        }
    }

    /**
     * Returns a new list holding the entries whose package, taken after the first '=', is not
     * installed, without changing the argument. An empty input gives an empty list, and every URL
     * must contain '='.
     */
    public static ArrayList<AppInfo> loadUndowloadedApp(ArrayList<AppInfo> appList) {
        ArrayList<AppInfo> tempAppList = new ArrayList<>();
        if (appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                String pkgName = appList.get(i).getAppUrl().split("=")[1];
                Log.e("info ", "URl==>" + pkgName);

                if (!installedPackages.contains(pkgName)) {
                    tempAppList.add(appList.get(i));
                }
            }
        }
        return tempAppList;
    }



    /**
     * Builds the exit dialog, sizes it from the display, and fills four slots from
     * AppData.popularApps. Example on 1080x1920: dialog 972x1840, images 304 px square, buttons
     * 243x162.
     */
    public void exit() {
        exitDialog = new Dialog(FirstActivity1.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.newexit);

        displayWidth = this.getResources().getDisplayMetrics().widthPixels;
        displayHeight = this.getResources().getDisplayMetrics().heightPixels;

        // The dialog is 90% of the width and about 96% of the height, e.g. 1080 - 108 = 972 and
        // 1920 - 80 = 1840.
        dialogWidth = displayWidth - displayWidth / 10;
        dialogHeight = displayHeight - displayHeight / 24;


        LinearLayout adLayout = (LinearLayout) exitDialog.findViewById(R.id.exitlinear);
        // Dividing by 1.3 is done in floating point before truncating, e.g. 1840 / 1.3 gives 1415
        // px.
        adLayout.getLayoutParams().height = (int) (dialogHeight / 1.3);

        LinearLayout midLayout = (LinearLayout) exitDialog.findViewById(R.id.linear442);
        midLayout.getLayoutParams().width = dialogWidth;
        // Integer division happens before the 4.5 multiply, e.g. 1840 / 12 = 153, times 4.5 is
        // 688.5, plus 184 truncates to 872.
        midLayout.getLayoutParams().height = dialogHeight / 10 + (int) (dialogHeight / 12 * 4.5);

        LinearLayout nativeLayout = (LinearLayout) exitDialog.findViewById(R.id.linear22);
        nativeLayout.getLayoutParams().width = dialogWidth;
        nativeLayout.getLayoutParams().height = dialogHeight / 12 * 6;


        RelativeLayout headerLayout = (RelativeLayout) exitDialog.findViewById(R.id.real12);
        headerLayout.getLayoutParams().width = dialogWidth;
        // Header and button rows are each 1.5 fifteenths of the height after integer division,
        // e.g. 1840 / 15 = 122, times 1.5 gives 183.
        headerLayout.getLayoutParams().height = (int) (dialogHeight / 15 * 1.5);

        RelativeLayout buttonLayout = (RelativeLayout) exitDialog.findViewById(R.id.real22);
        buttonLayout.getLayoutParams().width = dialogWidth;
        buttonLayout.getLayoutParams().height = (int) (dialogHeight / 15 * 1.5);


        ImageView firstImage = (ImageView) exitDialog.findViewById(R.id.firstImage);
        // Each image is a third of the dialog width minus 20 px of spacing, e.g. 972 / 3 - 20 =
        // 304.
        firstImage.getLayoutParams().width = dialogWidth / 3 - 20;
        firstImage.getLayoutParams().height = dialogWidth / 3 - 20;

        ImageView secondImage = (ImageView) exitDialog.findViewById(R.id.secondImage);
        secondImage.getLayoutParams().width = dialogWidth / 3 - 20;
        secondImage.getLayoutParams().height = dialogWidth / 3 - 20;


        ImageView thirdImage = (ImageView) exitDialog.findViewById(R.id.thirdImage);
        thirdImage.getLayoutParams().width = dialogWidth / 3 - 20;
        thirdImage.getLayoutParams().height = dialogWidth / 3 - 20;


        ImageView fourthImage = (ImageView) exitDialog.findViewById(R.id.fourthImage);
        fourthImage.getLayoutParams().width = dialogWidth / 3 - 20;
        fourthImage.getLayoutParams().height = dialogWidth / 3 - 20;


        Button exitImage = (Button) exitDialog.findViewById(R.id.exitImage);


        exitImage.getLayoutParams().width = dialogWidth / 4;
        exitImage.getLayoutParams().height = dialogWidth / 6;


        Button cancelImage = (Button) exitDialog.findViewById(R.id.cancelImage);
        cancelImage.getLayoutParams().width = dialogWidth / 4;
        cancelImage.getLayoutParams().height = dialogWidth / 6;

        firstImage.startAnimation(pulseAnimation);
        secondImage.startAnimation(pulseAnimation);
        thirdImage.startAnimation(pulseAnimation);
        fourthImage.startAnimation(pulseAnimation);

        TextView txt1 = (TextView) exitDialog.findViewById(R.id.firstText);
        TextView txt2 = (TextView) exitDialog.findViewById(R.id.secondText);
        TextView txt3 = (TextView) exitDialog.findViewById(R.id.thirdText);
        TextView txt4 = (TextView) exitDialog.findViewById(R.id.fourthText);

        // Names and images are filled only when at least four popular apps loaded; otherwise the
        // layout's own defaults and no images are shown.
        if (AppData.popularApps != null && AppData.popularApps.size() >= 4) {
            txt1.setText(AppData.popularApps.get(0).getAppName());
            txt2.setText(AppData.popularApps.get(1).getAppName());
            txt3.setText(AppData.popularApps.get(2).getAppName());
            txt4.setText(AppData.popularApps.get(3).getAppName());
        }


        if (AppData.popularApps != null && AppData.popularApps.size() >= 4) {
            Glide.with(FirstActivity1.this)
                    .load(AppData.popularApps.get(0).getImgUrl()).placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(firstImage);


            Glide.with(FirstActivity1.this)
                    .load(AppData.popularApps.get(1).getImgUrl()).placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(secondImage);


            Glide.with(FirstActivity1.this)
                    .load(AppData.popularApps.get(2).getImgUrl()).placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(thirdImage);


            Glide.with(FirstActivity1.this)
                    .load(AppData.popularApps.get(3).getImgUrl()).placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(fourthImage);


            firstImage.startAnimation(pulseAnimation);
            secondImage.startAnimation(pulseAnimation);
            thirdImage.startAnimation(pulseAnimation);
            fourthImage.startAnimation(pulseAnimation);

        }


        // Store links are attached only when online with at least four apps; otherwise tapping the
        // images does nothing.
        if (hasInternet && AppData.popularApps != null && AppData.popularApps.size() >= 4) {
            firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener checks the list size again at click time, because
                    // AppData.popularApps is shared and can be replaced while the dialog is open.
                    if (AppData.popularApps != null && AppData.popularApps.size() >= 1) {
                        Intent goDetailRate = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppData.popularApps.get(0).getAppUrl()));
                        startActivity(goDetailRate);
                    }
                }
            });


            secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppData.popularApps != null && AppData.popularApps.size() >= 2) {
                        Intent goDetailRate = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppData.popularApps.get(1).getAppUrl()));
                        startActivity(goDetailRate);
                    }

                }
            });


            thirdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppData.popularApps != null && AppData.popularApps.size() >= 3) {
                        Intent goDetailRate = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppData.popularApps.get(2).getAppUrl()));
                        startActivity(goDetailRate);
                    }
                }
            });


            fourthImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppData.popularApps != null && AppData.popularApps.size() >= 4) {
                        Intent goDetailRate = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(AppData.popularApps.get(3).getAppUrl()));
                        startActivity(goDetailRate);
                    }
                }
            });
        }
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        exitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so back or an outside tap cannot close it; only Cancel (dismiss) or Exit
        // (dismiss and finish) can.
        exitDialog.setCancelable(false);
        exitDialog.show();

    }

    /**
     * Informational dialog; both buttons only dismiss it. Lollipop and newer get the Material
     * alert theme.
     */
    public void no_Internet_Dialouge() {
        AlertDialog.Builder builder;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(FirstActivity1.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(FirstActivity1.this);
        }
        builder.setMessage("Sorry No Internet Connection please try again later");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();

    }

    /**
     * The exit dialog is only offered when the activity started online; offline, back finishes
     * directly.
     */
    @Override
    public void onBackPressed() {
        if (hasInternet) {
            exit();
        } else {
            finish();
        }

    }

    /**
     * The order matters: connectivity is read before setupViews, which uses it to decide on ads
     * and fetches. The permission request is asynchronous and is not waited for.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores the full pixel size in AppData for screens elsewhere in the app.
        AppData.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        AppData.screenHeight = this.getResources().getDisplayMetrics().heightPixels;

        connectionDetector = new ConnectionDetector(FirstActivity1.this);
        hasInternet = connectionDetector.isConnectingToInternet();

        if (!hasPermissions()) {
            requestStoragePermissions();
        }

        setupViews();


        // displayWidth is set only after setupViews, before any adapter bind, which can only
        // follow a later network response.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Opens albums, the developer's store listing, or this app's store page; the two store actions
     * fall back to the no-internet dialog when offline. Every case still returns the superclass
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.action_albums: {

                Intent albumsIntent = new Intent(FirstActivity1.this, Albums.class);


                startActivity(albumsIntent);
            }
            break;

            case R.id.moreapps: {
                if (hasInternet) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                    startActivity(intent);
                } else {

                    no_Internet_Dialouge();
                }

            }

            break;
            case R.id.like: {
                if (hasInternet) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(goToMarket);
                } else {

                    no_Internet_Dialouge();
                }

            }
            break;


        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 200 is handled, and results are read by index in the order
        // requestStoragePermissions used.
        if (requestCode == 200 && grantResults.length > 0) {

            //for camera and storage
            boolean storageGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean cameraGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (!storageGranted || !cameraGranted) {
                //Permission Denied

                Toast.makeText(getApplicationContext(), "Permission Denied, You cannot access Storage and camera.", Toast.LENGTH_SHORT).show();
                // The rationale check only looks at the storage permission; when it holds, tapping
                // OK asks for both permissions again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // both permissions are necessary, so ask for them again after tapping "OK"
                        showConfirmDialog("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 200);

                                }
                            }
                        });

                    }
                }

            }
        }

    }

    /**
     * Runs on every return to the screen, so apps installed from the store since the last visit
     * drop out of the row.
     */
    @Override
    protected void onStart() {
        super.onStart();
        CheckUninstalledapp();
        // adapter stays null until the second catalog response arrives, so the refresh is skipped
        // before then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Has no list of its own: it reads AppData.undownloadedApps directly, so every change to that
     * list must be followed by notifyDataSetChanged.
     */
    public static class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {


        @Override
        public int getItemCount() {
            return AppData.undownloadedApps.size();
        }


        @Override
        public void onBindViewHolder(AppViewHolder holder, final int position) {


            // Icons are square at one-sixth of the display width, e.g. 180 px on a 1080 px screen,
            // with the label matching the icon width.
            holder.iconImage.getLayoutParams().height = displayWidth / 6;
            holder.iconImage.getLayoutParams().width = displayWidth / 6;
            holder.nameText.getLayoutParams().width = displayWidth / 6;


            Log.e("Info", "Info ==>" + displayWidth / 3 + AppData.undownloadedApps.get(position).getImgUrl());
            // Uses the static appContext because this static nested class has no activity
            // reference.
            Glide.with(appContext)
                    .load(AppData.undownloadedApps.get(position).getImgUrl()).placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(holder.iconImage);

            holder.nameText.setText(AppData.undownloadedApps.get(position).getAppName());


        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Inflate the layout, initialize the View Holder
            View v = null;
            try {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_adapter, parent, false);
            } catch (Exception e) {
                Log.e("Info", "Info ==>" + e.getMessage());
            }
            AppViewHolder holder = new AppViewHolder(v);
            return holder;
        }

        /**
         * Caches the icon and label views so each bind avoids another findViewById lookup.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView iconImage;
            TextView nameText;


            public AppViewHolder(View v) {
                super(v);
                nameText = (TextView) v.findViewById(R.id.txt);

                iconImage = (ImageView) v.findViewById(R.id.img);


            }
        }
    }


    /**
     * GETs the URL as text, parses it as XML, and turns each app element's name, url and image
     * children into AppInfo. Stage 0 triggers the update-list fetch and stage 1 triggers the
     * new-apps fetch, so each list waits for the one before it. A failed or unparseable response
     * leaves parseStage unchanged and ends the chain.
     */
    public void xmlParsingUsingVolley(String apiUrl) {


        StringRequest request = new StringRequest(Request.Method.GET, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            InputSource is = new InputSource();
                            // The response string is parsed from memory through a character
                            // stream.
                            is.setCharacterStream(new StringReader(response));
                            org.w3c.dom.Document doc = db.parse(is);
                            NodeList nodes = doc.getElementsByTagName("app");
                            ArrayList<AppInfo> appList = new ArrayList<>();


                            for (int i = 0; i < nodes.getLength(); i++) {
                                Element e = (Element) nodes.item(i);

                                AppInfo appInfo = new AppInfo();

                                appInfo.setAppName(getXmlValue("name", e));
                                appInfo.setAppUrl(getXmlValue("url", e));
                                appInfo.setImgUrl(getXmlValue("image", e));
                                appList.add(appInfo);

                            }


                            // each stage loads the next list once the current one is parsed
                            switch (parseStage) {
                                // Popular apps are stored unfiltered, including installed ones,
                                // for the exit dialog.
                                case 0:
                                    AppData.popularApps.addAll(appList);

                                    parseStage++;

                                    xmlParsingUsingVolley(updateUrl);
                                    break;
                                case 1:
                                    // The second list is filtered by installed packages; the
                                    // adapter and the more-apps section only appear now, so the
                                    // row stays hidden until this response arrives.
                                    AppData.undownloadedApps.addAll(loadUndowloadedApp(appList));
                                    parseStage++;

                                    adapter = new AppAdapter();
                                    appRecyclerView.setAdapter(adapter);


                                    moreAppLayout.setVisibility(View.VISIBLE);

                                    xmlParsingUsingVolley(newAppsUrl);
                                    break;
                                // Final stage: filtered into AppData.newApps and no further
                                // request; a stage above 2 matches no case and the response is
                                // dropped.
                                case 2:

                                    AppData.newApps.addAll(loadUndowloadedApp(appList));

                                    break;
                            }


                        } catch (Exception ex) {
                            // Any parse error discards the entire response, and the stage is not
                            // advanced.
                            ex.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only timeouts and connection failures are logged; other errors are ignored
                // silently, and in every case the chain stops.
                if(error instanceof TimeoutError || error instanceof NoConnectionError)
                {
                    Log.e(" Internet problem "," Loading....................");
                }

            }
        });


        // Built from the application context, so it is not tied to this activity instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);

    }



}
