/*
 * Shows a full-screen overlay that pages horizontally through program details, one page for each
 * program of a schedule date. UpdateScheduleData copies the date's programs into
 * availablePrograms; the adapter takes its page count from that list, and each fragment reads its
 * program from it by position. Each fragment has the PlayerActivity build a ScheduleProgramDetail,
 * sets the page position as that view's id and records it in pageList. UpdateProgramData and
 * UpdateBlackout later push new data to pages that already exist. InitialView has to run first,
 * because it creates the adapter and pager; hide fades the overlay out and then clearView removes
 * the adapter, the pages and every child.
 */
package tv.anywhere.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereViewPager;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class ProgramLineupView extends SuperRelativeLayout {
    ProgramLineupAdapter lineupAdapter;
    /**
     * Set to true by hide and to false by show. It makes the close buttons ignore taps during
     * closing and keeps hide from tracking the exit twice.
     */
    public boolean closingView = false;
    public boolean showClose = false;
    int starting_page = -1;
    AnywhereViewPager lineupPager;
    int currentPage = 0;

    ScheduleTVG.ScheduleDate scheduleData = null;
    ScheduleTVG.ProgramData progData = null;

    /**
     * Backs the adapter: getCount returns its size, and each fragment indexes into it with its
     * "position" argument.
     */
    ArrayList<ScheduleTVG.ProgramData> availablePrograms = new ArrayList<ScheduleTVG.ProgramData>();
    /**
     * Maps a page position to the detail view created for it. onCreateView fills it, fragment
     * onDestroy removes entries, and clearView clears it and sets it to null.
     */
    HashMap<Integer, ScheduleProgramDetail> pageList = new HashMap<Integer, ScheduleProgramDetail>();

    public ProgramLineupView(Context context) {
        super(context);
    }

    public ProgramLineupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramLineupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this once after inflation. The context must be a PlayerActivity, because its support
     * fragment manager backs the adapter. The pager stays invisible until UpdateScheduleData fills
     * it.
     */
    public void InitialView() {

        // set listener for close button
        findViewById(R.id.btnCloseContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps only count while the view is open and not already closing, so each opening
                // runs hide once.
                if (isOpening() && !closingView){
                    hide();
                }
            }
        });

        findViewById(R.id.btnCloseChannelLineUp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpening() && !closingView){
                    hide();
                }
            }
        });

        lineupAdapter = new ProgramLineupAdapter(((PlayerActivity)getContext()).getSupportFragmentManager());
        lineupPager = (AnywhereViewPager) findViewById(R.id.listProgramPager);
        lineupPager.setAdapter(lineupAdapter);
        lineupPager.setVisibility(View.INVISIBLE);
        Utils.setBlurBackground(this, 0x88000000);

        // Phones and small tablets get 80 of side padding, other devices 160. Once showSchedule
        // turns off clipping, neighbouring pages show inside this padding.
        if (Utils.isPhone())
            lineupPager.setPadding((int) Utils.getPixel(80), 0, (int) Utils.getPixel(80), 0);
        else
            if (Utils.isSmallTablet())
                lineupPager.setPadding((int) Utils.getPixel(80), 0, (int) Utils.getPixel(80), 0);
            else
                lineupPager.setPadding((int) Utils.getPixel(160), 0, (int) Utils.getPixel(160), 0);
        lineupPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // The direction value is only used in the log line.
                int direction = currentPage - i;
                Log.d("", "direction=" + direction + ", position=" + i + ", positionOffset=" + v + ", positionOffsetPixels=" + i2);
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // showClose has to be set before this call for the close container to appear.
        findViewById(R.id.btnCloseContainer).setVisibility((showClose)?View.VISIBLE:View.GONE);
    }

    /**
     * The program is matched by reference (==), not by equals, and the first match wins. If it is
     * not found, pos stays 0. Example: programs [A, B, C] with prog B gives pos 1, and the pager
     * scrolls to page 1.
     */
    public void UpdateScheduleData(ScheduleTVG.ScheduleDate schedule, ScheduleTVG.ProgramData prog) {
        scheduleData = schedule;
        progData = prog;
        availablePrograms.clear();
        boolean found = false;
        int pos = 0;
        for (int i = 0; i < scheduleData.programs.size(); i++) {
            availablePrograms.add(scheduleData.programs.get(i));
            if (!found && (scheduleData.programs.get(i) == progData)) {
                pos = i;
                found = true;
            }
        }
        lineupPager.setVisibility(View.VISIBLE);
        // The list was just refilled, so the adapter is notified before setCurrentItem. ViewPager
        // throws if the adapter count changes without this notification.
        lineupPager.getAdapter().notifyDataSetChanged();
        lineupPager.setCurrentItem(pos, true);
    }

    @Override
    public void show() {
        ((PlayerActivity)getContext()).trackingGoTo("/program/info/%@", progData != null ? progData.title_name.getText("en") : "");

        closingView = false;
        this.setVisibility(View.VISIBLE);
        if (showClose)
            Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_in, View.VISIBLE, 0.6f, null);

        Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 0.3f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
            @Override
            public void onFinish(View v) {}
        });
        super.show();
    }

    @Override
    public void hide() {
        // The exit is tracked only on the first hide after a show.
        if (!closingView)
            ((PlayerActivity)getContext()).trackingBackFrom("/program/info/%@");
        closingView = true;
        try {
            if (showClose)
                Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_out, View.GONE, 0.4f, null);
            // Teardown waits for the fade to finish, so the overlay is visible while it animates
            // out, and only then are its children removed.
            Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.3f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
                @Override
                public void onFinish(View v) {
                    clearView();
                    postHide();
                }
            });
        } catch (Exception ex){}
        super.hide();
    }

    public void showSchedule(){
        Utils.loadAnimation(lineupPager, R.anim.fade_in, View.VISIBLE, 0.4f, null);
        // The assignment inside the argument sets starting_page to 0 and also moves the pager to
        // page 0.
        lineupPager.setCurrentItem(starting_page = 0, true);
        // Turning off clipping lets pages draw into the pager's side padding.
        lineupPager.setClipChildren(false);
        lineupPager.setClipToPadding(false);
    }

    /**
     * Pages are matched by title_id, ignoring case. Only the info field is copied into each
     * matching page's data, which is then re-rendered. Positions with no created page are skipped.
     * This needs pageList, so it cannot run after clearView.
     */
    public void UpdateProgramData(ScheduleTVG.ProgramData prog) {
        for (int i = 0; i < lineupAdapter.getCount(); i++){
            ScheduleProgramDetail aview = pageList.get(i);
            if (aview != null && aview.programData != null && aview.programData.title_id.equalsIgnoreCase(prog.title_id)){
                aview.programData.info = prog.info;
                aview.UpdateProgramData(aview.programData);
            }
        }
    }

    public void UpdateBlackout(JSONWrapper data){
        String channel_code = data.getString("channel_code");

        for(int i=0; i<availablePrograms.size(); i++){
            // The lookup works because onCreateView sets each detail view's id to its page
            // position. Only pages currently in the pager are found.
            ScheduleProgramDetail v = (ScheduleProgramDetail) lineupPager.findViewById(i);
            if (v != null && v.programData != null && v.programData.channel_code.equalsIgnoreCase(channel_code)){
                v.updateBlackout(data);
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys fragments for pages far from the current one and creates
     * them again on demand. There is one page per program.
     */
    public class ProgramLineupAdapter extends FragmentStatePagerAdapter {
        public ProgramLineupAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each call creates a new fragment. The position travels in the arguments bundle, but
            // owner is a plain field, so a fragment the system recreates has no owner.
            ProgramLineupFragment fragment = new ProgramLineupFragment();
            fragment.owner = ProgramLineupView.this;
            Bundle args = new Bundle();
            args.putInt("position", i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return availablePrograms.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return "";
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes the pager's full width, measured inside the padding.
            return 1f;
        }
    }

    /** Static, as the support library requires; it reaches the enclosing view's lists through owner. */
    public static class ProgramLineupFragment extends Fragment {
        ProgramLineupView owner;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A fragment restored by the fragment manager has no owner and shows nothing.
            if (owner == null)
                return null;
            int position = getArguments().getInt("position");
            ScheduleTVG.ProgramData progData = owner.availablePrograms.get(position);
            // The activity builds the detail view for this program together with the schedule's
            // date.
            ScheduleProgramDetail v = ((PlayerActivity)owner.getContext()).createProgramDetailView(null, progData, owner.scheduleData.date);
            // The id equal to the position is the key UpdateBlackout uses to find this page.
            v.setId(position);
            v.scheduleData = owner.scheduleData;
            v.show();

            // The entry is overwritten if the same position is created again.
            owner.pageList.put(position, v);

            return v;
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        @Override
        public void onDestroy() {
            int position = getArguments().getInt("position");
            // Entries are removed by Integer key, since pageList is a map keyed by position.
            if (owner != null && owner.pageList.containsKey(position))
                owner.pageList.remove(Integer.valueOf(position));
            super.onDestroy();
        }
    }

    /**
     * Fades the loading panel in with a bold font and the localized loading title. Exceptions are
     * ignored, so a missing panel (after clearView, for example) does nothing.
     */
    public void showLoading(){
        try {
            findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
            Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 1f, null);
            Utils.setFont(findViewById(R.id.lineupLoading).findViewById(R.id.textTitle), ShareData.getFontBold(), 24, 34);
            ((TextView) findViewById(R.id.lineupLoading).findViewById(R.id.textTitle)).setText(ShareData.resource().getString("dialog_loading_title"));
        } catch (Exception ex){}
    }

    public void hideLoading(){
        try {
            // The panel is made visible first, so the fade-out starts from a shown state and ends
            // at GONE.
            findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
            Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out, View.GONE, 0.5f, null);
        } catch (Exception ex){}
    }

    /**
     * Afterward pageList is null and the view has no children, so methods that look up child ids
     * or read pageList cannot be used.
     */
    public void clearView() {
        lineupAdapter = null;
        lineupPager.setAdapter(null);
        lineupPager.removeAllViews();
        pageList.clear();
        pageList = null;
        this.removeAllViews();
    }

    Runnable timerHideDialog = null;
    /**
     * The delay is in seconds. It becomes milliseconds, so 1.5 gives 1500, and a background thread
     * sleeps that long. It then posts hideLoading to the UI thread, which requires the context to
     * be an Activity. If the thread is interrupted, it prints the stack trace and never hides the
     * panel.
     */
    public void startHideDialog(final float delay){
        final int threadDelay = (int)(delay*1000);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(threadDelay);
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }
}
