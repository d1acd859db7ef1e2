/*
 * Shows each element of a caller-supplied list as text through String.valueOf, and adds one footer
 * row after the last element whenever the list is not empty. getItemCount and getItemViewType work
 * together: the count is the list size plus one, and the last position reports the footer type.
 * onCreateViewHolder therefore inflates a footer layout at that position, and onBindViewHolder
 * leaves it unbound. Clicks and long clicks on item rows go to an optional listener, together with
 * the row's current layout position.
 */
package cn.draromex.browser.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.draromex.browser.R;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Held as given, not copied; onBindViewHolder reads it only for item rows, whose positions are
     * all below its size.
     */
    private List data;
    private Context context;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * 使用holder.getItemViewType()获取到的也是getItemViewType的返回值。
     * position + 1 == getItemCount()，即最后一个条目，定义为footer
     */
    @Override
    public int getItemViewType(int position) {
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }


    //构造函数
    public MyAdapter(Context context, List list) {
        this.context = context;
        this.data = list;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null for any view type other than the two defined, and getItemViewType returns
        // only those two.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_base, viewGroup, false);
            viewHolder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_foot, viewGroup, false);
            viewHolder = new FootViewHolder(view);
        }
        return viewHolder;
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).dateView.setText(String.valueOf(data.get(position)));
            // The listener must be set before rows are bound; rows bound while it was null get no
            // click handlers.
            if(listener != null)
            {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time rather than taken from position, so the reported
                        // index follows moves made since the row was bound.
                        int layoutPosition = holder.getLayoutPosition();
                        listener.onItemClick(holder.itemView,layoutPosition);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int layoutPosition = holder.getLayoutPosition();
                        listener.onItemLongClick(holder.itemView,layoutPosition);
                        // Returning true consumes the long press, so no normal click follows it.
                        return true;
                    }
                });
            }

        }
    }

    //获取条目数量，数据不为空时末尾多一个footer
    @Override
    public int getItemCount() {
        // Example: 3 elements give 4 rows, with positions 0 to 2 as items and 3 as the footer; an
        // empty list gives 0 rows and no footer.
        return (data.size() == 0 ? 0 : data.size() + 1);
    }


    //自定义ViewHolder，用于类似于ListView中ViewHolder的作用
    //直接找到列表项布局中的各个组件
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        public ItemViewHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    static class FootViewHolder extends RecyclerView.ViewHolder{

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }


    //设置监听器
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

}
