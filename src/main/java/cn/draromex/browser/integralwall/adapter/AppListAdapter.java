/*
 * Binds a list of app entries to a RecyclerView, picking one of three row layouts from each item's
 * type and opening a detail screen when a row is tapped. getItemViewType maps the item type to a
 * view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the icon,
 * name, titles and score badge through initScoreText. Tapping a bound row copies the item's fields
 * into an Intent for AppDetailActivity, together with the adapter-wide haveTask flag set through
 * setHaveTask. The list given to the constructor is held by reference, so its contents at bind
 * time decide what each row shows.
 */
package cn.draromex.browser.integralwall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.integralwall.AppDetailActivity;
import cn.draromex.browser.integralwall.items.AppListItem;
import cn.valvorix.ad.sdk.DownloadAD;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied; getItemCount, getItemViewType and onBindViewHolder all read
     * it directly, so changes to it need a matching notify call on the adapter before they show.
     */
    private List<AppListItem> dataList;
    /**
     * Built once from two text styles and reused for every bound row; scoreSpan styles the score
     * digits or the status text, and unitSpan styles the suffix after the digits.
     */
    private TextAppearanceSpan scoreSpan, unitSpan;
    /**
     * Sent to the detail screen as the haveTask extra; it stays false until setHaveTask is called.
     */
    private boolean haveTask = false;

    /**
     * The context must be able to start activities, and enterDetailActivity also casts it to
     * AppCompatActivity for the transition call.
     */
    public AppListAdapter(Context context, List<AppListItem> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
        scoreSpan = new TextAppearanceSpan(context, R.style.app_mission_score0);
        unitSpan = new TextAppearanceSpan(context, R.style.app_mission_score1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType: item types 1 and 2 give view types 1 and 2, and
        // item type 0 gives view type 3. Each layout is inflated with no parent.
        switch (viewType) {
            case 1:
                View view = inflater.inflate(R.layout.layout_app_list_one, null);
                holder = new ChildViewHolderOne(view);
                break;
            case 2:
                View appListTwoView = inflater.inflate(R.layout.layout_app_list_two, null);
                holder = new ChildViewHolderTwo(appListTwoView);
                break;
            case 3:
                View appListThreeView = inflater.inflate(R.layout.layout_app_list_three, null);
                holder = new ChildViewHolderThree(appListThreeView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // position indexes dataList as it stands now; a null entry binds nothing.
        final AppListItem appListItem = dataList.get(position);
        if (appListItem != null) {
            if (holder instanceof ChildViewHolderOne) {
                ((ChildViewHolderOne) holder).app_icon_one_iv.setImageURI(Uri.parse(appListItem.getIcon_url()));
                ((ChildViewHolderOne) holder).app_name_one_tv.setText(appListItem.getName());
                ((ChildViewHolderOne) holder).app_title_two_one_tv.setText(appListItem.getTitle_two());
                // Passes the row view and the item's only id to DownloadAD.onExposured on every
                // bind, so a row that is recycled and bound again makes the call again.
                DownloadAD.onExposured(((ChildViewHolderOne) holder).app_item_one_rl,appListItem.getOnlyId());
                String score = appListItem.getScore();
                int apk_status = appListItem.getStatus();
                // This also resets the text, color and background a recycled holder carried from an
                // earlier row; an empty score hides the score box.
                initScoreText(apk_status,score,((ChildViewHolderOne) holder).app_score_one_tv,((ChildViewHolderOne) holder).app_score_one_rl);

                ((ChildViewHolderOne) holder).app_item_one_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fields are read from the captured item at tap time. Each bind sets a new
                        // listener, so a recycled view opens the item it currently shows.
                        String appName = appListItem.getName();
                        int status = appListItem.getStatus();
                        String apkPkName = appListItem.getPk_name();
                        String apkUrl = appListItem.getApk_url();
                        String apkId = appListItem.getApk_id();
                        int nameId = appListItem.getNam_id();
                        String onlyId = appListItem.getOnlyId();
                        int type = appListItem.getType();
                        int number = appListItem.getNumber();
                        enterDetailActivity(appName, status, apkPkName, apkUrl, apkId, nameId,onlyId,type,number);
                    }
                });
            } else if (holder instanceof ChildViewHolderTwo) {
                // the second layout has nothing to bind
            } else if (holder instanceof ChildViewHolderThree) {
                ((ChildViewHolderThree) holder).app_icon_three_iv.setImageURI(Uri.parse(appListItem.getIcon_url()));
                ((ChildViewHolderThree) holder).app_name_three_tv.setText(appListItem.getName());
                ((ChildViewHolderThree) holder).app_title_one_three_tv.setText(appListItem.getTitle_one());
                ((ChildViewHolderThree) holder).app_title_two_three_tv.setText(appListItem.getTitle_two());
                // Same exposure call, score badge and click handling as the first layout, plus a
                // second title line.
                DownloadAD.onExposured(((ChildViewHolderThree) holder).app_item_three_rl,appListItem.getOnlyId());
                String score = appListItem.getScore();
                int apk_status = appListItem.getStatus();
                initScoreText(apk_status,score,((ChildViewHolderThree) holder).app_score_three_tv,((ChildViewHolderThree) holder).app_score_three_rl);
                ((ChildViewHolderThree) holder).app_item_three_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String appName = appListItem.getName();
                        int status = appListItem.getStatus();
                        String apkPkName = appListItem.getPk_name();
                        String apkUrl = appListItem.getApk_url();
                        String apkId = appListItem.getApk_id();
                        int nameId = appListItem.getNam_id();
                        String onlyId = appListItem.getOnlyId();
                        int type = appListItem.getType();
                        int number = appListItem.getNumber();
                        enterDetailActivity(appName, status, apkPkName, apkUrl, apkId, nameId,onlyId,type,number);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry; the list's current size is read on each call.
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only an empty list is guarded here; the position is taken to be within range.
        if (dataList.size() > 0) {
            AppListItem app_item = dataList.get(position);
            int type = app_item.getType();
            if (type == 1) {
                return 1;
            } else if (type == 2) {
                return 2;
            } else if (type == 0) {
                return 3;
            }
        }
        // Any other item type, or an empty list, ends here with 0.
        return 0;
    }

    /**
     * Holder for view type 3; each child view is looked up once here, so binding needs no
     * findViewById calls.
     */
    private class ChildViewHolderThree extends RecyclerView.ViewHolder {
        private RelativeLayout app_item_three_rl,app_score_three_rl;
        private SimpleDraweeView app_icon_three_iv;
        private TextView app_name_three_tv, app_title_one_three_tv, app_title_two_three_tv, app_score_three_tv;

        private ChildViewHolderThree(View view) {
            super(view);
            app_item_three_rl = (RelativeLayout) view.findViewById(R.id.app_item_three_rl);
            app_icon_three_iv = (SimpleDraweeView) view.findViewById(R.id.app_icon_three_iv);
            app_name_three_tv = (TextView) view.findViewById(R.id.app_name_three_tv);
            app_title_one_three_tv = (TextView) view.findViewById(R.id.app_title_one_three_tv);
            app_title_two_three_tv = (TextView) view.findViewById(R.id.app_title_two_three_tv);
            app_score_three_tv = (TextView) view.findViewById(R.id.app_score_three_tv);
            app_score_three_rl = (RelativeLayout) view.findViewById(R.id.app_score_three_rl);
        }
    }

    /**
     * Holder for view type 1; same structure as the third layout, with ids carrying the "one"
     * suffix.
     */
    private class ChildViewHolderOne extends RecyclerView.ViewHolder {
        private RelativeLayout app_item_one_rl,app_score_one_rl;
        private SimpleDraweeView app_icon_one_iv;
        private TextView app_name_one_tv, app_title_one_one_tv, app_title_two_one_tv, app_score_one_tv;

        private ChildViewHolderOne(View view) {
            super(view);
            app_item_one_rl = (RelativeLayout) view.findViewById(R.id.app_item_one_rl);
            app_icon_one_iv = (SimpleDraweeView) view.findViewById(R.id.app_icon_one_iv);
            app_name_one_tv = (TextView) view.findViewById(R.id.app_name_one_tv);
            app_title_one_one_tv = (TextView) view.findViewById(R.id.app_title_one_one_tv);
            app_title_two_one_tv = (TextView) view.findViewById(R.id.app_title_two_one_tv);
            app_score_one_tv = (TextView) view.findViewById(R.id.app_score_one_tv);
            app_score_one_rl = (RelativeLayout) view.findViewById(R.id.app_score_one_rl);
        }
    }

    /**
     * Holder for view type 2; it keeps only the root view because onBindViewHolder puts no item
     * data into that layout.
     */
    private class ChildViewHolderTwo extends RecyclerView.ViewHolder {
        private ChildViewHolderTwo(View view) {
            super(view);
        }
    }

    /**
     * Statuses 0, 7 and 8 show the score followed by its unit; any other status
     * shows the score text itself, colored by its meaning. An empty or null score hides the box.
     */
    private void initScoreText(int apk_status, String score, TextView tv, RelativeLayout bg_rl) {
        // Visibility is set on every call, so a recycled badge that was hidden for an earlier
        // empty score shows again when this score is not empty.
        bg_rl.setVisibility(TextUtils.isEmpty(score) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(score)) {
            SpannableString ss;
            // These three statuses get the score with a unit suffix, red text and the red
            // background; the status comes from AppListItem.getStatus.
            if (apk_status == 0 || apk_status == 7 || apk_status == 8) {
                String s = score + "小米";
                ss = new SpannableString(s);
                // The score characters take scoreSpan and the suffix takes unitSpan. For score "50", s is
                // "50小米", scoreSpan covers 0–2 and unitSpan covers 2–4.
                ss.setSpan(scoreSpan, 0, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(unitSpan, score.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Text color and background are set in every branch because a recycled view may
                // still carry the green or gray style from an earlier row.
                tv.setTextColor(Color.parseColor("#de3031"));
                bg_rl.setBackgroundResource(R.drawable.user_center_exit_bg);
            } else {
                ss = new SpannableString(score);
                ss.setSpan(scoreSpan, 0, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Outside statuses 0, 7 and 8 the score string itself picks the style: the first
                // fixed string gets green, the second gets gray, and any other text gets the same
                // red as the suffixed case.
                if (score.equals("进行中")) {
                    tv.setTextColor(Color.parseColor("#62b20b"));
                    bg_rl.setBackgroundResource(R.drawable.text_green_bg);
                } else if (score.equals("已完成")) {
                    tv.setTextColor(Color.parseColor("#bbbbbb"));
                    bg_rl.setBackgroundResource(R.drawable.text_gray_bg);
                } else {
                    tv.setTextColor(Color.parseColor("#de3031"));
                    bg_rl.setBackgroundResource(R.drawable.user_center_exit_bg);
                }
            }
            // Only reached with a non-empty score; when the box is hidden, its earlier text is
            // left in place but not visible.
            tv.setText(ss);
        }
    }

    /**
     * Packs the row fields and haveTask into named extras; these key strings are the ones the
     * receiving screen must use to read them back.
     */
    private void enterDetailActivity(String appName, int status, String apkPkName, String apkUrl, String apkId, int nameId,
                                     String onlyId,int type,int number) {
        Intent intent = new Intent(context, AppDetailActivity.class);
        intent.putExtra("appName", appName);
        intent.putExtra("status", status);
        intent.putExtra("pkName", apkPkName);
        intent.putExtra("apkUrl", apkUrl);
        intent.putExtra("apkId", apkId);
        intent.putExtra("nameId", nameId);
        intent.putExtra("type", type);
        intent.putExtra("number", number);
        intent.putExtra("onlyId", onlyId);
        intent.putExtra("haveTask", haveTask);
        // Starts the screen from the adapter's context, then replaces the default transition with
        // fade in and fade out; that cast requires the context to be an AppCompatActivity.
        context.startActivity(intent);
        ((AppCompatActivity) context).overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
    }

    /**
     * Only clicks made after this call see the new value; rows already bound need no refresh
     * because haveTask is read when a row is tapped.
     */
    public void setHaveTask(boolean haveTask) {
        this.haveTask = haveTask;
    }
}
