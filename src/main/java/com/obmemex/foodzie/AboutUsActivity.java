/*
 * Shows an about screen: it fills one text view with the installed app's version name and turns
 * four image views and one text view into links, each click opening a fixed web page through
 * MyUtils.startWebActivity. onCreate sets the layout first, then starts the Mint session, then
 * finds the views, so the views exist before the listeners are attached to them.
 */
package com.obmemex.foodzie;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.splunk.mint.Mint;
import com.obmemex.foodzie.Utils.MyUtils;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener {
   //Define variable
    ImageView iv_facebook, iv_twitter,iv_google_plus,iv_instagram;

    TextView tv_version, tv_obmemex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Mint.initAndStartSession(getApplication(),getResources().getString(R.string.bugsense));
        findViewId();
    }

    //find the all view
    private void findViewId() {
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_obmemex = (TextView) findViewById(R.id.tv_obmemex);
        iv_facebook = (ImageView) findViewById(R.id.iv_facebook);
        iv_twitter = (ImageView) findViewById(R.id.iv_twitter);
        iv_google_plus = (ImageView) findViewById(R.id.iv_google_plus);
        iv_instagram = (ImageView) findViewById(R.id.iv_instagram);


        try {
            // Looks up this package's own info with no flags; if the lookup throws, the stack
            // trace is printed and the version view keeps the text from the layout.
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            // Prefixing an empty string makes a null versionName show as the text "null" instead
            // of failing.
            tv_version.setText("" + pInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //set the click listner
        iv_facebook.setOnClickListener(this);
        iv_twitter.setOnClickListener(this);
        iv_google_plus.setOnClickListener(this);
        iv_instagram.setOnClickListener(this);
        tv_obmemex.setOnClickListener(this);
    }


    //click listner for all perform task
    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with one icon id; any other view that reaches
        // here falls to the last branch, and among the registered listeners that is only
        // tv_obmemex.
        if (R.id.iv_facebook == v.getId()) {
            MyUtils.startWebActivity(this,"https://www.facebook.com/sampleapp/");


        } else if (R.id.iv_google_plus == v.getId()) {
            MyUtils.startWebActivity(this, "https://plus.google.com/u/0/000000000000000000000");
        } else if (R.id.iv_instagram == v.getId()) {
            MyUtils.startWebActivity(this, "https://www.instagram.com/sampleapp/");
        } else if (R.id.iv_twitter == v.getId()) {
            MyUtils.startWebActivity(this, "https://twitter.com/sampleapp");
        } else {
            MyUtils.startWebActivity(this, "http://www.studio.example/");
        }
    }

}
