package com.zalvenia.security.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zalvenia.security.R;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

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

    /**
     * Asks the database server for its newest antivirus database and, when it differs from the one
     * kept, downloads it as a zip into MOD.AVDB_PATH, where AVCore reads it. Asks the storage
     * permission first; its grant comes back here through onRequestPermissionsResult.
     */
    public void checkDBUpdates() {
        if (!MOD.Permissions.isWriteExternalStorageGranted(this)) {
            MOD.Permissions.requestWriteExternalStorage(this);
            return;
        }
        final AVDBService service = new Retrofit.Builder().baseUrl("https://api.service.example")
                .client(MOD.getNewHttpClient()).build().create(AVDBService.class);
        service.version().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        MOD.w("database version: HTTP %d", response.code());
                        return;
                    }
                    String version = response.body().string().trim();
                    if (version.equals(SP.getCurrentDatabaseVersion())) {
                        SP.setDBUpdated();
                        MOD.showToast(BaseActivity.this, R.string.db_up_to_date);
                    } else {
                        downloadDB(service, version);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MOD.w("database version: %s", t.toString());
            }
        });
    }

    private void downloadDB(AVDBService service, final String version) {
        service.base().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    MOD.w("database download: HTTP %d", response.code());
                    return;
                }
                try {
                    File dbDir = new File(Environment.getExternalStorageDirectory(), MOD.AVDB_PATH);
                    dbDir.mkdirs();
                    FileOutputStream out = new FileOutputStream(new File(dbDir, "base.zip"));
                    out.write(response.body().bytes());
                    out.close();
                    SP.setCurrentDatabaseVersion(version);
                    SP.setDBUpdated();
                    MOD.showToast(BaseActivity.this, getString(R.string.db_updated_s, version));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MOD.w("database download: %s", t.toString());
            }
        });
    }

    /** The antivirus database server: its newest version (plain text) and that database (a zip). */
    private interface AVDBService {
        @GET("/avdb/version")
        Call<ResponseBody> version();

        @GET("/avdb/base.zip")
        Call<ResponseBody> base();
    }
}
