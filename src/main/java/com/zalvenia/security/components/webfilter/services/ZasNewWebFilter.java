package com.zalvenia.security.components.webfilter.services;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Browser;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zalvenia.security.R;
import com.zalvenia.security.helpers.MOD;
import com.zalvenia.security.helpers.SP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The web filter: reads the address a browser shows and sends the browser to a block page when
 * the domain is on the harmful list (web filter on) or on a list of an enabled parental category
 * (parental lock on). The lists are the asset webfilter_sites.txt.
 */
public class ZasNewWebFilter extends AccessibilityService {

    /** The address bar of each browser read: package, then the bar's view id. */
    private static final String[][] BROWSERS = {
            {"com.android.chrome", "com.android.chrome:id/url_bar"},
            {"com.android.browser", "com.android.browser:id/url"},
            {"org.mozilla.firefox", "org.mozilla.firefox:id/url_bar_title"},
            {"com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser:id/location_bar_edit_text"},
            {"com.opera.browser", "com.opera.browser:id/url_field"}
    };

    /** Domain to the name of its list. */
    private HashMap<String, String> sites = new HashMap<>();

    /**
     * Whether the service is enabled in the system's accessibility settings. When it is not, the
     * web filter is stored as off.
     */
    public static boolean isAccessibilityEnabled(Context ctx) {
        ComponentName me = new ComponentName(ctx, ZasNewWebFilter.class);
        String enabled = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        boolean result = false;
        if (enabled != null) {
            for (String s : enabled.split(":")) {
                if (me.equals(ComponentName.unflattenFromString(s))) {
                    result = true;
                }
            }
        }
        if (!result) {
            SP.setWebFilterEnabled(false);
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service may run without the app's screens: MOD.init sets up SP and the tmp folder
        // with the block pages' images.
        MOD.init(this);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("webfilter_sites.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && !line.startsWith("#")) {
                    sites.put(parts[1], parts[0]);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (!SP.getWebFilterEnabled() && !SP.getParentalEnabled()) return;
        if (event.getPackageName() == null) return;
        String browser = event.getPackageName().toString();

        String barId = null;
        for (String[] b : BROWSERS) {
            if (b[0].equals(browser)) barId = b[1];
        }
        if (barId == null) return;

        AccessibilityNodeInfo bar = findNode(getRootInActiveWindow(), barId);
        if (bar == null || bar.getText() == null) return;
        String url = bar.getText().toString();
        // Browsers show the address without its scheme, which getDomainName needs.
        if (!url.contains("://")) url = "http://" + url;
        String domain = MOD.getDomainName(url);
        String list = domain == null ? null : sites.get(domain);
        if (list == null) return;

        try {
            File page;
            if (list.equals("harmful")) {
                if (!SP.getWebFilterEnabled()) return;
                page = writeBlockPage("webfilter_block.html", "webfilter_red.png", getString(R.string.wf_block_title), getString(R.string.wf_block_text, domain));
            } else {
                if (!SP.getParentalEnabled() || !SP.getParentalCategory(list)) return;
                page = writeBlockPage("parental_block.html", "pl_red.png", getString(R.string.pl_block_title), getString(R.string.pl_block_text, domain));
            }
            MOD.w("webfilter: %s blocked (%s)", domain, list);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(page));
            intent.setPackage(browser);
            // The same application id makes the browser reuse the tab it is showing.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, browser);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 a file:// address in an intent throws for this target SDK; the page
                // lies in shared storage for the browser to read, so that check is lifted here.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The node with that view id in the tree under root, or null. */
    private AccessibilityNodeInfo findNode(AccessibilityNodeInfo root, String viewId) {
        if (root == null) return null;
        if (viewId.equals(root.getViewIdResourceName())) return root;
        for (int i = 0; i < root.getChildCount(); i++) {
            AccessibilityNodeInfo found = findNode(root.getChild(i), viewId);
            if (found != null) return found;
        }
        return null;
    }

    /** Writes a block page beside its images in the tmp folder (MOD.copyHtmlImages puts them there). */
    private File writeBlockPage(String name, String image, String title, String text) throws IOException {
        String html = String.format("<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>%1$s</title></head>"
                + "<body style=\"text-align:center;font-family:sans-serif\"><img src=\"angelbinary_logo.png\">"
                + "<h2>%1$s</h2><img src=\"%2$s\"><p>%3$s</p></body></html>", title, image, text);
        File f = new File(MOD.AVDB_TMP_PATH, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(html.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Override
    public void onInterrupt() {
    }
}
