/*
 * Lists conversations of type RyConversationinfo for choosing a share recipient. It reuses the
 * contact row layout with the letter header and divider hidden. Each row looks up its target's
 * contact in CtsInfoDAO first and, on a miss, sends a request to the server whose reply arrives on
 * a Handler. cacheCts draws the row and records the contact's getPub value in MyPubCache under its
 * guid. For server replies, cacheCts also saves the contact to the database, so later binds find
 * it locally.
 */
package com.ray.antush.share.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ray.antush.MyLocalInfo;
import com.ray.antush.R;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.model.RyConversationinfo;
import com.ray.antush.net.RequestHandler;
import com.ray.antush.utils.ImageUtils;
import com.ray.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SafeShareLinkmanAdapter extends BaseAdapter {

    private Context mContext;

    private List<RyConversationinfo> dataList;
    /**
     * Holds the holder of the most recently bound row, and each getView call reassigns it.
     * getCtsInfo takes the holder as a parameter, so each request's callback keeps its own row.
     */
    private ViewHolder holder = null;

    public SafeShareLinkmanAdapter() {
    }

    public SafeShareLinkmanAdapter(Context context, List<RyConversationinfo> dataList) {
        this.mContext = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return this.dataList != null ? this.dataList.size() : 0;
    }

    public List<RyConversationinfo> getList() {
        if (this.dataList == null) {
            this.dataList = new ArrayList<RyConversationinfo>();
        }

        return this.dataList;
    }

    /**
     * 當ListView數據發生變化時,調用此方法來更新ListView
     *
     * @param list
     */
    public void updateListView(List<RyConversationinfo> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.linkman, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.newpictue);
            holder.nickName = (TextView) convertView.findViewById(R.id.neckname);
            holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.section);
            holder.parting_line = convertView.findViewById(R.id.parting_line);
            // The header and divider are hidden once, at inflation. Nothing here shows them again,
            // so recycled rows also stay without them.
            holder.sectionLayout.setVisibility(View.GONE);
            holder.parting_line.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RyConversationinfo item = dataList.get(position);
        String targetId = item.getTargetId();
        // Rows without a blank-free target id are left showing whatever the recycled view held.
        if (holder != null && item != null && !StringUtils.isBlank(targetId)) {
            getCtsInfo(targetId, holder, item);
        }
        return convertView;
    }

    private void getCtsInfo(final String userId, final ViewHolder holder, final RyConversationinfo ryInfo) {
        // Stamps the row with the id it is about to show. If the row is recycled for another
        // conversation before the reply arrives, the late reply sees a different targetId.
        holder.targetId = userId;
        Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // contact info received from the server
                    case 101001: {
                        CtsInfo vo = (CtsInfo) msg.obj;
                        // A late reply is still cached to the database but not drawn, because the
                        // holder is passed as null.
                        cacheCts(vo, userId.equals(holder.targetId) ? holder : null, true,ryInfo);
                    }
                    break;
                    // request failed
                    case 101002: {
                        // A failure for a row that still shows this user falls back to the
                        // conversation's own title and head URL.
                        if (userId.equals(holder.targetId)) {
                            cacheCts(null, holder, true,ryInfo);
                        }
                    }
                    break;
                }
            }
        };
        if (userId != null) {
            // Looks up the contact stored for the current user, MyLocalInfo.uid, and this target;
            // only a miss goes to the server.
            CtsInfo info = CtsInfoDAO.getInstance(mContext).getCtsInfoByGuid(MyLocalInfo.uid, userId);
            if (info == null) {
                RequestHandler.getCtsInfo(mContext, handler, null, userId,"2");
            } else {
                cacheCts(info, holder,  false,ryInfo);
                // Copies the nickname and head URL into the conversation object, so the failure
                // fallback in cacheCts can use them later.
                ryInfo.setConversationTitle(info.getNickName());
                ryInfo.setHeadUrl(info.getHead());
            }
        }
    }

    private void cacheCts(CtsInfo info, ViewHolder holder, boolean isFromServer,RyConversationinfo ryInfo) {
        if (info == null) {
            // Without a contact, the row shows the title and head URL already held by the
            // conversation.
            if(ryInfo!=null) {
                holder.nickName.setText(ryInfo.getConversationTitle());
                ImageUtils.handleHead(ryInfo.getHeadUrl(), ryInfo.getTargetId(), holder.headImage);
            }
        } else {
            // A status other than "1" blanks the nickname. The name then falls through to fname,
            // then to the conversation title, and finally to the aid when a row is being drawn.
            if (!"1".equals(info.getStatus())) {
                info.setNickName("");
            }
            MyPubCache.setBase64Value(info.getGuid(), info.getPub());
            String name = info.getNickName();
            if (StringUtils.isBlank(name)) {
                name = info.getFname();
                if (StringUtils.isBlank(name)) {
                    name = ryInfo.getConversationTitle();
                }
            }
            String headUrl = info.getHead();
            String aaId = info.getAid();
            if (holder != null) {
                if(StringUtils.isBlank(name)){
                    name = info.getAid();
                }
                holder.nickName.setText(name);
                ImageUtils.handleHead(headUrl, aaId, holder.headImage);
            }
            // Only server data is written back to the database, keyed to the current user; a local
            // hit is not rewritten.
            if (isFromServer) {
                CtsInfoDAO.getInstance(mContext).insertOrUpdate(info, MyLocalInfo.uid);
            }
        }
    }

    class ViewHolder {
        ImageView headImage;
        TextView nickName;
        LinearLayout sectionLayout;
        View parting_line;
        String targetId;
    }

    public List<RyConversationinfo> getDataList() {
        return dataList;
    }

    public void setDataList(List<RyConversationinfo> dataList) {
        this.dataList = dataList;
        // Unlike the adapter's other list setter, this one has no null handling of its own, but
        // getCount already treats a null list as zero rows.
        notifyDataSetChanged();
    }

}
