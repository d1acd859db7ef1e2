/*
 * Shows one splash page: a full-screen background image and, optionally, a start text that opens
 * the main browser activity. newInstance packs the image resource and the visibility flag into the
 * fragment arguments under "bg" and "show", and onCreateView reads them back before setupViews
 * applies them. Tapping start opens SparrowActivity, closes the host activity and records that the
 * first launch has passed.
 */
package cn.draromex.browser.fragments.BodyMainChildrenFragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.activities.SparrowActivity;
import cn.draromex.browser.network.PrefsUtils;

public class SplashFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private int backgroundRes;
    private boolean showStart;
    private TextView startText;

    /**
     * Passing the values through the argument bundle, rather than fields, keeps them available
     * when the framework re-creates the fragment with its no-argument constructor.
     */
    public static SplashFragment newInstance(int backgroundRes, boolean showStart) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putInt("bg", backgroundRes);
        args.putBoolean("show", showStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_layout_splash, null);
        // With no arguments, backgroundRes stays 0 and showStart stays false, so the start text is
        // hidden.
        if (null != getArguments()) {
            backgroundRes = getArguments().getInt("bg");
            showStart = getArguments().getBoolean("show");
        }
        setupViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    private void setupViews() {
        rootView.setBackgroundResource(backgroundRes);
        startText = (TextView) rootView.findViewById(R.id.fragment_layout_splash_text_start);
        startText.setOnClickListener(this);
        if (showStart) startText.setVisibility(View.VISIBLE);
        else {
            startText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_layout_splash_text_start:
                startActivity(new Intent(getActivity(), SparrowActivity.class));
                getActivity().overridePendingTransition(R.anim.umeng_socialize_fade_in,
                        R.anim.umeng_socialize_fade_out);
                // Finishing the host activity keeps the back button from returning to the splash
                // pages.
                getActivity().finish();
                //第一次启动已经过去
                SharedPreferences pre = PrefsUtils.getPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor edit=pre.edit();
                // Setting "isFirst" to false marks the first launch as done, and commit writes it
                // synchronously.
                edit.putBoolean("isFirst", false);
               edit.commit();
                break;
        }
    }
}
