/*
 * Translates the stored list positions of the continuous-shooting settings into concrete values: a
 * burst size in shots and an interval in milliseconds. Both read an integer position from
 * FuDataPreferences, use position 0 when nothing is stored, and map any position past the known
 * ones to a large fallback.
 */
package com.tormero.camera.utils;

public class ContinuousShootingConfig
{

    /**
     * Positions 0 to 11 map to 2, 3, 4, 5, 10, 20, 30, 40, 50, 100, 200 and 500 shots, and an
     * unset key reads as position 0, giving 2. Any other stored value, including a negative one,
     * falls to the default branch and yields Integer.MAX_VALUE.
     */
    public static int getShootingCount() {
        int count;
        int position = FuDataPreferences.getInstance().getInt("continuous_shooting_count", 0);
        switch (position) {
            case 0://2
                count = 2;
                break;
            case 1://3
                count = 3;
                break;
            case 2://4
                count = 4;
                break;
            case 3://5
                count = 5;
                break;
            case 4://10
                count = 10;
                break;
            case 5://20
                count = 20;
                break;
            case 6://30
                count = 30;
                break;
            case 7://40
                count = 40;
                break;
            case 8://50
                count = 50;
                break;
            case 9://100
                count = 100;
                break;
            case 10://200
                count = 200;
                break;
            case 11://500
                count = 500;
                break;
            default:
                count = Integer.MAX_VALUE;
                break;

        }
        return count;
    }
    /**
     * Returns the milliseconds between shots. Example: position 9 gives 1 * 60 * 1000 = 60000 ms,
     * and position 0, also used when nothing is stored, gives 0. Positions above 15 or below 0
     * take the default of 2 * 60 * 60 * 1000 = 7200000 ms, which still fits in an int.
     */
    public static int getShootingTime() {
        int timeInt;
        int position = FuDataPreferences.getInstance().getInt("continuous_shooting_time", 0);
        switch (position) {
            case 0://0s
                timeInt = 0;
                break;
            case 1://1s
                timeInt = 1000;
                break;
            case 2://2s
                timeInt = 2000;
                break;
            case 3://3s
                timeInt = 3000;
                break;
            case 4://5s
                timeInt = 5000;
                break;
            case 5://10s
                timeInt = 10 * 1000;
                break;
            case 6://15s
                timeInt = 15 * 1000;
                break;
            case 7://20s
                timeInt = 20 * 1000;
                break;
            case 8://30s
                timeInt = 30 * 1000;
                break;
            case 9://1min
                timeInt = 1 * 60 * 1000;
                break;
            case 10://2min
                timeInt = 2 * 60 * 1000;
                break;
            case 11://5分钟
                timeInt = 5 * 60 * 1000;
                break;
            case 12://10分钟
                timeInt = 10 * 60 * 1000;
                break;
            case 13://20分钟
                timeInt = 20 * 60 * 1000;
                break;
            case 14://30分钟
                timeInt = 30 * 60 * 1000;
                break;
            case 15://1小时
                timeInt = 60 * 60 * 1000;
                break;
            default:
                timeInt = 2 * 60 * 60 * 1000;
                break;
        }

        return timeInt;
    }




}
