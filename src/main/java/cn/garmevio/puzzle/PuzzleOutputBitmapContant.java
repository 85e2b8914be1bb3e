/*
 * Picks an output bitmap size for a mode id: mode 5 gets 1795, modes 3, 9 and 10 get 768, and
 * every other mode gets 2048.
 */
package cn.garmevio.puzzle;

public class PuzzleOutputBitmapContant {


    public static int getOutputSize(int modeId) {

        switch (modeId) {
            case 5:
                return wideSize;
            case 3:
            case 9:
            case 10:
                return squareSize;

        }

        return defaultSize;
    }

    private static int defaultSize = 2048;
    private static int wideSize = 1795;
    public static int squareSize = 768;

}
