/*
 * Linear scans returning the largest or smallest value in a float array; an empty array throws at
 * data[0].
 */
package cn.garmevio.puzzle.utils;

public class MaxMinUtils {
    /**
     * A NaN first element fails every comparison and is returned.
     */
    public static float max(float[] data){
        float max = data[0];
        for(int i = 1; i < data.length; i++){
            if(data[i] > max){
                max = data[i];
            }
        }
        return max;
    }
    public static float min(float[] data){
        float min = data[0];
        for(int i = 1; i < data.length; i++){
            if(data[i] < min){
                min = data[i];
            }
        }
        return min;
    }
}
