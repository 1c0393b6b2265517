/*
 * Runs a Sketchfab sign-in by opening a sign-in page in a custom tab, then catching the redirect
 * back into the app. Whether the redirect arrives with the first launch or later through
 * onNewIntent, handleSignInIntent inspects it and decides whether to finish, return the
 * authorization code or report the request.
 */
package com.evrivel.realityscan.scan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evrivel.realityscan.R;
import com.evrivel.realityscan.api.ucs.UcsEndpoints;
import com.evrivel.realityscan.util.analytics.AEvent;
import com.google.android.gms.internal.measurement.m3_2;

import java.util.Objects;

import compat.CompatActivity;
import crashreporting.CrashReporter;
import customtabs.TabIntentBuilder;
import launch.ActivityLauncher;

public final class SketchfabActivity extends CompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a fresh start; after recreation the tab has already been opened, so it is not
        // opened again.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            // The launching intent may itself be the redirect, and the tab is opened only when it
            // is not.
            if (!this.handleSignInIntent(intent)) {
                TabIntentBuilder builder = new TabIntentBuilder();
                // Opaque window background as the custom tab toolbar color
                Integer toolbarColor = this.getColor(R.color.window_bg) | 0xff000000;
                Bundle colorScheme = new Bundle();
                if (toolbarColor != null) {
                    colorScheme.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                }
                builder.colorSchemeBundle = colorScheme;
                m3_2 tabIntent = builder.build();
                // The sign-in URL is set as the tab intent's data so the tab loads that page when
                // launched.
                Uri signInUri = Uri.parse(((UcsEndpoints) kotlinx.coroutines.z_2.o(this)).getSketchfabSignInUrl());
                ((Intent) tabIntent.r).setData(signInUri);
                Intent launchIntent = (Intent) tabIntent.r;
                Bundle startOptions = (Bundle) tabIntent.s;
                ActivityLauncher.startActivity(this, launchIntent, startOptions);
            }
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        // A redirect delivered while this activity already exists comes through here.
        super.onNewIntent(intent);
        if (intent != null) {
            this.handleSignInIntent(intent);
        }

    }

    public final boolean handleSignInIntent(Intent intent) {
        Uri uri = intent.getData();
        // Any non-VIEW intent returns false, which makes onCreate open the sign-in tab.
        if (!Objects.equals(intent.getAction(), "android.intent.action.VIEW")) {
            return false;
        } else {
            if (uri != null) {
                String scheme = uri.getScheme();
                boolean isEosScheme = scheme != null && scheme.startsWith("eos.");

                if (isEosScheme && Objects.equals(uri.getHost(), "sketchfab") && Objects.equals(uri.getPath(), "/auth")) {
                    String error = uri.getQueryParameter("error");
                    String code = uri.getQueryParameter("code");
                    // Finishing without setResult leaves the default RESULT_CANCELED for the
                    // caller.
                    if (Objects.equals(error, "cancelled")) {
                        this.finish();
                    } else if (code != null) {
                        kotlinx.coroutines.z_2.n(this).b(new AEvent.SketchfabSignIn());
                        // -1 is RESULT_OK; the caller reads the code from the
                        // "SketchfabActivity.token" extra.
                        this.setResult(-1, (new Intent()).putExtra("SketchfabActivity.token", code));
                        this.finish();
                    } else {
                        // With neither a code nor a cancellation, the activity stays open and only
                        // reports the request.
                        CrashReporter.getInstance().recordException(new Exception("Unhandled Sketchfab sign-in request " + uri));
                        Log.e("SketchfabActivity", "Unhandled Sketchfab sign-in request " + uri);
                    }

                    // Every matching redirect returns true, even an unhandled one, so onCreate
                    // does not reopen the tab.
                    return true;
                }
            }

            return false;
        }
    }
}
