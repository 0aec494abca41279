/*
 * Feeds a list view with one row per entry of the heroes list. Each row is inflated from
 * jlist_item or reused, then gets an icon and a line of text. getIconResource picks the icon from
 * a slice of the entry's gethunid value, and the text is joined from the entry's fields. The
 * adapter keeps the caller's list itself, so each time the view asks again it reads the list's
 * current contents.
 */
package com.valledor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.jianghu03;
import com.dalrodex.jianrpg2.activity.useryxtz2024;

import java.util.List;

public class HeroWeaponListAdapter extends BaseAdapter {
    public final jianghu03 activity;
    /**
     * The constructor stores the caller's list reference as is; after changing the list, calling
     * BaseAdapter's notifyDataSetChanged makes the view ask for rows again.
     */
    public List<useryxtz2024> heroes;

    public HeroWeaponListAdapter(jianghu03 activity, List<useryxtz2024> heroes) {
        this.activity = activity;
        this.heroes = heroes;
    }

    // 获取条目的总数
    @Override
    public int getCount() {
        return heroes.size();
    }

    // 根据位置返回条目内容
    @Override
    public Object getItem(int position) {
        return heroes.get(position);
    }

    // 根据位置返回条目的ID
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id shifts when entries before it are
        // inserted or removed.
        return position;
    }

    // 返回每个条目的视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View heroView;

        // A recycled row is reused as it is, and only its icon and text are set below, so anything
        // else a row shows keeps what its last use left there.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            heroView = inflater.inflate(R.layout.jlist_item, null);
        } else {
            heroView = convertView;
        }

        ImageView dashiIcon = heroView.findViewById(R.id.dashi_icon);
        String dashiIdStr = heroes.get(position).gethunid();
        String dashiExtractedStr;
        // Ids of up to three characters fall back to a fixed key; longer ones give the characters
        // from index 2 up to index 9, so an id of length 12 yields indices 2..9 (8 characters) and
        // one of length 5 yields indices 2..4.
        if (dashiIdStr.length() > 3) {
            dashiExtractedStr = dashiIdStr.substring(2, Math.min(10, dashiIdStr.length()));
        } else {
            dashiExtractedStr = TextDecoder.decode("");
        }
        // The sliced key decides the drawable; keys matching no branch get the default char_hero
        // icon.
        int dashiIdentityResId=getIconResource(dashiExtractedStr);
        dashiIcon.setImageResource(dashiIdentityResId);

        final TextView pujhdes01text=(TextView)heroView.findViewById(R.id.pujhdes01);
        StringBuilder sb = new StringBuilder();
        int zongheng = heroes.get(position).getkeyzhanli();
        int mnu = heroes.get(position).gethunmin();
        // Entries with gethunmin above 1 show name, zhanli, hun name and hun year with separators;
        // a value of 0 or 1 shows only name and zhanli.
        if (mnu>1) {
            sb.append(heroes.get(position).getusername())
                    .append(Point.decode(""))
                    .append(zongheng)
                    .append(TextDecoder.decode(""))
                    .append(heroes.get(position).gethunname())
                    .append(Point.decode(""))
                    .append(heroes.get(position).gethunyear());
        }else {
            sb.append(heroes.get(position).getusername())
                    .append(TextDecoder.decode(""))
                    .append(zongheng);
        }
        // The text is rebuilt on every call, so a reused row never keeps another entry's text.
        pujhdes01text.setText(sb.toString());
        return heroView;
    }

    /**
     * Tests the key against each decoded key in order; the first match wins, and if none matches
     * the result stays char_hero.
     */
    public int getIconResource(String heroid){
        int dashiIconResId = R.drawable.char_hero;
        if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong01;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong02;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong03;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong04;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong05;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong06;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong07;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong08;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong09;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong10;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong11;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong12;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong13;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong14;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong15;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong16;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong17;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong18;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong19;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong20;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong21;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong22;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong23;
        }
        else if(heroid.contains(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong24;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong25;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong26;
        }
        else if(heroid.equals(Point.decode(""))){
            dashiIconResId=R.drawable.mchong27;
        }
        else if(heroid.equals(TextDecoder.decode(""))){
            dashiIconResId=R.drawable.mchong28;
        }
        // Only one of the branches above can set the value, because the chain stops at the first
        // match.
        return dashiIconResId;
    }


}
