/*
 * Feeds a list of CtsInfo contacts to a ListView. A row shows a letter header when its first
 * character differs from the row above, and a divider line otherwise. A set of fid values mirrors
 * the list so that addData can skip contacts already present. updateListView, setList and addData
 * keep that set in step with the list, and clear empties both. getPositionForSection lets the list
 * jump to a letter by scanning for the first contact with that initial. Headers are decided only
 * by comparing neighbouring rows, so the list is expected to be grouped by first character.
 */
package com.ray.antush.share.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ray.antush.R;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.utils.ImageUtils;
import com.ray.antush.utils.PinyinUtil;
import com.ray.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LinkmanAdapter extends BaseAdapter implements SectionIndexer {

    // 用来接收参数的map
    private HashMap<String, Object> paramMap;

    private Context context;
    private List<CtsInfo> list = null;
    private String[] sections;
    /**
     * Holds the fid of every contact in list, and is used to reject duplicates in addData.
     */
    private Set<String> linkmanSet = new HashSet<String>();

    public LinkmanAdapter(Context context, List<CtsInfo> list) {
        this.list = list;
        this.context = context;
        paramMap = new HashMap<String, Object>();
    }

    public void addParam(String key, Object param) {
        // Recreates the map if it is missing before storing the value. A second put with the same
        // key replaces the earlier value.
        if (paramMap == null) {
            paramMap = new HashMap<String, Object>();
        }
        paramMap.put(key, param);
    }

    /**
     * 當ListView數據發生變化時,調用此方法來更新ListView
     *
     * @param list
     */
    public void updateListView(List<CtsInfo> list) {
        this.list = list;
        resetLinkmanSet();
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list != null ? this.list.size() : 0;
    }

    public List<CtsInfo> getList() {
        // Creates an empty list on demand, so callers always receive a list they can add to, and
        // the adapter then shows those additions.
        if (this.list == null) {
            this.list = new ArrayList<CtsInfo>();
        }

        return this.list;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder;
        // A recycled view already carries its ViewHolder as a tag, so findViewById runs only once
        // for each inflated row.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.linkman, null);
            viewHolder.header = (LinearLayout) view.findViewById(R.id.section);
            viewHolder.charclass_tv = (TextView) view.findViewById(R.id.charclass_tv);
            viewHolder.headpicture = (ImageView) view.findViewById(R.id.newpictue);
            viewHolder.neckname = (TextView) view.findViewById(R.id.neckname);
            viewHolder.parting_line = view.findViewById(R.id.parting_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        CtsInfo item = list.get(position);
        String headPicUrl = null;
        if (item != null) {
            String name = item.getNickName();
            // Falls back to fname when the nickname is empty. A null item leaves a recycled row
            // showing its previous contents.
            if (TextUtils.isEmpty(name)) {
                name = item.getFname();
            }
            headPicUrl = item.getHead();
            showData(name, item, headPicUrl, position, viewHolder);
        }
        return view;
    }

    private void showData(String name, CtsInfo item, String headPicUrl, int position, ViewHolder viewHolder) {
        if (item != null) {
            String mfirstChar = item.getFirstChar();
            // The first row always gets a header. A later row gets one only when its initial is
            // non-blank and differs from the row above, ignoring case. For example, 'b' after 'A'
            // shows a B header, while 'a' after 'A' shows the divider. A blank initial never
            // starts a new header after the first row.
            if (position == 0) {
                setSection(viewHolder, mfirstChar, viewHolder.charclass_tv);
            } else {
                CtsInfo current = list.get(position - 1);
                String preChar = "";
                if(current!=null){
                    preChar = current.getFirstChar();
                }
                if (!StringUtils.isBlank(mfirstChar) && !mfirstChar.equalsIgnoreCase(preChar)) {
                    setSection(viewHolder, mfirstChar, viewHolder.charclass_tv);
                    viewHolder.header.setVisibility(View.VISIBLE);
                } else {
                    // Both visibilities are set on this path because rows are recycled and may
                    // still carry the header state from another position.
                    viewHolder.parting_line.setVisibility(View.VISIBLE);
                    viewHolder.header.setVisibility(View.GONE);
                }
            }
            // A blank URL shows the loading placeholder instead of starting a head image load.
            if (StringUtils.isBlank(headPicUrl)) {
                viewHolder.headpicture.setImageResource(R.drawable.pictureloading);
            } else {
                ImageUtils.handleHead(headPicUrl, item.getAid(), viewHolder.headpicture);
            }
            viewHolder.neckname.setText(name);
        }
    }

    private void setSection(ViewHolder viewHolder, String name, TextView tv) {
        viewHolder.header.setBackgroundColor(context.getResources().getColor(
                R.color.devisionlinecolor));
        viewHolder.parting_line.setVisibility(View.GONE);
        // A blank initial is shown as "#"; any other initial is shown upper-cased.
        if (StringUtils.isBlank(name)) {
            tv.setText("#");
        } else if (name != null) {
            tv.setText(name.toUpperCase());
        }
        viewHolder.header.setVisibility(View.VISIBLE);
    }

    final static class ViewHolder {
        private LinearLayout header;
        private TextView charclass_tv;
        private ImageView headpicture;
        private TextView neckname;
        private View parting_line;
    }

    @Override
    public int getPositionForSection(int arg0) {
        // The argument is a character code. For example, 66 becomes "b" and matches the first
        // contact whose initial is b or B. The method returns -1 when no contact has that initial.
        String ct = "" + (char) arg0;
        String ct1 = ct.toLowerCase();
        // 35 is '#'
        if (arg0 == 35) {
            return 0;
        } else {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                CtsInfo info = list.get(i);
                String py = info == null ? null : info.getFirstChar();
                if (ct1.equalsIgnoreCase(py)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public void setList(List<CtsInfo> dlist) {
        // A null argument becomes an empty list. Unlike updateListView, this method does not call
        // notifyDataSetChanged, so the caller must refresh the view.
        this.list = dlist == null ? new ArrayList<CtsInfo>() : dlist;
        resetLinkmanSet();
    }

    private void resetLinkmanSet() {
        linkmanSet.clear();
        if (list != null) {
            for (CtsInfo c : list) {
                if (c != null) {
                    linkmanSet.add(c.getFid());
                }
            }
        }
    }

    public void addData(List<CtsInfo> datalist) {
        if (this.list == null) {
            this.list = new ArrayList<CtsInfo>();
        }
        if (datalist == null || datalist.size() <= 0) {
            return;
        }
        // Appends in order and skips nulls and any fid already shown. Each fid is recorded as its
        // item is added, so duplicates within datalist itself are also dropped. No view refresh is
        // triggered here.
        int size = datalist.size();
        CtsInfo cts = null;
        for (int i = 0; i < size; i++) {
            cts = datalist.get(i);
            if (cts != null) {
                if (!linkmanSet.contains(cts.getFid())) {
                    list.add(cts);
                    linkmanSet.add(cts.getFid());
                }
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a missing or empty list. An out-of-range position on a non-empty list
        // still throws.
        return list == null || list.isEmpty() ? null : list.get(position);
    }

    public boolean removeItem(CtsInfo info) {
        if (info != null) {
            // Removal uses CtsInfo.equals. The method returns true whether or not anything was
            // removed.
            list.remove(info);
            linkmanSet.remove(info.getFid());
        }
        return true;
    }

    public void clear(){
        if(list != null){
            list.clear();
        }
        if(linkmanSet != null){
            linkmanSet.clear();
        }
    }
}
