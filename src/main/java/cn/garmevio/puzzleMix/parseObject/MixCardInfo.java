/*
 * Wraps one MixPolygonCardData with a draw counter, a maximum logo width and a map of CardFontInfo
 * keyed by string. Each accessor stores or returns the reference as is, with no checks.
 */
package cn.garmevio.puzzleMix.parseObject;

import cn.garmevio.puzzle.CardFontInfo;

import java.io.Serializable;
import java.util.HashMap;

public class MixCardInfo implements Serializable{
    private MixPolygonCardData cardData;
    private int drawCount;
    /**
     * Explicitly 0 until setLogoBmpMaxW runs; the setter accepts any int, negatives included.
     */
    private int logoBmpMaxW = 0;
    /**
     * Null until set; the getter returns the same HashMap, so edits by callers land here.
     */
    private HashMap<String, CardFontInfo> selTextLens;

    public MixPolygonCardData getCardData() {
        return cardData;
    }

    public void setCardData(MixPolygonCardData cardData) {
        this.cardData = cardData;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public void setDrawCount(int drawCount) {
        this.drawCount = drawCount;
    }

    public int getLogoBmpMaxW() {
        return logoBmpMaxW;
    }

    public void setLogoBmpMaxW(int logoBmpMaxW) {
        this.logoBmpMaxW = logoBmpMaxW;
    }

    public HashMap<String, CardFontInfo> getSelTextLens() {
        return selTextLens;
    }

    public void setSelTextLens(HashMap<String, CardFontInfo> selTextLens) {
        this.selTextLens = selTextLens;
    }
}
