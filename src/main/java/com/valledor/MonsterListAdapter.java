/*
 * Feeds the monster list. Each row shows the monster's name and icon, a score line, and, for the
 * running session's monster, the reward reached so far. getView builds an Encounter from the
 * context's break point for the row's monster id and scores it. It then attaches an
 * IconClickListener to the icon and a FightClickListener to the text, both holding that position,
 * score and Encounter. shortDigest produces the gold check text the settlement tasks store, and
 * monsterIconRes maps a monster id to a drawable.
 */
package com.valledor;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;
import com.dalrodex.jianrpg2.activity.guai;
import com.dalrodex.jianrpg2.activity.userguai08;

import java.security.MessageDigest;
import java.util.List;

/**
 * Both click chains reach the activity and the monster list through this adapter.
 */
public class MonsterListAdapter extends BaseAdapter {

    public final guai activity;
    /**
     * Not final, so a new list can be assigned. Listeners made earlier read
     * adapter.monsters.get(position) later, and then see the new list.
     */
    public List<userguai08> monsters;

    public MonsterListAdapter(guai activity, List<userguai08> monsters) {
        this.activity = activity;
        this.monsters = monsters;
    }

    @Override
    public int getCount() {
        return monsters.size();
    }

    @Override
    public Object getItem(int position) {
        return monsters.get(position);
    }

    /**
     * Row ids are simply the positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row when one is given. Because rows are recycled, every field must be
     * reset on each bind.
     */
    @SuppressLint("SuspiciousIndentation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            // Inflated without a parent.
            itemView = activity.getLayoutInflater().inflate(R.layout.jlist_item, null);
        }

        ImageView avatar = (ImageView) itemView.findViewById(R.id.dashi_icon);
        String monsterId = monsters.get(position).getUserid();
        // Ids of 3 characters or fewer get no image. Clearing matters on recycled rows, which
        // would otherwise keep the previous icon.
        if (monsterId.length() > 3) {
            avatar.setImageResource(monsterIconRes(monsterId));
        } else {
            avatar.setImageDrawable(null);
        }
        // The break point is looked up by monster id and wrapped in an Encounter. estimateScore
        // turns that into power.
        BreakPoint breakPoint = guai.getContext(activity).breakPoints.get(monsterId);
        Encounter enc = new Encounter(breakPoint);
        int power = guai.getBattle(activity).shop.estimateScore(enc);
        // ap is 100 minus power. It drives both the score line and the colour choice.
        int ap = 100 - power;
        TextView deset = (TextView) itemView.findViewById(R.id.pujhdes01);
        String txt = "";
        // Progress shows only for the running session's monster, and only once both times are
        // positive.
        if (activity.state == 100 && activity.taskIdentity.equals(monsterId) && guai.getGuajiStart(activity) > 0 && guai.getGuajiEnd(activity) > 0) {
            // Same formula as the click listeners, so the shown figures match what a settlement
            // would use. For example, a period of 300 with rate 12 gives 3600, and a cost of 1800
            // exp.
            int period = (int) (guai.getGuajiEnd(activity) - guai.getGuajiStart(activity)) / 60;
            int rate = power / 15;
            if (guai.getPlayer(activity).classSpec.countOf(ErrorTexts.decode("")) >= 1) {
                rate += guai.getPlayer(activity).classSpec.countOf(Point.decode(""));
            }
            if (rate > 12) {
                rate = 12;
            }
            int gj_exp = rate*period;
            if (gj_exp > 5200) {
                gj_exp = 5200;
            }
            int jb_num = gj_exp / 2;
            int jb_value = 10;
            // From a period of 280 on, only the reward and exp cost are shown. Below that the row
            // also shows the period and the gold cost, jinbi × 10 × reward, which is the sum the
            // settlement task subtracts.
            if (period >= 280) {
                txt = ErrorTexts.decode("") + gj_exp + Point.decode("") + jb_num;
            } else {
                txt = ErrorTexts.decode("") + period + Point.decode("") + gj_exp + ErrorTexts.decode("") + jb_num + Point.decode("") + monsters.get(position).getuserjinbi() * jb_value * gj_exp;
            }
        }
        // Always reset so a recycled row drops any earlier progress text.
        deset.setText(monsters.get(position).getusername() + txt);
        // The rate is recomputed for every row, with or without a session, for the score line.
        int rt = power / 15;
        if (guai.getPlayer(activity).classSpec.countOf(ErrorTexts.decode("")) >= 1) {
            rt += guai.getPlayer(activity).classSpec.countOf(Point.decode(""));
        }
        if (rt > 12) {
            rt = 12;
        }
        TextView pupj08 = (TextView) itemView.findViewById(R.id.pujhdes);
        pupj08.setText(ErrorTexts.decode("") + ap + Point.decode("") + rt + ErrorTexts.decode(""));
        String cs_yso = "";
        // Colour bands: above 300, above 150, and everything else.
        if (ap > 300) {
            cs_yso = Point.decode("");
        } else if (ap > 150) {
            cs_yso = ErrorTexts.decode("");
        } else {
            cs_yso = Point.decode("");
        }
        try { // the colours' texts are hidden: the text keeps its own colour
        pupj08.setTextColor(Color.parseColor(cs_yso));
        } catch (RuntimeException e) { }

