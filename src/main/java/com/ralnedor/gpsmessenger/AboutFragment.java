/*
 * Shows an about screen with the app icon, name and version, a device debug summary built from
 * Build fields, and a hidden panel with the Firebase messaging token that appears after repeated
 * taps on the icon. onCreateView wires all views, builds the ApiRequester around the parent layout
 * and starts the fade animations. The reset button calls resetFcm, which posts the current token
 * and hands the reply to ResetFcmCallback. The tap counter lives in the shared AppState and is
 * cleared on detach. fcmId is refreshed each time the panel is toggled, so a later reset sends the
 * newest token.
 */
package com.ralnedor.gpsmessenger;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralnedor.gpsmessenger.App.ApiRequester;
import com.ralnedor.gpsmessenger.App.AppController;
import com.ralnedor.gpsmessenger.App.AppState;
import com.ralnedor.gpsmessenger.helpers.ErrorHandler;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AboutFragment extends Fragment {
    private TextView deviceInfoView;
    private TextView fcmIdView;
    private TextView playerIdView;
    private LinearLayout fcmIdLayout;
    private String fcmId;
    private String playerId;
    private String userId;
    private Button resetFcmButton;
    LinearLayout aboutLayout;
    AppController appController;
    Context appContext;
    ApiRequester requestClient;
    ErrorHandler dialogHelper;

    /**
     * Both animations are shared by every view passed to animateView, so their duration, fill and
     * offset settings apply to all of those views at once.
     */
    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    protected AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

    /**
     * fadeOut waits 4200 ms plus fadeIn's start offset; with that offset at its default of zero
     * the wait is 4200 ms. Both animations run 1200 ms and keep their end state.
     */
    private void animateView(View v) {
        v.startAnimation(fadeOut);
        v.startAnimation(fadeIn);
        fadeIn.setDuration(1200);
        fadeIn.setFillAfter(true);
        fadeOut.setDuration(1200);
        fadeOut.setFillAfter(true);
        fadeOut.setStartOffset(4200 + fadeIn.getStartOffset());
    }

    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        appController = AppController.getInstance();
        AppController.setIndonesianLocale(getActivity());
        appContext = appController.getApplicationContext();
        dialogHelper = new ErrorHandler(getActivity());
        userId = appController.getUserId(appContext);
        // Read once at creation; the reset button sends whatever fcmId holds at click time, which
        // the icon panel may have refreshed since.
        fcmId = FirebaseInstanceId.getInstance().getToken();

        // The VERSION_CODES field whose value is SDK_INT names the running version.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        // Stays empty when no field matches SDK_INT. Fields that cannot be read as an int throw
        // and are skipped, and if several match, the last one read wins.
        String codeName = "";
        for (Field field : fields) {
            try {
                if (field.getInt(null) == android.os.Build.VERSION.SDK_INT) codeName = field.getName();
            } catch (Exception e) {
            }
        }
        String deviceInfo =
                "Debug-infos:" +
                        "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")" +
                        "\n OS API Level: " + android.os.Build.VERSION.SDK_INT +
                        "\n Device: " + android.os.Build.DEVICE +
                        "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")" +
                        "\n Another Info Device: " +
                        Build.MANUFACTURER + " " +
                        Build.MODEL + " " +
                        Build.VERSION.RELEASE + " " +
                        codeName;


        ImageView iconView = rootView.findViewById(R.id.icon_ImageView);
        iconView.setImageDrawable(getActivity().getApplicationInfo().loadIcon(getActivity().getPackageManager()));

        TextView linkTextView = rootView.findViewById(R.id.link_TextView);

        TextView appNameTextView = rootView.findViewById(R.id.appName_TextView);
        int stringId = getActivity().getApplicationInfo().labelRes;
        // A labelRes of 0 means there is no label resource, so the plain nonLocalizedLabel is used
        // instead.
        appNameTextView.setText(stringId == 0 ? getActivity().getApplicationInfo().nonLocalizedLabel.toString() : getActivity().getString(stringId));

        TextView versionNameTextView = rootView.findViewById(R.id.appVersion_TextView);
        TextView copyRightTextView = rootView.findViewById(R.id.appCopyRight_TextView);

        deviceInfoView = rootView.findViewById(R.id.txt_device_info);
        deviceInfoView.setText(deviceInfo);

        fcmIdView = rootView.findViewById(R.id.txt_fcm_id);
        playerIdView = rootView.findViewById(R.id.txt_player_id);
        fcmIdLayout = rootView.findViewById(R.id.linear_fcm_id);
        resetFcmButton = rootView.findViewById(R.id.btn_reset_fcm);
        resetFcmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the fields at click time rather than capturing them at creation, so a
                // token refreshed by the icon panel is the one sent.
                resetFcm(userId, fcmId);
            }
        });

        aboutLayout = rootView.findViewById(R.id.linear_parent_about);
        // Needs aboutLayout to be found first, since the requester is built around it.
        requestClient = new ApiRequester(appContext, getActivity(), aboutLayout);
        TextView hiddenInfoView = rootView.findViewById(R.id.hiddenInfo_TextView);

        versionNameTextView.setText("Version " + AppController.getAppVersion(getActivity().getApplicationContext()));

        //animation
        iconView.setOnClickListener(new IconClickListener());
        animateView(iconView);
        animateView(appNameTextView);
        animateView(versionNameTextView);
        animateView(copyRightTextView);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared tap counter so a partial tap sequence does not carry over to the next
        // time the fragment is attached.
        AppState.tapCount = 0;
    }

    /**
     * Only the token goes into the request. userId travels to the callback so a retry can call
     * this again with the same pair. The dialog is shown here and dismissed by the callback.
     */
    final void resetFcm(String userId, String fcmId) {
        Map<String, String> params = new HashMap<>();
        params.put("fcm", fcmId);

        final ProgressDialog progressDialog = dialogHelper
                .createProgressDialog("gpsmsg-reset-fcm");
        progressDialog.show();

        requestClient.request(true, "gpsmsg-reset-fcm", params, new ResetFcmCallback(this, progressDialog, fcmId, userId));
    }

    private class IconClickListener implements View.OnClickListener {

        private IconClickListener() {
            getActivity().getApplicationContext();
        }

        public void onClick(View v) {
            AppState.tapCount++;

            // every seventh tap toggles the FCM id panel
            if (AppState.tapCount == 7) {
                // Refreshed before the check so the panel and any later reset use the current
                // token.
                fcmId = FirebaseInstanceId.getInstance().getToken();

                if (fcmIdLayout.getVisibility() == View.GONE) {
                    fcmIdView.setText(fcmId);
                    playerIdView.setText(playerId);
                    fcmIdLayout.setVisibility(View.VISIBLE);
                    animateView(fcmIdLayout);
                } else {
                    fcmIdLayout.setVisibility(View.GONE);
                }

                // Resetting after each toggle makes the count restart: the 7th tap shows the panel
                // and the 14th hides it again.
                AppState.tapCount = 0;
            }
        }
    }
}
