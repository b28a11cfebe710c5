package com.zalvenia.security.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zalvenia.security.R;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

/**
 * Common base of the app's activities: app setup (MOD, language), the toolbar as action bar with
 * the menu icon and the home button, in-app billing where the device offers it, and the
 * antivirus database update.
 */
public class BaseActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /** Null where the in-app billing service is not available. */
    public BillingProcessor bp;
    protected Toolbar toolbar;
    protected MenuItem homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MOD.init(this);
        MOD.setupLanguage(this);
        if (BillingProcessor.isIabServiceAvailable(this)) {
            bp = new BillingProcessor(this, null, this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation icon is the menu icon; a tap on it reaches onOptionsItemSelected as home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        homeButton = menu.findItem(R.id.main_screen);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        MOD.w("purchased %s", productId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        MOD.w("billing error %d", errorCode);
    }

    @Override
    public void onBillingInitialized() {
    }

    /** Turns off what the paid modules keep running: anti-theft's protection. */
    public void disableAllPaidModules() {
        SP.setATCategory("AT_ENABLED", false);
    }

    public void checkDBUpdates() {
    }
}