        // Fresh listeners are bound each time, replacing those of a recycled row, so a tap always
        // carries this row's position, power and Encounter.
        avatar.setOnClickListener(new IconClickListener(this, position, power, enc));
        deset.setOnClickListener(new FightClickListener(this, position, power, enc));

        return itemView;
    }

    /**
     * Digests the text with the MessageDigest algorithm named by ErrorTexts and returns the first
     * 6 characters of the hex form. It returns "" when that algorithm cannot be obtained.
     */
    public String shortDigest(String s) {
      MessageDigest messageDigest = null;
      try {
        messageDigest = MessageDigest.getInstance(ErrorTexts.decode(""));
      } catch (Exception e) {
        e.printStackTrace();
        return "";
      }
      // Each char is cast to a byte, keeping its low 8 bits. The digits and minus sign of a gold
      // value fit unchanged.
      char[] cc = s.toCharArray();
      byte[] bb = new byte[cc.length];
      for (int i = 0; i < cc.length; i ++) {
        bb[i] = (byte) cc[i];
      }
      byte[] byteDigest = messageDigest.digest(bb);
      StringBuffer stringBuffer = new StringBuffer();
      {
        for (int i = 0; i < byteDigest.length; i ++) {
          // & 255 turns the signed byte into 0..255 before hex formatting.
          int b = byteDigest[i] & 255;
          if (b < 16) {
            stringBuffer.append("");
          }
          stringBuffer.append(Integer.toHexString(b));
        }
      }
      {
        // Only a 6-character prefix is kept as the check text.
        return stringBuffer.toString().substring(0, 6);
      }
    }

    /**
     * Returns the drawable of the first matching branch, testing in order. Ids that match nothing
     * get mchong14.
     */
    public int monsterIconRes(String monsterId) {
        if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai001;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai002;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai003;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai004;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai005;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai006;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai007;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai008;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai009;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai010;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai011;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai012;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai013;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai014;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai015;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai016;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai017;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai018;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai019;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai020;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai021;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai022;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai023;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai024;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai025;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai026;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai027;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai028;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai30;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai31;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai32;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai33;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai34;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai35;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai36;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai37;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai38;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.moguai39;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.moguai40;
        } else if (monsterId.contains(Point.decode(""))) {
            return R.drawable.guaib080;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.guaib080;
        } else if (monsterId.contains(Point.decode(""))) {
            return R.drawable.gmochong07;
        } else if (monsterId.equals(ErrorTexts.decode(""))) {
            return R.drawable.gmochong04;
        } else if (monsterId.equals(Point.decode(""))) {
            return R.drawable.gmochong06;
        } else {
            return R.drawable.mchong14;
        }
    }

}
