/*
 * Maps a mode id to a flag: 3 gives 16387, 9 or 10 give 16388, and any other id gives 16385.
 */
package cn.garmevio.puzzle;

public class PuzzleMode {


    public static int getModeFlag(int modeId){

        switch (modeId){
            case 3:
                return 16387;
            case 9:
            case 10:
                return 16388;
            default:
                return 16385;
        }
    }
}
