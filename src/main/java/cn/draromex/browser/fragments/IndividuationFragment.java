/*
 * Shows three pages, built from user fields passed in the arguments, in a ViewPager, with three
 * dots below marking the selected page. onCreate reads the arguments; onCreateView then binds the
 * views, builds the pages and wires the pager, and each page change recolours the dots.
 */
package cn.draromex.browser.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.model.adapters.IndividuationViewPagerAdapter;
import cn.draromex.browser.view.MyCircleDotView;
import cn.draromex.browser.view.IndividuationPageOne;
import cn.draromex.browser.view.IndividuationPageThree;
import cn.draromex.browser.view.IndividuationPageTwo;

import java.util.ArrayList;
import java.util.List;

public class IndividuationFragment extends Fragment{
    
    private View rootView;
    private List<View> pages = new ArrayList<>();
    private String name;
    private String headImage;
    private String totalAmount;
    private String advance;
    private String codeUrl;
    private String codeNumber;
    private TextView codeTextView;
    private MyCircleDotView dot1, dot2, dot3;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, all six fields stay null.
        if (args != null) {
            name = args.getString("name");
            headImage = args.getString("headImage");
            advance = args.getString("advance");
            totalAmount = args.getString("totalAmount");
            codeUrl = args.getString("codeUrl");
            codeNumber = args.getString("codeNumber");
        }        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_individuation, container, false);
        bindViews();
        initPages();

        return rootView;
    }

    private void bindViews() {

        dot1 = (MyCircleDotView) rootView.findViewById(R.id.individuation_dot_1);
        dot2 = (MyCircleDotView) rootView.findViewById(R.id.individuation_dot_2);
        dot3 = (MyCircleDotView) rootView.findViewById(R.id.individuation_dot_3);
        viewPager = (ViewPager) rootView.findViewById(R.id.individuation_view_pager);
        // Page 0 is the pager's starting page, so its dot is highlighted before any page change
        // arrives.
        updateDotColors(0);

        codeTextView = (TextView) rootView.findViewById(R.id.individuation_my_code_tv2);
        // A null code number shows as empty text.
        codeTextView.setText(codeNumber);
    }
    
    private void initPages() {

        IndividuationPageOne view1 = new IndividuationPageOne(getActivity());
        IndividuationPageTwo view2 = new IndividuationPageTwo(getActivity());
        IndividuationPageThree view3 = new IndividuationPageThree(getActivity());

        // The first page takes the user's name, head image, code URL, advance and total; the other
        // two pages take only the code URL.
        view1.updateUser(name, headImage, codeUrl, advance, totalAmount);
        view2.setViewState(codeUrl);
        view3.setViewState(codeUrl);

        // A view made again (the fragment kept) gets its three pages, not three more.
        pages.clear();
        pages.add(view1);
        pages.add(view2);
        pages.add(view3);

        setupViewPager();
    }

    private void setupViewPager() {

        // A limit of 3 covers every neighbour of each of the three pages, so no page view is
        // destroyed when it is swiped away.
        viewPager.setOffscreenPageLimit(3);
        IndividuationViewPagerAdapter adapter = new IndividuationViewPagerAdapter(pages);
        viewPager.setAdapter(adapter);
        
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateDotColors(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }
    
    /**
     * The dot for the selected page gets the strong colour and the other two the pale one. A
     * position outside 0 to 2 leaves the colours unchanged, but all three dots are still redrawn.
     */
    public void updateDotColors(int position) {

        if (position == 0) {

            dot1.setCircleColor("#fe9077");
            dot2.setCircleColor("#fbd1c5");
            dot3.setCircleColor("#fbd1c5");
        } else if (position == 1) {

            dot1.setCircleColor("#fbd1c5");
            dot2.setCircleColor("#fe9077");
            dot3.setCircleColor("#fbd1c5");
        } else if (position == 2) {

            dot1.setCircleColor("#fbd1c5");
            dot2.setCircleColor("#fbd1c5");
            dot3.setCircleColor("#fe9077");
        }

        dot1.invalidate();
        dot2.invalidate();
        dot3.invalidate();
    }
}
