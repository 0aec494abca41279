package com.valledor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dalrodex.jianrpg2.HintSource;
import com.dalrodex.jianrpg2.MessageCategory;
import com.dalrodex.jianrpg2.MoveMode;
import com.dalrodex.jianrpg2.view.MainView;

import java.util.List;

public class HintPanel {

    private HintSource source;
    private List<FrameAnimation> entries;

    public String hintText = "";
    public int digitIndex = 0;
    public int altIndex = 0;
    public int stepIndex = 0;
    public int[] digitSequence = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public int[] altSequence = new int[]{0, 1, 2, 3};
    public int[] stepSequence = new int[]{0, 1, 2, 3};

    public HintPanel(HintSource source, List<FrameAnimation> entries) {
        this.entries = entries;
        this.source = source;
    }

    // Builds the bitmap name of the current frame and advances the frame counter of the given mode.
    public void advanceHint(String text, String sound, String music, MessageCategory messageCategory, MoveMode moveMode) {
        if (messageCategory == MessageCategory.CYCLE) {
            if (moveMode == MoveMode.IDLE) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MoveMode.MOVE) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MoveMode.ACTION) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= 3) {
                    MainView.moveMode = MoveMode.IDLE;
                    stepIndex = 0;
                }
            }
        } else if (messageCategory == MessageCategory.REPEAT) {
            if (moveMode == MoveMode.IDLE) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MoveMode.MOVE) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MoveMode.ACTION) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= 3) {
                    MainView.moveMode = MoveMode.IDLE;
                    stepIndex = 0;
                }
            }
        } else if (messageCategory == MessageCategory.FREEZE) {
            if (moveMode == MoveMode.IDLE) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MoveMode.MOVE) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MoveMode.ACTION) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= 3) {
                    MainView.moveMode = MoveMode.IDLE;
                    stepIndex = 0;
                }
            }
        } else if (messageCategory == MessageCategory.ROTATE) {
            if (moveMode == MoveMode.IDLE) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MoveMode.MOVE) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MoveMode.ACTION) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= 3) {
                    MainView.moveMode = MoveMode.IDLE;
                    stepIndex = 0;
                }
            }
        } else if (messageCategory == MessageCategory.SWITCH) {
            if (moveMode == MoveMode.IDLE) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MoveMode.MOVE) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MoveMode.ACTION) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= source.getMoveFrameCount()) MainView.moveMode = MoveMode.IDLE;
            }
        } else if (messageCategory == MessageCategory.HANDOFF) {
            if (moveMode == MoveMode.IDLE) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MoveMode.MOVE) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MoveMode.ACTION) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= source.getMoveFrameCount()) MainView.moveMode = MoveMode.IDLE;
            }
        } else if (messageCategory == MessageCategory.PERSIST) {
            if (moveMode == MoveMode.IDLE) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MoveMode.MOVE) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MoveMode.ACTION) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                ++stepIndex;
                if (stepIndex >= source.getMoveFrameCount()) ;
            }
        } else if (messageCategory == MessageCategory.SUSTAIN) {
            if (moveMode == MoveMode.IDLE) {
                hintText = sound + TextCodec.decode("") + digitSequence[digitIndex] + ItemRegistry.unscrambleKey("");
                ++digitIndex;
                if (digitIndex >= source.getIdleFrameCount()) digitIndex = 0;
            } else if (moveMode == MoveMode.MOVE) {
                hintText = text + TextCodec.decode("") + altSequence[altIndex] + ItemRegistry.unscrambleKey("");
                ++altIndex;
                if (altIndex >= source.getMoveFrameCount()) altIndex = 0;
            } else if (moveMode == MoveMode.ACTION) {
                hintText = music + TextCodec.decode("") + stepSequence[stepIndex] + ItemRegistry.unscrambleKey("");
                stepIndex++;
                if (stepIndex >= source.getMoveFrameCount()) ;
            }
        }
    }

    public void drawScaledBitmap(Context context, Canvas canvas, Paint brush, int x, int y, String registryKey) {
        Bitmap bmpSource = BitmapLoader.load(context, registryKey);
        Bitmap bmpResized = null;
        if (bmpSource != null) {
            float densityMulti = context.getResources().getDisplayMetrics().density;
            float scale = densityMulti < 2.0f ? 1.0f : (densityMulti >= 2.0f ? densityMulti / 2.0f : densityMulti);
            Matrix mtx = new Matrix();
            mtx.postScale(scale, scale);
            bmpResized = Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), mtx, true);
        }
        if (bmpResized != null) {
            int w = bmpResized.getWidth();
            int h = bmpResized.getHeight();
            Rect srcRect = new Rect();
            srcRect.set(0, 0, w, h);

            Rect dstRect = new Rect();
            dstRect.left = x - w / 2;
            dstRect.top = y - h / 2 - h / 4;
            dstRect.right = x + w / 2;
            dstRect.bottom = y + h / 2 - h / 4;
            canvas.drawBitmap(bmpResized, srcRect, dstRect, brush);
            bmpResized.recycle();
        }
    }

    public void drawHint(Context context, Canvas canvas, Paint brush, int x, int y, MessageCategory messageCategory, MoveMode moveMode) {
        advanceHint(source.getMovePrefix(), source.getIdlePrefix(), source.getActionPrefix(), messageCategory, moveMode);
        Bitmap bmpSource = BitmapLoader.load(context, hintText);
        Bitmap bmpResized = null;
        if (bmpSource != null) {
            float densityMulti = context.getResources().getDisplayMetrics().density;
            float scale;
            if (densityMulti <= 2.0f) scale = 0.9f;
            else if (densityMulti <= 3.0f) scale = 1.2f;
            else scale = 1.4f;
            Matrix mtx = new Matrix();
            mtx.postScale(scale, scale);
            bmpResized = Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), mtx, true);
        }
        if (bmpResized != null) {
            int w = bmpResized.getWidth();
            int h = bmpResized.getHeight();
            Rect srcRect = new Rect();
            srcRect.set(0, 0, w, h);

            Rect dstRect = new Rect();
            dstRect.left = x - w / 2;
            dstRect.top = y - h / 2 - h / 4;
            dstRect.right = x + w / 2;
            dstRect.bottom = y + h / 2 - h / 4;

            Rect imgRect = new Rect();
            imgRect.left = 0;
            imgRect.top = 0;
            imgRect.right = source.getBackground().getWidth();
            imgRect.bottom = source.getBackground().getHeight();

            Rect worldRect = new Rect();
            worldRect.left = x - (int) (source.getBackground().getWidth() * 0.7);
            worldRect.top = y;
            worldRect.right = x + source.getBackground().getWidth() / 2;
            worldRect.bottom = y + source.getBackground().getHeight() * 1;

            canvas.drawBitmap(source.getBackground(), imgRect, worldRect, brush);
            canvas.drawBitmap(bmpResized, srcRect, dstRect, brush);
            bmpResized.recycle();
        }
    }

}
