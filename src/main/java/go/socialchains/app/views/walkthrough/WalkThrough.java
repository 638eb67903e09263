/*
 * Runs a four-page onboarding walkthrough that flips pages on its own and then opens phone-number
 * sign-in. A main-thread Handler drives the auto-scroll: touching the pager pauses it, lifting the
 * finger restarts the 3-second timer, and the shared scrolled flag records that the last page was
 * reached so the next tick opens sign-in. Skip and back stop the Handler before leaving. A
 * TabLayout shows the page dots, and a text view changes with the current page.
 */
package go.socialchains.app.views.walkthrough;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import go.socialchains.app.R;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.views.Fragments.WalkThrough.WalkThrough2;
import go.socialchains.app.views.Fragments.WalkThrough.WalkThrough3;
import go.socialchains.app.views.Fragments.WalkThrough.WalkThrough4;
import go.socialchains.app.views.Fragments.WalkThrough.WalkThrough5;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class WalkThrough extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout springDotsIndicator;
    private TextView content_textView;
    private TextView tv_skip;
    Handler autoScroll;
    boolean isStopped = false;
    boolean scrolled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before any content view exists, as
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        // Bound to the main looper so the posted runnables can change the ViewPager directly.
        autoScroll = new Handler(getMainLooper());
        initUI();
    }

    private void initUI() {
        viewPager = findViewById(R.id.viewpager);
        springDotsIndicator = findViewById(R.id.spring_dots_indicator);
        content_textView = findViewById(R.id.content_textView);
        tv_skip = findViewById(R.id.tv_skip);
        setupViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled fires many times during each scroll, so the text is set again and
                // again; only pages 0 and 1 have their own text, and pages 2 and 3 keep whatever
                // was set last.
                if (viewPager.getCurrentItem() == 0) {
                    content_textView.setText(HtmlCompat.fromHtml(getString(R.string.msgsocialChain1), HtmlCompat.FROM_HTML_MODE_LEGACY));
                } else if (viewPager.getCurrentItem() == 1) {
                    content_textView.setText(HtmlCompat.fromHtml(getString(R.string.msgSocialChain2), HtmlCompat.FROM_HTML_MODE_LEGACY));
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        startHandler();
        if (isStopped) {
            isStopped = false;
        }

        // Clearing scrolled on touch-down cancels a pending end-of-walkthrough sign-in, and
        // ACTION_UP starts a fresh 3-second timer; returning false leaves the event to the
        // ViewPager, so swiping still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        scrolled = false;
                        stopHandler();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        stopHandler();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        isStopped = false;
                        startHandler();
                        break;
                    }
                }
                return false;
            }

        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopHandler();
                signIn();
            }
        });
        this.springDotsIndicator.setupWithViewPager(viewPager, true);
    }

    private void stopHandler() {
        isStopped = true;
        autoScroll.removeCallbacksAndMessages(null);
    }

    // advances a page every 3 seconds and opens sign-in once the last page was reached
    private void startHandler() {
        // Trace from page 0: ticks at 3, 6 and 9 seconds move to pages 1, 2 and 3. On the third
        // tick nextPage is 3, so scrolled becomes true, and the tick at 12 seconds calls signIn
        // without reposting, which ends the chain. After a manual swipe to page 3, nextPage is 4,
        // ViewPager clamps it to the last page, and sign-in follows one tick later.
        autoScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrolled) {
                    signIn();
                } else {
                    int nextPage = viewPager.getCurrentItem() + 1;
                    if (nextPage >= 3) {
                        scrolled = true;
                    }
                    viewPager.setCurrentItem(nextPage);
                    autoScroll.postDelayed(this, 3000);
                }

            }
        }, 3000);
    }

    private void setupViewPager(ViewPager viewPager) {
        WalkThrough.ViewPagerAdapter adapter = new WalkThrough.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new WalkThrough2(), "Walkthrough2");
        adapter.addFragment(new WalkThrough3(), "Walkthrough3");
        adapter.addFragment(new WalkThrough4(), "Walkthrough4");
        adapter.addFragment(new WalkThrough5(), "Walkthrough5");
        viewPager.setAdapter(adapter);
        this.springDotsIndicator.setupWithViewPager(viewPager);
        ChatUtils.enableTabs(springDotsIndicator, false);
    }

    /**
     * Finishing here removes the walkthrough from the back stack, so pressing back from sign-in
     * does not return to it.
     */
    void signIn() {
        Intent intent = new Intent(this, SignInWithPhoneNumber.class);
        startActivity(intent);
        this.finish();
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;

    }

    @Override
    public void onBackPressed() {
        // The Handler is stopped first so a queued tick can't open sign-in after leaving;
        // finishAffinity then closes the activities of this task below it too.
        stopHandler();
        super.onBackPressed();
        this.finishAffinity();
    }

    //for tabs adding fragments
    class ViewPagerAdapter extends FragmentPagerAdapter {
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
