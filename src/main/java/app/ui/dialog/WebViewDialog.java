/*
 * Builds an AlertDialog builder whose content is a vertical LinearLayout holding one WebView, and
 * sorts DialogEntry objects into per-type lists inherited from WebViewDialogBase. The constructor
 * does all the view setup, so the context, builder and web view fields are filled once it returns.
 * addEntry only files an entry and returns the same instance, so calls can be chained.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class WebViewDialog extends WebViewDialogBase {
    public AlertDialog dialog;
    public Context context;
    public AlertDialog.Builder builder;
    public WebView webView;

    public WebViewDialog(Context context){
        // The cast throws ClassCastException for a context that is not an Activity, so the null
        // check below only catches a null context.
        Activity activity = (Activity)context;
        if(activity == null)
            throw new NullPointerException("There is no activity attached to context");

        // A non-AppCompatActivity is rejected, with NullPointerException as the thrown type.
        if(! (activity instanceof AppCompatActivity))
            throw new NullPointerException("You need to use an AppCompatActivity");

        this.context = context;

        // Theme id 0 lets the builder take the theme resolved from the context.
        builder = new AlertDialog.Builder(context, 0);
        webView = new WebView(context);
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Converts 16 dp to pixels with the system display density, e.g. density 2.75 gives 44 px;
        // the int cast drops any fraction.
        int margin = (int) (16 * Resources.getSystem().getDisplayMetrics().density);

        params.setMargins(0, margin, 0, 0);

        // Wide viewport together with overview mode lays pages out at their viewport width and
        // opens them zoomed out to fit the view.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Below API 19 the web view renders in software; from 19 on it uses a hardware layer.
        if(Build.VERSION.SDK_INT < 19)
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // setMixedContentMode exists only from API 21, hence the guard; ALWAYS_ALLOW lets an https
        // page load http sub-resources.
        if(Build.VERSION.SDK_INT >= 21){
            webView.getSettings()
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new DialogWebViewClient(this));

        layout.addView(webView, params);

        // The layout becomes the dialog's content through the builder's setView.
        builder.setView(layout);
    }

    /**
     * Adds the entry to the list kept for its type; entries of unknown types are ignored.
     */
    public WebViewDialog addEntry(DialogEntry entry){

        // Type codes 1 and 7 share one list, as do 3 and 16; any other code, such as 0 or 17,
        // leaves list null and the entry is dropped.
        List<DialogEntry> list = null;
        switch (entry.type) {
            case 1:
            case 7:
                list = this.type1Entries;
                break;
            case 2:
                list = this.type2Entries;
                break;
            case 3:
            case 16:
                list = this.type3Entries;
                break;
            case 4:
                list = this.type4Entries;
                break;
            case 5:
                list = this.type5Entries;
                break;
            case 6:
                list = this.type6Entries;
                break;
            case 8:
                list = this.type8Entries;
                break;
            case 9:
                list = this.type9Entries;
                break;
            case 10:
                list = this.type10Entries;
                break;
            case 11:
                list = this.type11Entries;
                break;
            case 12:
                list = this.type12Entries;
                break;
            case 13:
                list = this.type13Entries;
                break;
            case 14:
                list = this.type14Entries;
                break;
            case 15:
                list = this.type15Entries;
                break;
        }

        // This also covers the case where the chosen inherited list field is itself null.
        if(list == null)
            return this;

        list.add(entry);

        return this;
    }
}
