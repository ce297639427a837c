/*
 * Drives red, green and blue lights by building a shell line that echoes a two-digit code into a
 * device node, then running it through CommandUtil. In each code the first digit picks the colour
 * (1 blue, 2 red, 3 green) and the second digit is 0 for off or 1 for on. Mixed colours are made
 * by turning on two or three single colours.
 */
package com.fentalio.utils;

/**
 * 灯光控制工具
 *
 */
public class LedUtil {

    /**
     * The word "command" is a placeholder that execCommand replaces with a code.
     */
    public static String LIGHT_COMMAND = "echo command > /dev/plx_led";

    public static String MATCH_STR = "command";

    public static String BLUE_OFF = "10";

    public static String BLUE_ON = "11";

    public static String RED_OFF = "20";

    public static String RED_ON = "21";

    public static String GREEN_OFF = "30";

    public static String GREEN_ON = "31";

    /**
     * 执行命令
     */
    public static void execCommand(String param) {
        // For example, BLUE_ON turns the template into "echo 11 > /dev/plx_led".
        String command = LIGHT_COMMAND.replace(MATCH_STR, param);
        CommandUtil.execCommand(command, false);
    }

    /**
     * 关闭所有
     */
    public static void turnOffAll() {
        blueOff();
        redOff();
        greenOff();
    }

    /**
     * 蓝色亮
     */
    public static void blueOn() {
        // Every on-method clears all three lights first, so only the requested colour stays lit.
        turnOffAll();
        execCommand(BLUE_ON);
    }

    /**
     * 蓝色灭
     */
    public static void blueOff() {
        execCommand(BLUE_OFF);
    }

    /**
     * 红灯亮
     */
    public static void redOn() {
        turnOffAll();
        execCommand(RED_ON);
    }

    /**
     * 红灯灭
     */
    public static void redOff() {
        execCommand(RED_OFF);
    }

    /**
     * 绿灯亮
     */
    public static void greenOn() {
        turnOffAll();
        execCommand(GREEN_ON);
    }

    /**
     * 绿灯灭
     */
    public static void greenOff() {
        execCommand(GREEN_OFF);
    }

    /**
     * 黄灯亮
     */
    public static void yellowOn() {
        // Yellow is shown as red plus green. Purple below is red plus blue, cyan is green plus
        // blue, and white is all three.
        turnOffAll();
        execCommand(RED_ON);
        execCommand(GREEN_ON);
    }

    /**
     * 黄灯灭
     */
    public static void yellowOff() {
        // The off-methods for mixed colours simply turn every light off.
        turnOffAll();
    }

    /**
     * 紫色亮
     */
    public static void purpleOn() {
        turnOffAll();
        execCommand(RED_ON);
        execCommand(BLUE_ON);
    }

    /**
     * 紫色灭
     */
    public static void purpleOff() {
        turnOffAll();
    }

    /**
     * 青色亮
     */
    public static void cyanOn() {
        turnOffAll();
        execCommand(GREEN_ON);
        execCommand(BLUE_ON);
    }

    /**
     * 白色亮
     */
    public static void whiteOn() {
        turnOffAll();
        execCommand(RED_ON);
        execCommand(GREEN_ON);
        execCommand(BLUE_ON);
    }

}
