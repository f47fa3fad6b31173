/*
 * Shows a one-page image pager and, on every resume, hands a stub SDK object to
 * JfGas.createOrderTips. onCreate builds an SdkBase whose overrides all do nothing or return null,
 * gives it this activity as context, and then wires the pager through MyPagerAdapter. Layout and
 * drawable are looked up by name at runtime rather than through R fields.
 */
package com.elravo.sdk.test.googleplay.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.elravo.sdk.base.JfGas;
import com.elravo.sdk.base.OnFinishInitListener;
import com.elravo.sdk.base.OrderInfo;
import com.elravo.sdk.base.SdkBase;

import java.util.ArrayList;

public class MainActivity extends Activity {
    private SdkBase sdkBase = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anonymous SdkBase with empty methods and null returns, so JfGas gets an SdkBase bound to
        // this activity without a real login, channel or order backend.
        sdkBase = new SdkBase(this) {
            @Override
            public void checkOrder(OrderInfo orderInfo) {}

            @Override
            public String getChannel() {
                return null;
            }

            @Override
            public String getLoginSession() {
                return null;
            }

            @Override
            public String getLoginUid() {
                return null;
            }

            @Override
            public void init(OnFinishInitListener listener) {}

            @Override
            public void login() {}

            @Override
            public void logout() {}

            @Override
            public void openManager() {}

            @Override
            public void upLoadUserInfo() {}
        };
        sdkBase.setCtx(this);

        // getIdentifier resolves the layout by name in this package; it yields 0 when no resource
        // of that name exists.
        setContentView(getResources().getIdentifier("activity_main", "layout", getPackageName()));
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp);

        // Holds one drawable id, so the loop builds exactly one ImageView and the pager has a
        // single page.
        int[] images = new int[] {
                getResources().getIdentifier("loading", "drawable", getPackageName())};
        ArrayList<View> viewLists = new ArrayList<>();
        for (int image : images) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(image);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            viewLists.add(imageView);
        }

        MyPagerAdapter adapter = new MyPagerAdapter(viewLists);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, with the stub sdkBase, the code "1" and a
        // fixed message string.
        JfGas.createOrderTips(sdkBase,
                              "1",
                              "伺服器維護中",
                              null);
    }
}
