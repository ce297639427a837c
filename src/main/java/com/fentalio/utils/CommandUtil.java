/*
 * Runs one shell command by starting su or sh, writing the command and exit to the shell's stdin,
 * and waiting for the shell to end.
 */
package com.fentalio.utils;

import java.io.DataOutputStream;

/**
 * 执行shell命令
 */
public class CommandUtil {

    /**
     * @param isRoot true 用 su 执行，否则用 sh
     */
    public static void execCommand(String command, boolean isRoot) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // The trailing exit makes the shell quit after the command, so waitFor can return.
            os.write((command + "\nexit\n").getBytes());
            os.flush();
            os.close();
            process.waitFor();
        } catch (Exception e) {
            // Failures are only logged; the caller gets no result or status.
            LogUtil.e("execCommand error: " + command + ", " + e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
