/*
 * Turns NewsItem rows into RecyclerView holders. getItemViewType maps each item to one of four
 * view types. onCreateViewHolder builds either a NewsHolder from the matching layout and its view
 * ids or an empty frame for ads, and onBindViewHolder fills it. The item list and the fragment
 * belong to the caller; the list is read by position on every call, so any change to it needs a
 * RecyclerView notify.
 */
package cn.draromex.browser.model.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.draromex.browser.R;
import cn.draromex.browser.fragments.BodyMainChildrenFragments.RecommendFragment;
import cn.draromex.browser.model.items.NewsItem;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * The rows of the recommended feed. The row look follows the item's dtype: 0 text only
 * (news_item_two), 1 one image (news_item_three), 3 three images (news_item_one); any other
 * dtype is shown as text. An express ad (ctype "6") shows the ad's own view, tagged with its
 * position so that closing it removes the right item. A tap on a news row goes to the fragment.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The type values equal the dtype values they stand for, so getItemViewType can return the
     * dtype itself for 1 and 3. The value 6 mirrors ctype "6".
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_ONE_IMAGE = 1;
    private static final int TYPE_THREE_IMAGES = 3;
    private static final int TYPE_EXPRESS_AD = 6;

    private final LayoutInflater inflater;
    private final List<NewsItem> items;
    private final RecommendFragment fragment;

    public RecyclerAdapter(Context context, List<NewsItem> items, RecommendFragment fragment) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        NewsItem item = items.get(position);
        // ctype is checked before dtype, so an ad row whose dtype is 1 still gets the ad holder.
        if ("6".equals(item.getCtype())) {
            return TYPE_EXPRESS_AD;
        }
        // Only dtypes 1 and 3 pass through. For example, dtype 2 or 5 falls back to TYPE_TEXT and
        // uses news_item_two.
        if (item.getDtype() == TYPE_ONE_IMAGE || item.getDtype() == TYPE_THREE_IMAGES) {
            return item.getDtype();
        }
        return TYPE_TEXT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EXPRESS_AD:
                // The ad holder is a bare FrameLayout, match_parent wide and wrap_content high.
                // The ad view is added at bind time because the same holder can later show a
                // different item.
                FrameLayout frame = new FrameLayout(parent.getContext());
                frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ExpressHolder(frame);
            case TYPE_THREE_IMAGES:
                return new NewsHolder(inflater.inflate(R.layout.news_item_one, parent, false), R.id.news_item_one_title,
                        R.id.news_item_one_resource, R.id.news_item_one_time,
                        R.id.news_item_one_imgone, R.id.news_item_one_imgtwo, R.id.news_item_one_imgthree);
            case TYPE_ONE_IMAGE:
                return new NewsHolder(inflater.inflate(R.layout.news_item_three, parent, false), R.id.news_item_three_title,
                        R.id.news_item_three_resource, R.id.news_item_three_time, R.id.news_item_three_imageview);
            default:
                return new NewsHolder(inflater.inflate(R.layout.news_item_two, parent, false), R.id.news_item_two_title,
                        R.id.news_item_two_resource, R.id.news_item_two_time);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NewsItem item = items.get(position);
        if (holder instanceof ExpressHolder) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // Clearing the frame first drops whatever ad a recycled holder showed before.
            frame.removeAllViews();
            NativeExpressADView adView = item.getNativeExpressADItem() == null ? null : item.getNativeExpressADItem().getAdView();
            if (adView != null) {
                // A View can have only one parent. An ad view still sitting in another frame must
                // be detached first, or addView throws IllegalStateException.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // The tag is set on every bind, so it always holds the position of the latest bind
                // rather than an earlier one.
                adView.setTag(position);
                frame.addView(adView);
            }
            // Ad rows get no click listener, and returning here keeps them away from the
            // NewsHolder cast below.
            return;
        }
        NewsHolder newsHolder = (NewsHolder) holder;
        newsHolder.title.setText(item.getTitle());
        newsHolder.source.setText(item.getResource());
        newsHolder.time.setText(item.getDate());
        // All three URLs are gathered, but the loop stops at images.length. That is 0 for text
        // rows, 1 for one-image rows (URL one only) and 3 for three-image rows.
        String[] urls = {item.getUrl_imge_one(), item.getUrl_imge_two(), item.getUrl_imge_three()};
        for (int i = 0; i < newsHolder.images.length; i++) {
            // Null or empty URLs are skipped, so Uri.parse only ever sees a real string.
            if (urls[i] != null && urls[i].length() > 0) {
                newsHolder.images[i].setImageURI(Uri.parse(urls[i]));
            }
        }
        // A new listener is set on every bind, so a recycled row opens the item it now shows,
        // captured through the final local.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onNewsClick(item);
            }
        });
    }

    static class NewsHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView source;
        final TextView time;
        final SimpleDraweeView[] images;

        /**
         * imageIds is variadic. The text layout passes none, which gives an empty images array
         * that the bind loop skips.
         */
        NewsHolder(View view, int titleId, int sourceId, int timeId, int... imageIds) {
            super(view);
            title = (TextView) view.findViewById(titleId);
            source = (TextView) view.findViewById(sourceId);
            time = (TextView) view.findViewById(timeId);
            images = new SimpleDraweeView[imageIds.length];
            for (int i = 0; i < imageIds.length; i++) {
                images[i] = (SimpleDraweeView) view.findViewById(imageIds[i]);
            }
        }
    }

    static class ExpressHolder extends RecyclerView.ViewHolder {
        ExpressHolder(View view) {
            super(view);
        }
    }
}
