package com.ralrolia.telepathy.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.an.customfontview.CustomTextView;
import com.ralrolia.telepathy.R;
import com.ralrolia.telepathy.fragment.BeatInventoryFragment;
import com.ralrolia.telepathy.fragment.BeatOrderFragment;
import com.ralrolia.telepathy.fragment.BeatPaymentFragment;
import com.ralrolia.telepathy.fragment.BeatShopReportFragment;
import com.ralrolia.telepathy.fragment.ClientDailyTargetDialogFragment;
import com.ralrolia.telepathy.model.BeatListItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks for one shop, passed as JSON in the "shopJsonObj" extra: order, payment, stock and
 * report tabs, each fragment getting that JSON under the same key.
 */
public class BeatTaskActivity extends MainActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView backButton;
    private CustomTextView shopName;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beat_task);
        String shopJson = getIntent().getStringExtra("shopJsonObj");
        bundle = new Bundle();
        bundle.putString("shopJsonObj", shopJson);
        initView();
        BeatListItem beatListItem = new Gson().fromJson(shopJson, BeatListItem.class);
        shopName.setText(beatListItem.getShopName());
        setViewPager();
        tabLayout.setupWithViewPager(viewPager);
        // The flag is set while the client list is in front, so only shops opened from it show
        // the client's daily target.
        if (CustomBeatsActivity.showClientDailyTarget) {
            ClientDailyTargetDialogFragment.newInstance(bundle)
                    .show(getFragmentManager(), "ClientDailyTargetDialogFragment");
        }
    }

    private void initView() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        backButton = findViewById(R.id.button_back);
        shopName = findViewById(R.id.shopName);
        backButton.setOnClickListener(this);
    }

    /**
     * A new adapter with new fragments. The state adapter removes the old fragments instead of
     * keeping them, so every page starts empty.
     */
    private void setViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(BeatOrderFragment.newInstance(bundle), "Order");
        adapter.addFragment(BeatPaymentFragment.newInstance(bundle), "Payment");
        adapter.addFragment(BeatInventoryFragment.newInstance(bundle), "Stock");
        adapter.addFragment(BeatShopReportFragment.newInstance(bundle), "Report");
        viewPager.setAdapter(adapter);
    }

    /**
     * Called after a successful transaction: fresh pages, back on the first tab.
     */
    public void resetViewPager() {
        setViewPager();
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
