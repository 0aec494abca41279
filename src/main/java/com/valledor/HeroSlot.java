/*
 * Drives one icon slot on a BattleBoard: an ImageView whose id is the slot index, a count
 * TextView, and the ActorCondition the slot shows. bind() fills the slot. setActive(true) plays
 * the scale-down animation; when it ends, or at once when animations are off, the slot is emptied
 * and returned through BattleBoard.releaseSlot. Each animation checks the board's settings first.
 */
package com.valledor;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrodex.jianrpg2.R;

public final class HeroSlot
        implements Animation.AnimationListener {

    private final Animation scaleUpAnim;
    private final Animation scaleDownAnim;
    private final Animation beatAnim;

    public final int id;
    public final ImageView icon;
    public final TextView countText;
    public ActorCondition data;
    public String itemName;
    public final BattleBoard board;

    /**
     * Only scaleDownAnim gets this object as its listener, so onAnimationEnd reacts to that
     * animation alone; the count text is white with a black shadow.
     */
    public HeroSlot(BattleBoard board, Context ctx, int idx) {
        this.board = board;
        id = idx;

        icon = new ImageView(ctx);
        icon.setId(id);

        countText = new TextView(ctx);

        scaleUpAnim = AnimationUtils.loadAnimation(ctx, R.anim.scaleup);
        scaleDownAnim = AnimationUtils.loadAnimation(ctx, R.anim.scaledown);
        beatAnim = AnimationUtils.loadAnimation(ctx, R.anim.scalebeat);
        scaleDownAnim.setAnimationListener(this);

        final Resources res = ctx.getResources();
        countText.setTextColor(res.getColor(android.R.color.white));
        countText.setShadowLayer(1, 1, 1, res.getColor(android.R.color.black));
    }

    public static void bind(HeroSlot slot, ActorCondition data) {
        slot.setData(data);
    }

    /**
     * data.state is cast to IconRef for the board's BitmapLoader, so it must implement that type;
     * the icon is then shown and the count refreshed.
     */
    private void setData(ActorCondition data) {
        this.data = data;
        itemName = data.state.name;
        BattleBoard.getBitmapLoader(board).setImageForIcon(icon, (IconRef) data.state);
        icon.setVisibility(View.VISIBLE);
        updateCount();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == scaleDownAnim) {
            setActive(false);
            BattleBoard.releaseSlot(board, this);
        }
    }

    /**
     * The count shows only when magnitude is not 1: magnitude 3 shows "3", and magnitude 1 hides
     * the text. An empty slot is left alone.
     */
    public void updateCount() {

        if (data == null) {
            return;
        }

        final boolean multiCollected = (data.magnitude != 1);
        countText.setVisibility(multiCollected ? View.VISIBLE : View.GONE);

        if (multiCollected) {
            countText.setText(Integer.toString(data.magnitude));
        }
    }

    /**
     * Passing true starts removal. The scale-down animation, or a direct call when animations are
     * off, ends in setActive(false), which hides the icon and drops the data before the slot is
     * released. The count text is hidden on both calls.
     */
    public void setActive(boolean active) {
        if (active) {
            if (BattleBoard.getSettings(board).animationsEnabled) {
                icon.startAnimation(scaleDownAnim);
            }
            else {
                onAnimationEnd(scaleDownAnim);
            }
        }
        else {
            icon.setVisibility(View.GONE);
            data = null;
        }
        countText.setVisibility(View.GONE);
    }

    public boolean hasData() {
        return (data != null);
    }

    public void playBeat() {
        if (!BattleBoard.getSettings(board).animationsEnabled) {
            return;
        }

        icon.startAnimation(beatAnim);
    }

    public void playScaleUp() {
        if (!BattleBoard.getSettings(board).animationsEnabled) {
            return;
        }

        icon.startAnimation(scaleUpAnim);
        if (countText.getVisibility() == View.VISIBLE) {
            countText.startAnimation(scaleUpAnim);
        }
    }
}
